package com.raltavan.app.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Header of the friends section, showing the friend count when there are any. */
@Composable
internal fun LazyItemScope.FriendsSectionHeaderItem(
    state: FriendsUiState
) {
    // Three friends gives "Friends (3)", and an empty list gives plain "Friends".
    val text: String =
        if (state.friends.isNotEmpty()) "Friends (" + state.friends.size + ")" else "Friends"
    SectionHeader(text)
}
