/*
 * Serializable result flag with an optional groupId; missing fields decode as false and null.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(
    val ok: Boolean = false,
    val groupId: String? = null,
)
