package com.lanreno.orders.terminal.data.entity

/**
 * Marker for the types an SQS message body is parsed into; SqsUtils keys their serializers by
 * table name.
 */
interface SqsEntity
