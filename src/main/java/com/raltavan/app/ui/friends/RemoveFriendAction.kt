package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.FriendInfo

/**
 * Click handler removing this friend's friendship (or sent request) by the captured friend's
 * friendshipId, not by any other field.
 */
internal class RemoveFriendAction(
    private val model: FriendsViewModel,
    private val friend: FriendInfo
) : Function0<Unit> {
    override fun invoke() {
        model.removeFriend(this.friend.friendshipId)
    }
}
