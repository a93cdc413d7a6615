package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

/**
 * The subscription services a title streams on in the requested region; none by default.
 */
@Serializable
data class MovieStreaming(
    val flatrate: List<StreamingProvider> = emptyList(),
)
