package com.raltavan.app.ui.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels shared by the friends list's rows and headers.
 */
object FriendsButtonLabels {
    // Incoming request: accept.
    internal val accept: @Composable RowScope.() -> Unit = { Text("Accept") }

    // Incoming request: reject.
    internal val reject: @Composable RowScope.() -> Unit = { Text("Reject") }

    // Sent request: withdraw it.
    internal val cancel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    // Groups header: open the create-group dialog.
    internal val newGroup: @Composable RowScope.() -> Unit = { Text("New group") }

    // Friend row: open matches with this friend.
    internal val matches: @Composable RowScope.() -> Unit = { Text("Matches") }

    // Friend row: end the friendship.
    internal val remove: @Composable RowScope.() -> Unit = { Text("Remove") }
}
