/*
 * Draws the requests section header with the size of the incoming list always shown, so an empty
 * list reads "Requests (0)".
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RequestsHeaderItem(
    private val uiState: FriendsUiState,
) : @Composable ((LazyItemScope) -> Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SectionHeader(
            title = "Requests (" + uiState.incoming.size + ")",
        );
    }
}
