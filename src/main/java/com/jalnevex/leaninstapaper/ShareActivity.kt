/*
 * Receives text shared from other apps. For a plain-text share it trims and normalizes the text,
 * stores it as a saved URL in the background if it is a valid URL, and shows a toast for either
 * outcome. Unless the intent is null, it then logs a save event and enqueues network sync work. In
 * every case it finishes within onCreate.
 */
package com.jalnevex.leaninstapaper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Toast
import analytics.EventLogger
import app.base.SchedulerProvider
import com.jalnevex.leaninstapaper.app.bookmarks2.UrlNormalizer
import data.BookmarksDao
import com.jalnevex.leaninstapaper.model.SavedUrl
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import io.reactivex.Completable
import javax.inject.Inject
import logging.Logger

class ShareActivity : Activity() {

  @Inject lateinit var bookmarkDao: BookmarksDao
  @Inject lateinit var scheduler: SchedulerProvider
  @Inject lateinit var analytics: EventLogger

  private fun saveBookmark(url: String) {
    // The insert runs off the main thread; an error from it is logged. It is not disposed with
    // this activity, which finishes right after the save starts: the insert outlives it.
    Completable.fromCallable { saveUrl(url) }
        .subscribeOn(scheduler.io())
        .subscribe({}, { e -> Logger.e(e) })
  }

  /**
   * Called only from the io-scheduled callable in saveBookmark.
   */
  private fun saveUrl(url: String) {
    bookmarkDao.insertSavedUrl(SavedUrl(url = url))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Must come before any use of the dao, scheduler or analytics fields, which are lateinit.
    MyApplication.getActivityComponent().inject(this)

    val receivedIntent = intent
    if (receivedIntent == null) {
      finish()
      return
    }

    val action = receivedIntent.action
    val type = receivedIntent.type

    // Also stays false for other actions or MIME types, so those shares are logged as invalid
    // without any toast.
    var validUrl = false

    if (action == Intent.ACTION_SEND && type == "text/plain") {
      // A missing EXTRA_TEXT gives null, which leads to the not-valid toast.
      val receivedUrl = receivedIntent.getStringExtra(Intent.EXTRA_TEXT)?.trim()
      val normalizedUrl = receivedUrl?.let { UrlNormalizer.normalize(it) }
      if (normalizedUrl != null && URLUtil.isValidUrl(normalizedUrl)) {
        saveBookmark(normalizedUrl)
        // The toast appears as soon as the insert is queued, before it completes, so a later
        // insert error is only logged.
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show()
        validUrl = true
      } else {
        Toast.makeText(this, R.string.not_a_valid_url, Toast.LENGTH_SHORT).show()
      }
    }

    analytics.logEventWithParams(
        "save", mapOf("valid_url" to validUrl.toString(), "source" to "ShareIntent"))

    // Sync is enqueued even when nothing was saved.
    NetworkSyncService.enqueueWork(this, NetworkSyncService.intent(this))

    finish()
  }
}
