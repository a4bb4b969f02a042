/*
 * Pins MoneyFormat's conversion between cents and yuan text, and OrderStatuses' mapping of status
 * codes to labels, buckets and progress steps.
 */
package com.rennolix.app.core.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FormatsTest {
    @Test fun `money keeps two fraction digits and rejects malformed input`() {
        assertEquals("-0.05", MoneyFormat.formatCents(-5))
        assertEquals("123.45", MoneyFormat.formatCents(12345))
        // Surrounding spaces are trimmed, and one fraction digit counts as tens of cents: 12.5
        // becomes 1250.
        assertEquals(1250L, MoneyFormat.yuanInputToCents(" 12.5 "))
        // Rejected in turn: empty text, no whole part, three fraction digits, a sign, two dots,
        // and Long.MAX_VALUE yuan, whose cents would overflow a Long.
        listOf("", ".5", "1.234", "-1", "1.2.3", "9223372036854775807").forEach {
            assertNull(it, MoneyFormat.yuanInputToCents(it))
        }
    }

    @Test fun `order statuses map to label, bucket and progress step`() {
        assertEquals("待接单", OrderStatuses.label("ESCROWED"))
        // An unknown status is shown as its raw code.
        assertEquals("UNKNOWN", OrderStatuses.label("UNKNOWN"))
        assertEquals(MatterBucket.ACTION_REQUIRED, OrderStatuses.bucket("ACCEPTANCE_REJECTED"))
        assertEquals(MatterBucket.IN_PROGRESS, OrderStatuses.bucket("ESCROWED"))
        assertEquals(MatterBucket.FINISHED, OrderStatuses.bucket("REFUNDED"))
        assertEquals(4, OrderStatuses.stepIndex("ACCEPTANCE_REJECTED"))
        assertEquals(5, OrderStatuses.stepIndex("RELEASING"))
        // DISPUTED lies outside the six-step progress line, so its index is -1.
        assertEquals(-1, OrderStatuses.stepIndex("DISPUTED"))
        assertEquals(OrderStatuses.steps.size, 6)
    }
}
