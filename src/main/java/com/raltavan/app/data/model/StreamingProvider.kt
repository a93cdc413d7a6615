/*
 * Streaming provider record; property names are used directly as serialized keys, with defaults
 * for absent ones.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StreamingProvider(val provider_id: Int = 0, val provider_name: String = "", val logo_url: String = "")
