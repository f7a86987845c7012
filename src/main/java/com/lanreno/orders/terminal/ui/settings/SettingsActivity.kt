/*
 * Binds each control on the settings screen to a stored value in Preferences, all within onCreate.
 * Every switch is first set from its stored flag and then given a change handler that writes the
 * new state back. The confirmation message field is shown only while its switch is on, and its
 * text is saved on each edit. The delivery-settings card appears only when an installed package
 * handles that action, and the advanced card appears after repeated taps on the title.
 */
package com.lanreno.orders.terminal.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.extensions.onCheckedChanged
import com.lanreno.orders.terminal.extensions.onClick
import com.lanreno.orders.terminal.extensions.onMultiClick
import com.lanreno.orders.terminal.extensions.afterTextChanged
import com.lanreno.orders.terminal.extensions.setText
import com.lanreno.orders.terminal.ui.common.activity.BaseActivity
import com.lanreno.orders.terminal.ui.notification.NotificationService
import com.lanreno.orders.terminal.util.LANRENO_ACTION_DELIVERY_SETTINGS
import com.lanreno.orders.terminal.util.getDeliverySettingsIntent
import com.lanreno.orders.terminal.util.isPackageForActionInstalled
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout

class SettingsActivity : BaseActivity(R.layout.activity_settings) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Puts focus on the container at start, so initial focus sits there rather than on the
        // message field inside it.
        findViewById<ConstraintLayout>(R.id.attachMessageContainer).requestFocus()

        // The stored value is set before the handler is attached, so loading it does not run the
        // handler and write it straight back.
        findViewById<SwitchMaterial>(R.id.displayItemPrices).isChecked = Preferences.displayItemsPrice
        findViewById<SwitchMaterial>(R.id.displayItemPrices).onCheckedChanged { isChecked ->
            Preferences.displayItemsPrice = isChecked
        }

        findViewById<SwitchMaterial>(R.id.displayNotification).isChecked = Preferences.showNotification
        findViewById<SwitchMaterial>(R.id.displayNotification).onCheckedChanged { isChecked ->
            if (!isChecked) NotificationService.stopNewOrderNotification()
            Preferences.showNotification = isChecked
        }

        findViewById<SwitchMaterial>(R.id.attachMessageInConfirmation).isChecked = Preferences.attachConfirmationMessage
        findViewById<SwitchMaterial>(R.id.attachMessageInConfirmation).onCheckedChanged { isChecked ->
            Preferences.attachConfirmationMessage = isChecked
            findViewById<TextInputLayout>(R.id.confirmationMessage).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // The handler runs only on later changes, so the field's first visibility must come from
        // the stored flag here.
        findViewById<TextInputLayout>(R.id.confirmationMessage).visibility = if (Preferences.attachConfirmationMessage) View.VISIBLE else View.GONE
        // A blank stored message, such as spaces only, is passed as null instead of being shown as
        // text.
        findViewById<TextInputLayout>(R.id.confirmationMessage).setText(Preferences.confirmationMessage.let { if (it.isBlank()) null else it })
        // Each edit is saved at once, so clearing the field stores an empty message.
        findViewById<TextInputLayout>(R.id.confirmationMessage).afterTextChanged { message ->
            Preferences.confirmationMessage = message.toString()
        }

        // Hidden unless some installed package answers LANRENO_ACTION_DELIVERY_SETTINGS, so the
        // button below can only be tapped when that action exists.
        findViewById<MaterialCardView>(R.id.lanrenoSettings).visibility =
                if (isPackageForActionInstalled(LANRENO_ACTION_DELIVERY_SETTINGS)) View.VISIBLE else View.GONE
        findViewById<SwitchMaterial>(R.id.sendOrdersToLanreno).isChecked = Preferences.lanrenoConnected
        findViewById<SwitchMaterial>(R.id.sendOrdersToLanreno).onCheckedChanged { isChecked ->
            Preferences.lanrenoConnected = isChecked
        }
        findViewById<Button>(R.id.openLanreno).onClick {
            startActivity(getDeliverySettingsIntent())
        }

        // Tapping the title five times in quick succession reveals the advanced settings
        findViewById<TextView>(R.id.generalSettingsTitle).onMultiClick(5, 750L) {
            // Only the card's visibility changes here; nothing in this screen stores that it was
            // revealed.
            findViewById<MaterialCardView>(R.id.advancedSettings).visibility = View.VISIBLE
        }
        findViewById<SwitchMaterial>(R.id.showDebugMessages).isChecked = Preferences.showDebugMessages
        findViewById<SwitchMaterial>(R.id.showDebugMessages).onCheckedChanged { isChecked ->
            Preferences.showDebugMessages = isChecked
        }

        findViewById<SwitchMaterial>(R.id.useTestEnvironment).isChecked = Preferences.useTestEnvironment
        // Only the stored flag changes here; this screen does nothing else with it.
        findViewById<SwitchMaterial>(R.id.useTestEnvironment).onCheckedChanged { isChecked ->
            Preferences.useTestEnvironment = isChecked
        }
    }
}
