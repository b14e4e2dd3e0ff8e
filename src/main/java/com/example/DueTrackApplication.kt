package com.example

import android.app.Application
import androidx.work.Configuration

/**
 * Gives WorkManager its configuration on first use (the sync worker is scheduled from
 * MainViewModel), so it starts with the app wherever no startup provider runs.
 */
class DueTrackApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
