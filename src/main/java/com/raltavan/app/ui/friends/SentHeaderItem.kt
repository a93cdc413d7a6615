/*
 * Draws the sent section header with the size of the outgoing list always shown, so two outgoing
 * entries read "Sent (2)".
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SentHeaderItem(
    private val uiState: FriendsUiState,
) : @Composable ((LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SectionHeader(
            title = "Sent (" + uiState.outgoing.size + ")",
        );
    }
}
