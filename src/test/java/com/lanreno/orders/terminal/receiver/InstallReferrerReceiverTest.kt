package com.lanreno.orders.terminal.receiver

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InstallReferrerReceiverTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun sendReferrer(action: String, referrer: String?): List<String> {
        ShadowLog.clear()
        val intent = Intent(action).setPackage(app.packageName)
        referrer?.let { intent.putExtra("referrer", it) }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowLog.getLogsForTag("REFERRER").map { it.msg }
    }

    // The Play Store's install-referrer broadcast (declared in the manifest) with an encoded
    // query: it is decoded and parsed, and the auth code is logged (that is all the app does with it).
    @Test
    fun referrerWithEncodedAuthCodeIsParsedAndLogged() {
        val logs = sendReferrer("com.android.vending.INSTALL_REFERRER", "auth_code%3DABC123%26utm_source%3Dqr%26note%3Da%3Db")
        assertEquals(listOf("Referrer = {auth_code=ABC123, utm_source=qr, note=a=b}", "Auth code = ABC123"), logs)
    }

    // Without auth_code, or without a referrer, the log says "empty"; another action logs nothing.
    @Test
    fun referrerWithoutAuthCodeMissingOrOtherAction() {
        assertEquals(listOf("Referrer = {utm_source=qr}", "Auth code = empty"),
            sendReferrer("com.android.vending.INSTALL_REFERRER", "utm_source%3Dqr"))
        assertEquals(listOf("Referrer = {}", "Auth code = empty"), sendReferrer("com.android.vending.INSTALL_REFERRER", null))
        assertEquals(emptyList<String>(), sendReferrer("com.example.OTHER", "auth_code%3DABC123"))
    }
}
