/*
 * Draws a muted one-line placeholder text item for the groups section of a lazy list.
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyGroupsItem(
    private val uiState: FriendsUiState,
) : @Composable ((LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = if (uiState.friends.isEmpty()) "Add a friend to create a group." else "No groups yet.",
            modifier = Modifier.padding(
                vertical = 4.dp,
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        );
    }
}
