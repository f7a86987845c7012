/*
 * Exception for a status code judged invalid, which it puts into its message.
 */
package com.lanreno.orders.terminal.obj

class ApiErrorException(private val statusCode:Int): Exception("Invalid status code: $statusCode")
