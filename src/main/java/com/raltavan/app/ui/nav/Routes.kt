package com.raltavan.app.ui.nav

import android.net.Uri

object Routes {
  const val DISCOVER = "discover"

  const val WATCHLIST = "watchlist"

  const val FRIENDS = "friends"

  const val PROFILE = "profile"

  const val FRIEND_MATCHES = "friend_matches/{friendId}/{friendName}"

  const val GROUP_MATCHES = "group_matches/{groupId}/{groupName}"

  const val SETTINGS = "settings"

  /**
   * Must hold the same strings as DISCOVER, WATCHLIST, FRIENDS and PROFILE.
   */
  val topLevel: Set<String> = setOf("discover", "watchlist", "friends", "profile")

  /**
   * The name is URL-encoded so that it stays one path segment, e.g. ("42", "Ann Lee") gives
   * "friend_matches/42/Ann%20Lee". The id is inserted as given.
   */
  fun friendMatches(friendId: String, friendName: String): String {
    return "friend_matches/" + friendId + "/" + Uri.encode(friendName)
  }

  fun groupMatches(groupId: String, groupName: String): String {
    return "group_matches/" + groupId + "/" + Uri.encode(groupName)
  }
}
