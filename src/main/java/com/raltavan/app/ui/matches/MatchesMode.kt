/*
 * Selects whether the matches screen loads a friend's matches or a group's matches.
 */
package com.raltavan.app.ui.matches

enum class MatchesMode { FRIEND, GROUP }
