/*
 * Feeds a RecyclerView in a staggered grid, where section titles span every column and order cards
 * take one column each. Each entry in data is either a title or an order: getItemViewType picks
 * the kind by whether sectionTitle is set, and onCreateViewHolder inflates the matching layout.
 * Order cards show status-driven action buttons, customer contacts that become links only when an
 * app can open them, a nested item list, and a highlight when online payment info exists. Clicks
 * on buttons and the popup look up the order at the holder's current position and hand it to the
 * constructor callbacks.
 */
package com.lanreno.orders.terminal.ui.common.adapter

import android.content.Intent
import android.graphics.Color
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.data.obj.OrderListItem
import com.lanreno.orders.terminal.data.obj.OrderListSectionTitle
import com.lanreno.orders.terminal.extensions.applyEach
import com.lanreno.orders.terminal.extensions.formatDisplayDateTime
import com.lanreno.orders.terminal.extensions.formatDisplayTime
import com.lanreno.orders.terminal.extensions.formatReadableDay
import com.lanreno.orders.terminal.extensions.onClick
import com.lanreno.orders.terminal.extensions.setDebouncingClickListener
import com.lanreno.orders.terminal.extensions.setTextOrHide
import com.lanreno.orders.terminal.util.PriceHelper
import com.lanreno.orders.terminal.util.isEmailAppInstalled
import com.lanreno.orders.terminal.util.isMapAppInstalled
import com.lanreno.orders.terminal.util.isPackageForActionInstalled
import com.lanreno.orders.terminal.util.isWebBrowserInstalled
import kotlinx.android.synthetic.main.item_order.view.*
import kotlinx.android.synthetic.main.item_order_group_title.view.*
import java.util.regex.Pattern

/**
 * list and emptyView are lambdas, so the views are looked up again on every data assignment
 * instead of being held by the adapter.
 */
