/*
 * Click handler that starts a rename by storing the captured group in renameGroupState; it renames
 * nothing itself.
 */
package com.raltavan.app.ui.friends

import androidx.compose.runtime.MutableState
import com.raltavan.app.data.model.GroupInfo

internal class RenameGroupAction(
    private val group: GroupInfo,
    private val renameGroupState: MutableState<GroupInfo?>
) : Function0<Unit> {
    override fun invoke() {
        renameGroupState.value = this.group
    }
}
