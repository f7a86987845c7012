// View accessors for layout item_order (on its root view), as the Android Extensions plugin
// generates them.
package kotlinx.android.synthetic.main.item_order.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanreno.orders.terminal.R

/**
 * These getters search only the given view and its descendants, so calling them on one row's root
 * finds that row's views even when other rows share the ids; each access repeats the search and
 * nothing is cached on the view.
 */
val View.orderItemCard: MaterialCardView
    get() = findViewById(R.id.orderItemCard)

val View.date: TextView
    get() = findViewById(R.id.date)

val View.status: TextView
    get() = findViewById(R.id.status)

val View.tableName: TextView
    get() = findViewById(R.id.tableName)

val View.popup: ImageView
    get() = findViewById(R.id.popup)

val View.customerName: TextView
    get() = findViewById(R.id.customerName)

val View.customerEmail: TextView
    get() = findViewById(R.id.customerEmail)

val View.customerPhone: TextView
    get() = findViewById(R.id.customerPhone)

val View.deliveryAddress: TextView
    get() = findViewById(R.id.deliveryAddress)

/**
 * A nested RecyclerView; this getter only finds it and sets no adapter or layout manager.
 */
val View.items: RecyclerView
    get() = findViewById(R.id.items)

val View.totalPrice: TextView
    get() = findViewById(R.id.totalPrice)

val View.note: TextView
    get() = findViewById(R.id.note)

/**
 * Typed as plain View, so only generic View members are reachable without a cast.
 */
val View.noteWrapper: View
    get() = findViewById(R.id.noteWrapper)

val View.onlinePaymentWrapper: View
    get() = findViewById(R.id.onlinePaymentWrapper)

val View.positiveAction: Button
    get() = findViewById(R.id.positiveAction)

val View.negativeAction: Button
    get() = findViewById(R.id.negativeAction)
