/*
 * Serializable evidence entry pairing a type string with an ossUrl string, nested in
 * OrderDispute.evidences.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderDisputeEvidence(
    val evidenceType: String,
    val ossUrl: String
)
