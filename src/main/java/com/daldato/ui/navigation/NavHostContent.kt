package com.daldato.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.daldato.ui.di.AppContainer
import com.daldato.ui.groups.AndroidGroupFilesHost

/** Main content row: [SaatvaNavHost] plus optional [SaatvaRail]. */
@Composable
internal fun NavHostContent(
    innerPadding: PaddingValues,
    useRail: Boolean,
    showBottomBar: Boolean,
    currentRoute: String?,
    railExpanded: MutableState<Boolean>,
    appContainer: AppContainer,
    screens: AndroidScreens,
    navController: NavHostController,
    showMessage: (String) -> Unit,
    unread: Int,
  ) {
  val padModifier = Modifier.fillMaxSize().padding(innerPadding).consumeWindowInsets(innerPadding)
  Row(
      modifier = padModifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
  ) {
    AndroidGroupFilesHost {
      SaatvaNavHost(
          container = appContainer,
          screens = screens,
          controller = navController,
          showMessage = showMessage,
          modifier = Modifier.weight(1f).fillMaxHeight(),
      )
    }
    if (useRail && showBottomBar) {
      val destinations =
          NavRoutes.TOP_LEVEL.map {
              RailDestination(
                  route = it,
                  label = topLevelLabel(it),
                  icon = topLevelIcon(it),
                  badgeCount = if (it == "chats") unread else 0,
              )
          }
      val selected = currentRoute ?: "chats"
      SaatvaRail(
          destinations = destinations,
          selectedRoute = selected,
          onSelectDestination = { navController.navigateTopLevel(it) },
          expanded = railExpanded.value,
          onToggleExpand = { railExpanded.value = !railExpanded.value },
          modifier = Modifier.windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical + WindowInsetsSides.End)),
      )
    }
  }
}
