/*
 * Distinct request codes that match activity and permission results to their requests.
 */
package com.lanreno.orders.terminal.util

const val REQUEST_LANRENO_SETTINGS = 101
const val REQUEST_QR_SCAN = 102
const val REQUEST_CAMERA_PERMISSION = 103
const val REQUEST_CREATE_ORDER_IN_LANRENO = 104
