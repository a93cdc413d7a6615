/*
 * Defines the navigation route strings: fixed names for plain screens, and patterns with
 * placeholders for the match screens along with builders that fill them.
 */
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
   * The routes of the bottom-bar tabs.
   */
  val topLevel: Set<String> = setOf(DISCOVER, WATCHLIST, FRIENDS, PROFILE)

  /**
   * Only the name is percent-encoded, so spaces or slashes stay inside one path segment, and the
   * id goes in unchanged; friendMatches("7", "A/B") gives friend_matches/7/A%2FB.
   */
  fun friendMatches(friendId: String, friendName: String): String {
    return "friend_matches/" + friendId + "/" + Uri.encode(friendName)
  }

  /**
   * Follows the same layout as friendMatches.
   */
  fun groupMatches(groupId: String, groupName: String): String {
    return "group_matches/" + groupId + "/" + Uri.encode(groupName)
  }
}
