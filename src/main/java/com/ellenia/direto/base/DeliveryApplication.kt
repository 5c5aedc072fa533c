/*
 * Sets the static instance and the AppSettings singleton before any activity starts, and plants a
 * Timber debug tree once.
 */
package com.ellenia.direto.base

import android.app.Application
import com.ellenia.direto.utils.AppSettings
import timber.log.Timber

class DeliveryApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        AppSettings.instance = AppSettings(this)
        // Guards against planting a second tree, which would log every message twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    companion object {
        lateinit var instance: DeliveryApplication

        /** Google Play Services are not part of this build. */
        fun isGooglePlayServicesAvailable() = false
    }
}
