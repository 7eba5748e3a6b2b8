/*
 * Shares plain text into ShareActivity. Text with a URL must show the saved toast, finish, start
 * NetworkSyncService, store only the URL and log one save event with valid_url=true. Text without
 * a URL must show the invalid toast, store nothing and log valid_url=false.
 */
package com.jalnevex.leaninstapaper

import android.content.Intent
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalnevex.leaninstapaper.service.NetworkSyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Before
    fun clearEvents() = FirebaseAnalytics.instance.events.clear()

    private fun share(text: String) = Robolectric.buildActivity(ShareActivity::class.java,
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).create().get()

    /**
     * Runs on a background thread because Room refuses the main thread.
     */
    private fun savedUrls() = TestApp.inBackground { TestApp.dao().getSavedUrls() }.map { it.url }

    @Test
    fun sharedTitleAndLinkSavesTheLinkAndQueuesASync() {
        val activity = share("A good read https://a.example/post?id=1")
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(NetworkSyncService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        // The URL is saved in the background, so the test waits for the row before checking it.
        TestApp.waitFor { savedUrls().isNotEmpty() }
        // Only the URL is kept; the words before it are dropped.
        assertEquals(listOf("https://a.example/post?id=1"), savedUrls())
        assertEquals(listOf("save source=ShareIntent valid_url=true"), TestApp.events())
    }

    @Test
    fun sharedTextWithoutALinkIsRefused() {
        val activity = share("just some words")
        assertEquals(activity.getString(R.string.not_a_valid_url), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), savedUrls())
        assertEquals(listOf("save source=ShareIntent valid_url=false"), TestApp.events())
    }
}
