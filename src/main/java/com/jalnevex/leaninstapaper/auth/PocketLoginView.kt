/*
 * Callbacks the login presenter drives: errors, browser navigation, login completion.
 */
package com.jalnevex.leaninstapaper.auth

import android.net.Uri
import app.base.BaseView

interface PocketLoginView : BaseView {
    fun showError(messageId: Int)

    fun openInBrowser(uri: Uri)

    fun onLoginSuccess()
}
