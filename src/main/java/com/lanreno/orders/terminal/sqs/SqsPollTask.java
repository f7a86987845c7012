/*
 * Polls a message queue over HTTP with the SQS query API, applies each received message to local
 * data, then deletes the batch from the queue. work() calls getMessages() repeatedly. Each call
 * long-polls for up to ten messages, passes each one through applyMessage(), and then removes the
 * whole list with one DeleteMessageBatch request. Polling continues only while full batches
 * arrive, up to a loop cap. Both requests use the queue URL field, which invalidateSettings()
 * refreshes. A separate thread posts a keep-alive when the last one is more than five minutes old.
 */
package com.lanreno.orders.terminal.sqs;

import com.bugsnag.android.Bugsnag;
import com.lanreno.orders.terminal.Preferences;
import com.lanreno.orders.terminal.data.entity.SqsEntity;
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper;
import com.lanreno.orders.terminal.util.SingletonsKt;
import com.lanreno.orders.terminal.util.SqsUtilsKt;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlinx.serialization.KSerializer;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

public class SqsPollTask extends BaseSQSTask {
	private final OkHttpClient mClient = SingletonsKt.getOkHttpClient();
	/**
	 * Age after which work() triggers a keep-alive post, compared against the stored last-sent
	 * timestamp.
	 */
	public static final long KEEP_ALIVE_LIMIT_MILLIS = TimeUnit.MINUTES.toMillis(5);
	/**
	 * Maximum messages requested per receive. A reply of exactly this size is taken to mean more
	 * may be waiting, so work() polls again.
	 */
	private static final int BATCH_SIZE = 10;
	/**
	 * Sent as WaitTimeSeconds, so one receive can block for up to about 20 seconds when the queue
	 * is empty.
	 */
	private static final int WAIT_TIME = 20;
	/**
	 * Caps receive rounds per work() call, so at most 100 × 10 = 1000 messages are handled before
	 * the task returns.
	 */
	private static final int MAX_LOOPS = 100;
	/**
	 * Set by invalidateSettings() in the constructor and on refresh. It is the endpoint for both
	 * receive and delete.
	 */
	private String mQueueUrl;

	public SqsPollTask(InfiniteTask.InfiniteTaskController controller) {
		super(controller);
		setAutoSleep(true);
		invalidateSettings();
	}

	/**
	 * Each JSON body is handled on its own. With a table name, it is deserialized by the
	 * serializer found for the lowercased name. Without one, it goes to the generic handler.
	 * Failures are caught per body so one bad entry does not stop the rest, and only the table
	 * path reports to Bugsnag.
	 */
	@SuppressWarnings("unchecked")
	private void applyMessage(SQSXMLParser.SQSMessage message) {
		for (JSONObject json : message.body) {
			Timber.d("Got Message Body [%s]: %s", message.tableName, json.toString());

			final String jsonString = json.toString();

			if (message.tableName != null) {
				try {
					final String tableName = message.tableName.toLowerCase();
					final KSerializer<? extends SqsEntity> serializer = SqsUtilsKt.getSerializerForTableNameOrThrow(tableName);
					// The unchecked cast lets the wildcard serializer reach the generic handle();
					// the table-name lookup fixes the concrete type.
					handle((KSerializer<SqsEntity>) serializer, jsonString);
				} catch (Exception e) {
					Timber.e(e);
					Bugsnag.notify(e);
				}
			} else {
				try {
					SqsUtilsKt.handleMessage(jsonString);
				} catch (Exception ex) {
					Timber.e(ex);
				}
			}
		}
	}

	/**
	 * Builds one DeleteMessageBatch request with entries numbered from 1, each pairing a message
	 * id with its receipt handle. For example, two messages give entries .1 and .2. Failure
	 * statuses and IO errors are only logged.
	 */
	private void deleteMessages(List<SQSXMLParser.SQSMessage> list) {
		// An empty list returns early, so no request is sent with zero entries.
		if (list.size() == 0) return;
		final FormBody.Builder builder = new FormBody.Builder();
		builder.add("Action", "DeleteMessageBatch");
		builder.add("Version", "2012-11-05");
		int count = 1;
		for (SQSXMLParser.SQSMessage message : list) {
			builder.add(String.format(Locale.US, "DeleteMessageBatchRequestEntry.%d.Id", count), message.messageId);
			builder.add(String.format(Locale.US, "DeleteMessageBatchRequestEntry.%d.ReceiptHandle", count), message.receiptHandle);
			count++;
		}

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(mQueueUrl);
		requestBuilder.method("POST", builder.build());
		final Request httpRequest = requestBuilder.build();
		Response response = null;
		try {
			final Call call = mClient.newCall(httpRequest);
			response = call.execute();
			if (!response.isSuccessful()) {
				Timber.e("Deleting Data from Cloud failed %d Queue: %s", response.code(), mQueueUrl);
				Timber.v("HttpResponse: %s", response.body().string());
			}
		} catch (IOException e) {
			Timber.e(e, "HTTPClient Exception");
		} finally {
			// Closing the body in finally releases it whether the call succeeded, failed or threw.
			if (response != null) {
				response.body().close();
			}
		}
	}

