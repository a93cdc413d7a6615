/*
 * Ordered list of region code and display-name pairs; its first code, US, is also the default
 * region of OnboardingUiState and the fallback in OnboardingViewModel.
 */
package com.raltavan.app.ui.auth

val ONBOARDING_REGIONS = listOf(
    "US" to "United States",
    "GB" to "United Kingdom",
    "CA" to "Canada",
    "AU" to "Australia",
    "IE" to "Ireland",
    "NZ" to "New Zealand",
    "DE" to "Germany",
    "FR" to "France",
    "ES" to "Spain",
    "IT" to "Italy",
    "NL" to "Netherlands",
    "SE" to "Sweden",
    "NO" to "Norway",
    "DK" to "Denmark",
    "BR" to "Brazil",
    "MX" to "Mexico",
    "IN" to "India",
    "JP" to "Japan"
)
