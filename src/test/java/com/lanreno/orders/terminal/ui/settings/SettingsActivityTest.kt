/*
 * Exercises SettingsActivity under Robolectric. Each switch and the confirmation message field
 * write through to Preferences, and turning the notification switch off sends a stop action to
 * NotificationService. A POS card appears only when the package manager resolves posAction, and
 * quick taps on the title reveal an advanced card. Every launch first starts EndOfLifeActivity, so
 * startSettings checks for it and then drains the started-activity queue. Preferences outlives a
 * single test, so clearPreferences restores the same starting values before and after each test.
 */
package com.lanreno.orders.terminal.ui.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeActivity
import com.lanreno.orders.terminal.ui.notification.NotificationService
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the action whose resolution decides whether the POS card shows, and the intent that
     * the card's button starts.
     */
    private val posAction = "com.touchpo.android.action.DELIVERY_SETTINGS"

    // Preferences keeps its SharedPreferences for the whole test JVM, so start and end clean.
    @Before
    @After
    fun clearPreferences() {
        // These are the starting values the tests rely on: notifications on, every other flag off,
        // and an empty message.
        Preferences.displayItemsPrice = false
        Preferences.showNotification = true
        Preferences.attachConfirmationMessage = false
        Preferences.confirmationMessage = ""
        Preferences.lanrenoConnected = false
        Preferences.showDebugMessages = false
        Preferences.useTestEnvironment = false
    }

    /**
     * nextStartedActivity removes the intent it returns. The loop therefore empties the queue, and
     * a later read sees only what a click started.
     */
    private fun startSettings(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(EndOfLifeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        while (shadowOf(activity).nextStartedActivity != null) Unit
        return activity
    }

    // Each switch shows and writes its preference, the message field follows its switch and is
    // saved as typed; switching notifications off stops the new-order alert.
    @Test
    fun switchesAndMessagePersistAndNotificationOffStopsAlert() {
        // This is set before launch, so the switch takes its initial state from Preferences.
        Preferences.displayItemsPrice = true
        val activity = startSettings()
        val prices = activity.findViewById<SwitchMaterial>(R.id.displayItemPrices)
        assertTrue(prices.isChecked)
        // A click flips the switch and writes the preference at once, with no looper step in
        // between.
        prices.performClick()
        assertFalse(Preferences.displayItemsPrice)

        val message = activity.findViewById<TextInputLayout>(R.id.confirmationMessage)
        // The message field stays hidden while attaching the message is off, and it appears as
        // soon as that switch is turned on.
        assertEquals(View.GONE, message.visibility)
        activity.findViewById<SwitchMaterial>(R.id.attachMessageInConfirmation).performClick()
        assertTrue(Preferences.attachConfirmationMessage)
        assertEquals(View.VISIBLE, message.visibility)
        // Every text change is saved as typed; there is no separate save action.
        message.editText!!.setText("Ready in 20 minutes")
        assertEquals("Ready in 20 minutes", Preferences.confirmationMessage)

        activity.findViewById<SwitchMaterial>(R.id.sendOrdersToLanreno).performClick()
        activity.findViewById<SwitchMaterial>(R.id.showDebugMessages).performClick()
        activity.findViewById<SwitchMaterial>(R.id.useTestEnvironment).performClick()
        assertTrue(Preferences.lanrenoConnected)
        assertTrue(Preferences.showDebugMessages)
        assertTrue(Preferences.useTestEnvironment)

        // Drains the services started during launch, so the next read returns only what the
        // notification switch sends.
        while (shadowOf(app).nextStartedService != null) Unit
        val notification = activity.findViewById<SwitchMaterial>(R.id.displayNotification)
        assertTrue(notification.isChecked)
        notification.performClick()
        assertFalse(Preferences.showNotification)
        val stop = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, stop.component?.className)
        assertEquals("action.STOP_NEW_ORDER_NOTIFICATION", stop.action)
        // Switching back on asks nothing of the service.
        notification.performClick()
        assertTrue(Preferences.showNotification)
        assertNull(shadowOf(app).nextStartedService)
    }

    // The POS card shows only when an app handles the POS delivery-settings action; its button opens it.
    @Test
    fun posCardOnlyWhenPosInstalled() {
        // With no activity registered for posAction, the card stays GONE.
        assertEquals(View.GONE, startSettings().findViewById<MaterialCardView>(R.id.lanrenoSettings).visibility)

        val pos = ComponentName("com.touchpo.android", "com.touchpo.android.DeliverySettingsActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(pos)
        // Android resolves implicit activity intents only against filters that carry
        // CATEGORY_DEFAULT, so the filter needs that category to match.
        shadowOf(app.packageManager).addIntentFilterForActivity(pos, IntentFilter(posAction).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // A new activity is built after registration, so its setup sees the handler.
        val activity = startSettings()
        assertEquals(View.VISIBLE, activity.findViewById<MaterialCardView>(R.id.lanrenoSettings).visibility)
        activity.findViewById<Button>(R.id.openLanreno).performClick()
        assertEquals(posAction, shadowOf(activity).nextStartedActivity.action)
    }

    // Five quick taps on the title reveal the advanced card; a pause over 750 ms starts the count again.
    @Test
    fun fiveQuickTapsRevealAdvancedCard() {
        val activity = startSettings()
        val title = activity.findViewById<TextView>(R.id.generalSettingsTitle)
        val advanced = activity.findViewById<MaterialCardView>(R.id.advancedSettings)

        // Four taps are followed by an 800 ms pause, which is over 750 ms. The fifth tap therefore
        // restarts the count at one, and the card stays hidden.
        repeat(4) { title.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        title.performClick()
        assertEquals(View.GONE, advanced.visibility)

        // That tap counts as the first of five, each within 750 ms of the one before.
        repeat(4) {
            // idleFor advances the paused main-looper clock by 500 ms per step. Each gap stays
            // under 750 ms, so the count goes 1, 2, 3, 4, 5 and reaches five on the last tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            title.performClick()
        }
        assertEquals(View.VISIBLE, advanced.visibility)
    }
}
