/*
 * A click handler that flips one friend's userId in the shared selected set.
 */
package com.raltavan.app.ui.friends

import androidx.compose.runtime.MutableState
import com.raltavan.app.data.model.FriendInfo

internal class GroupMemberToggleAction(
    private val isSelected: Boolean,
    private val friend: FriendInfo,
    private val selected: MutableState<Set<String>>,
) : Function0<Unit> {
    override fun invoke() {
        // Decides from the captured isSelected, not from the set's current contents.
        selected.value = if (isSelected) selected.value - friend.userId else selected.value + friend.userId
    }
}
