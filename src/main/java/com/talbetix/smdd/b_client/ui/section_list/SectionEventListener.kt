/*
 * Lets list rows pass a section's delete or edit request to their host.
 */
package com.talbetix.smdd.b_client.ui.section_list

import com.talbetix.smdd.b_client.data.model.SectionInfoModel

interface SectionEventListener {
    fun onDelete(section: SectionInfoModel)
    fun onEdit(section: SectionInfoModel)
}
