/*
 * Gives Room access to orders and their items. Inserts replace existing rows that have the same
 * key. The queries filter by lists of statuses and return LiveData, which emits again whenever the
 * tables change. Reads that return CompleteOrder run in a transaction, so that every query Room
 * runs to build them sees the same data.
 */
package com.lanreno.orders.terminal.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderItem
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder

@Dao
interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg requests: Order)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: OrderItem)

    /**
     * Status values pass through IntEnumTypeConverter, so they are compared as integer ids.
     */
    @Query("SELECT * FROM orders WHERE status IN (:statusList) ORDER BY created ASC")
    fun loadNewOrders(
        statusList: List<OrderStatus>,
    ): LiveData<List<Order>>

    @Transaction
    @Query("SELECT * FROM orders WHERE status IN (:statusList) ORDER BY $ORDER_BY_TYPE, pickUp, created")
    fun loadWithStatus(
        statusList: List<OrderStatus>
    ): LiveData<List<CompleteOrder>>

    @Transaction
    @Query("SELECT * FROM orders WHERE status IN (:statusList) ORDER BY pickUp, created")
    fun loadWithStatusOrderedByPickup(
        statusList: List<OrderStatus>
    ): LiveData<List<CompleteOrder>>

    @Query("SELECT COUNT(id) from orders WHERE status IN (:statusList)")
    fun countOrdersWithStatusIn(
        statusList: List<OrderStatus>
    ): LiveData<Int>

    /**
     * With no argument it defaults to NEW, which lists new orders by pickup time.
     */
    @Transaction
    @Query("SELECT * FROM orders WHERE status = :status ORDER BY pickUp, created")
    fun newOrdersByPickup(
        status: OrderStatus = OrderStatus.NEW
    ):LiveData<List<CompleteOrder>>
}

// Sort weight per order type
private const val ORDER_BY_TYPE =
    "CASE " +
    "type WHEN 'eatIn' THEN 1 " +
    "WHEN 'delivery' THEN 5 " +
    "WHEN 'pickup' THEN 10 " +
    "END"
