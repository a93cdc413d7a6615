/*
 * Drives the sign-in and sign-up form. The setters and toggleMode replace the immutable ui
 * snapshot and clear stale messages. submit checks the fields locally, then calls the repository
 * on viewModelScope. Failures of type ApiException become user-facing text, and a successful
 * sign-up returns the form to sign-in mode.
 */
package com.raltavan.app.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raltavan.app.data.Repository
import com.raltavan.app.data.remote.ApiException
import kotlinx.coroutines.launch

class AuthViewModel(private val repo: Repository) : ViewModel() {

    var ui by mutableStateOf(AuthUiState())
        private set

    fun setEmail(v: String) { ui = ui.copy(email = v, error = null) }
    fun setPassword(v: String) { ui = ui.copy(password = v, error = null) }
    fun setName(v: String) { ui = ui.copy(name = v, error = null) }

    fun toggleMode() {
        ui = ui.copy(
            mode = if (ui.mode == AuthMode.SignIn) AuthMode.SignUp else AuthMode.SignIn,
            error = null, info = null,
        )
    }

    fun submit() {
        // Snapshot taken before launching, so the request uses the values present at tap time even
        // if fields change while it runs.
        val s = ui
        // A minimal check: "a@" passes, while "abc" or blank input is rejected without any network
        // call.
        if (s.email.isBlank() || !s.email.contains("@")) { ui = ui.copy(error = "Enter a valid email address."); return }
        if (s.password.length < 8) { ui = ui.copy(error = "Password must be at least 8 characters."); return }

        viewModelScope.launch {
            ui = ui.copy(loading = true, error = null, info = null)
            try {
                if (s.mode == AuthMode.SignIn) {
                    repo.signIn(s.email, s.password)
                    // Loading stays set; RaltaVanRoot leaves this screen once the session is logged in.
                } else {
                    repo.signUp(s.name, s.email, s.password)
                    // The email is kept and the password cleared, so the user only retypes the
                    // password to sign in.
                    ui = ui.copy(
                        mode = AuthMode.SignIn, password = "", loading = false,
                        info = "Account created! Check your email to verify it, then sign in.",
                    )
                }
            } catch (e: ApiException) {
                ui = ui.copy(loading = false, error = friendly(e))
            }
        }
    }

    /**
     * Checks run in order, so a status-0 network error wins over any code; unmatched errors fall
     * back to the exception's message.
     */
    private fun friendly(e: ApiException): String = when {
        e.isNetwork -> "No internet connection. Check your network and try again."
        e.isInvalidCredentials -> "Invalid email or password."
        e.isEmailNotVerified -> "Please verify your email first — we just re-sent the link."
        e.isRateLimited -> "Too many attempts. Please wait a minute and try again."
        else -> e.message
    }
}
