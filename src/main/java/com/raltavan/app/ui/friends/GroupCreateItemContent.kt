/*
 * Builds the item lambda for a lazy list of friends shown while creating a group. For each index
 * it reads the friend from items and checks whether that friend's userId is in the shared selected
 * set. It then draws a row with a checkbox and a name. Both the row click and the checkbox change
 * go to action objects that add or remove that userId by writing a new set into selected, and
 * Compose redraws the rows that read it. An index outside items throws.
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raltavan.app.data.model.FriendInfo

// One friend row in the group-create list; tapping the row or its checkbox toggles membership.
internal fun groupCreateItemContent(
    items: List<FriendInfo>,
    selected: MutableState<Set<String>>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val friend: FriendInfo = items[index]
    val isSelected: Boolean = selected.value.contains(friend.userId)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = remember(isSelected, friend) { GroupMemberToggleAction(isSelected, friend, selected) })
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The remember keys rebuild the action whenever isSelected or friend changes, so a click never
        // acts on a stale selection.
        Checkbox(
            checked = isSelected,
            onCheckedChange = remember(isSelected, friend) { GroupMemberCheckboxAction(isSelected, friend, selected) },
        )
        // Shows the name when it is present, otherwise the email; a friend with a null name
        // appears under its email, cut with an ellipsis if it is longer than one line.
        Text(
            text = friend.name ?: friend.email,
            modifier = Modifier.padding(start = 4.dp),
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
