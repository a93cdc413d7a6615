/*
 * Renders a single text button labelled with FriendsButtonLabels.cancel. Its click runs
 * RemoveFriendAction for the held friend, and that action object is remembered per viewModel and
 * friend pair.
 */
package com.raltavan.app.ui.friends

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.raltavan.app.data.model.FriendInfo

internal class RemoveFriendButton(
    private val viewModel: FriendsViewModel,
    private val friend: FriendInfo,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = remember(viewModel, friend) { RemoveFriendAction(viewModel, friend) },
            content = FriendsButtonLabels.cancel,
        );
    }
}
