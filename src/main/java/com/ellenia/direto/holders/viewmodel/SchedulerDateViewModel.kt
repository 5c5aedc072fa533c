/*
 * Date row state: shows the schedule's date string and tracks selection, starting false.
 */
package com.ellenia.direto.holders.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ellenia.direto.model.ScheduleDate

class SchedulerDateViewModel(val date: ScheduleDate) {
    val text get() = date.date
    val selected = MutableLiveData(false)
}
