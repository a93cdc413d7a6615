/*
 * Bundles the friends screen's UI state, view model, caller-owned mutable states and navigation
 * callbacks into one LazyListScope builder. Invoking it forwards all of them, together with the
 * receiving scope, to friendsListItems, which builds the list items. Holding them as fields lets
 * this single object be passed where a lazy list content lambda is expected.
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.raltavan.app.data.model.FriendInfo
import com.raltavan.app.data.model.GroupInfo

internal class FriendsListContent(
    private val state: FriendsUiState,
    private val model: FriendsViewModel,
    private val emailState: MutableState<String>,
    private val renameGroupState: MutableState<GroupInfo?>,
    private val onOpenFriendMatches: (FriendInfo) -> Unit,
    private val selectedFriendState: MutableState<FriendInfo?>,
    private val onOpenGroupMatches: (GroupInfo) -> Unit,
    private val showCreateGroup: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Adds no items itself; every argument, including the scope, is forwarded unchanged.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        friendsListItems(
            state = state,
            model = model,
            emailState = emailState,
            renameGroupState = renameGroupState,
            onOpenFriendMatches = onOpenFriendMatches,
            selectedFriendState = selectedFriendState,
            onOpenGroupMatches = onOpenGroupMatches,
            showCreateGroup = showCreateGroup,
            lazyListScope = lazyListScope
        )
    }
}
