package com.jalnevex.leaninstapaper.model

/**
 * Captures the Instapaper account: the xAuth token and secret that sign each request.
 */
class InstapaperUser(
    val username: String?,
    val token: String?,
    val tokenSecret: String?
) : LoggedInUser() {
    /**
     * Both the token and its secret are needed; the username is not checked.
     */
    override val isLoggedIn get() = (token != null && tokenSecret != null)
}
