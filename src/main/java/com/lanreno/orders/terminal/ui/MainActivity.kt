/*
 * Hosts the order terminal's main screen. It shows three order lists switched from bottom
 * navigation, and it sends the user to login when no auth code is stored or SQS is disabled. It
 * observes MainViewModel LiveData to drive the connection banners, the new-orders badge, version
 * and message dialogs, and a dialog flow for order notification progress. When a notification
 * succeeds, the view model's processing order is passed to sendOrderToLanreno. That method either
 * starts order creation in the POS, whose result comes back through onActivityResult, or clears
 * the processing order. Intents carrying the confirm or deny actions open the matching order
 * dialog.
 */
package com.lanreno.orders.terminal.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.BuildConfig
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.observeNotNull
import com.lanreno.orders.terminal.extensions.showAllowingStateLoss
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.helper.OrderHelper
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.ui.about.AboutDialogFragment
import com.lanreno.orders.terminal.ui.common.activity.BaseActivity
import com.lanreno.orders.terminal.ui.common.dialog.LanrenoOrderCreateFailedDialogFragment
import com.lanreno.orders.terminal.ui.confirmed.ConfirmedOrdersFragment
import com.lanreno.orders.terminal.ui.closed.ClosedOrdersFragment
import com.lanreno.orders.terminal.ui.confirmorder.ConfirmOrderDialogFragment
import com.lanreno.orders.terminal.ui.denialcancellation.OrderDeniedCancelledDialogFragment
import com.lanreno.orders.terminal.ui.dotyposcancellation.LanrenoCancellationDialogFragment
import com.lanreno.orders.terminal.ui.iface.OrderPosIntegration
import com.lanreno.orders.terminal.ui.login.LoginActivity
import com.lanreno.orders.terminal.ui.messages.MessagesDialogFragment
import com.lanreno.orders.terminal.ui.neworders.NewOrdersFragment
import com.lanreno.orders.terminal.ui.settings.SettingsActivity
import com.lanreno.orders.terminal.ui.versioncheck.VersionCheckDialogFragment
import com.lanreno.orders.terminal.util.LANRENO_ACTION_DELIVERY
import com.lanreno.orders.terminal.util.OrderNotifier
import com.lanreno.orders.terminal.util.REQUEST_CREATE_ORDER_IN_LANRENO
import com.lanreno.orders.terminal.util.isPackageForActionInstalled
import com.lanreno.orders.terminal.util.orderDao
import com.lanreno.orders.terminal.util.postAliveIfNeeded
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.concurrent.thread
import timber.log.Timber

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener,
    OrderPosIntegration {
    /**
     * The intents built here target this activity with an action and the order as a parcelable
     * extra. handleIntent reads them back under the same EXTRA_ORDER key, from onCreate on first
     * creation only and from onNewIntent every time.
     */
    companion object {
        private const val EXTRA_ORDER = "order"
        private const val ACTION_DENY_ORDER = "deny_order"
        private const val ACTION_CONFIRM_ORDER = "confirm_order"

        /**
         * The resulting intent opens the confirmation dialog only while
         * Preferences.attachConfirmationMessage is true; otherwise it is just logged.
         */
        fun confirmOrderIntent(originContext: Context, order: CompleteOrder): Intent {
            return Intent(originContext, MainActivity::class.java)
                .setAction(ACTION_CONFIRM_ORDER)
                .putExtra(EXTRA_ORDER, order)
        }

        /**
         * The resulting intent always opens OrderDeniedCancelledDialogFragment, provided the order
         * extra can be read.
         */
        fun denyOrderIntent(originContext: Context, order: CompleteOrder): Intent {
            return Intent(originContext, MainActivity::class.java)
                .setAction(ACTION_DENY_ORDER)
                .putExtra(EXTRA_ORDER, order)
        }
    }

    private val viewModel: MainViewModel by viewModels()
    /**
     * A getter rather than a stored value, so the installed-package check and the preference are
     * read again on every send.
     */
    private val shouldSendToLanreno
        get() =
            isPackageForActionInstalled(LANRENO_ACTION_DELIVERY) && Preferences.lanrenoConnected
    /**
     * Each selection builds a fresh fragment instance. Item ids missing from this map produce no
     * fragment and leave the current one in place.
     */
    private val fragmentFactories = mapOf<Int, () -> Fragment>(
        R.id.newOrders to { NewOrdersFragment.newInstance() },
        R.id.confirmedOrders to { ConfirmedOrdersFragment.newInstance() },
        R.id.closedOrders to { ClosedOrdersFragment.newInstance() }
    )
    /**
     * Holds the single dialog tied to notification progress. Every progress update dismisses it
     * and may replace it, so at most one is tracked at a time.
     */
    private var confirmationProgressDialog: MaterialDialog? = null

    /**
     * Runs on a background thread so the DAO inserts stay off the main thread. The pair's first
     * element is inserted before the elements of its second list.
     */
    private fun createNewMockOrder() {
        thread {
            val mockOrder = MockHelper.createMockOrder()
            orderDao.insert(mockOrder.first)
            orderDao.insert(*mockOrder.second.toTypedArray())
        }
    }

    /**
     * Actions other than the two handled here, including a null action, do nothing. A missing or
     * unreadable order extra is also ignored without a message.
     */
    private fun handleIntent(intent: Intent) {
        when (intent.action) {
            ACTION_DENY_ORDER -> {
                val argOrder: CompleteOrder? = intent.getParcelableExtra(EXTRA_ORDER)
                if (argOrder != null) {
                    OrderDeniedCancelledDialogFragment
                        .newInstance(argOrder)
                        .show(supportFragmentManager, null)
                }
            }
            ACTION_CONFIRM_ORDER -> {
                if (Preferences.attachConfirmationMessage) {
                    val argOrder: CompleteOrder? = intent.getParcelableExtra(EXTRA_ORDER)
                    if (argOrder != null) {
                        ConfirmOrderDialogFragment
                            .newInstance(argOrder)
                            .show(supportFragmentManager, null)
                    }
                } else {
                    Timber.w("ACTION_CONFIRM_ORDER came but attachConfirmationMessage is false.")
                }
            }
        }
    }

    /**
     * Every emission first dismisses and forgets the previous dialog, then shows at most one new
     * one. Wherever the view model has no new status, OrderStatus.CONFIRMED is used for the dialog
     * text.
     */
    private fun onNotificationProgressChanged(progress: OperationProgress<OrderNotifier.NotificationStatus>) {
        if (confirmationProgressDialog?.isShowing == true) {
            confirmationProgressDialog?.dismiss()
        }
        confirmationProgressDialog = null
        // Progress values not matched below take the else branch, which leaves no dialog on
        // screen.
        when (progress) {
            OperationProgress.Started -> {
                confirmationProgressDialog = showNotificationProgressDialog(
                    viewModel.getNewStatus() ?: OrderStatus.CONFIRMED
                )
            }
            is OperationProgress.Failure -> {
                val failureCause = progress.cause
                val processingOrder = viewModel.getProcessingOrder()

                // Without a processing order, a failure shows no dialog and runs no cleanup.
                if (processingOrder != null) {
                    confirmationProgressDialog =
                        showNotificationFailedOtherErrorDialog(
                            processingOrder,
                            viewModel.getNewStatus() ?: OrderStatus.CONFIRMED,
                            failureCause
                        ) {
                            viewModel.cleanupAfterNotification()
                            viewModel.clearProcessingOrder()
                        }
                }
            }
            is OperationProgress.Success -> {
                when (val status = progress.result) {
                    // Cleanup runs here, but the processing order is deliberately kept.
                    // sendOrderToLanreno decides when to clear it; for a confirmed order that can
                    // wait until onActivityResult.
                    OrderNotifier.NotificationStatus.Success -> {
                        viewModel.cleanupAfterNotification()
                        viewModel.getProcessingOrder()?.let {
                            sendOrderToLanreno(it)
                        }
                    }
                    is OrderNotifier.NotificationStatus.ConnectionError -> {
                        confirmationProgressDialog =
                            showConfirmationFailedConnectionErrorDialog(
                                viewModel.getNewStatus() ?: OrderStatus.CONFIRMED,
                                status.cause,
                                onPositiveClick = {
                                    viewModel.retryLastNotification()
                                },
                                onNegativeClick = {
                                    viewModel.cleanupAfterNotification()
                                    viewModel.clearProcessingOrder()
                                }
                            )
                    }
                    is OrderNotifier.NotificationStatus.ApiError -> {
                        // This return leaves the whole method, so with no processing order the API
                        // error shows no dialog and nothing is cleaned up.
                        val processingOrder =
                            viewModel.getProcessingOrder() ?: return

                        confirmationProgressDialog =
                            showConfirmationFailedApiErrorDialog(
                                processingOrder,
                                viewModel.getNewStatus() ?: OrderStatus.CONFIRMED,
                                status.cause
                            ) {
                                viewModel.cleanupAfterNotification()
                                viewModel.clearProcessingOrder()
                            }
                    }
                    is OrderNotifier.NotificationStatus.OtherError -> {
                        val processingOrder = viewModel.getProcessingOrder()

                        if (processingOrder != null) {
                            confirmationProgressDialog =
                                showNotificationFailedOtherErrorDialog(
                                    processingOrder,
                                    viewModel.getNewStatus() ?: OrderStatus.CONFIRMED,
                                    status.cause
                                ) {
                                    viewModel.cleanupAfterNotification()
                                    viewModel.clearProcessingOrder()
                                }
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Replaces the container's content without adding to the back stack, so Back does not step
     * through earlier tabs.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    /**
     * Called from onActivityResult with the id of the order whose POS creation was cancelled.
     */
    override fun notifyOrderCreateFailed(orderId: String) {
        OrderHelper.notifyOrderCreateFailed(orderId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only REQUEST_CREATE_ORDER_IN_LANRENO is handled. After the CONFIRMED branch of
        // sendOrderToLanreno the processing order stays set until one of these results clears it.
        if (requestCode == REQUEST_CREATE_ORDER_IN_LANRENO) {
            // Result codes other than OK and CANCELED leave the processing order untouched.
            if (resultCode == Activity.RESULT_OK) {
                viewModel.clearProcessingOrder()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // If no processing order is set, a cancelled result is ignored.
                viewModel.getProcessingOrder()?.let { order ->
                    // Notify we were not able to create an order.
                    notifyOrderCreateFailed(order.order.id)
                    viewModel.clearProcessingOrder()
                    // Notify user we were not able to create an order.
                    LanrenoOrderCreateFailedDialogFragment.newInstance(order)
                        .showAllowingStateLoss(supportFragmentManager)
                }
            }
        }

        // super runs for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView, so that the inflated views pick it up.
        setTheme(R.style.AppTheme_Main)

        setContentView(R.layout.activity_main)

        setSupportActionBar(toolbar)
        // If either check fails, none of the observers below are registered, and the else branch
        // leaves for login.
        if (Preferences.authCode.isNotBlank() && Preferences.sqsEnabled) {
            toolbar.setLogo(R.drawable.ic_toolbar_logo)
            supportActionBar?.setDisplayShowTitleEnabled(false)

            navView.setOnNavigationItemSelectedListener(this)

            // On first creation only, selecting the item fires the listener set just above and
            // loads NewOrdersFragment. After recreation the fragment manager restores the
            // container's fragment.
            if (savedInstanceState == null) {
                navView.selectedItemId = R.id.newOrders
            }

            // true shows the online banner and hides the no-connection banner, and false does the
            // reverse. Each true emission also starts a new thread that calls postAliveIfNeeded.
            viewModel.sqsAlive.observeNotNull(this) {
                noConnectionBanner.isVisible = !it
                statusOnlineBanner.isVisible = it

                if (it) {
                    thread {
                        Timber.v("Internet is connected, I am alive.")
                        postAliveIfNeeded()
                    }
                }
            }

            // A null or empty list removes the badge. For example, a list of 3 orders shows a
            // badge with the number 3.
            viewModel.newOrders.observe(this, Observer { newOrders ->
                if (newOrders.isNullOrEmpty()) {
                    navView.removeBadge(R.id.newOrders)
                } else {
                    val drawable = navView.getOrCreateBadge(R.id.newOrders)

                    drawable.number = newOrders.size
                    drawable.setVisible(true, false)
                }
            })

            viewModel.notificationProgress.observeNotNull(
                owner = this,
                observer = ::onNotificationProgressChanged
            )

            // The dialog appears only when the reported versionCode is greater than the installed
            // BuildConfig.VERSION_CODE. Only in that case is the status cleared afterwards, so an
            // equal or older version leaves it set.
            viewModel.newVersionCheck.observeNotNull(this) { response ->
                if (response.versionCode > BuildConfig.VERSION_CODE) {
                    VersionCheckDialogFragment.newInstance(response)
                        .show(supportFragmentManager, null)
                    viewModel.clearNewVersionStatus()
                }
            }

            // Each non-empty emission opens a new MessagesDialogFragment. An empty list shows
            // nothing.
            viewModel.unreadMessages.observeNotNull(this) { unreadMessages ->
                if (unreadMessages.isNotEmpty()) {
                    MessagesDialogFragment.newInstance(unreadMessages)
                        .show(supportFragmentManager, null)
                }
            }

            // Skipped on recreation so that a confirm or deny dialog from the launch intent is not
            // shown a second time.
            if (savedInstanceState == null) {
                intent?.let { handleIntent(it) }
            }
        } else {
            // Opens login and closes this activity. overridePendingTransition(0, 0) removes the
            // transition animation.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Always returns true, so the tapped item is marked selected even when no fragment factory
     * matches it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        fragmentFactories[item.itemId]?.invoke()?.let { fragment ->
            replaceFragment(fragment)
        }
        return true
    }

    /**
     * Handles every delivered intent. setIntent is not called, so getIntent() still returns the
     * original launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntent(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionSettings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            // Creates mock data in the local database through createNewMockOrder; nothing is sent
            // to a server here.
            R.id.actionNewOrder -> {
                createNewMockOrder()
                true
            }
            R.id.actionAbout -> {
                AboutDialogFragment.newInstance().show(supportFragmentManager, null)
                true
            }
            else -> false
        }
    }

    /**
     * Reached from the notification success path. A CONFIRMED order goes to
     * OrderHelper.createOrderInPos with this activity, and its processing order stays set until
     * onActivityResult clears it. A CANCELLED order shows the cancellation dialog and clears the
     * order. Any other status, or sending switched off, only clears it.
     */
    override fun sendOrderToLanreno(order: CompleteOrder) {
        if (shouldSendToLanreno) {
            when (order.order.status) {
                OrderStatus.CONFIRMED -> {
                    OrderHelper.createOrderInPos(order, this)
                }
                OrderStatus.CANCELLED -> {
                    LanrenoCancellationDialogFragment.newInstance()
                        .show(supportFragmentManager, null)
                    viewModel.clearProcessingOrder()
                }
                else -> {
                    viewModel.clearProcessingOrder()
                }
            }
        } else {
            viewModel.clearProcessingOrder()
        }
    }
}
