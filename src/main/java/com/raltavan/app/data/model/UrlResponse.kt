/*
 * Serializable holder for one url string, empty when the field is missing.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UrlResponse(val url: String = "")
