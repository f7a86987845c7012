/*
 * Runs the login screen: it takes an auth code, typed or scanned from a QR code, plus an optional
 * referral code, passes them to LoginViewModel, and reacts to the view model's loginProgress
 * states. onCreate first sends the user straight to MainActivity when a stored auth code exists,
 * sqsEnabled is set and the start is fresh. Otherwise it clears sqsEnabled, observes progress to
 * swap the buttons and the spinner, and wires up the inputs. Scanning goes through a camera
 * permission check, then CodeScannerActivity, whose result fills the auth code field and submits
 * it. A successful login either opens main or, when the result is true, keeps this screen open to
 * show the pairing dialog.
 */
package com.lanreno.orders.terminal.ui.login

import android.Manifest.permission.CAMERA
import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.getCameraInfo
import android.hardware.Camera.getNumberOfCameras
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Build.VERSION_CODES.M
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.extensions.observeNotNull
import com.lanreno.orders.terminal.extensions.onClick
import com.lanreno.orders.terminal.extensions.onLongClick
import com.lanreno.orders.terminal.extensions.getText
import com.lanreno.orders.terminal.extensions.setText
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.common.activity.BaseActivity
import com.lanreno.orders.terminal.ui.qr.CodeScannerActivity
import com.lanreno.orders.terminal.util.Analytics
import com.lanreno.orders.terminal.util.PermissionDelegate
import com.lanreno.orders.terminal.util.REQUEST_CAMERA_PERMISSION
import com.lanreno.orders.terminal.util.REQUEST_LANRENO_SETTINGS
import com.lanreno.orders.terminal.util.REQUEST_QR_SCAN
import com.lanreno.orders.terminal.util.appContext
import com.lanreno.orders.terminal.util.getDeliverySettingsIntent
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout

class LoginActivity : BaseActivity(R.layout.activity_login) {

    private val loginViewModel: LoginViewModel by viewModels()

    /**
     * Only read in onScanQrClicked, and only on M and later.
     */
    private val hasCameraPermission: Boolean by PermissionDelegate(CAMERA)

    /**
     * Decides whether the scan button is shown. From Lollipop on it checks the camera2
     * characteristics of each camera id; below that it walks the legacy Camera indices. Returns
     * false when no camera faces back, when there are no cameras, or when CameraManager is
     * unavailable.
     */
    private fun getHasRearFacingCamera(): Boolean {
        if (SDK_INT >= LOLLIPOP) {
            val cameraManager = ContextCompat.getSystemService(this, CameraManager::class.java) ?: return false
            val cameraIds = cameraManager.cameraIdList

            // map runs eagerly on the list, so the characteristics of every camera are fetched
            // before any checks for a back-facing lens.
            return cameraIds
                .map { cameraManager.getCameraCharacteristics(it) }
                .any { it[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_BACK }
        }

        val numberOfCameras = getNumberOfCameras()
        // One CameraInfo is reused, and each getCameraInfo call overwrites it.
        val cameraInfo = CameraInfo()

        for (i in 0 until numberOfCameras) {
            getCameraInfo(i, cameraInfo)

            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                return true
            }
        }

        return false
    }

