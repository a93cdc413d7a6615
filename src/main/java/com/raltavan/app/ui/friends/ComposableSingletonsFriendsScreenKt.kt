package com.raltavan.app.ui.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels shared by the friends list's rows and headers.
 */
object ComposableSingletonsFriendsScreenKt {
    // Incoming request: accept.
    internal val lambda_2: @Composable RowScope.() -> Unit = { Text("Accept") }

    // Incoming request: reject.
    internal val lambda_3: @Composable RowScope.() -> Unit = { Text("Reject") }

    // Sent request: withdraw it.
    internal val lambda_4: @Composable RowScope.() -> Unit = { Text("Cancel") }

    // Groups header: open the create-group dialog.
    internal val lambda_5: @Composable RowScope.() -> Unit = { Text("New group") }

    // Friend row: open matches with this friend.
    internal val lambda_7: @Composable RowScope.() -> Unit = { Text("Matches") }

    // Friend row: end the friendship.
    internal val lambda_8: @Composable RowScope.() -> Unit = { Text("Remove") }
}
