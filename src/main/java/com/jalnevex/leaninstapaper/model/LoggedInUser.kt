package com.jalnevex.leaninstapaper.model

/**
 * Base class for logged in users
 */
abstract class LoggedInUser {
    /**
     * Each account type decides for itself what counts as logged in.
     */
    abstract val isLoggedIn: Boolean
}
