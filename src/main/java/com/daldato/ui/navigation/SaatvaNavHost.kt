/*
 * Builds the Android app shell. DaldaTo creates the per-composition objects (screens, call
 * launcher, permission bridge, sign-in and onboarding bindings) from the AppContainer and its
 * optional release. It publishes them through composition locals and shows the content inside the
 * onboarding and mobile-confirmation gates. SaatvaNavHost maps each route string to its route
 * composable, sharing the container's group client, the screens and the controller.
 * navigateTopLevel switches tabs so each tab keeps its own back stack. Call permissions and
 * contact import share one permission launcher and one result stream: each request launches the
 * dialog, then waits for the next emitted result.
 */
package com.daldato.ui.navigation

import android.app.Activity
import android.content.ContextWrapper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.daldato.composeApp.R
import com.daldato.shared.domain.Conversation
import com.daldato.ui.calling.LocalCallVideoRenderer
import com.daldato.ui.calls.AndroidAppCalls
import com.daldato.ui.calls.AndroidCallLauncher
import com.daldato.ui.calls.AppCallLauncher
import com.daldato.ui.calls.CallLauncher
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.calls.LocalCallLauncher
import com.daldato.ui.chats.LocalDirectFiles
import com.daldato.ui.chats.LocalMessageIntelligence
import com.daldato.ui.communities.LocalCommunityChoices
import com.daldato.ui.communities.LocalCommunityClient
import com.daldato.ui.communities.RepositoryCommunityChoices
import com.daldato.ui.components.AndroidActionPresenter
import com.daldato.ui.components.AndroidDialogPresenter
import com.daldato.ui.components.AndroidSheetPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.components.LocalBrandLogo
import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.contacts.AndroidPhoneContactsAccess
import com.daldato.ui.contacts.LocalContactLookup
import com.daldato.ui.contacts.LocalPhoneContactsAccess
import com.daldato.ui.contacts.LocalDiscoveryPreferenceSync
import com.daldato.ui.contacts.LocalOpenConversation
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.ViewModelFactory
import com.daldato.ui.icons.AndroidRasterIcons
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.LocalRasterIcons
import com.daldato.ui.legal.LocalLegalPolicy
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.AndroidBuildInfo
import com.daldato.ui.onboarding.LocalBuildInfo
import com.daldato.ui.onboarding.LocalEmailOtpAccountSignIn
import com.daldato.ui.onboarding.LocalGoogleAccountSignIn
import com.daldato.ui.onboarding.LocalMobileConfirmation
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.LocalOnboardingBindingProvider
import com.daldato.ui.onboarding.LocalVerificationService
import com.daldato.ui.onboarding.MobileConfirmationGate
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.onboarding.OnboardingGate
import com.daldato.ui.theme.AppMotion
import com.daldato.ui.settings.LocalBackupClient
import com.daldato.ui.settings.LocalDeviceLinking
import com.daldato.ui.vaya.LocalSelfChat
import com.daldato.ui.vaya.LocalVayaMemoryStore
import com.daldato.ui.vaya.LocalVayaService
import com.daldato.ui.vaya.UnavailableVayaService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal fun NavHostController.navigateTopLevel(route: String) {
  navigate(route) {
    // Pops everything above the start destination and saves the popped entries' state, so a tab
    // left mid-stack can be rebuilt later.
    popUpTo(graph.findStartDestination().id) { saveState = true }
    // Keeps a second copy of the route off the stack when it is already on top, for example when
    // the current tab is tapped again.
    launchSingleTop = true
    // Restores state saved when this route was popped earlier, so returning to a tab shows where
    // the user left it.
    restoreState = true
  }
}

/**
 * Declares every destination. The start destination is "chats". The routes with a {…} placeholder
 * each declare one string argument.
 */
