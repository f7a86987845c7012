package com.lanreno.orders.terminal.data.enumerate

import com.lanreno.orders.terminal.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Why a customer is reported. NONE is the "other reason" chip, which needs a written text; the id
 * is what the report dialog keeps in its saved state.
 */
@Serializable
enum class ReportReason(override val id: Int, val nameRes: Int) : IntEnum {
    @SerialName(value = "none") NONE(id = 0, nameRes = R.string.report_reason_none),
    @SerialName(value = "not_picked_up") NOT_PICKED_UP(id = 1, nameRes = R.string.report_reason_not_picked_up);

    companion object {
        /**
         * Throws NoSuchElementException when no constant has this id.
         */
        fun from(id: Int): ReportReason = values().first { it.id == id }

        /**
         * The chips offered for an order in this status: none before it is processed (the dialog
         * then asks for text only), otherwise every reason with NONE last.
         */
        fun getForStatus(status: OrderStatus): List<ReportReason> =
            if (status.isNotProcessed) emptyList() else listOf(NOT_PICKED_UP, NONE)
    }
}
