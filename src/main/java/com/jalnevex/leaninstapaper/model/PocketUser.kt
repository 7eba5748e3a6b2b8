/*
 * Holds a Pocket username and access token; login depends only on the token.
 */
package com.jalnevex.leaninstapaper.model

/**
 * Captures Pocket user info.
 */
class PocketUser(
    val username: String?,
    val accessToken: String?
) : LoggedInUser() {
    override val isLoggedIn get() = (accessToken != null)
}
