/*
 * Checks login on a background thread and reports the result through loginProgress as Idle,
 * Started, Success or Failure. The check stores the auth code, then POSTs a GetQueueAttributes
 * request to queuePollUrl. A 2xx response stores the referral code and yields Success. Success
 * carries whether a package handling LANRENO_ACTION_DELIVERY_SETTINGS is installed. Any exception
 * or non-2xx response yields Failure. resetStatus puts the state back to Idle.
 */
package com.lanreno.orders.terminal.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.sqs.QueueNotFoundException
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper
import com.lanreno.orders.terminal.util.LANRENO_ACTION_DELIVERY_SETTINGS
import com.lanreno.orders.terminal.util.isPackageForActionInstalled
import com.lanreno.orders.terminal.util.okHttpClient
import com.lanreno.orders.terminal.util.queueName
import com.lanreno.orders.terminal.util.queuePollUrl
import okhttp3.FormBody
import okhttp3.Request
import timber.log.Timber
import kotlin.concurrent.thread

class LoginViewModel : ViewModel() {

    private val _loginProgress = MutableLiveData<OperationProgress<Boolean>>()
    val loginProgress: LiveData<OperationProgress<Boolean>> get() = _loginProgress

    init {
        // postValue is delivered asynchronously, so value stays null until the main thread
        // processes it. The guard in performLogin treats null like any other state except Started.
        _loginProgress.postValue(OperationProgress.Idle)
    }

    fun performLogin(authCode: String, referralCode: String) {
        // Only Started blocks a new attempt. Idle, Success, Failure or a still-null value all
        // allow a new login.
        if (_loginProgress.value != OperationProgress.Started) {
            // Once end of life is reached, login fails at once without any network request and
            // without storing either code.
            if (EndOfLifeHelper.isEndOfLife()) {
                _loginProgress.postValue(OperationProgress.Failure(IllegalStateException("End of life reached.")))
            } else {
                // Set at once, so a second call before any posted value arrives is ignored.
                _loginProgress.value = OperationProgress.Started

                thread {
                    // The auth code is stored before the request is sent, so it stays saved even
                    // when the check fails.
                    Preferences.authCode = authCode

                    // Requesting the queue attributes verifies that the queue exists
                    val body = FormBody.Builder()
                        .add("Action", "GetQueueAttributes")
                        .add("Version", "2012-11-05")
                        .build()

                    val request = Request.Builder()
                        .url(queuePollUrl)
                        .post(body)
                        .build()

                    // A network exception ends the thread right after posting Failure; no response
                    // exists there to close.
                    val response = try {
                        okHttpClient.newCall(request).execute()
                    } catch (e: Exception) {
                        Timber.w(e, "Cannot check existence of a queue.")
                        _loginProgress.postValue(OperationProgress.Failure(e))
                        return@thread
                    }
                    response.run {
                        // Any 2xx response counts as proof that the queue exists. The referral
                        // code is stored only in this case.
                        if (isSuccessful) {
                            Preferences.referralCode = referralCode
                            _loginProgress.postValue(OperationProgress.Success(isPackageForActionInstalled(LANRENO_ACTION_DELIVERY_SETTINGS)))
                        } else {
                            // Every non-2xx status is reported as a missing queue, for example 403
                            // and 500 alike. The real status appears only in the log.
                            val e = QueueNotFoundException(queueName)
                            Timber.w(e, "Cannot check existence of a queue. Response code: %d.", this.code)
                            _loginProgress.postValue(OperationProgress.Failure(e))
                        }
                    }
                    response.close()
                }
            }
        }
    }

    fun resetStatus() {
        // Posted rather than set, so it may be called from any thread, and observers see Idle a
        // moment later.
        _loginProgress.postValue(OperationProgress.Idle)
    }
}
