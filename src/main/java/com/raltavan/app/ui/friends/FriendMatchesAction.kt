/*
 * Zero-argument click handler that passes the captured friend to the onOpenFriendMatches callback
 * it was built with.
 */
package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.FriendInfo

internal class FriendMatchesAction(
    private val onOpenFriendMatches: (FriendInfo) -> Unit,
    private val friend: FriendInfo
) : Function0<Unit> {
    override fun invoke() {
        onOpenFriendMatches.invoke(this.friend)
    }
}