@Composable
internal fun SaatvaNavHost(
  container: AppContainer,
  screens: AndroidScreens,
  controller: NavHostController,
  showMessage: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Read once here and handed to the chat list, new group, chat and chat info routes.
  val groupClient = container.groupClient
  // Forward moves fade the new screen in while it grows from 0.985 to full size, and fade the old
  // one out as it grows to 1.015; back moves only fade.
  NavHost(
    navController = controller,
    startDestination = "chats",
    modifier = modifier,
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
  ) {
    // The top-level tabs and the new-group screen have fixed routes with no arguments.
    composable("chats") { ChatsRoute(groupClient, screens, controller) }
    composable("new-group") { NewGroupRoute(groupClient, controller, showMessage) }
    composable("calls") { CallsRoute(screens, showMessage, controller) }
    composable("contacts") { ContactsRoute(screens, showMessage, controller) }
    composable("settings") { SettingsRoute(screens, controller) }
    composable(
      "chat/{conversationId}",
      arguments = listOf(navArgument("conversationId") { type = NavType.StringType }),
    ) {
      ChatRoute(groupClient, container, screens, controller)
    }
    composable(
      "chatinfo/{conversationId}",
      arguments = listOf(navArgument("conversationId") { type = NavType.StringType }),
    ) {
      ChatInfoRoute(groupClient, container, screens, controller)
    }
    composable("assistant") { AssistantRoute(controller) }
    composable("communities") { CommunitiesRoute(controller) }
    composable(
      "settings/section/{section}",
      arguments = listOf(navArgument("section") { type = NavType.StringType }),
    ) {
      SettingsSectionRoute(screens, controller)
    }
    composable(
      "contact/{contactId}",
      arguments = listOf(navArgument("contactId") { type = NavType.StringType }),
    ) {
      ContactRoute(screens, controller)
    }
    composable(
      "callrecord/{callId}",
      arguments = listOf(navArgument("callId") { type = NavType.StringType }),
    ) {
      CallRecordRoute(screens, controller, showMessage)
    }
  }
}

