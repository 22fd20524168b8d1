package com.daldato.ui.navigation

import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** Bottom bar, shown when enabled and rail navigation is not used. */
@Composable
internal fun BottomBarContent(
    showBottomBar: Boolean,
    useRail: Boolean,
    unread: Int,
    currentRoute: String?,
    navController: NavHostController,
  ) {
  if (showBottomBar && !useRail) {
    NavigationBar {
      NavRoutes.TOP_LEVEL.forEach { route ->
        NavigationBarItem(
            selected = currentRoute == route,
            onClick = { navigateTopLevel(navController, route) },
            icon = { NavItemIcon(route = route, unread = if (route == "chats") unread else 0) },
            label = { NavItemLabel(route) },
        )
      }
    }
  }
}
