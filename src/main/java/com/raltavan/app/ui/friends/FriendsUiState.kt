/*
 * Immutable state for the friends screen: friend, request and group lists, plus loading, error,
 * sending and upgrade flags.
 */
package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.FriendInfo
import com.raltavan.app.data.model.GroupInfo

/**
 * The defaults describe the first load: loading is true and every list is empty.
 */
data class FriendsUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val friends: List<FriendInfo> = emptyList(),
    val incoming: List<FriendInfo> = emptyList(),
    val outgoing: List<FriendInfo> = emptyList(),
    val groups: List<GroupInfo> = emptyList(),
    val isPro: Boolean = false,
    val sending: Boolean = false,
    val upgradeReason: String? = null,
    val checkoutLoading: Boolean = false,
)
