/*
 * Process-wide list of open activities in the order they were added, with no duplicates.
 * Activities enter through putActivity and leave through removeActivity. clear finishes and
 * removes every entry, and clearWithoutActivity does the same for all entries but one.
 */
package com.talbetix.smdd.b_client.utils

import android.app.Activity

object ActivitiesController {

    var activities = arrayListOf<Activity>()


    fun putActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        if (activities.contains(activity)) activities.remove(activity)
    }


    fun clear() {
        // Removing through the iterator keeps the loop from throwing
        // ConcurrentModificationException.
        val iterator = activities.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            next.finish()
            iterator.remove()
        }
    }

    fun clearWithoutActivity(act: Activity) {
        val iterator = activities.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // act stays in the list and is not finished; entries are compared with equals.
            if (next != act) {
                next.finish()
                iterator.remove()
            }
        }
    }

}
