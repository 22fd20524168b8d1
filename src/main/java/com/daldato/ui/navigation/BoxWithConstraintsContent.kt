package com.daldato.ui.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost

import com.daldato.ui.calls.AppCallOverlay
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.di.AppContainer
import com.daldato.ui.layout.WidthClass

/**
 * Lays out the shell for the measured width: the bar or rail, the navigation host and the call
 * overlay.
 */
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
        // maxWidth comes from the constraints scope, so the width class is worked out again
        // whenever the available width changes.
        val widthClass = WidthClass.fromWidth(maxWidth)
        // Width classes without a bottom bar navigate through a side rail instead.
        val nsc = !widthClass.usesBottomBar
        // Keyed on widthClass, so moving into another width class drops a manual toggle and
        // restores that class's default expansion.
        var expanded by remember(widthClass) {
            mutableStateOf(widthClass.railExpandedByDefault)
        }
        // Zero content insets keep system bar space out of the padding; it only reserves room for
        // the bar and snackbar slots.
        Scaffold(
            modifier = Modifier,
            bottomBar = {
                AndroidBottomBar(
                    enabled = showBottomBar,
                    useRail = nsc,
                    unreadNotifications = unread,
                    currentRoute = currentRoute,
                    onNavigate = navController::navigateTab,
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { padding ->
            val scaffoldModifier = Modifier.padding(padding)
            // The rail sits beside the host, and weight(1f) gives the host all remaining width.
            Row(scaffoldModifier) {
                // The rail obeys the same showBottomBar flag as the bar, so screens that hide the
                // bar also hide the rail.
                val inlineRail = nsc && showBottomBar
                if (inlineRail) {
                    AndroidNavigationRail(
                        currentRoute = currentRoute,
                        expanded = expanded,
                        unreadNotifications = unread,
                        onNavigate = navController::navigateTab,
                        onToggle = { expanded = !expanded },
                    )
                }
                // Forward moves fade the new screen in while it grows from 0.985 to full size, and
                // fade the old one out as it grows to 1.015; back moves only fade.
                NavHost(
                    navController = navController,
                    startDestination = NavRoutes.Home,
                    modifier = Modifier.weight(1f, fill = true),
                    contentAlignment = Alignment.TopStart,
                    route = null,
                    enterTransition = {
                        fadeIn(
                            animationSpec = tween(AppMotion.MEDIUM, easing = AppMotion.EMPHASIZED_ENTER),
                        ) +
                            scaleIn(
                                initialScale = 0.985f,
                                animationSpec = tween(AppMotion.MEDIUM, easing = AppMotion.EMPHASIZED_ENTER),
                            )
                    },
                    exitTransition = {
                        fadeOut(tween(AppMotion.SHORT, easing = AppMotion.EMPHASIZED_EXIT)) +
                            scaleOut(
                                targetScale = 1.015f,
                                animationSpec = tween(AppMotion.SHORT, easing = AppMotion.EMPHASIZED_EXIT),
                            )
                    },
                    popEnterTransition = {
                        fadeIn(tween(AppMotion.MEDIUM, easing = AppMotion.EMPHASIZED_ENTER))
                    },
                    popExitTransition = {
                        fadeOut(tween(AppMotion.SHORT, easing = AppMotion.EMPHASIZED_EXIT))
                    },
                    builder = {
                        with(screens) {
                            registerStaticScreens(navController)
                            registerNavigationScreens(navController)
                            registerMessagingAndHealthScreens(showMessage)
                            // Messages from the call, settings, billing and legal screens go to
                            // the same showMessage as the others.
                            registerCallAndSettingsScreens(navController, appContainer) { message ->
                                showMessage(message.ifBlank { "" })
                            }
                        }
                        registerBillingAndLegalScreens(navController, appContainer) { message ->
                            showMessage(message.ifBlank { "" })
                        }
                    },
                )
            }
        }
        // The overlay is emitted after the Scaffold in the same box, so it draws above all
        // navigation content.
        val activeCall = LocalAppCalls.current
        AppCallOverlay(call = activeCall)
    }
}
