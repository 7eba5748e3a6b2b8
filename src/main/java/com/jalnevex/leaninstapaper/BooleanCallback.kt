/*
 * Single-method interface delivering one Boolean result, usable as a Kotlin lambda.
 */
package com.jalnevex.leaninstapaper

fun interface BooleanCallback {
  fun onResult(value: Boolean)
}
