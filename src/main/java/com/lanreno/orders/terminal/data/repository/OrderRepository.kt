/*
 * Wraps OrderDao queries in LiveData and turns a flat list of orders into a sectioned list for
 * display, putting a header item before each run of orders. Delivery and eat-in orders get one
 * header for each run of consecutive orders of that type. Pickup orders get a header for each
 * change of pickup day-of-year, hour or minute, flagged when the day differs from the previous
 * pickup header. Each order is compared only with the one before it, so the grouping depends on
 * the row order the DAO returns.
 */
package com.lanreno.orders.terminal.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.data.dao.OrderDao
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.OrderListItem
import com.lanreno.orders.terminal.data.obj.OrderListSectionTitle
import java.util.Calendar

class OrderRepository(private val orderDao: OrderDao) {

    fun loadNewOrders(): LiveData<List<Order>> {
        return orderDao.loadNewOrders(listOf(OrderStatus.NEW))
    }

    /**
     * Uses the same single-status list as loadNewOrders, so the count and the list agree on what
     * "new" means.
     */
    fun loadNewOrdersCount(): LiveData<Int> {
        return orderDao.countOrdersWithStatusIn(listOf(OrderStatus.NEW))
    }

    fun loadOrderListItemsWithStatus(orderStatus: OrderStatus): LiveData<List<OrderListItem>> {
        return loadOrderListItemsWithStatus(listOf(orderStatus))
    }

    fun loadOrderListItemsWithStatus(statusList: List<OrderStatus>): LiveData<List<OrderListItem>> {
        // Transformations.map reruns the whole grouping on every emission of the DAO query, so the
        // sections are rebuilt from scratch whenever the rows change.
        return Transformations.map(orderDao.loadWithStatus(statusList)) { orderList ->
            val items = ArrayList<OrderListItem>()
            // Last header added; pickup orders read its time to decide whether a new header is
            // needed.
            var lastTitle: OrderListSectionTitle? = null
            // Type of the previous order added, or null before the first order.
            var lastType: OrderType? = null
            // Day of year of the last pickup header; starting as null makes the first pickup
            // header count as a new day.
            var lastPickupDay: Int? = null

            orderList.forEach { completeOrder ->
                //Put title
                when (completeOrder.order.type) {
                    OrderType.DELIVERY -> if (lastType != OrderType.DELIVERY || lastTitle == null) {
                        val title = OrderListSectionTitle(OrderType.DELIVERY, null, false)
                        lastTitle = title
                        items.add(OrderListItem(
                                sectionTitle = title
                        ))
                    }

                    OrderType.PICKUP -> if (completeOrder.order.pickup == null) {
                        // A pickup order with no time is reported and skipped entirely:
                        // return@forEach leaves out its item and leaves lastType unchanged.
                        Bugsnag.notify(NullPointerException("Missing pickup time"))
                        return@forEach
                    } else {
                        val orderDate = Calendar.getInstance()
                        orderDate.time = completeOrder.order.pickup
                        val lastDate = lastTitle?.time
                        // Example: pickups at 12:00, 12:00 and 12:30 on one day give headers at
                        // 12:00 and 12:30; DAY_OF_YEAR ignores the year, so the same date in two
                        // years compares equal.
                        if (lastType != OrderType.PICKUP || lastDate == null
                                || lastDate[Calendar.DAY_OF_YEAR] != orderDate[Calendar.DAY_OF_YEAR]
                                || lastDate[Calendar.HOUR_OF_DAY] != orderDate[Calendar.HOUR_OF_DAY]
                                || lastDate[Calendar.MINUTE] != orderDate[Calendar.MINUTE]) {
                            val orderDay = orderDate[Calendar.DAY_OF_YEAR]
                            // The third argument is true when this header starts a new day, e.g.
                            // the first pickup header, or 09:00 after 18:00 on the previous day.
                            val title = OrderListSectionTitle(OrderType.PICKUP, orderDate, lastPickupDay != orderDay)
                            lastTitle = title
                            items.add(OrderListItem(
                                    sectionTitle = title
                            ))
                            lastPickupDay = orderDay
                        }
                    }

                    OrderType.EAT_IN -> if (lastType != OrderType.EAT_IN || lastTitle == null) {
                        val title = OrderListSectionTitle(OrderType.EAT_IN, null, false)
                        lastTitle = title
                        items.add(OrderListItem(
                                sectionTitle = title
                        ))
                    }
                }
                //Put order item
                items.add(OrderListItem(completeOrder))
                // Set after the item is added, so the next order is compared with this one.
                lastType = completeOrder.order.type
            }
            // toList hands observers a read-only copy rather than the mutable list.
            return@map items.toList()
        }
    }
}
