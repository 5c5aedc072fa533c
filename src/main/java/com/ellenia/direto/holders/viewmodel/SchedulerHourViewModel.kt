/*
 * Hour row state: the hour text plus a selection flag starting false.
 */
package com.ellenia.direto.holders.viewmodel

import androidx.lifecycle.MutableLiveData

class SchedulerHourViewModel(val text: String) {
    val selected = MutableLiveData(false)
}
