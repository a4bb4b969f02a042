/*
 * Upload returns a storage key that register then attaches to an order.
 */
package com.rennolix.app.feature.chat

import java.io.File
import java.io.IOException

interface OrderCallRemote {
    @Throws(IOException::class)
    suspend fun upload(file: File, filename: String): String
    suspend fun register(orderId: Long, record: OrderCallRecord, ossKey: String)
}
