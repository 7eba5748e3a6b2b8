/*
 * Runs a sync on one background thread for each start request. onStartCommand reads the force flag
 * and an optional ResultReceiver from the intent, then queues the injected BooleanCallback with
 * that flag. Afterwards it replies to the receiver and stops itself for that start id, even if the
 * callback throws. The companion builds the intents and starts the service with them, and the
 * callback is injected in onCreate before any command can read it.
 */
package com.jalnevex.leaninstapaper.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.ResultReceiver
import com.jalnevex.leaninstapaper.BooleanCallback
import com.jalnevex.leaninstapaper.MyApplication
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * Runs the sync of the service the app is built for off the main thread, one request after the
 * other, then answers the request's ResultReceiver.
 */
class NetworkSyncService : Service() {

    @Inject
    lateinit var syncCallback: BooleanCallback

    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreate() {
        super.onCreate()
        // This has to happen here, before any onStartCommand, because syncCallback is lateinit and
        // the worker thread reads it.
        MyApplication.getActivityComponent().inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives an unforced sync with no receiver.
        val force = intent?.getBooleanExtra(EXTRA_FORCE, false) ?: false
        val receiver = intent?.getParcelableExtra<ResultReceiver>(EXTRA_RECEIVER)
        // With a single-thread executor, syncs run one at a time in the order they were started.
        executor.execute {
            try {
                syncCallback.onResult(force)
            } finally {
                // Result code 0 is sent whether the callback returned or threw, so a waiting
                // screen always hears back. stopSelf(startId) stops the service only once the
                // latest start has been handled.
                receiver?.send(0, null)
                stopSelf(startId)
            }
        }
        // If the process is killed, the service is not restarted, and a sync that was under way is
        // not redone until the next start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued syncs finish but accepts no new ones.
        executor.shutdown()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val EXTRA_FORCE = "force"
        private const val EXTRA_RECEIVER = "receiver"

        @JvmStatic
        fun intent(context: Context) = Intent(context, NetworkSyncService::class.java)

        @JvmStatic
        fun createSyncIntent(context: Context, force: Boolean, receiver: ResultReceiver?): Intent =
            intent(context).putExtra(EXTRA_FORCE, force).putExtra(EXTRA_RECEIVER, receiver)

        /** A refresh the user asked for is a forced sync. */
        @JvmStatic
        fun createRefreshIntent(context: Context, refreshing: Boolean, receiver: ResultReceiver?) =
            createSyncIntent(context, refreshing, receiver)

        @JvmStatic
        fun startSync(context: Context, intent: Intent) {
            context.startService(intent)
        }

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) = startSync(context, intent)
    }
}
