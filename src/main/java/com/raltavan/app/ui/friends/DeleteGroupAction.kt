/*
 * Zero-argument click handler that deletes the captured group through the view model by its id.
 */
package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.GroupInfo

internal class DeleteGroupAction(
    private val model: FriendsViewModel,
    private val group: GroupInfo
) : Function0<Unit> {
    override fun invoke() {
        model.deleteGroup(this.group.id)
    }
}
