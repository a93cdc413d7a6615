/*
 * Picks the top-level screen from session state: auth until logged in, then onboarding until
 * marked done, then the main scaffold, all over the brand background.
 */
package com.raltavan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raltavan.app.ui.auth.AuthScreen
import com.raltavan.app.ui.auth.OnboardingScreen
import com.raltavan.app.ui.common.BrandBackground
import com.raltavan.app.ui.nav.MainScaffold

@Composable
fun RaltaVanRoot() {
    val container = appContainer()
    // Each session change recomposes this switch, so screens change without explicit navigation.
    val session by container.session.state.collectAsStateWithLifecycle()

    BrandBackground {
        when {
            !session.isLoggedIn -> AuthScreen()
            !session.onboarded -> OnboardingScreen(onDone = { container.session.setOnboarded(true) })
            else -> MainScaffold()
        }
    }
}
