package com.jalnevex.leaninstapaper.auth

import android.content.Context
import android.content.Intent
import com.jalnevex.leaninstapaper.MyApplication

class LoginLauncher {
  // Opens the login screen of the service the app is built for
  fun launchLogin(context: Context) {
    // Which login screen opens is decided by the app build, not by the user.
    if (MyApplication.isInstapaper()) {
      context.startActivity(Intent(context, InstapaperLoginActivity::class.java))
    } else {
      context.startActivity(Intent(context, PocketLoginActivity::class.java))
    }
  }
}
