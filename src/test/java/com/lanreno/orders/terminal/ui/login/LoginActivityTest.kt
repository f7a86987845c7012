/*
 * Robolectric tests that drive LoginActivity through its login form, its hidden referral field,
 * the skip to MainActivity for a stored code, QR login with the camera-permission flow, and the
 * POS pairing dialog. Every activity built here first starts EndOfLifeActivity, so startLogin
 * drains both started-activity queues before returning; a later assertion then sees only the
 * intents that the test itself triggers. Preferences are wiped before and after each test. Work
 * that the activity posts to the main looper, such as snackbars and dialogs, is run by idle()
 * before any check that depends on it.
 */
package com.lanreno.orders.terminal.ui.login

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.textfield.TextInputLayout
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.signOut
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeActivity
import com.lanreno.orders.terminal.ui.qr.CodeScannerActivity
import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * The Robolectric application, used to reach the shadow CameraManager, the package manager's
     * rationale switch and permission grants.
     */
    private val app = RuntimeEnvironment.getApplication()

    // Preferences keeps its SharedPreferences for the whole test JVM, so start and end clean.
    @Before
    @After
    fun clearPreferences() {
        signOut()
        Preferences.referralCode = ""
        Preferences.lanrenoConnected = false
    }

    /**
     * Robolectric's main looper runs nothing until asked, so this runs every queued task;
     * snackbars and dialogs show up only after it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, so the end-of-life hand-over
     * has already been started when the queues are read.
     */
    private fun startLogin(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The end-of-life hand-over comes first (onCreate and again onStart).
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(listOf(EndOfLifeActivity::class.java.name), started.distinct())
        // Emptying the for-result queue as well means a later nextStartedActivityForResult returns
        // only a request that the test caused, as the checks on request codes 103 and 102 require.
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        return activity
    }

    /**
     * Shared check for a completed login attempt; the snackbar text view is looked up by the
     * Material library's id, and a missing snackbar gives null, which fails the first assertion.
     */
    private fun assertLoginFailedShown(activity: LoginActivity) {
        idle()
        assertEquals(
            activity.getString(R.string.login_error_failure),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
        )
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.login).visibility)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.loading).visibility)
        // Today nothing is stored: performLogin ends in "End of life reached." before any request.
        assertEquals("", Preferences.authCode)
        assertFalse(Preferences.sqsEnabled)
    }

    /**
     * Registers camera "0" as back-facing on the shadow CameraManager; the tests that need the
     * scan button call this before startLogin.
     */
    private fun addRearCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    }

    // Blank code -> field error; a code -> performLogin -> today's failure snackbar, buttons back.
    @Test
    fun loginWithBlankThenTypedCode() {
        val activity = startLogin()
        val code = activity.findViewById<EditText>(R.id.authCode)
        val login = activity.findViewById<Button>(R.id.login)

        // A whitespace-only code counts as blank: it sets the field error, and no snackbar
        // appears, so no login attempt was made.
        code.setText("   ")
        login.performClick()
        idle()
        assertEquals(activity.getString(R.string.login_error_blank), code.error?.toString())
        assertNull(activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))

        // Unlike the blank case, a real code passes validation and reaches the failing login path
        // that assertLoginFailedShown checks.
        code.setText("ABC123")
        login.performClick()
        assertLoginFailedShown(activity)
        // No rear camera here, so the scan button stays hidden after the failure.
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.scanQrCode).visibility)
    }

    // A long press shows the referral field (without logging in); its state survives recreation.
    @Test
    fun longPressShowsReferralFieldWhichSurvivesRecreation() {
        // The controller is kept so that recreate() can save the instance state, destroy this
        // activity and build a new instance from that state.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val first = controller.get()
        assertEquals(View.GONE, first.findViewById<TextInputLayout>(R.id.referralCode).visibility)

        // performLongClick returns true only when a long-click listener consumed the press.
        assertTrue(first.findViewById<Button>(R.id.login).performLongClick())
        assertEquals(View.VISIBLE, first.findViewById<TextInputLayout>(R.id.referralCode).visibility)
        // No error on the empty code field shows that the long press did not validate or submit
        // the form.
        assertNull(first.findViewById<EditText>(R.id.authCode).error)
        first.findViewById<TextInputLayout>(R.id.referralCode).editText!!.setText("FRIEND")

        // Recreation must carry over both the field's visibility and its typed text, checked on
        // the new instance below.
        controller.recreate()
        val second = controller.get()
        assertTrue(second !== first)
        val referral = second.findViewById<TextInputLayout>(R.id.referralCode)
        assertEquals(View.VISIBLE, referral.visibility)
        assertEquals("FRIEND", referral.editText!!.text.toString())
    }

    // A stored code skips to MainActivity only together with sqsEnabled; a code alone is prefilled.
    @Test
    fun storedCodeSkipsToMainOnlyWithSqsEnabled() {
        // Both values are set before the activity is built, so they are in place when it decides
        // whether to skip the form.
        Preferences.authCode = "ABC123"
        Preferences.sqsEnabled = true
        val skipped = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val started = generateSequence { shadowOf(skipped).nextStartedActivity }.map { it.component?.className }.toList()
        // Even on the skip path, the end-of-life hand-over is the first activity started.
        assertEquals(EndOfLifeActivity::class.java.name, started.first())
        assertTrue(MainActivity::class.java.name in started)
        assertTrue(skipped.isFinishing)

        // authCode is still "ABC123" from above; with only sqsEnabled cleared, the form stays open
        // and shows that code.
        Preferences.sqsEnabled = false
        val stays = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val startedNow = generateSequence { shadowOf(stays).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(MainActivity::class.java.name in startedNow)
        assertEquals("ABC123", stays.findViewById<EditText>(R.id.authCode).text.toString())
    }

    // Scan button only with a rear camera; permission granted -> CodeScannerActivity -> the
    // scanned code fills the field and logs in (today's failure).
    @Test
    fun qrLoginThroughScanner() {
        // No camera has been registered yet, so the first activity hides the scan button.
        assertEquals(View.GONE, startLogin().findViewById<Button>(R.id.scanQrCode).visibility)

        addRearCamera()
        val activity = startLogin()
        val scan = activity.findViewById<Button>(R.id.scanQrCode)
        assertEquals(View.VISIBLE, scan.visibility)

        scan.performClick()
        // The permission request uses request code 103 and asks for CAMERA only.
        val permissionRequest = shadowOf(activity).lastRequestedPermission
        assertEquals(103, permissionRequest.requestCode)
        assertEquals(listOf(CAMERA), permissionRequest.requestedPermissions.toList())
        // What was started is the system's permission request, not yet the scanner.
        assertEquals(103, shadowOf(activity).nextStartedActivityForResult.requestCode)

        // The grant is recorded on the shadow app, and the result callback is called by hand; that
        // recorded grant is what lets the second scan further down skip the request.
        shadowOf(app).grantPermissions(CAMERA)
        activity.onRequestPermissionsResult(103, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        val scanRequest = shadowOf(activity).nextStartedActivityForResult
        assertEquals(102, scanRequest.requestCode)
        assertEquals(CodeScannerActivity::class.java.name, scanRequest.intent.component?.className)

        // The scanner is built from the same intent that LoginActivity started; its first content
        // child is the ZBarScannerView.
        val scanner = Robolectric.buildActivity(CodeScannerActivity::class.java, scanRequest.intent).setup().get()
        val scannerView = scanner.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ZBarScannerView
        assertTrue(scannerView.deliverResult(Result("QR-CODE-7", BarcodeFormat.QRCODE)))
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)

        // A cancelled scan leaves the form untouched.
        shadowOf(activity).receiveResult(scanRequest.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("", activity.findViewById<EditText>(R.id.authCode).text.toString())

        // Feeding back the scanner's own result code and intent puts the scanned text into the
        // field and triggers the login attempt.
        shadowOf(activity).receiveResult(scanRequest.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("QR-CODE-7", activity.findViewById<EditText>(R.id.authCode).text.toString())
        assertLoginFailedShown(activity)
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.scanQrCode).visibility)

        // With the permission already granted, a second scan opens the scanner at once.
        scan.performClick()
        assertEquals(102, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    // Permission flow without a grant: rationale dialog -> Allow asks again; a refusal the system
    // won't ask about again points to the app settings.
    @Test
    fun cameraPermissionRationaleAndRefusal() {
        addRearCamera()
        val activity = startLogin()
        // While rationale is reported as needed, a click shows the rationale dialog instead of
        // requesting the permission, hence the null request below.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)

        activity.findViewById<Button>(R.id.scanQrCode).performClick()
        idle()
        val rationale = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(rationale.isShowing)
        assertTrue(rationale.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString() ==
            activity.getString(R.string.login_camera_permission_message))
        assertNull(shadowOf(activity).lastRequestedPermission)
        // The positive button of the rationale dialog sends the actual request with code 103.
        rationale.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(103, shadowOf(activity).lastRequestedPermission.requestCode)

        // Refused while the system may still ask: nothing more is shown.
        activity.onRequestPermissionsResult(103, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        idle()
        assertTrue(ShadowDialog.getLatestDialog() === rationale)

        // Refused for good: the app-settings hint.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, false)
        activity.onRequestPermissionsResult(103, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        idle()
        val settingsHint = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(settingsHint !== rationale)
        assertEquals(
            activity.getString(R.string.login_camera_permission_app_settings_message),
            settingsHint.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()
        )
        // Drains every remaining for-result start to show that the scanner was never opened after
        // the refusals.
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.component?.className }.toList()
        assertFalse(CodeScannerActivity::class.java.name in started)
    }

    // POS pairing dialog (shown by LoginActivity after a login that finds the POS app): yes opens
    // the POS delivery settings and any result goes on to main; no goes to main at once.
    @Test
    fun lanrenoAvailableDialogYesAndNo() {
        val yesHost = startLogin()
        // The dialog is shown directly in the login host's fragment manager, so no real login has
        // to find the POS app.
        val yesDialog = LanrenoAvailableDialogFragment.newInstance().also { it.show(yesHost.supportFragmentManager, null) }
        idle()
        // Not cancelable, so the dialog can only be left through one of its two buttons.
        assertFalse(yesDialog.isCancelable)
        (yesDialog.dialog as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertNull(yesDialog.dialog)
        val settings = shadowOf(yesHost).nextStartedActivityForResult
        // The positive button starts the POS delivery-settings action for a result with request
        // code 101.
        assertEquals("com.touchpo.android.action.DELIVERY_SETTINGS", settings.intent.action)
        assertEquals(101, settings.requestCode)
        // Main comes only with the settings' result.
        assertEquals(settings.intent.action, shadowOf(yesHost).nextStartedActivity.action)
        assertNull(shadowOf(yesHost).nextStartedActivity)
        // Even a cancelled settings result moves on to MainActivity and leaves sqsEnabled set to
        // true.
        shadowOf(yesHost).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(MainActivity::class.java.name, shadowOf(yesHost).nextStartedActivity.component?.className)
        assertTrue(Preferences.sqsEnabled)

        // Clearing the flag first shows that the negative path sets sqsEnabled by itself.
        Preferences.sqsEnabled = false
        val noHost = startLogin()
        val noDialog = LanrenoAvailableDialogFragment.newInstance().also { it.show(noHost.supportFragmentManager, null) }
        idle()
        (noDialog.dialog as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertNull(noDialog.dialog)
        assertEquals(MainActivity::class.java.name, shadowOf(noHost).nextStartedActivity.component?.className)
        assertTrue(Preferences.sqsEnabled)
    }
}