    private fun onScanQrClicked() {
        // Below M, permissions are granted at install time, so no runtime request is made. The
        // short-circuit means hasCameraPermission is only read on M and later.
        if (SDK_INT < M || hasCameraPermission) {
            openQrScanner()
        } else {
            // When a rationale is due, the user has to accept this non-cancelable dialog before
            // the system prompt appears. Cancel just closes it and nothing is requested.
            if (shouldShowRequestPermissionRationale(CAMERA)) {
                MaterialDialog(this).show {
                    lifecycleOwner(this@LoginActivity)
                    title(R.string.login_camera_permission_title)
                    message(R.string.login_camera_permission_message)
                    cancelable(false)
                    positiveButton(R.string.login_camera_permission_allow) {
                        // Answered in onRequestPermissionsResult.
                        requestPermissions(arrayOf(CAMERA), REQUEST_CAMERA_PERMISSION)
                    }
                    negativeButton(android.R.string.cancel)
                }
            } else {
                requestPermissions(arrayOf(CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        }
    }

    private fun openQrScanner() {
        // Answered in onActivityResult, where the scanned code is read from the EXTRA_QR_CODE extra.
        startActivityForResult(Intent(this, CodeScannerActivity::class.java), REQUEST_QR_SCAN)
    }

    @TargetApi(M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                when {
                    // The elvis operator binds tighter than ==, so an empty grantResults, as from
                    // an interrupted request, becomes -1 and counts as denied.
                    grantResults.firstOrNull() ?: -1 == PERMISSION_GRANTED -> openQrScanner()
                    // If the system would still show the prompt, nothing more is done, and tapping
                    // scan again asks again. Otherwise the dialog points the user to app settings.
                    shouldShowRequestPermissionRationale(CAMERA) -> return
                    else -> MaterialDialog(this).show {
                        lifecycleOwner(this@LoginActivity)
                        title(R.string.login_camera_permission_title)
                        message(R.string.login_camera_permission_app_settings_message)
                        positiveButton(android.R.string.ok)
                    }
                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    private fun proceed() {
        // The event is logged before validation, so blank submissions are logged too.
        Analytics.logEvent(Analytics.Event.EVENT_LOGIN_REQUEST)

        // A null text becomes an empty string through orEmpty, so the blank check also covers
        // missing text.
        val authCode = findViewById<EditText>(R.id.authCode).text?.toString().orEmpty()

        // Whitespace-only codes count as blank. They get an inline error and no login request.
        if (authCode.isBlank()) {
            findViewById<EditText>(R.id.authCode).error = getString(R.string.login_error_blank)
        } else {
            // The referral text is read even while its field is hidden, for example after being
            // restored from a saved state. It is empty when nothing was entered.
            loginViewModel.performLogin(authCode, findViewById<TextInputLayout>(R.id.referralCode).getText()?.toString().orEmpty())
        }
    }

    private fun showLanrenoAvailableDialog() {
        LanrenoAvailableDialogFragment.newInstance().show(supportFragmentManager, null)
    }

    fun goToMain() {
        // Setting sqsEnabled makes the next onCreate with a stored auth code skip this screen.
        Preferences.sqsEnabled = true
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the login screen from the back stack, and overridePendingTransition(0, 0)
        // suppresses the switch animation.
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_QR_SCAN -> {
                // A cancelled scan or missing data leaves the field unchanged. A good scan is
                // submitted at once through proceed.
                if (resultCode == RESULT_OK && data != null) {
                    findViewById<EditText>(R.id.authCode).setText(data.getStringExtra(CodeScannerActivity.EXTRA_QR_CODE))
                    proceed()
                }
            }
            // REQUEST_LANRENO_SETTINGS comes from openLanrenoSettings. Any result, including cancel,
            // continues to the main screen.
            REQUEST_LANRENO_SETTINGS -> goToMain()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // savedInstanceState == null limits the skip to a fresh start, so a recreated login
        // screen, such as after rotation, stays put.
        if (Preferences.authCode.isNotBlank() && Preferences.sqsEnabled && savedInstanceState == null) {
            goToMain()
            return
        }

        // Cleared until login completes. It is set back to true only in goToMain or after pairing,
        // so a launch that ends mid-login shows this screen again.
        Preferences.sqsEnabled = false

        loginViewModel.loginProgress.observeNotNull(this) { status ->
            when (status) {
                is OperationProgress.Idle -> {
                    findViewById<Button>(R.id.login).visibility = VISIBLE
                    // Same rule as the Failure branch and the initial setup: show scan only with a
                    // back-facing camera.
                    findViewById<Button>(R.id.scanQrCode).visibility = if (getHasRearFacingCamera().not()) GONE else VISIBLE
                    findViewById<ProgressBar>(R.id.loading).visibility = GONE
                }
                is OperationProgress.Started -> {
                    findViewById<Button>(R.id.login).visibility = GONE
                    findViewById<Button>(R.id.scanQrCode).visibility = GONE
                    findViewById<ProgressBar>(R.id.loading).visibility = VISIBLE
                }
                is OperationProgress.Success<Boolean> -> {
                    // For this call the success payload is the Lanreno-connected flag.
                    val lanrenoConnected = status.result

                    findViewById<ProgressBar>(R.id.loading).visibility = GONE

                    // false means no Lanreno pairing, so go straight to main. true keeps this
                    // screen open to show the pairing dialog, with sqsEnabled set so the next
                    // launch skips login.
                    if (lanrenoConnected.not()) {
                        Preferences.displayItemsPrice = true
                        // Bugsnag and Analytics both take whether a stored auth code is present.
                        appContext.initBugsnagSensitiveInfo(Preferences.authCode.isNotBlank())
                        Analytics.setEnabled(Preferences.authCode.isNotBlank())
                        goToMain()
                    } else {
                        Analytics.logEvent(Analytics.Event.EVENT_LANRENO_PAIRED)
                        Preferences.lanrenoConnected = true
                        showLanrenoAvailableDialog()
                        // Set after the dialog is shown, so a later launch skips login even though
                        // this screen stays open.
                        Preferences.sqsEnabled = true
                        loginViewModel.resetStatus()
                    }
                }
                is OperationProgress.Failure -> {
                    findViewById<Button>(R.id.login).visibility = VISIBLE
                    findViewById<Button>(R.id.scanQrCode).visibility = if (getHasRearFacingCamera()) VISIBLE else GONE
                    findViewById<ProgressBar>(R.id.loading).visibility = GONE
                    // LENGTH_INDEFINITE keeps the failure message up until it is dismissed or
                    // replaced.
                    Snackbar.make(findViewById(R.id.loginContent), resources.getText(R.string.login_error_failure),Snackbar.LENGTH_INDEFINITE).show()
                    loginViewModel.resetStatus()
                }
            }
        }

        findViewById<Button>(R.id.login).onClick { proceed() }
        // A long press reveals the referral field. Returning true consumes the event.
        findViewById<Button>(R.id.login).onLongClick {
            findViewById<TextInputLayout>(R.id.referralCode).visibility = VISIBLE
            true
        }

        findViewById<EditText>(R.id.authCode).setText(Preferences.authCode)
        // Only IME_ACTION_DONE submits. Other actions return false and are left to the default
        // handling.
        findViewById<EditText>(R.id.authCode).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    proceed()
                    true
                }
                else -> false
            }
        }

        // The field starts hidden unless the saved state recorded it as visible.
        findViewById<TextInputLayout>(R.id.referralCode).visibility = if (savedInstanceState?.getBoolean(STATE_REFERRAL_VISIBLE) == true) VISIBLE else GONE
        // A missing key yields the "" default, and ifBlank turns a blank saved code into null.
        findViewById<TextInputLayout>(R.id.referralCode).setText(savedInstanceState?.getString(STATE_REFERRAL_CODE, "")?.ifBlank { null })

        // Initial visibility, set before any progress state arrives.
        findViewById<Button>(R.id.scanQrCode).visibility = if (getHasRearFacingCamera()) VISIBLE else GONE
        findViewById<Button>(R.id.scanQrCode).onClick {
            onScanQrClicked()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saved here so onCreate can restore the referral field's visibility and text after
        // recreation.
        outState.putBoolean(STATE_REFERRAL_VISIBLE, findViewById<TextInputLayout>(R.id.referralCode).visibility == VISIBLE)
        outState.putString(STATE_REFERRAL_CODE, findViewById<TextInputLayout>(R.id.referralCode).getText()?.toString().orEmpty())
    }

    fun openLanrenoSettings() {
        // The result of this request is handled in onActivityResult, which calls goToMain.
        startActivityForResult(getDeliverySettingsIntent(), REQUEST_LANRENO_SETTINGS)
    }

    companion object {
        /**
         * Bundle keys shared by onSaveInstanceState and onCreate.
         */
        private const val STATE_REFERRAL_VISIBLE = "referral_visible"
        private const val STATE_REFERRAL_CODE = "referral_code"
    }
}
