/*
 * Binds a list of orders into cards, swapping the list for an empty-state view whenever data is
 * replaced. Each card shows date, status, customer contacts, delivery address, items, total, note
 * and an online-payment highlight, and turns contacts into links only when an app can open them. A
 * popup menu, shown for orders past NEW and ACKNOWLEDGED, sends the order and the chosen menu item
 * id to onPopupAction.
 */
package com.lanreno.orders.terminal.ui.common.adapter

import android.content.Intent
import android.graphics.Color
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.formatDisplayDateTime
import com.lanreno.orders.terminal.extensions.inflate
import com.lanreno.orders.terminal.extensions.onClick
import com.lanreno.orders.terminal.util.PriceHelper
import com.lanreno.orders.terminal.util.isEmailAppInstalled
import com.lanreno.orders.terminal.util.isMapAppInstalled
import com.lanreno.orders.terminal.util.isPackageForActionInstalled
import com.lanreno.orders.terminal.util.isWebBrowserInstalled
import com.google.android.material.card.MaterialCardView
import java.util.regex.Pattern

/**
 * list and emptyView are lambdas, so the views are looked up each time data is assigned.
 */
class ClosedOrdersAdapter(
  val list: () -> RecyclerView,
  val emptyView: () -> TextView,
  val onPopupAction: (CompleteOrder, Int) -> Unit
) : RecyclerView.Adapter<ClosedOrdersAdapter.ClosedOrderViewHolder>() {

  var data = emptyList<CompleteOrder>()
    set(value) {
      // Every assignment, even of an equal list, rebinds all rows; afterwards exactly one of list
      // and empty view is visible.
      field = value
      notifyDataSetChanged()
      list().isVisible = value.isNotEmpty()
      emptyView().isVisible = value.isEmpty()
    }

  override fun getItemCount(): Int = data.size

  override fun onBindViewHolder(holder: ClosedOrderViewHolder, position: Int) {
    // getOrNull leaves the holder unbound instead of throwing if position is outside data.
    data.getOrNull(position)?.let { holder.bind(it) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    ClosedOrderViewHolder(parent.inflate(R.layout.item_order))

  inner class ClosedOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val popup = itemView.findViewById<ImageView>(R.id.popup)

    init {
      // Hidden once when the holder is created; bind never shows it again, so no card from this
      // adapter has the buttons.
      itemView.findViewById<FrameLayout>(R.id.buttonsWrapper).isVisible = false
      popup.onClick(::onPopupClick)
    }

    private fun onPopupClick() {
      val context = popup.context
      val menu = PopupMenu(context, popup)

      menu.menuInflater.inflate(R.menu.menu_order_popup, menu.menu)
      menu.setOnMenuItemClickListener { menuItem ->
        data.getOrNull(adapterPosition)?.let {
          onPopupAction(it, menuItem.itemId)
        }
        true
      }

      menu.show()
    }

    fun bind(item: CompleteOrder) {
      with(itemView) {
        (layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = false

        val status = item.order.status
        val customer = item.order.customer

        findViewById<TextView>(R.id.date).text = item.order.created.formatDisplayDateTime()
        findViewById<TextView>(R.id.status).text = context.getString(status.nameRes)

        findViewById<ImageView>(R.id.popup).isVisible =
          status != OrderStatus.NEW && status != OrderStatus.ACKNOWLEDGED

        findViewById<TextView>(R.id.customerName).text = customer.name

        val email = customer.email
        findViewById<TextView>(R.id.customerEmail).apply {
          // A null or blank email hides the view; only a visible view gets new text, linked when
          // an email app exists.
          if (!email.isNullOrBlank()) {
            text = email
            if (isEmailAppInstalled()) {
              LinkifyCompat.addLinks(this, Linkify.EMAIL_ADDRESSES)
            }
          }
        }.isVisible = !email.isNullOrBlank()

        findViewById<TextView>(R.id.customerPhone).apply {
          text = customer.phone
          // The phone view is always shown; it becomes a dial link only when the number is
          // non-blank and something handles ACTION_DIAL.
          if (customer.phone.isNotBlank() && isPackageForActionInstalled(Intent.ACTION_DIAL)) {
            LinkifyCompat.addLinks(this, Linkify.PHONE_NUMBERS)
          }
        }

        // The safe call yields null without skipping let, so a missing delivery address reaches
        // the blank check and hides the view.
        item.order.deliveryAddress?.displayAddress.let { deliveryAddress ->
          if (deliveryAddress.isNullOrBlank()) {
            findViewById<TextView>(R.id.deliveryAddress).isVisible = false
          } else {
            findViewById<TextView>(R.id.deliveryAddress).apply {
              isVisible = true
              text = deliveryAddress
              // The whole address text becomes a single map link
              if (isMapAppInstalled()) {
                // DOTALL lets .* cross line breaks, so a multi-line address forms one match joined
                // to the geo: prefix; failing a map app, a browser link is tried, and with neither
                // the text stays plain.
                val pattern = Pattern.compile(".*", Pattern.DOTALL)
                LinkifyCompat.addLinks(this, pattern, "geo:0,0?q=")
              } else if (isWebBrowserInstalled()) {
                val pattern = Pattern.compile(".*", Pattern.DOTALL)
                LinkifyCompat.addLinks(this, pattern, "https://maps.google.com/?q=")
              }
            }
          }
        }

        // A new nested adapter is built on each bind, with per-item prices hidden so only the
        // order total shows a price.
        findViewById<RecyclerView>(R.id.items).adapter =
          OrderItemAdapter(item.orderItems, displayItemsPrice = false)

        findViewById<TextView>(R.id.totalPrice).text = PriceHelper.formatPrice(item.order.totalPrice)

        findViewById<TextView>(R.id.note).text = item.order.note
        findViewById<ConstraintLayout>(R.id.noteWrapper).isVisible =
          !item.order.note.isNullOrBlank()

        // Cards with online payment info get the notice and highlight; all others are set back to
        // white, since holders are reused.
        val containsOnlinePayment = item.order.onlinePaymentInfo != null
        findViewById<TextView>(R.id.onlinePaymentWrapper).isVisible =
          containsOnlinePayment

        when {
          containsOnlinePayment -> findViewById<MaterialCardView>(R.id.orderItemCard).setCardBackgroundColor(
            ContextCompat.getColor(context, R.color.cardHighlight)
          )
          else -> findViewById<MaterialCardView>(R.id.orderItemCard).setCardBackgroundColor(Color.WHITE)
        }

        ContextCompat.getColor(context, R.color.material_amber_900).let {
          findViewById<TextView>(R.id.deliveryAddress).setLinkTextColor(it)
          findViewById<TextView>(R.id.customerEmail).setLinkTextColor(it)
          findViewById<TextView>(R.id.customerPhone).setLinkTextColor(it)
        }
      }
    }
  }
}
