package com.daldato.ui.navigation

import androidx.compose.foundation.Image
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.PlatformIconPayload
import com.daldato.ui.icons.SaatvaSvgIcon
import com.daldato.ui.icons.platformAppIcon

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
            onClick = { navController.navigateTopLevel(route) },
            icon = { NavItemIcon(route = route, unread = if (route == "chats") unread else 0) },
            label = { NavItemLabel(route) },
        )
      }
    }
  }
}

/** A top-level destination's icon; an SVG icon carries the unread badge. */
@Composable
internal fun NavItemIcon(route: String, unread: Int) {
  val icon = topLevelIcon(route)
  val payload = AppIcon.svg(icon) ?: platformAppIcon(icon)
  when (payload) {
    is PlatformIconPayload.Vector -> Icon(payload.vector, contentDescription = null)
    is PlatformIconPayload.Raster -> Image(payload.bitmap, contentDescription = null)
    is PlatformIconPayload.Svg -> BadgedBox(
      badge = {
        if (unread > 0) {
          Badge { Text(if (unread > 99) "99+" else "$unread") }
        }
      },
    ) { SaatvaSvgIcon(payload.xml, contentDescription = null) }
  }
}

@Composable
internal fun NavItemLabel(route: String) {
  Text(topLevelLabel(route))
}
