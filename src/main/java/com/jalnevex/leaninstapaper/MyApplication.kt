package com.jalnevex.leaninstapaper

import android.app.Application
import android.content.pm.PackageManager
import app.di.AppComponent
import app.di.AppGraph
import app.di.AppModule2
import app.di.DaggerAppGraph
import app.di.UserModule

/**
 * Builds the app graph once, and the components that screens inject from: the activity component
 * (rebuilt after a login or a logout) and the user component of the screen on top.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // instance must be set before the graph is built. isInstapaper reads it, and UserModule
        // calls isInstapaper.
        instance = this
        appComponent = DaggerAppGraph(AppModule2(this))
        createActivityComponent()
    }

    companion object {
        /** Manifest meta-data: the service this build is for. */
        private const val IS_INSTAPAPER = "is_instapaper"

        private lateinit var instance: MyApplication
        private lateinit var appComponent: AppGraph
        private lateinit var activityComponent: AppComponent
        private var currentUserComponent: AppComponent? = null

        /**
         * Reads the package meta-data on every call; nothing is cached.
         */
        @JvmStatic
        fun isInstapaper(): Boolean = instance.packageManager
            .getApplicationInfo(instance.packageName, PackageManager.GET_META_DATA).metaData.getBoolean(IS_INSTAPAPER)

        @JvmStatic
        fun getAppComponent(): AppGraph = appComponent

        @JvmStatic
        fun getActivityComponent(): AppComponent = activityComponent

        @JvmStatic
        fun createActivityComponent() {
            // Replaces the component. Screens injected earlier keep the objects they were given.
            activityComponent = appComponent.createAppComponent(UserModule(appComponent.settings))
        }

        /**
         * Always builds a new component and replaces the current one.
         */
        @JvmStatic
        fun createUserComponent(): AppComponent =
            appComponent.createAppComponent(UserModule(appComponent.settings)).also { currentUserComponent = it }

        /** The user component, created when there is none. */
        @JvmStatic
        fun userComponent(): AppComponent = currentUserComponent ?: createUserComponent()

        @JvmStatic
        fun getUserComponent(): AppComponent? = currentUserComponent

        @JvmStatic
        fun clearUserComponent() {
            // The next userComponent() call builds a fresh component.
            currentUserComponent = null
        }
    }
}
