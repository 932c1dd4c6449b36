package ru.cylalio.app

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import ru.cylalio.app.di.createAppModule

/**
 * Starts Koin, which gives the chat screens their view models and the shared chat socket. The
 * socket connects when a chat screen asks for it.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(createAppModule())
        }
    }

    /**
     * Only emulated environments (such as Robolectric, between tests) end an application this way.
     */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
