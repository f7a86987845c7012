/*
 * Provides blocking HTTP helpers on the shared okHttpClient that return Either instead of
 * throwing. get, post and patch only set the URL, method and body, then delegate to okHttpCall.
 * okHttpCall refuses to send once end of life is reached, executes the request on the calling
 * thread and maps the outcome. A 2xx response gives Right with the converter's result or null. Any
 * other status gives Left(ApiErrorException) with the code, and any exception is logged and
 * returned as Left.
 */
package com.lanreno.orders.terminal.util

import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.obj.ApiErrorException
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper
import java.io.IOException
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.midefen.either.Either
import timber.log.Timber

/**
 * Media type used by jsonBody, with an explicit UTF-8 charset.
 */
private val MEDIATYPE_JSON = "application/json; charset=utf-8".toMediaType()

/**
 * Fields are added in argument order, and a repeated name becomes a repeated field.
 */
fun formBody(vararg attributes: Pair<String, String>) = FormBody.Builder().apply {
    attributes.forEach { (name, value) -> add(name, value) }
}.build()

/**
 * These variants never read the body and yield Right(null) on success.
 */
fun get(requestUrl: String): Either<Throwable, Unit?> {
    return okHttpCall({
        it.url(requestUrl)
        it.method("GET", null)
    })
}

fun <R> get(requestUrl: String, responseConverter: ((ResponseBody) -> R?)): Either<Throwable, R?> {
    return okHttpCall({
        it.url(requestUrl)
        it.method("GET", null)
    }, responseConverter)
}

fun jsonBody(bodyString: String): RequestBody {
    return bodyString.toRequestBody(MEDIATYPE_JSON)
}

fun okHttpCall(requestBuilder: ((Request.Builder) -> Unit)): Either<Throwable, Unit?> {
    return okHttpCall<Unit>(requestBuilder, null)
}

fun <R> okHttpCall(requestBuilder: ((Request.Builder) -> Unit), responseConverter: ((ResponseBody) -> R?)?): Either<Throwable, R?> {
    try {
        // Checked before building the request, so no network traffic happens after end of life.
        if (EndOfLifeHelper.isEndOfLife()) return Either.Left(IllegalStateException("End of life reached."))
        val requestBuilderObject = Request.Builder().apply { requestBuilder(this) }
        // execute() blocks the calling thread until the response or a failure arrives.
        val response = okHttpClient.newCall(requestBuilderObject.build()).execute()
        return if (response.isSuccessful) {
            // use closes the body after the converter runs. A null body, a null converter or a
            // null conversion all give Right(null), and converter exceptions fall through to the
            // catch as Left.
            response.body?.use { Either.Right(responseConverter?.invoke(it)) }
                    ?: Either.Right(null)
        } else {
            // The unread body must be closed to release the connection.
            response.close()
            // For example, a 404 status becomes Left(ApiErrorException(404)).
            Either.Left(ApiErrorException(response.code))
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to execute network call.")
        // IOExceptions such as timeouts or a lost network are only logged. Other exceptions,
        // including converter failures, are also reported to Bugsnag.
        if (e !is IOException) {
            Bugsnag.notify(e)
        }
        return Either.Left(e)
    }
}

fun patch(requestUrl: String, requestBody: RequestBody): Either<Throwable, Unit?> {
    return okHttpCall({
        it.url(requestUrl)
        it.method("PATCH", requestBody)
    })
}

fun <R> patch(requestUrl: String, requestBody: RequestBody, responseConverter: ((ResponseBody) -> R?)): Either<Throwable, R?> {
    return okHttpCall({
        it.url(requestUrl)
        it.method("PATCH", requestBody)
    }, responseConverter)
}

fun post(requestUrl: String, requestBody: RequestBody): Either<Throwable, Unit?> {
    return okHttpCall({
        it.url(requestUrl)
        it.method("POST", requestBody)
    })
}

fun <R> post(requestUrl: String, requestBody: RequestBody, responseConverter: ((ResponseBody) -> R?)): Either<Throwable, R?> {
    return okHttpCall({
        it.url(requestUrl)
        it.method("POST", requestBody)
    }, responseConverter)
}
