package com.raltavan.app.ui.friends

import androidx.compose.runtime.MutableState
import com.raltavan.app.data.model.FriendInfo

internal class GroupMemberCheckboxAction(
    private val isSelected: Boolean,
    private val f: FriendInfo,
    private val selectedDelegate: MutableState<Set<String>>,
) : Function1<Boolean, Unit> {
    /**
     * The result depends only on the captured isSelected; the checked value p1 is not read.
     */
    override fun invoke(p1: Boolean) {
        // Removing an absent id or adding a present one leaves the set's contents unchanged.
        selectedDelegate.value = if (isSelected) selectedDelegate.value - f.userId else selectedDelegate.value + f.userId
    }
}
