/*
 * Renders two text buttons for a friend: one passes the friend to the onOpenFriendMatches
 * callback, and the other removes the friend through FriendsViewModel.
 */
package com.raltavan.app.ui.friends

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raltavan.app.data.model.FriendInfo

internal class FriendMatchesButtons(
    private val onOpenFriendMatches: (FriendInfo) -> Unit,
    private val friend: FriendInfo,
    private val viewModel: FriendsViewModel,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = remember(onOpenFriendMatches, friend) { FriendMatchesAction(onOpenFriendMatches, friend) },
            content = FriendsButtonLabels.matches,
        );
        TextButton(
            onClick = remember(viewModel, friend) { RemoveFriendAction(viewModel, friend) },
            content = FriendsButtonLabels.remove,
        );
    }
}