class OrderAdapter(
    val list: () -> RecyclerView,
    val emptyView: () -> TextView,
    val onPositiveAction: (CompleteOrder) -> Unit = {},
    val onNegativeAction: (CompleteOrder) -> Unit = {},
    val onPopupAction: (CompleteOrder, itemId: Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View type codes returned by getItemViewType and switched on in onCreateViewHolder.
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_ORDER = 1
    }

    // A change rebinds every row, because each order card builds its nested item adapter with this
    // flag during bind. Assigning the same value does nothing.
    var displayItemPrice = false
        set(value) {
            if (field == value) return
            field = value
            notifyDataSetChanged()
        }

    // Every assignment triggers a full rebind, even for an equal list. An empty list hides the
    // RecyclerView and shows emptyView; a list of, say, three entries does the reverse.
    var data: List<OrderListItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
            list().isVisible = value.isNotEmpty()
            emptyView().isVisible = value.isEmpty()
        }

    override fun getItemCount(): Int = data.size

    // An entry with a non-null sectionTitle counts as a title even if it also carries an order.
    override fun getItemViewType(position: Int): Int = when (data[position].sectionTitle) {
        null -> TYPE_ORDER
        else -> TYPE_TITLE
    }

    // An order row whose order is null returns early and leaves the recycled views exactly as they
    // were.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderViewHolder -> holder.bind(data[position].order ?: return)
            is TitleViewHolder -> data[position].sectionTitle?.let {
                holder.bind(it)
            }
        }
    }

    // Any view type other than TYPE_TITLE gets an order card. attachToRoot is false because the
    // RecyclerView attaches the view itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_order_group_title, parent, false
                )
            )
            else -> OrderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_order, parent, false
                )
            )
        }
    }

    // Inner so it can read the adapter's data, callbacks and displayItemPrice.
    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nested list of the order's line items, filled in bind.
         */
        private val items: RecyclerView = itemView.findViewById(R.id.items)

        private val positiveAction: Button = itemView.findViewById(R.id.positiveAction)
        private val negativeAction: Button = itemView.findViewById(R.id.negativeAction)
        private val popup: ImageView = itemView.findViewById(R.id.popup)

        /**
         * Runs once per holder, not per bind, so listeners are not stacked when the holder is
         * recycled.
         */
        init {
            // Keeps the nested item list from taking focus inside the card.
            items.isFocusable = false
            items.isFocusableInTouchMode = false

            // The listeners resolve the order at click time, so a recycled holder always acts on
            // the row it currently shows.
            positiveAction.setDebouncingClickListener {
                onPositiveActionClick()
            }
            negativeAction.setDebouncingClickListener {
                onNegativeActionClick()
            }
            popup.onClick {
                onPopupClick()
            }
        }

        /**
         * A new menu is built on every tap. If the row has left the adapter, adapterPosition is
         * -1, getOrNull returns null and no callback runs. Returning true marks the click as
         * handled.
         */
        private fun onPopupClick() {
            PopupMenu(popup.context, popup).apply {
                menuInflater.inflate(R.menu.menu_order_popup, menu)
                setOnMenuItemClickListener {
                    data.getOrNull(adapterPosition)?.order?.let { order -> onPopupAction(order, it.itemId) }
                    true
                }
            }.show()
        }

        /**
         * Same position lookup as the popup, so a stale or removed row is silently ignored.
         */
        fun onPositiveActionClick() {
            data.getOrNull(adapterPosition)?.order?.let(onPositiveAction)
        }

        fun onNegativeActionClick() {
            data.getOrNull(adapterPosition)?.order?.let(onNegativeAction)
        }

        fun bind(item: CompleteOrder) {
            val order = item.order

            (itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = false

            // The positive label depends on both status and order type; a null resource hides the
            // button. The negative label depends on status alone.
            val status = order.status
            val type = order.type
            val positiveText = status.getPositiveActionTextRes(type)
            positiveText?.let { itemView.positiveAction.setText(it) }
            itemView.positiveAction.isVisible = positiveText != null
            val negativeText = status.negativeActionTextRes
            negativeText?.let { itemView.negativeAction.setText(it) }
            itemView.negativeAction.isVisible = negativeText != null

            itemView.date.text = order.created.formatDisplayDateTime()
            itemView.status.text = itemView.context.getString(status.nameRes)
            itemView.tableName.setTextOrHide(order.tableName)
            itemView.popup.isVisible = true

            val customer = order.customer
            itemView.customerName.text = customer.name
            // Eat-in orders hide email, phone and address entirely and skip the link color setup
            // below. Other types show each field only when it is non-blank.
            if (type == OrderType.EAT_IN) {
                setOf(itemView.customerEmail, itemView.customerPhone, itemView.deliveryAddress)
                    .applyEach { visibility = View.GONE }
            } else {
                val email = customer.email
                // A blank email leaves the old text in place, but the visibility line below hides
                // the view.
                if (email.isNotBlank()) {
                    itemView.customerEmail.text = email
                    // The email link is added only when an email app is present; otherwise the
                    // address stays plain text.
                    if (isEmailAppInstalled()) {
                        LinkifyCompat.addLinks(itemView.customerEmail, Linkify.EMAIL_ADDRESSES)
                    }
                }
                itemView.customerEmail.isVisible = email.isNotBlank()
                itemView.customerPhone.text = customer.phone
                itemView.customerPhone.isVisible = customer.phone.isNotBlank()
                // The phone becomes a dial link only if some app handles ACTION_DIAL.
                if (customer.phone.isNotBlank() && isPackageForActionInstalled(Intent.ACTION_DIAL)) {
                    LinkifyCompat.addLinks(itemView.customerPhone, Linkify.PHONE_NUMBERS)
                }
                // Hidden when deliveryAddress is null or its displayAddress is null or blank.
                if (order.deliveryAddress?.displayAddress.isNullOrBlank()) {
                    itemView.deliveryAddress.visibility = View.GONE
                } else {
                    itemView.deliveryAddress.visibility = View.VISIBLE
                    itemView.deliveryAddress.text = order.deliveryAddress?.displayAddress
                    // The whole address text becomes a single map search link
                    if (isMapAppInstalled()) {
                        // A map app is preferred and a web browser is the fallback; with neither,
                        // the address stays plain text. The DOTALL pattern also matches line
                        // breaks, and the scheme is prefixed to the matched text, so "Main St 1"
                        // links to geo:0,0?q=Main St 1.
                        LinkifyCompat.addLinks(
                            itemView.deliveryAddress, Pattern.compile(".*", Pattern.DOTALL), "geo:0,0?q="
                        )
                    } else if (isWebBrowserInstalled()) {
                        LinkifyCompat.addLinks(
                            itemView.deliveryAddress, Pattern.compile(".*", Pattern.DOTALL), "https://maps.google.com/?q="
                        )
                    }
                }

                // Applied on every non-eat-in bind, so all three contact views share one link
                // color.
                val linkColor = ContextCompat.getColor(itemView.context, R.color.material_amber_900)
                itemView.deliveryAddress.setLinkTextColor(linkColor)
                itemView.customerEmail.setLinkTextColor(linkColor)
                itemView.customerPhone.setLinkTextColor(linkColor)
            }

            // A new nested adapter is created on each bind, capturing the current
            // displayItemPrice. This is why changing that flag needs a full rebind.
            itemView.items.adapter = OrderItemAdapter(item.orderItems, displayItemPrice)

            itemView.totalPrice.text = PriceHelper.formatPrice(order.totalPrice)

            itemView.note.text = order.note
            // The note wrapper is hidden when the note is null or blank.
            itemView.noteWrapper.isVisible = !order.note.isNullOrBlank()

            // Both branches set the wrapper visibility and card color explicitly, so a recycled
            // card never keeps the highlight from a previous order.
            val onlinePaymentVisible = item.order.onlinePaymentInfo != null
            itemView.onlinePaymentWrapper.visibility = if (onlinePaymentVisible) View.VISIBLE else View.GONE

            if (onlinePaymentVisible) {
                itemView.orderItemCard.setCardBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.cardHighlight)
                )
            } else {
                itemView.orderItemCard.setCardBackgroundColor(Color.WHITE)
            }
        }
    }

    // Not inner, because it needs no adapter state.
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Forces the title to span every column of the staggered grid, while order cards reset
         * isFullSpan to false.
         */
        fun bind(item: OrderListSectionTitle) {
            (itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            when (item.type) {
                // Pickup headings show the day only on the first title of that day (isFirst), with
                // "N/A" when time is null. The subheading shows the time and is hidden when time
                // is null.
                OrderType.PICKUP -> {
                    itemView.groupTitle.text = itemView.context.getString(
                        R.string.order_list_title_pickup, item.time?.formatReadableDay() ?: "N/A"
                    )
                    itemView.groupTitle.isVisible = item.isFirst
                    itemView.subgroupTitle.text = itemView.context.getString(
                        R.string.order_list_title_pickup_from, item.time?.formatDisplayTime()
                    )
                    itemView.subgroupTitle.isVisible = item.time != null
                }
                // Delivery and eat-in each get one heading that is always visible and no
                // subheading.
                OrderType.DELIVERY -> {
                    itemView.groupTitle.text = itemView.context.getString(R.string.order_list_title_delivery)
                    itemView.groupTitle.isVisible = true
                    itemView.subgroupTitle.isVisible = false
                }

                OrderType.EAT_IN -> {
                    itemView.groupTitle.text = itemView.context.getString(R.string.order_type_eat_in)
                    itemView.groupTitle.isVisible = true
                    itemView.subgroupTitle.isVisible = false
                }
            }
        }
    }
}
