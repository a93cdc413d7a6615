/*
 * Models a serializable group-matches reply with a media list, group, limited flag and total, each
 * with defaults.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupMatchesResponse(
    val movies: List<Media> = emptyList(),
    val group: GroupInfo = GroupInfo(),
    val limited: Boolean = false,
    val total: Int = 0
)
