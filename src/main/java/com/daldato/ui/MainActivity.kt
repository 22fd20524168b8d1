/*
 * Hosts the app's Compose UI in one activity and switches between saved accounts by relaunching
 * itself. onCreate builds an AppContainer and wraps the navigation root in language and theme
 * providers. It offers an account switcher only when the container has a release. The switcher
 * lists the other saved profiles and calls switchAccount, which shuts the container down, clears
 * the local session, activates or creates a profile, resets the theme and motion settings, and
 * starts the activity again in a fresh task.
 */
package com.daldato.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.ViewModelFactory
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.ProvideAppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.navigation.DaldaTo
import com.daldato.ui.onboarding.AccountSwitchUi
import com.daldato.ui.onboarding.LocalAccountSwitchUi
import com.daldato.ui.onboarding.SavedGoogleAccount
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.SaatvaTheme
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var appContainer: AppContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The language comes from the system locale only on a fresh start; on recreation the
        // current LanguageController value is left as it is.
        if (savedInstanceState == null) {
            LanguageController.current = AppLanguage.fromTag(Locale.getDefault().toLanguageTag())
        }
        appContainer = AppContainer(this)
        val composeView = ComposeView(this)
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContentView(composeView)
        composeView.setContent {
            ProvideAppLanguage(LanguageController.current) {
                SaatvaTheme {
                    // remember keeps one factory for the life of the composition, so
                    // recompositions reuse the same instance.
                    val viewModelFactory = remember {
                        ViewModelFactory(
                            appContainer.repositories,
                            appContainer.currentDeviceId,
                            appContainer.backgroundScope,
                            appContainer.secureSender
                        )
                    }
                    val accountSwitcher = remember(appContainer) {
                        object : AccountSwitchUi {
                            override fun savedAccounts(): List<SavedGoogleAccount> {
                                val directory = appContainer.accountDirectory ?: return emptyList()
                                // The active slot is left out. A profile is kept only if it has
                                // both a user id and a verified email, or if its slot is "legacy";
                                // a profile with no email shows the previous-account label. The
                                // result is empty when there is no directory or profiles() returns
                                // null.
                                return directory.profiles()
                                    ?.filter { profile ->
                                        profile.slot != appContainer.accountProfile?.slot &&
                                            (
                                                profile.userId != null &&
                                                    profile.verifiedEmail != null ||
                                                    profile.slot == "legacy"
                                                )
                                    }
                                    ?.map { profile ->
                                        SavedGoogleAccount(
                                            slot = profile.slot,
                                            email = profile.verifiedEmail
                                                ?: Strings.previous_account
                                        )
                                    }
                                    .orEmpty()
                            }

                            override fun switchTo(slot: String?) {
                                switchAccount(slot)
                            }
                        }
                    }
                    // takeIf gives null when the container has no release, so descendants get no
                    // switcher.
                    CompositionLocalProvider(
                        LocalAccountSwitchUi provides accountSwitcher
                            .takeIf { appContainer.release != null }
                    ) {
                        DaldaTo(appContainer, viewModelFactory)
                    }
                }
            }
        }
    }

    private fun switchAccount(targetSlot: String?) {
        val directory = appContainer.accountDirectory ?: return
        // A null slot means a new account is created. singleOrNull yields null when no profile or
        // more than one profile matches, so the check below makes an unknown or ambiguous slot a
        // no-op.
        val target = targetSlot?.let { slot ->
            directory.profiles().singleOrNull { profile ->
                profile.slot == slot &&
                    (profile.userId != null || slot == "legacy")
            }
        }
        if (targetSlot != null && target == null) return
        // Shutdown runs first so that the container's work stops before the session and the active
        // profile change.
        try {
            appContainer.shutdown()
            appContainer.release?.backend?.clearLocalSession()
            if (target == null) {
                directory.createAndActivate()
            } else {
                // For an existing profile, the stored device session in that profile's credential
                // namespace is deleted before the profile is activated.
                AndroidSecureStorage(this, target.secureNamespace("credential"))
                    .delete("authenticated-device-session-v1")
                directory.activate(target.slot)
            }
        } catch (e: Exception) {
            // The activity restarts below even if cleanup or activation fails.
        }
        // Theme and motion settings go back to their defaults before the relaunch.
        ThemeController.mode = ThemeMode.SYSTEM
        MotionController.reduceMotion = false
        // CLEAR_TASK with NEW_TASK drops the current task, so the new instance builds a fresh
        // AppContainer for the newly active profile.
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        finish()
    }

    override fun onDestroy() {
        // The guard covers onDestroy running before onCreate has assigned the container.
        if (::appContainer.isInitialized) appContainer.shutdown()
        super.onDestroy()
    }
}
