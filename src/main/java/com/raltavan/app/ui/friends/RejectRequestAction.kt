/*
 * Click handler that asks FriendsViewModel.respondRequest to reject the friendship identified by
 * the held friend's friendshipId.
 */
package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.FriendInfo

internal class RejectRequestAction(
    private val viewModel: FriendsViewModel,
    private val friend: FriendInfo,
) : () -> Unit {
    override fun invoke() {
        viewModel.respondRequest(
            friendshipId = friend.friendshipId,
            action = "reject",
        );
    }
}
