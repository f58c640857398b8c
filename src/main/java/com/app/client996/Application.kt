/*
 * Runs once at process start to set up shared state: a static application context, a fixed day
 * theme, and a Koin container built from three modules.
 */
package com.app.client996

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.app.client996.di.networkModule
import com.app.client996.di.repositoryModule
import com.app.client996.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class Application : android.app.Application() {

    companion object {
        /**
         * Set in onCreate before any activity starts; reading it earlier throws an
         * uninitialized-property exception.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this

        // Always use the day theme
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        startKoin {
            androidLogger()
            androidContext(this@Application)
            modules(listOf(repositoryModule, networkModule, viewModelModule))
        }
    }
}