	private <T extends SqsEntity> void handle(KSerializer<T> serializer, String jsonString) {
		SqsUtilsKt.handle(jsonString, serializer);
	}

	private void handleFail(SQSXMLParser.SQSMessage message) {
		Timber.w("Data fail: %s", new DataFailBean(message.tableName, message.body.toString()));
	}

	/**
	 * Long-polls the queue once and parses the XML reply into messages. It returns null at end of
	 * life, which work() treats as a stop. A 400 status throws QueueNotFoundException and any
	 * other failure status throws IllegalAccessException, and both propagate out of work().
	 */
	public List<SQSXMLParser.SQSMessage> getMessages() throws IOException, XmlPullParserException, QueueNotFoundException, IllegalAccessException {
		final FormBody.Builder builder = new FormBody.Builder();
		builder.add("Action", "ReceiveMessage");
		builder.add("MaxNumberOfMessages", String.valueOf(BATCH_SIZE));
		builder.add("AttributeName", "All");
		builder.add("MessageAttributeName", "All");
		builder.add("WaitTimeSeconds", String.valueOf(WAIT_TIME));
		builder.add("Version", "2012-11-05");
		final FormBody body = builder.build();

		if (EndOfLifeHelper.INSTANCE.isEndOfLife()) {
			// No HTTP calls once end of life is reached.
			return null;
		}

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(mQueueUrl);
		requestBuilder.method("POST", body);
		final Request httpRequest = requestBuilder.build();

		final Call call = mClient.newCall(httpRequest);
		final Response response = call.execute();
		try {
			if (!response.isSuccessful()) {
				if (response.code() == 400) {
					Timber.e("Queue %s does not exists (Error 400)", mQueueUrl);
					throw new QueueNotFoundException("Queue not Found");
				} else {
					Timber.e("Getting Data from %s Cloud failed Queue:  (Error %d)", mQueueUrl, response.code());
					throw new IllegalAccessException("Getting Data from Cloud failed " + response.code() + " Queue: " + mQueueUrl);
				}
			}

			final SQSXMLParser parser = new SQSXMLParser();
			return parser.parse(response.body().source().inputStream());
		} finally {
			response.body().close();
		}
	}

	/**
	 * Re-reads the poll URL. Later receive and delete calls use the new value.
	 */
	public void invalidateSettings() {
		mQueueUrl = SqsUtilsKt.getQueuePollUrl();
	}

	@Override
	public void setSleepInterval(long interval) {
		super.setSleepInterval(interval);
	}

	@Override
	public void sleep() {
		Timber.v("Sleeping for %d ms…", mSleepInterval);
		super.sleep();
	}

	@Override
	public long work() throws Exception {
		if (!Preferences.INSTANCE.getSqsEnabled()) {
			Timber.i("SQS disabled in preferences, not doing anything.");
			return 0;
		}

		// The keep-alive check runs on its own thread, so the long-poll loop does not wait for it.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Send I am Alive request to Keep-Alive Queue if needed
				if ((System.currentTimeMillis() - Preferences.INSTANCE.getLastKeepAliveSentMillis()) > KEEP_ALIVE_LIMIT_MILLIS) {
					SqsUtilsKt.postAliveIfNeeded();
				}
			}
		});
		t.start();

		int count = 0;
		for (int i = 0; i < MAX_LOOPS; i++) {
			final List<SQSXMLParser.SQSMessage> list = getMessages();
			// Null means end of life was reached, so no more requests are made.
			if (list == null) break;
			setStatus(SyncProgressStatus.SYNC_STATUS_DOWNLOAD_WORKING);
			for (SQSXMLParser.SQSMessage m : list) {
				applyMessage(m);
				count++;
			}
			// Runs after every message in the batch is applied. applyMessage catches its own
			// exceptions, so the batch is deleted even when some bodies failed.
			deleteMessages(list);
			// A short batch means the queue is drained. For example, 7 messages end the loop,
			// while 10 poll again.
			if (list.size() != BATCH_SIZE) break;
		}

		setStatus(SyncProgressStatus.SYNC_STATUS_DOWNLOAD_IDLE);
		return count;
	}
}
