/*
 * Displays one row per order item with its amount, name and description, and its price only when
 * displayItemsPrice is set; the list is fixed at construction, so showing other items needs a new
 * adapter.
 */
package com.lanreno.orders.terminal.ui.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderItem
import com.lanreno.orders.terminal.util.PriceHelper

class OrderItemAdapter(
  private val data: List<OrderItem>,
  private val displayItemsPrice: Boolean
) : RecyclerView.Adapter<OrderItemAdapter.ViewHolder>() {

  override fun getItemCount(): Int = data.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(data[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
    ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_item, parent, false))

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(orderItem: OrderItem) {
      with(itemView) {
        // An amount of 2 shows as "2 x" before the item name.
        findViewById<TextView>(R.id.amount).text = "${orderItem.amount} x"
        findViewById<TextView>(R.id.name).text = orderItem.name
        findViewById<TextView>(R.id.totalPrice).apply {
          text = PriceHelper.formatPrice(orderItem.price)
        }.isVisible = displayItemsPrice
        findViewById<TextView>(R.id.description).apply {
          text = orderItem.description
        }.isVisible = !orderItem.description.isNullOrBlank()
      }
    }
  }
}
