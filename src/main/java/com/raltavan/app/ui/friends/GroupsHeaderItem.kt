/*
 * Draws the groups section header row. A title takes the leftover width, and a button opens group
 * creation by setting the showCreateGroup state passed in from outside.
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.MutableState

internal class GroupsHeaderItem(
    private val uiState: FriendsUiState,
    private val showCreateGroup: MutableState<Boolean>,
) : @Composable ((LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            SectionHeader(
                title = when {
                    uiState.groups.isNotEmpty() -> "Groups (" + uiState.groups.size + ")"
                    else -> "Groups"
                },
                modifier = Modifier.weight(weight = 1.0f),
            );
            TextButton(
                onClick = { showCreateGroup.value = true },
                enabled = uiState.friends.isNotEmpty(),
                content = FriendsButtonLabels.newGroup,
            );
        }
    }
}
