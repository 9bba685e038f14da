/*
 * Keeps the Application as a global context, set in onCreate; reading mContext before then throws.
 */
package com.melmera.yjzphf.base

import android.app.Application
import android.content.Context

class BaseApplication : Application() {
    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}
