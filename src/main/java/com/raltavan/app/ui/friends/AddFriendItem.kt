/*
 * Renders the add-friend list item: a header, then a row with a single-line email field and a send
 * button. The field writes each keystroke into the caller-owned emailState. The button hands that
 * text to model.sendFriendRequest and then clears the field. The button is disabled while the text
 * is blank or state.sending is true, and during sending it shows a spinner instead of its label.
 */
package com.raltavan.app.ui.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** List item with an e-mail field and a button that sends a friend request. */
@Composable
internal fun LazyItemScope.AddFriendItem(
    model: FriendsViewModel,
    state: FriendsUiState,
    emailState: MutableState<String>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SectionHeader("Add a friend")
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The text lives in the caller's emailState, so the field edits the same value the
            // button reads. weight(1f) gives the field all row width left after the button and the
            // 8dp gap.
            OutlinedTextField(
                value = emailState.value,
                onValueChange = { emailState.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Email") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true
            )
            // The field is cleared right after the request is handed to the model, without waiting
            // for the result. Input like "  " never gets here, because isBlank keeps the button
            // disabled.
            Button(
                onClick = {
                    model.sendFriendRequest(emailState.value)
                    emailState.value = ""
                },
                enabled = !emailState.value.isBlank() && !state.sending
            ) {
                // While a request is sending, an 18dp onPrimary spinner replaces the label, and
                // the enabled check above blocks a second send.
                if (state.sending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                } else {
                    Text("Send")
                }
            }
        }
    }
}
