package com.raltavan.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.raltavan.app.ui.appViewModel
import com.raltavan.app.ui.theme.BrandPink

/**
 * Sign-in / sign-up form. A successful sign-in needs no callback: RaltaVanRoot leaves this screen
 * as soon as the session is logged in.
 */
@Composable
fun AuthScreen() {
    val vm = appViewModel { AuthViewModel(it.repository) }
    val ui = vm.ui
    val signUp = ui.mode == AuthMode.SignUp

    // Scrollable so the fields and the button stay reachable above the keyboard.
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "RaltaVan",
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Black,
            color = BrandPink,
        )
        Text(
            if (signUp) "Create account" else "Sign in",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 8.dp),
        )

        // The name is only asked for when creating an account.
        if (signUp) {
            OutlinedTextField(
                value = ui.name,
                onValueChange = vm::setName,
                label = { Text("Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        OutlinedTextField(
            value = ui.email,
            onValueChange = vm::setEmail,
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = ui.password,
            onValueChange = vm::setPassword,
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )

        ui.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
        ui.info?.let { Text(it, color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.bodyMedium) }

        // Disabled while a request runs, so a second tap sends nothing.
        Button(
            onClick = vm::submit,
            enabled = !ui.loading,
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            if (ui.loading) {
                CircularProgressIndicator(
                    Modifier.size(22.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp,
                )
            } else {
                Text(if (signUp) "Create account" else "Sign in", fontWeight = FontWeight.Medium)
            }
        }
        TextButton(onClick = vm::toggleMode, modifier = Modifier.fillMaxWidth()) {
            Text(if (signUp) "Already have an account? Sign in" else "Don't have an account? Sign up")
        }
    }
}
