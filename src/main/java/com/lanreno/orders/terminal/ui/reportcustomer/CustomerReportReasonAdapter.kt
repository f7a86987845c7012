/*
 * Shows every report reason as a chip and reports the current selection through filterChanged
 * after each user toggle. checkedItems holds the selection. setCheckedItems replaces it from
 * outside and rebinds all rows. A tap on a chip goes through the ViewHolder listener into
 * setChecked, which keeps at most one reason. bind sets each chip's state under the isChecking
 * flag, so changes made while binding are not taken as user taps.
 */
package com.lanreno.orders.terminal.ui.reportcustomer

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.ReportReason
import com.lanreno.orders.terminal.extensions.inflate
import com.lanreno.orders.terminal.extensions.onCheckedChanged
import com.google.android.material.chip.Chip

class CustomerReportReasonAdapter(
        private val allReasons: List<ReportReason>,
        private val filterChanged: (List<ReportReason>) -> Unit
) : RecyclerView.Adapter<CustomerReportReasonAdapter.ViewHolder>() {

    /**
     * setChecked treats only the first element as the previous selection, even when
     * setCheckedItems supplied several.
     */
    private val checkedItems = mutableListOf<ReportReason>()

    override fun getItemCount(): Int {
        return allReasons.size
    }

    fun setCheckedItems(items: List<ReportReason>) {
        checkedItems.clear()
        checkedItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves a row unbound if its position is past the end of allReasons.
        getItem(position)?.let {
            holder.bind(it, checkedItems.contains(it))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val chip = parent.inflate(R.layout.item_report_cause_chip) as Chip
        return ViewHolder(chip)
    }

    private fun getItem(position: Int) = allReasons.getOrNull(position)

    // Single selection: toggling the current reason clears it, another reason replaces it.
    private fun setChecked(reason: ReportReason, checked: Boolean) {
        // Example with reasons [A, B, C]: if A is checked and B is tapped, oldIndex is 0 and B's
        // index is 1, so B replaces A and row 0 is rebound to clear its chip. If A is tapped
        // again, 0 equals 0 and the selection simply empties. With nothing checked, oldIndex is
        // -1, which never matches a real index.
        val oldReason = checkedItems.firstOrNull()
        val oldIndex = if (oldReason != null) allReasons.indexOf(oldReason) else -1

        val removeItem = oldIndex == allReasons.indexOf(reason)

        checkedItems.clear()
        if (!removeItem) {
            if (checked) checkedItems.add(reason)
            // Only the old row is refreshed, because the tapped chip already shows its new state.
            if (oldIndex != -1) notifyItemChanged(oldIndex)
        }
        filterChanged(checkedItems.toList())
    }

    inner class ViewHolder(itemView: Chip) : RecyclerView.ViewHolder(itemView) {

        /**
         * This flag is true only while bind sets isChecked, so the listener skips the change that
         * binding causes.
         */
        var isChecking = false

        private val chip = itemView

        init {
            itemView.onCheckedChanged { isChecked ->
                if (isChecking) return@onCheckedChanged
                // When the holder is not bound to a row, adapterPosition is -1, getOrNull returns
                // null, and the tap is ignored.
                val reason = getItem(adapterPosition)
                if (reason != null) {
                    setChecked(reason, isChecked)
                }
            }
        }

        fun bind(reason: ReportReason, isChecked: Boolean) {
            chip.setText(reason.nameRes)
            isChecking = true
            chip.isChecked = isChecked
            isChecking = false
        }
    }
}
