/*
 * Lays out the app shell inside a constraints-aware box. The available width picks a width class,
 * which decides between a bottom bar and a side rail and how the rail starts. The Scaffold hosts
 * the bar, the snackbar host and the navigation host, and both receive the same rail flag and
 * unread count. The call overlay is composed after the Scaffold, so it is drawn on top.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.daldato.ui.calls.AppCallOverlay
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.di.AppContainer
import com.daldato.ui.layout.WidthClass

internal class BoxWithConstraintsContent(
    private val showBottomBar: Boolean,
    private val unread: Int,
    private val currentRoute: String?,
    private val navController: androidx.navigation.NavHostController,
    private val snackbarHostState: SnackbarHostState,
    private val appContainer: AppContainer,
    private val screens: AndroidScreens,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun BoxWithConstraintsScope.invoke(
    ) {
        // maxWidth.value is the box's width in dp as a Float, so the class follows the box's
        // constraints.
        val widthClass = WidthClass.fromWidth(maxWidth.value)
        // Width classes without a bottom bar navigate through a side rail instead.
        val nsc = !widthClass.usesBottomBar
        // Keyed on the width class, so the rail resets to that class's default whenever the class
        // changes.
        val expanded = remember(widthClass) {
            mutableStateOf(widthClass.railExpandedByDefault)
        }
        // With zero content insets, the padding handed to the content comes only from the
        // Scaffold's own bars.
        Scaffold(
            modifier = Modifier,
            bottomBar = {
                BottomBarContent(
                    showBottomBar = showBottomBar,
                    useRail = nsc,
                    unread = unread,
                    currentRoute = currentRoute,
                    navController = navController,
                )
            },
            snackbarHost = { SnackbarContent(snackbarHostState) },
            containerColor = DaldaToSurface.Shell,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { padding ->
            NavHostContent(
                innerPadding = padding,
                useRail = nsc,
                showBottomBar = showBottomBar,
                currentRoute = currentRoute,
                railExpanded = expanded,
                appContainer = appContainer,
                screens = screens,
                navController = navController,
                showMessage = showMessage,
                unread = unread,
            )
        }
        val activeCall = LocalAppCalls.current
        AppCallOverlay(call = activeCall)
    }
}
