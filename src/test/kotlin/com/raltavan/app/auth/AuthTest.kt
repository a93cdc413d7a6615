package com.raltavan.app.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raltavan.app.PASSWORD
import com.raltavan.app.launch
import com.raltavan.app.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.StubRule

@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val app = createEmptyComposeRule()

    @Test
    fun signUpThenSignInMovesToOnboarding() {
        launch()
        app.onNodeWithText("Don't have an account? Sign up").performClick()
        app.onNodeWithText("Name").performTextInput("Ann")
        app.onNodeWithText("Email").performTextInput("ann@example.com")
        app.onNodeWithText("Password").performTextInput(PASSWORD)
        app.onNode(hasText("Create account") and hasClickAction()).performClick()
        app.waitForText("Account created!", substring = true)
        app.onNodeWithText("ann@example.com").assertExists()
        app.onNodeWithText("Password").performTextInput(PASSWORD)
        app.onNode(hasText("Sign in") and hasClickAction()).performClick()
        app.waitForText("Where do you watch?")
    }
}
