/*
 * Serializable wrapper for a GroupInfo list; an absent groups key decodes to an empty list.
 */
package com.raltavan.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GroupsResponse(
    val groups: List<GroupInfo> = emptyList()
)
