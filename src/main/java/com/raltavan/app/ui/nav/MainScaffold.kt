package com.raltavan.app.ui.nav

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.raltavan.app.ui.friends.FriendsScreen
import com.raltavan.app.ui.matches.MatchesMode
import com.raltavan.app.ui.matches.MatchesScreen
import com.raltavan.app.ui.profile.ProfileScreen
import com.raltavan.app.ui.profile.SettingsScreen

/** Bottom-bar tabs in display order: route, label, icon. */
private val tabs: List<Triple<String, String, ImageVector>> = listOf(
    Triple(Routes.DISCOVER, "Discover", Icons.Default.Explore),
    Triple(Routes.WATCHLIST, "Watchlist", Icons.Default.Bookmark),
    Triple(Routes.FRIENDS, "Friends", Icons.Default.Group),
    Triple(Routes.PROFILE, "Profile", Icons.Default.Person),
)

/** The signed-in app: the four tabs plus the matches and settings screens pushed over them. */
@Composable
fun MainScaffold() {
    val nav = rememberNavController()
    val backStackEntry by nav.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route

    Scaffold(
        // Transparent so BrandBackground shows through. No content insets: each screen pads for
        // the system bars itself, so innerPadding is just the bottom bar.
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0),
        bottomBar = {
            // Pushed screens (matches, settings) hide the bar; back returns to the tab.
            if (route in Routes.topLevel) {
                NavigationBar {
                    tabs.forEach { (tabRoute, label, icon) ->
                        NavigationBarItem(
                            selected = route == tabRoute,
                            onClick = {
                                // Tabs keep their own back stacks: switching saves the current
                                // tab's state and restores the target's.
                                nav.navigate(tabRoute) {
                                    popUpTo(Routes.DISCOVER) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(label) },
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        // Consuming the bar's padding stops the screens' safeDrawing padding from adding the
        // navigation bar inset a second time.
        NavHost(
            navController = nav,
            startDestination = Routes.DISCOVER,
            modifier = Modifier.padding(innerPadding).consumeWindowInsets(innerPadding),
        ) {
            composable(Routes.DISCOVER, content = MainScaffoldDestinations.discover)
            composable(Routes.WATCHLIST, content = MainScaffoldDestinations.watchlist)
            composable(Routes.FRIENDS) {
                FriendsScreen(
                    // Friends without a name are titled by their email.
                    onOpenFriendMatches = { nav.navigate(Routes.friendMatches(it.userId, it.name ?: it.email)) },
                    onOpenGroupMatches = { nav.navigate(Routes.groupMatches(it.id, it.name)) },
                )
            }
            // Path arguments arrive already URL-decoded.
            composable(Routes.FRIEND_MATCHES) { entry ->
                val args = entry.arguments
                MatchesScreen(
                    MatchesMode.FRIEND,
                    args?.getString("friendId").orEmpty(),
                    args?.getString("friendName").orEmpty(),
                )
            }
            composable(Routes.GROUP_MATCHES) { entry ->
                val args = entry.arguments
                MatchesScreen(
                    MatchesMode.GROUP,
                    args?.getString("groupId").orEmpty(),
                    args?.getString("groupName").orEmpty(),
                )
            }
            composable(Routes.PROFILE) {
                ProfileScreen(onOpenSettings = { nav.navigate(Routes.SETTINGS) })
            }
            composable(Routes.SETTINGS) {
                SettingsScreen(onSaved = { nav.popBackStack() })
            }
        }
    }
}
