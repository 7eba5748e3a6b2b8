/*
 * Runs a two-step Pocket login. First it gets a request token, saves it in Settings and sends the
 * view to the browser authorize page. Later it exchanges the saved token for an access token and
 * username. attachView picks the step from the keys Settings already holds, runs network work on
 * Default and posts each view callback on Main.
 */
package com.jalnevex.leaninstapaper.auth

import android.net.Uri
import com.jalnevex.leaninstapaper.R
import data.Settings
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext

internal const val CONSUMER_KEY = "YOUR_CONSUMER_KEY"
private const val REDIRECT_URI = "pocketappYOUR_APP_ID:authorizationFinished"

private const val KEY_REQUEST_TOKEN = "request_token"
private const val KEY_ACCESS_TOKEN = "access_token"
private const val KEY_USERNAME = "username"

class PocketAuthPresenter(
        private val pocketAuthApi: PocketApi,
        private val settings: Settings) : LoginPresenter {

    /**
     * The job is created lazily, but the scope below reads it during construction, so it exists
     * from the start.
     */
    private val lazyJob = lazy { SupervisorJob() }
    private val job by lazyJob
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * It is set only between attachView and detachView, and every callback uses ?. so results
     * arriving after detach are dropped.
     */
    private var view: PocketLoginView? = null

    private fun buildAuthorizeUri(requestToken: String) =
            Uri.parse("https://getpocket.com/auth/authorize?request_token=${requestToken}" +
                    "&redirect_uri=${REDIRECT_URI}")

    private suspend fun notifyViewLoggedIn() {
        withContext(Dispatchers.Main) {
            view?.onLoginSuccess()
        }
    }

    private suspend fun getAccessToken() {
        // With no saved request token there is nothing to exchange, so it returns without telling
        // the view anything.
        val requestToken = settings.getStringOrNull(KEY_REQUEST_TOKEN) ?: return

        try {
            val response = pocketAuthApi.authorizeToken(CONSUMER_KEY, requestToken).await()

            val accessToken = response.body()?.accessToken
            val username = response.body()?.username
            // Both fields must be present, so a successful response missing either one is treated
            // like a refusal.
            if (response.isSuccessful && accessToken != null && username != null) {
                settings.putString(KEY_ACCESS_TOKEN, accessToken)
                settings.putString(KEY_USERNAME, username)
                notifyViewLoggedIn()
            } else {
                // The request token was refused or has expired: drop it and ask for a new one.
                settings.putString(KEY_REQUEST_TOKEN, null)
                getRequestToken()
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                view?.showError(R.string.login_error)
            }
        }
    }

    private suspend fun getRequestToken() {
        try {
            val response = pocketAuthApi.requestToken(CONSUMER_KEY, REDIRECT_URI).await()

            val requestToken = response.body()?.code
            // The token is saved before the browser opens, so a later attachView finds it and goes
            // to the exchange step.
            if (response.isSuccessful && requestToken != null) {
                settings.putString(KEY_REQUEST_TOKEN, requestToken)
                withContext(Dispatchers.Main) {
                    view?.openInBrowser(buildAuthorizeUri(requestToken))
                }
            } else {
                withContext(Dispatchers.Main) {
                    view?.showError(R.string.login_error)
                }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                view?.showError(R.string.login_error)
            }
        }
    }

    override fun attachView(view: PocketLoginView) {
        this.view = view

        val accessToken = settings.getStringOrNull(KEY_ACCESS_TOKEN)
        val requestToken = settings.getStringOrNull(KEY_REQUEST_TOKEN)

        // The order sets priority: a saved access token skips both network calls, and a saved
        // request token goes straight to the exchange.
        when {
            accessToken != null -> scope.launch(Dispatchers.Default) {
                notifyViewLoggedIn()
            }
            requestToken != null -> scope.launch(Dispatchers.Default) {
                getAccessToken()
            }
            else -> scope.launch(Dispatchers.Default) {
                getRequestToken()
            }
        }
    }

    override fun detachView(view: PocketLoginView) {
        this.view = null
        // Cancelling the shared job stops any request still running in this scope.
        job.cancel()
    }
}
