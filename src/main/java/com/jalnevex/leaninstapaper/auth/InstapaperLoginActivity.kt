/*
 * Reads the user name and password and runs the xAuth request off the main thread. On success, it
 * stores the user name, token and secret in the settings before opening the bookmark list. The
 * screen injects from a user component it creates, and clears that component again when destroyed.
 */
package com.jalnevex.leaninstapaper.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import api.InstapaperClient
import app.base.SchedulerProvider
import app.di.UserModule
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import data.Settings
import extensions.addTo
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import retrofit2.Response

/**
 * Instapaper login: the user name and password are exchanged through xAuth for the token and
 * secret that sign every later request.
 */
class InstapaperLoginActivity : AppCompatActivity() {

    @Inject
    lateinit var instapaperClient: InstapaperClient

    @Inject
    lateinit var settings: Settings

    @Inject
    lateinit var scheduler: SchedulerProvider

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any use of the injected fields. clearUserComponent in onDestroy drops
        // this component again.
        MyApplication.createUserComponent().inject(this)
        setContentView(R.layout.activity_instapaper_login)
        findViewById<Button>(R.id.login).setOnClickListener { login() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes of a pending login, so its answer never reaches a destroyed screen.
        disposables.clear()
        MyApplication.clearUserComponent()
    }

    private fun login() {
        val username = findViewById<EditText>(R.id.username).text.toString()
        val password = findViewById<EditText>(R.id.password).text.toString()
        // execute runs the request on the io scheduler. A thrown network error goes to showError,
        // just like a refused login.
        Single.fromCallable { instapaperClient.login(username, password).execute() }
            .subscribeOn(scheduler.io())
            .observeOn(scheduler.mainThread())
            .subscribe({ response -> onLoginResponse(username, response) }, { showError() })
            .addTo(disposables)
    }

    private fun onLoginResponse(username: String, response: Response<String>) {
        // The answer is form-encoded: oauth_token=...&oauth_token_secret=...
        val answer = Uri.parse("?" + response.body())
        val token = answer.getQueryParameter("oauth_token")
        val tokenSecret = answer.getQueryParameter("oauth_token_secret")
        // A missing value of either kind counts as a failed login, so nothing half-stored is
        // written.
        if (!response.isSuccessful || token == null || tokenSecret == null) {
            showError()
            return
        }
        settings.putString(UserModule.KEY_USERNAME, username)
        settings.putString(UserModule.KEY_ACCESS_TOKEN, token)
        settings.putString(UserModule.KEY_TOKEN_SECRET, tokenSecret)
        // Like the Pocket login: screens inject from the rebuilt component.
        MyApplication.createActivityComponent()
        startActivity(Intent(this, BookmarksListActivity::class.java))
        finish()
    }

    private fun showError() {
        Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show()
    }
}
