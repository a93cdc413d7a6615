/*
 * Gives composables the application's dependency container and builds ViewModels from it.
 * appViewModel wraps a caller-supplied constructor lambda in a ViewModelProvider.Factory, so the
 * ViewModel store creates the instance once per owner and then reuses it across recompositions.
 */
package com.raltavan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltavan.app.RaltaVanApp
import com.raltavan.app.di.AppContainer

/** Pulls the [AppContainer] out of the Compose context. */
@Composable
fun appContainer(): AppContainer =
    (LocalContext.current.applicationContext as RaltaVanApp).container

/** Builds a ViewModel with constructor dependencies from the app container. */
@Composable
inline fun <reified VM : ViewModel> appViewModel(noinline create: (AppContainer) -> VM): VM {
    val container = appContainer()
    // Keyed on the container, so recomposition reuses the same factory object.
    val factory = remember(container) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = create(container) as T
        }
    }
    return viewModel(factory = factory)
}
