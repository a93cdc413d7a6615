package com.raltavan.app.ui.friends

import androidx.compose.runtime.MutableState
import com.raltavan.app.data.model.FriendInfo

internal class GroupMemberCheckboxAction(
    private val isSelected: Boolean,
    private val friend: FriendInfo,
    private val selected: MutableState<Set<String>>,
) : Function1<Boolean, Unit> {
    /**
     * The result depends only on the captured isSelected; the checked value is not read.
     */
    override fun invoke(checked: Boolean) {
        // Removing an absent id or adding a present one leaves the set's contents unchanged.
        selected.value = if (isSelected) selected.value - friend.userId else selected.value + friend.userId
    }
}
