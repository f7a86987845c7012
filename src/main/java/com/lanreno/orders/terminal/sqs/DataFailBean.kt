/*
 * Data class whose equality uses only the table name and data string, not id.
 */
package com.lanreno.orders.terminal.sqs

data class DataFailBean(
        val tableName : String? = null,
        val data : String? = null

) {

    var id: Long = 0

}
