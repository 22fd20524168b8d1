/*
 * Root composable that connects a release's runtime to the UI and then builds the shell. With a
 * release present, it makes a notifier, requests notification permission, ties a heartbeat to the
 * lifecycle, refreshes the runtime and passes its revisions to runtime notifications. With no
 * release, each of these steps does nothing. The lifecycle state gates foreground handling, and
 * the layout is handed to BoxWithConstraintsContent inside the box's scope.
 */
package com.daldato.ui.navigation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.daldato.ui.calls.AndroidAppCalls
import com.daldato.ui.contacts.DiscoveryPreferenceReconciler
import com.daldato.ui.di.AppContainer
import com.daldato.ui.notifications.AndroidNotifier
import com.daldato.ui.notifications.RuntimeNotifications
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.ReleaseCommunication

internal class DaldaToContent(
    private val release: ReleaseCommunication?,
    private val releaseStatus: String,
    private val appContainer: AppContainer,
    private val appCalls: AndroidAppCalls?,
    private val context: Context,
    private val showBottomBar: Boolean,
    private val unread: Int,
    private val currentRoute: String?,
    private val navController: androidx.navigation.NavHostController,
    private val snackbarHostState: SnackbarHostState,
    private val screens: AndroidScreens,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
    ) {
        DiscoveryPreferenceReconciler()
        // Keyed on release, so a new release builds a new notifier and a null release leaves it
        // null.
        val notifier = remember(release) {
            release?.let { AndroidNotifier(context) }
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        // Collected as state, so reaching or leaving RESUMED recomposes and switches the gated
        // effect and foreground flag below.
        val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
        val permissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
            onResult = NotificationPermissionResult,
        )
        // Reruns only when release changes. It asks only on Android 13 and above, where
        // POST_NOTIFICATIONS is a runtime permission, and only when the permission is not yet
        // granted.
        LaunchedEffect(release) {
            if (
                release != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // A new release, or leaving composition, cancels the previous heartbeat before a new one is
        // registered.
        DisposableEffect(release) {
            val cleanup = release?.runtime?.let { HeartbeatLifecycleObserver.androidTracker(it) }
            onDispose { cleanup?.cancel() }
        }
        // Refreshes on any change of release or releaseStatus, so a status change alone also
        // triggers a refresh.
        LaunchedEffect(release, releaseStatus) {
            release?.runtime?.refresh()
        }
        // The effect enters composition each time the state reaches RESUMED and is cancelled when
        // it drops below, so pending intents are acknowledged on every resume. runCatching
        // discards any thrown exception.
        if (lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            LaunchedEffect(notifier) {
                runCatching { notifier?.acknowledgePendingIntent() }
            }
        }
        // foreground follows the same RESUMED check, so it is off while paused or stopped;
        // ownDevices is a lambda, so it is read when invoked.
        RuntimeNotifications(
            flow = release?.runtime?.revision,
            repositories = appContainer.repositories,
            ownDevices = { release?.runtime?.ownDevices().orEmpty() },
            repository = LocalOnboardingBinding.current?.settings,
            calls = appCalls,
            foreground = lifecycleState.isAtLeast(Lifecycle.State.RESUMED),
            notifier = notifier,
        )
        // The content object is rebuilt on each recomposition with current arguments, and with()
        // supplies the BoxWithConstraintsScope receiver that its invoke needs.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            with(
                BoxWithConstraintsContent(
                    showBottomBar = showBottomBar,
                    unread = unread,
                    currentRoute = currentRoute,
                    navController = navController,
                    snackbarHostState = snackbarHostState,
                    appContainer = appContainer,
                    screens = screens,
                    showMessage = showMessage,
                ),
            ) {
                invoke()
            }
        }
    }
}
