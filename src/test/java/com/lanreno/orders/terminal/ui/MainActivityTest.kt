/*
 * Drives MainActivity under Robolectric with a cleared database and a signed-in user. It checks
 * bottom-navigation switching, the new-orders badge, the menu actions, the offline banner, the
 * deny and confirm intents, and the hand-over to login when there is no auth code. Orders are
 * stored by a helper on a background thread through inBackground. After each UI action, settle
 * (optionally with a condition) runs before the asserts, so loading and fragment changes have
 * finished first. Activities started by the screen are read back in order from the shadow's queue
 * of started activities.
 */
package com.lanreno.orders.terminal.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.clearDatabase
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.ui.about.AboutDialogFragment
import com.lanreno.orders.terminal.ui.closed.ClosedOrdersFragment
import com.lanreno.orders.terminal.ui.confirmed.ConfirmedOrdersFragment
import com.lanreno.orders.terminal.ui.confirmorder.ConfirmOrderDialogFragment
import com.lanreno.orders.terminal.ui.denialcancellation.OrderDeniedCancelledDialogFragment
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeActivity
import com.lanreno.orders.terminal.ui.login.LoginActivity
import com.lanreno.orders.terminal.ui.neworders.NewOrdersFragment
import com.lanreno.orders.terminal.ui.settings.SettingsActivity
import com.lanreno.orders.terminal.util.ConnectionModeChangedReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * Builds a mock order, forces its status and saves it off the main thread. It returns the
     * CompleteOrder so a test can build intents or look up rows from it.
     */
    private fun save(status: OrderStatus): CompleteOrder {
        val (order, items) = MockHelper.createMockOrder()
        order.status = status
        return CompleteOrder(order, items).also { inBackground { it.save() } }
    }

    @Before
    fun signedIn() {
        // Each test starts from an empty database and a signed-in state. attachConfirmationMessage
        // is forced to false because the confirm-intent test expects that as its starting value.
        clearDatabase()
        signIn()
        Preferences.attachConfirmationMessage = false
    }

    @Test
    fun mainScreen_menuNavigationBadgeAndBanners() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // Today the screen first hands over to the end-of-life screen.
        assertEquals(EndOfLifeActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        val nav = activity.findViewById<BottomNavigationView>(R.id.navView)
        val current = { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) }
        // The first settle lets the starting fragment and the online banner reach their initial
        // state before they are checked.
        settle()
        assertTrue(current() is NewOrdersFragment)
        assertTrue(activity.findViewById<View>(R.id.statusOnlineBanner).isShown)

        // Each nav-item click switches the fragment in fragmentContainer, and the switch is
        // settled before findFragmentById reads it.
        nav.findViewById<View>(R.id.closedOrders).performClick(); settle()
        assertTrue(current() is ClosedOrdersFragment)
        nav.findViewById<View>(R.id.confirmedOrders).performClick(); settle()
        assertTrue(current() is ConfirmedOrdersFragment)

        // Menu: New mock order saves a NEW order, which the badge counts with one saved here.
        assertTrue(shadow.clickMenuItem(R.id.actionNewOrder))
        // Worked count: the menu action adds one NEW order and this line adds a second, so the
        // badge shows 2. The CONFIRMED order saved next is not counted.
        save(OrderStatus.NEW)
        save(OrderStatus.CONFIRMED)
        // Waits until the badge number reaches 2, then asserts it explicitly, so a wait that ends
        // without the condition still fails here.
        settle { nav.getBadge(R.id.newOrders)?.number == 2 }
        assertEquals(2, nav.getBadge(R.id.newOrders)?.number)
        // Opening the New list acknowledges what is there, so the badge goes.
        nav.findViewById<View>(R.id.newOrders).performClick()
        // Opening the New list removes the badge entirely: getBadge returns null rather than a
        // badge with 0.
        settle { nav.getBadge(R.id.newOrders) == null }
        assertTrue(current() is NewOrdersFragment)
        assertEquals(null, nav.getBadge(R.id.newOrders))

        // Settings opens the settings screen, About shows its dialog.
        while (shadow.nextStartedActivity != null) { }
        // The empty loop above drains the queued started activities, including the end-of-life
        // hand-over. That way nextStartedActivity here is the one the Settings item started.
        assertTrue(shadow.clickMenuItem(R.id.actionSettings))
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assertTrue(shadow.clickMenuItem(R.id.actionAbout)); settle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is AboutDialogFragment })

        // Offline: no active network, then the connectivity broadcast arrives.
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // Clearing the active network and calling the receiver directly simulates losing
        // connectivity. The screen then shows noConnectionBanner and hides statusOnlineBanner.
        shadowOf(cm).setActiveNetworkInfo(null)
        ConnectionModeChangedReceiver().onReceive(activity, Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        settle { activity.findViewById<View>(R.id.noConnectionBanner).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noConnectionBanner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusOnlineBanner).visibility)
    }

    @Test
    fun intentsFromNotificationScreen_openConfirmAndDenyDialogs() {
        // The order is stored as ACKNOWLEDGED, and both the deny intent and the confirm intent are
        // built from this same order.
        val order = save(OrderStatus.ACKNOWLEDGED)
        val context = RuntimeEnvironment.getApplication()
        // Builds a fresh MainActivity for each intent, settles, and returns all fragments of its
        // manager, so the test can check which dialog the intent opened.
        fun dialogs(intent: Intent): List<Fragment> {
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            settle()
            return activity.supportFragmentManager.fragments
        }
        assertTrue(dialogs(MainActivity.denyOrderIntent(context, order)).any { it is OrderDeniedCancelledDialogFragment })
        // A confirm intent is ignored while no confirmation message is attached.
        assertFalse(dialogs(MainActivity.confirmOrderIntent(context, order)).any { it is ConfirmOrderDialogFragment })
        // With the preference switched on, the same confirm intent that opened nothing before now
        // opens ConfirmOrderDialogFragment.
        Preferences.attachConfirmationMessage = true
        assertTrue(dialogs(MainActivity.confirmOrderIntent(context, order)).any { it is ConfirmOrderDialogFragment })
    }

    @Test
    fun withoutAuthCode_goesToLogin() {
        // An empty auth code is enough for the screen to treat the user as signed out.
        Preferences.authCode = ""
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // generateSequence stops at the first null, so this drains every activity the screen
        // started. Only the first two are checked, and their order matters: end-of-life first,
        // then login.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(EndOfLifeActivity::class.java.name, LoginActivity::class.java.name), started.take(2))
        shadowOf(Looper.getMainLooper()).idle()
        // Even after the main looper is idled, no fragment is placed in the container when there
        // is no auth code.
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer))
    }
}
