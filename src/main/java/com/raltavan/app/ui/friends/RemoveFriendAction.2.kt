package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.FriendInfo

/**
 * Click handler removing this friend's friendship by its id.
 */
internal class RemoveFriendAction(
    private val viewModel: FriendsViewModel,
    private val friend: FriendInfo,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFriend(
            friendshipId = friend.friendshipId,
        );
    }
}
