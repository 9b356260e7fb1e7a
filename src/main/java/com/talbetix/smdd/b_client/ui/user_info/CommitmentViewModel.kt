/*
 * Builds a download address from a fixed base plus one of two document names chosen by type,
 * downloads it into the file from getCommitmentFile, then emits a UI state carrying a finished
 * message.
 */
package com.talbetix.smdd.b_client.ui.user_info

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.repository.CommitmentRepository
import com.talbetix.smdd.b_client.profile.getCommitmentFile
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.DownloadKtx

class CommitmentViewModel(
    private val commitmentRepository: CommitmentRepository
) : BaseViewModel() {


    fun downloadCommitment(type: Int) {
        var url = "https://www.files-host.example/archive/protocol/"
        // Type 0 picks the first name; any other value, including 1, picks the second.
        url += if (type == 0) {
            "承诺书-个人.docx"
        } else {
            "承诺书-企业.docx"
        }

        val commitmentFile = getCommitmentFile()
        val fileName = AppContext.getString(R.string.download_commitment_book)
        DownloadKtx.download(url, commitmentFile, fileName, "")

        // The message goes out as soon as download returns, passed through the showError field.
        emitBaseUiState(showError = AppContext.getString(R.string.commitment_book_download_finish))
    }
}
