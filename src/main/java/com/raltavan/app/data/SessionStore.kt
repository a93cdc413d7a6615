/*
 * Keeps the signed-in user in a private SharedPreferences file and mirrors it in a StateFlow for
 * observers. Each setter writes with apply() and then rebuilds the state by reading the
 * preferences back. The read sees the new values at once because apply() updates memory before
 * disk. getToken() reads the flow, not the file.
 */
package com.raltavan.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists the signed-in user locally. The user id doubles as the API token.
 */
class SessionStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("raltavan_session", Context.MODE_PRIVATE)
    /**
     * Must be declared after prefs, since load() reads prefs during construction.
     */
    private val _state = MutableStateFlow(load())
    val state: StateFlow<SessionState> = _state.asStateFlow()

    private fun load() = SessionState(
        userId = prefs.getString(KEY_USER_ID, null),
        email = prefs.getString(KEY_EMAIL, null),
        name = prefs.getString(KEY_NAME, null),
        image = prefs.getString(KEY_IMAGE, null),
        onboarded = prefs.getBoolean(KEY_ONBOARDED, false),
    )

    fun getToken(): String? = _state.value.userId

    fun saveUser(userId: String, email: String?, name: String?, image: String?) {
        // Null arguments remove those keys, so load() returns them as null.
        prefs.edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_EMAIL, email)
            .putString(KEY_NAME, name)
            .putString(KEY_IMAGE, image)
            .apply()
        _state.value = load()
    }

    fun setName(name: String) {
        prefs.edit().putString(KEY_NAME, name).apply()
        _state.value = load()
    }

    fun setImage(image: String?) {
        prefs.edit().putString(KEY_IMAGE, image).apply()
        _state.value = load()
    }

    fun setOnboarded(value: Boolean) {
        prefs.edit().putBoolean(KEY_ONBOARDED, value).apply()
        _state.value = load()
    }

    fun clear() {
        // Wipes every key, onboarded included, and resets the state to defaults without reading
        // the file back.
        prefs.edit().clear().apply()
        _state.value = SessionState()
    }

    private companion object {
        const val KEY_USER_ID = "user_id"
        const val KEY_EMAIL = "email"
        const val KEY_NAME = "name"
        const val KEY_IMAGE = "image"
        const val KEY_ONBOARDED = "onboarded"
    }
}
