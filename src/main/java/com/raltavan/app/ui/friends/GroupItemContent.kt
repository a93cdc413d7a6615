/*
 * Draws one group entry of a lazy list by casting the entry at the index to GroupInfo and passing
 * it to GroupRow with an owner flag and three actions for that group.
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.raltavan.app.data.model.GroupInfo

@Suppress("FunctionName")
internal class GroupItemContent(
    private val items: List<Any?>,
    private val vm: FriendsViewModel,
    private val onOpenGroupMatches: (GroupInfo) -> Unit,
    private val renameGroupState: MutableState<GroupInfo?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Only indices that hold a GroupInfo may reach here, because any other entry fails the
        // cast.
        val group = items[index] as GroupInfo
        val isOwner = group.ownerId == vm.currentUserId
        // Keyed on group, so a changed group rebuilds the actions instead of keeping ones bound to
        // the old group.
        val openMatches = remember(onOpenGroupMatches, group) { GroupMatchesAction(onOpenGroupMatches, group) }
        val rename = remember(group) { RenameGroupAction(group, renameGroupState) }
        val delete = remember(vm, group) { DeleteGroupAction(vm, group) }
        GroupRow(group, isOwner, openMatches, rename, delete)
    }
}
