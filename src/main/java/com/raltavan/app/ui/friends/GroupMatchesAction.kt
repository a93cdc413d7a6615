/*
 * Zero-argument click handler that passes the captured group to the onOpenGroupMatches callback it
 * was built with.
 */
package com.raltavan.app.ui.friends

import com.raltavan.app.data.model.GroupInfo

internal class GroupMatchesAction(
    private val onOpenGroupMatches: (GroupInfo) -> Unit,
    private val group: GroupInfo
) : Function0<Unit> {
    override fun invoke() {
        onOpenGroupMatches.invoke(this.group)
    }
}
