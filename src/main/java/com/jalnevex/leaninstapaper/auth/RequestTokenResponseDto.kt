/*
 * Holds the request-token response body; a missing code stays null and counts as failure.
 */
package com.jalnevex.leaninstapaper.auth

data class RequestTokenResponseDto(
        val code: String? = null)
