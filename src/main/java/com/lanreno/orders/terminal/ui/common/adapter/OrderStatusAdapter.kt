/*
 * Shows each OrderStatus as a toggleable Chip in a RecyclerView and keeps the selected statuses in
 * checkedItems. A chip toggle goes through the ViewHolder listener to setChecked, which updates
 * checkedItems and reports the list to filterChanged only when it actually changes.
 * setCheckedItems replaces the selection from outside and rebinds every row.
 */
package com.lanreno.orders.terminal.ui.common.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.extensions.inflate
import com.lanreno.orders.terminal.extensions.onCheckedChanged
import com.google.android.material.chip.Chip

class OrderStatusAdapter(private val allStatuses: List<OrderStatus>, private val filterChanged:(List<OrderStatus>)->Unit) : RecyclerView.Adapter<OrderStatusAdapter.ViewHolder>() {

    private val checkedItems = mutableListOf<OrderStatus>()

    private fun getItem(position: Int): OrderStatus? {
        return allStatuses.getOrNull(position)
    }

    /**
     * Adding a status that is already checked, or removing one that is not, returns without
     * calling filterChanged, so the callback fires only on a real change; it receives checkedItems
     * itself, not a copy.
     */
    private fun setChecked(orderStatus: OrderStatus, checked: Boolean) {
        if (checked) {
            if (checkedItems.contains(orderStatus)) {
                return
            }
            checkedItems.add(orderStatus)
            filterChanged(checkedItems)
        } else {
            if(checkedItems.remove(orderStatus)) {
                filterChanged(checkedItems)
            }
        }
    }

    override fun getItemCount(): Int {
        return allStatuses.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { orderStatus ->
            holder.bind(orderStatus, checkedItems.contains(orderStatus))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_order_status_chip) as Chip)
    }

    /**
     * If the chip listener fires while rows are rebound, bind has set each chip to match
     * checkedItems, so setChecked finds nothing to change and filterChanged is not called.
     */
    fun setCheckedItems(items: List<OrderStatus>) {
        checkedItems.clear()
        checkedItems.addAll(items)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: Chip) : RecyclerView.ViewHolder(itemView) {
        private val chip: Chip = itemView

        init {
            // The status is looked up from the holder's position at toggle time, so a recycled
            // chip reports the status it now shows; a position of -1 gives null from getOrNull and
            // the toggle is ignored.
            itemView.onCheckedChanged { isChecked ->
                getItem(adapterPosition)?.let { orderStatus ->
                    setChecked(orderStatus, isChecked)
                }
            }
        }

        fun bind(orderStatus: OrderStatus, isChecked: Boolean) {
            chip.setText(orderStatus.nameRes)
            chip.isChecked = isChecked
        }
    }
}
