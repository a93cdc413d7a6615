/*
 * Shows the signed-in user's name, email and plan, and offers the way to settings and sign-out.
 * Name and email come from the session state in the app container, while the plan and any message
 * come from a ProfileViewModel's ui state. The name field keeps its own edit state, seeded from
 * the session name, and is only sent to the view model when Save name is pressed. Messages appear
 * as toasts, each once. The plan card chooses between a spinner, an error box and the plan
 * details.
 */
package com.raltavan.app.ui.profile

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltavan.app.ui.appContainer
import com.raltavan.app.ui.appViewModel
import com.raltavan.app.ui.common.ErrorBox
import com.raltavan.app.ui.theme.BrandPink
import com.raltavan.app.ui.theme.DestructiveColor

/** The signed-in user, their display name, their plan, and the way to settings and sign-out. */
@Composable
fun ProfileScreen(onOpenSettings: () -> Unit) {
    // The lambda builds the view model from the repository of the object that appViewModel passes
    // to it.
    val vm = appViewModel { ProfileViewModel(it.repository) }
    val ui = vm.ui
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Reading
    // through the delegate makes this composable recompose when the session changes.
    val session by appContainer().session.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Starts from the stored name, and again whenever the stored name changes.
    var name by remember(session.name) { mutableStateOf(session.name.orEmpty()) }

    // Each message is shown once: consuming it resets ui.message to null.
    LaunchedEffect(ui.message) {
        // A null message shows nothing. After consumption the key turns null, so the effect
        // restarts and does nothing.
        ui.message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.consumedMessage()
        }
    }

    // The safe-drawing padding comes before verticalScroll, so the scroll area sits inside the
    // system bars. The 20dp and 8dp padding applies to the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Profile", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Column {
            // A null or blank name draws no name line, which leaves only the email.
            session.name?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            }
            // A missing email draws an empty line instead of failing.
            Text(
                session.email.orEmpty(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Typing changes only the local state; the session and the server see the name only
        // through Save name.
        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Display name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // The field text goes to saveName exactly as typed.
        Button(onClick = { vm.saveName(name) }, modifier = Modifier.fillMaxWidth()) { Text("Save name") }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                val sub = ui.subscription
                val err = ui.error
                // The order decides precedence: loading beats an error, an error beats a loaded
                // plan, and with none of the three set the card is left empty.
                when {
                    ui.loading -> CircularProgressIndicator(Modifier.size(24.dp), color = BrandPink, strokeWidth = 2.dp)
                    err != null -> ErrorBox(err, onRetry = vm::retry)
                    // isPro alone picks the plan label. The period end line appears only when
                    // currentPeriodEnd is present and is printed as given.
                    sub != null -> {
                        Text(
                            if (sub.isPro) "Plan: Pro" else "Plan: Free",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // A cancelled subscription runs until the period end instead of renewing.
                        sub.currentPeriodEnd?.let { end ->
                            Text(
                                if (sub.cancelAtPeriodEnd) "Ends on $end" else "Renews on $end",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }

        // The screen does not navigate by itself; the caller's onOpenSettings decides where
        // Settings leads.
        Button(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth()) { Text("Settings") }
        // RaltaVanRoot shows the sign-in screen once the session is cleared.
        OutlinedButton(
            onClick = vm::signOut,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = DestructiveColor),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The button styles its text in DestructiveColor and only calls signOut.
            Text("Sign out")
        }
    }
}
