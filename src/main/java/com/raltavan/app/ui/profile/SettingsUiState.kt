package com.raltavan.app.ui.profile

import com.raltavan.app.data.model.ProviderInfo

/** Settings — region + watch providers. */
data class SettingsUiState(
    val loading: Boolean = true,
    val saving: Boolean = false,
    val error: String? = null,
    val region: String = "US",
    val providers: List<ProviderInfo> = emptyList(),
    val selected: Set<Int> = emptySet(),
    val savedRegion: String = "US",
    val savedSelected: Set<Int> = emptySet(),
) {
    /** True when the current choices differ from the last saved ones. */
    val dirty get() = region != savedRegion || selected != savedSelected
}
