/*
 * Holds an optional picked Media, a reason and an optional total, each defaulted when its key is
 * absent.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PickResponse(
    val pick: Media? = null,
    val reason: String = "",
    val total: Int? = null,
)
