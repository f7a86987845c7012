/*
 * Android service that keeps the SQS poll task running in the background and lets other code
 * refresh its settings. On Android O and later, onCreate() goes to the foreground first. At end of
 * life it then stops itself; otherwise it starts the poll task on the thread-pool executor and
 * registers a connection-mode receiver. invalidatePollingSettings() starts the service with an
 * extra, which onStartCommand() turns into a 5-second poll interval, a refreshed queue URL and a
 * keep-alive post. onDestroy() cancels the task and unregisters the receiver.
 */
package com.lanreno.orders.terminal.sqs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.lanreno.orders.terminal.App;
import com.lanreno.orders.terminal.Preferences;
import com.lanreno.orders.terminal.helper.NotificationHelper;
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper;
import com.lanreno.orders.terminal.util.ConnectionModeChangedReceiver;
import com.lanreno.orders.terminal.util.SingletonsKt;
import com.lanreno.orders.terminal.util.SqsUtilsKt;

import timber.log.Timber;

public class SqsService extends Service implements InfiniteTask.InfiniteTaskController {
	private static final String EXTRA_POLL_INVALIDATE = "poll_invalidate";
	private SqsPollTask mPollTask;
	private ConnectionModeChangedReceiver mConnectionReceiver;

	private static Intent getPollInvalidateIntent(Context context) {
		return new Intent(context, SqsService.class).putExtra(EXTRA_POLL_INVALIDATE, true);
	}

	/**
	 * Sets the poll sleep to 5 × 1000 = 5000 ms and posts a keep-alive on a new thread. The post
	 * is skipped when SQS is disabled.
	 */
	private void invalidatePollingInterval() {
		mPollTask.setSleepInterval(5 * DateUtils.SECOND_IN_MILLIS);
		Timber.d("Invalidating poll interval to %s ms.", 5 * DateUtils.SECOND_IN_MILLIS);

		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Send Alive message if enabled
				if (!Preferences.INSTANCE.getSqsEnabled()) {
					Timber.d("SQS not enabled. Not sending I'm alive request.");
					return;
				}

				SqsUtilsKt.postAliveIfNeeded();
			}
		});
		t.start();

	}

	public static void invalidatePollingSettings() {
		final App appContext = SingletonsKt.getAppContext();
		// Starts the service as a foreground service. onCreate() meets that contract by calling
		// startForeground.
		ContextCompat.startForegroundService(appContext, getPollInvalidateIntent(appContext));
	}

	@Override
	public void onCreate() {
		Timber.d("Service created");
		super.onCreate();

		// Placed before the end-of-life check, so the foreground call is made even when the
		// service stops at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(NotificationHelper.ONGOING_NOTIFICATION_ID, NotificationHelper.INSTANCE.getOngoingNotification());
		}

		if (EndOfLifeHelper.INSTANCE.isEndOfLife()) {
			stopSelf();
			return;
		}

		mPollTask = new SqsPollTask(this);
		mPollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		invalidatePollingInterval();

		mConnectionReceiver = new ConnectionModeChangedReceiver();
		registerReceiver(mConnectionReceiver, ConnectionModeChangedReceiver.Companion.createIntentFilter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null checks are needed because onCreate() returns before creating these at end of life.
		if (mPollTask != null) mPollTask.cancel();
		if (mConnectionReceiver != null) {
			unregisterReceiver(mConnectionReceiver);
			mConnectionReceiver = null;
		}
		Timber.d("Service destroyed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (EndOfLifeHelper.INSTANCE.isEndOfLife()) {
			return Service.START_NOT_STICKY;
		}
		// A null intent comes from the system restarting a sticky service, so there is nothing to
		// invalidate.
		if (intent == null) return START_STICKY;

		if (intent.hasExtra(EXTRA_POLL_INVALIDATE)) {
			invalidatePollingInterval();
			mPollTask.invalidateSettings();
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