@Composable
fun DaldaTo(appContainer: AppContainer, viewModelFactory: ViewModelFactory) {
  // Remembered, so the back stack survives recomposition.
  val controller = rememberNavController()
  // Null until the first destination is on the back stack.
  val route = controller.currentBackStackEntryAsState().value?.destination?.route
  // The bar shows on the top-level tabs and while the route is still null. It hides on detail
  // routes such as chat/{conversationId}.
  val showBottomBar = route == null || route in NavRoutes.TOP_LEVEL
  val snackbarHostState = remember { SnackbarHostState() }
  val coroutineScope = rememberCoroutineScope()
  // showSnackbar suspends until the snackbar is gone, so each message runs in its own coroutine
  // and the caller returns at once.
  val showMessage: (String) -> Unit = { message ->
    coroutineScope.launch { snackbarHostState.showSnackbar(message) }
  }
  val currentDeviceId = appContainer.currentDeviceId
  // Rebuilt only when the container changes. A different currentDeviceId alone does not rebuild
  // the screens.
  val screens = remember(appContainer) {
    AndroidScreens(appContainer, viewModelFactory, currentDeviceId)
  }
  val conversations by screens.chats.conversations.collectAsState()
  // Archived conversations are left out. Example: unarchived counts 3 and 4 plus an archived 5
  // give 7.
  val totalUnread = conversations.filter { !it.archived }.sumOf(Conversation::unreadCount)
  val context = LocalContext.current
  val callLauncher = remember(context) { AndroidCallLauncher(context) }
  val buildInfo = remember(context) { AndroidBuildInfo.current(context) }
  // Runs when the container first enters composition and again only if the container changes.
  LaunchedEffect(appContainer) {
    appContainer.legalPolicy.refresh()
  }
  val release = appContainer.release
  // Without a release, the runtime and its status are both null, and the gates receive a null
  // status.
  val communicationGate = release?.runtime
  val communicationStatus = communicationGate?.status?.collectAsState()?.value
  // Walks the context wrappers up to the hosting activity, if any.
  val activity = remember(context) {
    // The sequence ends at the first context that is not a ContextWrapper. An Activity is itself a
    // ContextWrapper, so the filter stops on it before going deeper.
    generateSequence(context) { (it as? ContextWrapper)?.baseContext }
      .filterIsInstance<Activity>()
      .firstOrNull()
  }
  // Google sign-in needs both a release and a hosting activity. Without either, it is null.
  val googleAccountSignIn = remember(release, activity) {
    val flow = release ?: return@remember null
    val host = activity ?: return@remember null
    flow.googleSignIn(host)
  }
  // The provider asks the release again on every call, passing the legal policy's source each
  // time.
  val onboardingBindingProvider: (() -> OnboardingBinding?)? = remember(release) {
    release?.let { flow -> { flow.onboardingBinding(appContainer.legalPolicy.source) } }
  }
  // The spare buffer slot lets tryEmit in the result callback hand over its value without
  // suspending.
  val notificationPermission = remember { MutableSharedFlow<Boolean>(extraBufferCapacity = 1) }
  // Reports true only when at least one permission was asked and every one was granted. An empty
  // result counts as denied.
  val permissionLauncher = rememberLauncherForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions(),
  ) { grants ->
    notificationPermission.tryEmit(grants.isNotEmpty() && grants.values.all { it })
  }
  val applicationScope = rememberCoroutineScope()
  // Null without a release. Rebuilt when the release changes.
  val appCalls = remember(release) {
    release?.let { activeRelease ->
      AndroidAppCalls(
        activeRelease.runtime,
        applicationScope,
        context.applicationContext,
        { permissions: Array<String> ->
          permissionLauncher.launch(permissions)
          // Suspends until the launcher callback emits the result of this request.
          notificationPermission.first()
        },
      )
    }
  }
  // With app calls present, the platform launcher is wrapped in AppCallLauncher. Otherwise, the
  // platform launcher is used directly.
  val launcher: CallLauncher = remember(callLauncher, appCalls) {
    appCalls?.let { calls -> AppCallLauncher(callLauncher, calls) } ?: callLauncher
  }
  // A null value tells screens that the feature is absent.
  CompositionLocalProvider(
    LocalDirectFiles provides release?.runtime?.directFiles,
    LocalBackupClient provides release?.runtime?.backups,
    LocalCommunityClient provides release?.runtime?.communities,
    LocalCommunityChoices provides remember(release) {
      // The owner lambda reads appCalls?.self each time it runs, so it picks up the signed-in user
      // once calls know it.
      release?.let { RepositoryCommunityChoices(appContainer.repositories) { appCalls?.self } }
    },
    LocalAppCalls provides appCalls,
    LocalPhoneContactsAccess provides remember(appCalls, screens) {
      // The owner is read at sync time. Without app calls it is null, so requestSync reports
      // UNAVAILABLE once permission is granted. Each import, even a failed one, reloads the
      // contacts screen's list.
      AndroidPhoneContactsAccess(context, appContainer.repositories, { appCalls?.self }, screens.contacts::loadContacts) { permissions ->
        permissionLauncher.launch(permissions)
        // Shares the calls' result stream, so a contacts request and a calls request waiting at
        // once would both take the same result.
        notificationPermission.first()
      }
    },
    LocalCallVideoRenderer provides release?.callMedia,
    LocalSelfChat provides appContainer.communication?.selfChat,
    LocalVayaService provides (appContainer.communication?.models ?: UnavailableVayaService),
    LocalVayaMemoryStore provides appContainer.communication?.models,
    LocalMessageIntelligence provides appContainer.communication?.models,
    // The release's binding is reachable once its runtime is connected, so it is looked up again
    // whenever the runtime's status changes.
    LocalOnboardingBinding provides remember(release, communicationStatus) {
      // The container's own binding wins. Otherwise the release's provider is asked, which gives
      // null while there is no release.
      appContainer.onboardingBinding ?: onboardingBindingProvider?.invoke()
    },
    LocalVerificationService provides appContainer.verificationService,
    LocalGoogleAccountSignIn provides googleAccountSignIn,
    LocalEmailOtpAccountSignIn provides release?.emailOtpSignIn,
    LocalOnboardingBindingProvider provides onboardingBindingProvider,
    LocalMobileConfirmation provides release?.mobileConfirmation,
    LocalContactLookup provides release?.contactLookup,
    LocalDiscoveryPreferenceSync provides release?.discoverySync,
    LocalOpenConversation provides { id -> controller.navigate(NavRoutes.chatDetail(id.value)) },
    LocalDeviceLinking provides release?.deviceLinking,
    LocalLegalPolicy provides appContainer.legalPolicy,
    LocalActionPresenter provides AndroidActionPresenter,
    LocalDialogPresenter provides AndroidDialogPresenter,
    LocalBrandLogo provides painterResource(R.drawable.daldato_symbol),
    LocalRasterIcons provides AndroidRasterIcons,
    LocalCallLauncher provides launcher,
    LocalSheetPresenter provides AndroidSheetPresenter,
    LocalBuildInfo provides buildInfo,
  ) {
  // The content sits inside OnboardingGate first, then inside MobileConfirmationGate.
  OnboardingGate(communicationStatus) {
  MobileConfirmationGate {
    // DaldaToContent returns a composable lambda, and the trailing () invokes it here.
    DaldaToContent(
      release = release,
      releaseStatus = communicationStatus.orEmpty(),
      appContainer = appContainer,
      appCalls = appCalls,
      context = context,
      showBottomBar = showBottomBar,
      unread = totalUnread,
      currentRoute = route,
      navController = controller,
      snackbarHostState = snackbarHostState,
      screens = screens,
      showMessage = showMessage,
    )()
  }
  }
  }
}

/**
 * A route without a label of its own is shown as its raw route string.
 */
internal fun topLevelLabel(route: String): String = when (route) {
  "contacts" -> Strings.contacts
  "calls" -> Strings.calls
  "chats" -> Strings.chats
  "settings" -> Strings.settings
  else -> route
}

/**
 * Any other route, "chats" included, gets the chats icon.
 */
internal fun topLevelIcon(route: String): AppIcon = when (route) {
  "settings" -> AppIcon.Settings
  "calls" -> AppIcon.Calls
  "contacts" -> AppIcon.Contacts
  else -> AppIcon.Chats
}
