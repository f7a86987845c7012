// View accessors for layout activity_notification, as the Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_notification

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanreno.orders.terminal.R

/**
 * Every getter runs a fresh findViewById over the activity's window on each access, so holding the
 * returned view in a local avoids repeated searches.
 */
val Activity.titleText: TextView
    get() = findViewById(R.id.titleText)

val Activity.subtitleText: TextView
    get() = findViewById(R.id.subtitleText)

val Activity.postpone: Button
    get() = findViewById(R.id.postpone)

val Activity.contentCard: MaterialCardView
    get() = findViewById(R.id.contentCard)

/**
 * orderContent is typed as plain View, so it exposes only generic View members without a cast.
 */
val Activity.orderContent: View
    get() = findViewById(R.id.orderContent)

/**
 * From here on the ids match those read through View in the item_order accessors; on an Activity
 * the search covers the whole window and returns the first view with the id.
 */
val Activity.orderItemCard: MaterialCardView
    get() = findViewById(R.id.orderItemCard)

val Activity.date: TextView
    get() = findViewById(R.id.date)

val Activity.status: TextView
    get() = findViewById(R.id.status)

val Activity.tableName: TextView
    get() = findViewById(R.id.tableName)

val Activity.popup: ImageView
    get() = findViewById(R.id.popup)

val Activity.customerName: TextView
    get() = findViewById(R.id.customerName)

val Activity.customerEmail: TextView
    get() = findViewById(R.id.customerEmail)

val Activity.customerPhone: TextView
    get() = findViewById(R.id.customerPhone)

val Activity.deliveryAddress: TextView
    get() = findViewById(R.id.deliveryAddress)

/**
 * This getter only finds the RecyclerView and sets no adapter or layout manager.
 */
val Activity.items: RecyclerView
    get() = findViewById(R.id.items)

val Activity.totalPrice: TextView
    get() = findViewById(R.id.totalPrice)

val Activity.note: TextView
    get() = findViewById(R.id.note)

/**
 * noteWrapper and onlinePaymentWrapper are plain View, so only generic View members are reachable
 * without a cast.
 */
val Activity.noteWrapper: View
    get() = findViewById(R.id.noteWrapper)

val Activity.onlinePaymentWrapper: View
    get() = findViewById(R.id.onlinePaymentWrapper)

val Activity.positiveAction: Button
    get() = findViewById(R.id.positiveAction)

val Activity.negativeAction: Button
    get() = findViewById(R.id.negativeAction)
