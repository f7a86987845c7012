/*
 * Task whose work() posts nothing itself: it blocks on a lock until invalidateSettings() notifies
 * it, then returns 0. sleep() and invalidateSettings() share mLock, so each invalidate call wakes
 * one thread waiting in sleep(). The message type comes from the constructor and defaults to
 * keep-alive.
 */
package com.lanreno.orders.terminal.sqs;

import com.lanreno.orders.terminal.Preferences;

import timber.log.Timber;

public class SqsPostTask extends BaseSQSTask {
	private final Object mLock = new Object();
	private final SQSXMLParser.SQSMessage.MessageType mMessageType;

	public SqsPostTask(InfiniteTask.InfiniteTaskController controller) {
		this(controller, SQSXMLParser.SQSMessage.MessageType.KEEP_ALIVE);
	}

	public SqsPostTask(InfiniteTask.InfiniteTaskController controller, SQSXMLParser.SQSMessage.MessageType messageType) {
		super(controller, true);
		mMessageType = messageType;
		setAutoSleep(false);
		invalidateSettings();
	}

	public SqsPostTask(SQSPutMessage message) {
		super(false);
		mMessageType = message.getMessageType();
	}

	public void invalidateSettings() {
		synchronized (mLock) {
			mLock.notify();
		}
	}

	@Override
	public void sleep() {
		synchronized (mLock) {
			try {
				// An interrupt also ends the wait without any logging.
				mLock.wait();
			} catch (InterruptedException e) {
				// Intentionally empty
			}
		}
	}

	@Override
	public long work() throws Exception {
		if (!Preferences.INSTANCE.getSqsEnabled()) {
			Timber.i("SQS disabled in preferences, not doing anything.");
			if (isIndefinite()) sleep();
			return 0;
		}

		sleep();
		return 0;
	}
}
