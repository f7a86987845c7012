/*
 * Declares an empty interface with no members to implement.
 */
package com.lanreno.orders.terminal.util.dialog

interface PositiveButtonDialogListener
