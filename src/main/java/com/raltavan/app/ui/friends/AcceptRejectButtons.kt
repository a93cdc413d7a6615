/*
 * Renders an accept button and a reject text button for one incoming friend request. Each button
 * runs a click action that passes the request's friendshipId to FriendsViewModel.respondRequest.
 */
package com.raltavan.app.ui.friends

import androidx.compose.material3.Button
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.raltavan.app.data.model.FriendInfo

internal class AcceptRejectButtons(
    private val viewModel: FriendsViewModel,
    private val friend: FriendInfo,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Button(
            onClick = remember(viewModel, friend) { AcceptRequestAction(viewModel, friend) },
            contentPadding = PaddingValues(
                horizontal = 12.dp,
                vertical = 6.dp,
            ),
            content = FriendsButtonLabels.accept,
        );
        TextButton(
            onClick = remember(viewModel, friend) { RejectRequestAction(viewModel, friend) },
            content = FriendsButtonLabels.reject,
        );
    }
}
