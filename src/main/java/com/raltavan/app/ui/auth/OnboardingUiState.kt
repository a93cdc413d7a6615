package com.raltavan.app.ui.auth

import com.raltavan.app.data.model.ProviderInfo

/** UI state for onboarding provider selection. */
data class OnboardingUiState(
    val loading: Boolean = true,
    val saving: Boolean = false,
    val error: String? = null,
    val region: String = "US",
    val providers: List<ProviderInfo> = emptyList(),
    val selected: Set<Int> = emptySet()
)
