/*
 * Runs account onboarding in Compose over an OnboardingController. OnboardingGate builds the
 * controller from composition locals and refreshes it whenever the runtime status changes. It then
 * shows a spinner, the steps, or the app content. OnboardingSteps renders the step the controller
 * reports, with a step counter and an error line, inside an optional frame. Each step reads
 * controller fields to decide what to show and enable, and it launches the controller's suspend
 * actions on one remembered scope. A step's onDone sets the gate's entered flag, and content then
 * replaces onboarding.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.daldato.ui.contacts.LocalDiscoveryPreferenceSync
import com.daldato.ui.legal.LegalAgreement
import com.daldato.ui.legal.LegalDocument
import com.daldato.ui.legal.LocalLegalPolicy
import com.daldato.ui.legal.rememberLegalOpener
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows onboarding until the account is set up, then [content]. The state is read again whenever
 * the runtime's [status] changes, since the binding may only be reachable once it is connected.
 * An account already complete when read goes straight in, unless it was confirmed in this
 * session: then the profile step comes first.
 */
@Composable
fun OnboardingGate(status: String?, content: @Composable () -> Unit) {
    // All these locals are read on each recomposition, but only four of them are keys for building
    // a new controller.
    val service = LocalVerificationService.current
    val binding = LocalOnboardingBinding.current
    val bindingProvider = LocalOnboardingBindingProvider.current
    val googleSignIn = LocalGoogleAccountSignIn.current
    val emailOtpSignIn = LocalEmailOtpAccountSignIn.current
    val emailService = LocalAccountEmailVerification.current
    val buildInfo = LocalBuildInfo.current
    val legalSource = LocalLegalPolicy.current.source
    // Not keyed on the binding: a binding that appears later is reached through the provider.
    val controller = remember(service, bindingProvider, googleSignIn, emailOtpSignIn) {
        // Binding, emailService, buildInfo and the legal source are captured when this key set
        // first appears. Later changes to those locals do not reach an existing controller.
        OnboardingController(
            service,
            binding = binding,
            emailService = emailService,
            buildInfo = buildInfo,
            developmentLegalSource = legalSource,
            bindingProvider = bindingProvider,
            googleSignIn = googleSignIn,
            emailOtpSignIn = emailOtpSignIn,
        )
    }
    // This is assigned on every recomposition rather than captured, so the controller always holds
    // the current discovery sync.
    controller.discoverySync = LocalDiscoveryPreferenceSync.current
    // Both flags restart at false whenever a new controller is made.
    var loaded by remember(controller) { mutableStateOf(false) }
    var entered by remember(controller) { mutableStateOf(false) }
    // This reruns on each status change, and refresh finishes before the flags are read.
    LaunchedEffect(controller, status) {
        controller.refresh()
        // Goes straight in only when the account is complete and was not confirmed in this
        // session. Nothing in this gate ever sets entered back to false.
        if (controller.completed && !controller.confirmationCompleted) entered = true
        // loaded stays true after the first refresh, so later refreshes do not bring the spinner
        // back.
        loaded = true
    }
    when {
        // Content is checked first, so once entered or a development preview is done, the app
        // stays shown during later refreshes.
        entered || controller.developmentPreviewCompleted -> content()
        !loaded -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        else -> OnboardingSteps(controller) { entered = true }
    }
}

/** The current step inside the provided frame, or a plain scrolling column. */
@Composable
private fun OnboardingSteps(controller: OnboardingController, onDone: () -> Unit) {
    // One scope serves every step action. Its coroutines are cancelled when the steps leave
    // composition, for example after onDone swaps in content.
    val scope = rememberCoroutineScope()
    val steps: @Composable () -> Unit = {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The counter is derived from enum order: the first declared step shows 1, and the
            // total is the number of OnboardingStep entries.
            Text(
                Strings.onboarding_step_of
                    .replace("{n}", "${controller.step.ordinal + 1}")
                    .replace("{total}", "${OnboardingStep.entries.size}"),
                style = MaterialTheme.typography.labelMedium,
            )
            when (controller.step) {
                OnboardingStep.VERIFY -> VerifyStep(controller, scope)
                OnboardingStep.MOBILE -> MobileStep(controller, scope)
                OnboardingStep.CONFIRM -> ConfirmStep(controller, scope)
                OnboardingStep.PROFILE -> ProfileStep(controller, scope, onDone)
                OnboardingStep.SETUP -> SetupStep(controller, scope, onDone)
            }
            // The controller-wide error appears under whichever step is showing.
            controller.error?.let { ErrorLine(it) }
        }
    }
    val frame = LocalOnboardingFrame.current
    // When LocalOnboardingFrame provides a frame, the same steps lambda is drawn inside it;
    // otherwise it is drawn directly.
    if (frame != null) frame.Frame(Modifier.fillMaxSize(), steps) else steps()
}

@Composable
private fun ErrorLine(text: String) {
    // Every error line carries the same ErrorLineAssertiveRegion semantics and uses the theme's
    // error colour.
    Text(text, color = MaterialTheme.colorScheme.error, modifier = Modifier.semantics(properties = ErrorLineAssertiveRegion))
}

@Composable
private fun Title(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall)
}

@Composable
private fun PrimaryButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Every primary action fills the width of the column.
    Button(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) { Text(text) }
}

/** The app language, applied at once. */
@Composable
private fun LanguageChoice(controller: OnboardingController) {
    // The menu's open state is local, so each LanguageChoice instance opens on its own.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) {
            // The label reads LanguageController.current, not a field of the onboarding
            // controller.
            Text("${Strings.choose_language}: ${LanguageController.current.nativeName}")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Lists every AppLanguage. Picking one closes the menu and then hands the choice to
            // the controller.
            AppLanguage.entries.forEach { language ->
                DropdownMenuItem(
                    text = { Text(language.nativeName) },
                    onClick = {
                        open = false
                        controller.chooseLanguage(language)
                    },
                )
            }
        }
    }
}

/** The dial code and the national number of [OnboardingController.destination]. */
@Composable
private fun MobileNumber(controller: OnboardingController, enabled: Boolean = true) {
    var open by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            // The selected dial code is shown with a plus sign, and it can only be changed while
            // enabled.
            TextButton(onClick = { open = true }, enabled = enabled) { Text("+${controller.dialCode.code}") }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Choosing an entry closes the menu and stores it straight into
                // controller.dialCode.
                DialCodes.all.forEach { dial ->
                    DropdownMenuItem(text = { Text(dial.label) }, onClick = { open = false; controller.dialCode = dial })
                }
            }
        }
        OutlinedTextField(
            value = controller.mobileNumber,
            onValueChange = { controller.mobileNumber = VerificationInput.digitsOnly(it).take(15) },
            modifier = Modifier.weight(1f),
            enabled = enabled,
            label = { Text(Strings.mobile_number) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
        )
    }
}

@Composable
private fun CodeField(value: String, label: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().semantics(properties = CodeEntryPoliteRegion),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
    )
}

/** Sign-in with Google or an e-mail code. */
@Composable
private fun VerifyStep(controller: OnboardingController, scope: CoroutineScope) {
    Title(Strings.onboarding_signin_title)
    LanguageChoice(controller)
    // The Google button appears only when sign-in is available, and it stays disabled while a
    // Google sign-in is running.
    if (controller.googleSignInAvailable) {
        PrimaryButton(Strings.continue_with_google, enabled = !controller.googleSignInBusy) {
            scope.launch { controller.signInWithGoogle() }
        }
        controller.googleSignInError?.let { ErrorLine(verificationErrorText(it)) }
    }
    // The e-mail code flow appears only when the controller reports it as available.
    if (controller.emailOtpSignInAvailable) EmailOtpSignIn(controller, scope)
    // continueWithoutVerification is called directly, not launched. The gate shows content
    // whenever developmentPreviewCompleted reads true.
    if (controller.canPreviewWithoutVerification) {
        Text(Strings.dev_skip_note)
        TextButton(onClick = { controller.continueWithoutVerification() }) { Text(Strings.dev_skip_action) }
    }
    AccountSwitchButton()
}

@Composable
private fun EmailOtpSignIn(controller: OnboardingController, scope: CoroutineScope) {
    Text(Strings.onboarding_email_otp_title, style = MaterialTheme.typography.titleMedium)
    // emailOtpRequestSent splits this flow into two phases: details entry, then code entry.
    if (!controller.emailOtpRequestSent) {
        OutlinedTextField(
            value = controller.email,
            onValueChange = controller::updateEmail,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(Strings.email_address) },
            placeholder = { Text(Strings.email_placeholder) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        // The mobile number is collected together with the e-mail address, and it is locked while
        // a request is busy.
        MobileNumber(controller, enabled = !controller.emailOtpSignInBusy)
        // The label switches to the sending text while the phase is SENDING. canSendEmailOtp alone
        // decides whether the button is enabled.
        PrimaryButton(
            if (controller.emailAuthPhase == EmailAuthPhase.SENDING) Strings.email_auth_sending else Strings.send_email_otp,
            enabled = controller.canSendEmailOtp,
        ) { scope.launch { controller.requestEmailOtpAction() } }
    } else {
        Text(Strings.email_auth_code_sent)
        // Code input goes through updateEmailOtpCode, not a direct assignment.
        CodeField(controller.emailOtpCode, Strings.email_otp_code_label, controller::updateEmailOtpCode)
        PrimaryButton(
            if (controller.emailAuthPhase == EmailAuthPhase.VERIFYING) Strings.email_auth_verifying else Strings.verify_email_otp,
            enabled = !controller.emailOtpSignInBusy,
        ) { scope.launch { controller.verifyEmailOtpConfirmAction() } }
        // Whether resend is enabled comes from a controller function that is evaluated on each
        // composition.
        TextButton(onClick = { scope.launch { controller.resendEmailOtpAction() } }, enabled = controller.canResendEmailOtp()) {
            Text(Strings.resend_email_otp)
        }
        TextButton(onClick = controller::changeEmailOtpDetails) { Text(Strings.email_auth_change_details) }
    }
    // E-mail errors show in both phases, below whichever one is current.
    controller.emailAuthError?.let { ErrorLine(emailAuthErrorText(it)) }
}

/**
 * Two pairs share a message each: PROVIDER_UNAVAILABLE and CONFIGURATION_UNAVAILABLE, and
 * CLIENT_VALIDATION and UNEXPECTED. As a when expression with no else, a new EmailAuthError entry
 * will not compile until it is mapped here.
 */
private fun emailAuthErrorText(error: EmailAuthError): String = when (error) {
    EmailAuthError.INVALID_EMAIL -> Strings.email_auth_invalid_email
    EmailAuthError.INVALID_MOBILE -> Strings.email_auth_invalid_mobile
    EmailAuthError.RATE_LIMITED -> Strings.email_auth_try_later
    EmailAuthError.RESEND_COOLDOWN -> Strings.email_auth_resend_wait
    EmailAuthError.CODE_EXPIRED -> Strings.email_auth_code_expired
    EmailAuthError.INVALID_CODE -> Strings.email_auth_incorrect_code
    EmailAuthError.ATTEMPTS_EXHAUSTED -> Strings.email_auth_too_many_attempts
    EmailAuthError.PROVIDER_UNAVAILABLE, EmailAuthError.CONFIGURATION_UNAVAILABLE -> Strings.email_auth_unavailable
    EmailAuthError.NETWORK -> Strings.email_auth_network
    EmailAuthError.SESSION_FAILURE -> Strings.email_auth_session_failed
    EmailAuthError.CLIENT_VALIDATION, EmailAuthError.UNEXPECTED -> Strings.email_auth_unexpected
}

/** The mobile number and its SMS code; once the number is verified, [onContinue] leads on. */
@Composable
private fun MobileCode(controller: OnboardingController, scope: CoroutineScope, onContinue: suspend () -> Unit) {
    // Sending keeps the entry form on screen but disabled, so the number stays visible while the
    // code is requested.
    when (val verification = controller.verification) {
        is VerificationState.EnterDestination, VerificationState.Sending -> {
            MobileNumber(controller, enabled = verification !is VerificationState.Sending)
            PrimaryButton(Strings.send_code, enabled = verification !is VerificationState.Sending) {
                scope.launch { controller.sendCode() }
            }
            (verification as? VerificationState.EnterDestination)?.error?.let { ErrorLine(verificationErrorText(it)) }
        }
        is VerificationState.CodeSent -> {
            // Shows the masked destination that the state carries, not the raw number typed in.
            Text(Strings.code_sent_to.replace("{destination}", verification.masked))
            CodeField(controller.code, Strings.verification_code, controller::updateCode)
            // Verify is disabled while a verification is running, while resend and change-number
            // stay available.
            PrimaryButton(Strings.verify, enabled = !verification.verifying) { scope.launch { controller.verifyCode() } }
            TextButton(onClick = { scope.launch { controller.resendCode() } }) { Text(Strings.resend_code) }
            TextButton(onClick = controller::changeDestination) { Text(Strings.change_number) }
            verification.error?.let { ErrorLine(verificationErrorText(it)) }
        }
        VerificationState.Verified -> {
            Text(Strings.mobile_verified)
            // onContinue is supplied by the step that embeds this block, and it runs on the shared
            // scope.
            PrimaryButton(Strings.continue_action, enabled = !controller.busy) { scope.launch { onContinue() } }
        }
    }
}

/** The mobile number of an account signed in with Google or an e-mail code, verified by SMS. */
@Composable
private fun MobileStep(controller: OnboardingController, scope: CoroutineScope) {
    Title(Strings.mobile_confirm_title)
    // The e-mail address from sign-in is shown above the SMS check.
    Text(controller.googleEmail)
    MobileCode(controller, scope) { controller.continueFromMobile() }
}

/** The e-mail address and mobile number confirmed together with the current legal documents. */
@Composable
private fun ConfirmStep(controller: OnboardingController, scope: CoroutineScope) {
    // Reconsent swaps the title and subtitle and hides the mobile number and the change options.
    // The e-mail address and the legal links stay.
    Title(if (controller.reconsentRequired) Strings.legal_reconsent_title else Strings.confirm_title)
    Text(if (controller.reconsentRequired) Strings.legal_reconsent_sub else Strings.confirm_question)
    Text("${Strings.email_label}: ${controller.googleEmail}")
    if (!controller.reconsentRequired) {
        Text("${Strings.mobile_number}: ${formatMobileForConfirmation(controller.dialCode, controller.mobileNumber)}")
    }
    LegalAgreementLinks()
    // Confirm is enabled only when the legal documents are ready and no action is busy.
    PrimaryButton(Strings.confirm_yes_confirm, enabled = controller.legalDocumentsReady && !controller.busy) {
        scope.launch { controller.confirmOnboardingAction() }
    }
    if (!controller.reconsentRequired) {
        // Change runs synchronously, while switching Google account is launched and disabled while
        // busy.
        OutlinedButton(onClick = controller::changeConfirmation, modifier = Modifier.fillMaxWidth(), content = confirmNoChangeText)
        TextButton(onClick = { scope.launch { controller.switchGoogleAccount() } }, enabled = !controller.busy) {
            Text(Strings.use_another_google_account)
        }
    }
}

/** Links to the terms and the privacy policy that the confirmation accepts. */
@Composable
private fun LegalAgreementLinks() {
    // open returns a String? that is kept in message and shown under the links. A null result
    // clears any earlier message.
    val open = rememberLegalOpener()
    var message by remember { mutableStateOf<String?>(null) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { message = open(LegalDocument.TERMS) }, content = termsText)
        TextButton(onClick = { message = open(LegalDocument.PRIVACY) }, content = privacyText)
    }
    message?.let { Text(it) }
}

/** The display name and the short thought shown with it, in [PROFILE_FIELD_ORDER]. */
@Composable
private fun ProfileStep(controller: OnboardingController, scope: CoroutineScope, onDone: () -> Unit) {
    Title(Strings.onboarding_profile_setup_title)
    // The fields follow PROFILE_FIELD_ORDER, so reordering that list reorders the screen.
    PROFILE_FIELD_ORDER.forEach { field ->
        when (field) {
            // The photo slot shows only an unavailable note.
            ProfileField.PHOTO -> Text(Strings.photo_unavailable, style = MaterialTheme.typography.bodySmall)
            // The length check trims first, so "  abc  " counts as 3. Going over MAX_NAME only
            // swaps the hint for the too-long text; it does not block typing.
            ProfileField.DISPLAY_NAME -> OutlinedTextField(
                value = controller.displayName,
                onValueChange = { controller.displayName = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(Strings.display_name) },
                supportingText = {
                    Text(if (controller.displayName.trim().length > OnboardingController.MAX_NAME) Strings.display_name_too_long else Strings.display_name_hint)
                },
                singleLine = true,
            )
            // The thought goes through updateMyThought, while the display name is assigned
            // directly.
            ProfileField.MY_THOUGHT -> OutlinedTextField(
                value = controller.myThought,
                onValueChange = controller::updateMyThought,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(Strings.my_thought) },
                placeholder = { Text(Strings.my_thought_placeholder) },
            )
            ProfileField.LANGUAGE -> LanguageChoice(controller)
            // After the confirmation of this session a saved profile ends onboarding; otherwise the
            // setup step follows.
            ProfileField.CONTINUE -> PrimaryButton(Strings.continue_action, enabled = controller.profileContinueEnabled) {
                scope.launch {
                    // The error check keeps onboarding open when controller.error is set after the
                    // save.
                    if (!controller.continueFromProfile() && controller.confirmationCompleted && controller.error == null) onDone()
                }
            }
        }
    }
}

/** Recommended or custom settings, discoverability and agreement to the legal documents. */
@Composable
private fun SetupStep(controller: OnboardingController, scope: CoroutineScope, onDone: () -> Unit) {
    Title(Strings.onboarding_setup_title)
    // The version is read here and passed to finish when the user accepts.
    val version = LocalBuildInfo.current.versionName
    // The two radio rows are both bound to recommendedSetup, so exactly one of them is selected.
    SetupChoiceRow(Strings.setup_recommended, controller.recommendedSetup) { controller.recommendedSetup = true }
    SetupChoiceRow(Strings.setup_custom, !controller.recommendedSetup) { controller.recommendedSetup = false }
    if (!controller.recommendedSetup) {
        Text(Strings.setup_custom_body, style = MaterialTheme.typography.bodySmall)
        // Theme choices are applied at once to ThemeController, not held by the onboarding
        // controller.
        listOf(ThemeMode.SYSTEM to Strings.theme_system, ThemeMode.LIGHT to Strings.theme_light, ThemeMode.DARK to Strings.theme_dark).forEach { (mode, label) ->
            SetupChoiceRow(label, ThemeController.mode == mode) {
                ThemeController.setMode(mode)
            }
        }
        CheckRow(Strings.reduce_motion, MotionController.reduceMotion, ReduceMotionToggle)
    }
    // Discoverability is shown for both the recommended and the custom setup.
    CheckRow(Strings.contact_discovery, controller.discoverable) { controller.discoverable = it }
    // Agreement can change only when the legal documents are ready and no action is busy.
    LegalAgreement(
        agreed = controller.agreedToLegal,
        onAgreedChange = { controller.agreedToLegal = it },
        enabled = controller.legalDocumentsReady && !controller.busy,
        agreementText = Strings.legal_agree_text,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = controller::back, enabled = !controller.busy) { Text(Strings.back) }
        // canFinish gates the button, and onDone runs only when finish returns true.
        Button(onClick = { scope.launch { if (controller.finish(version)) onDone() } }, enabled = controller.canFinish) {
            Text(Strings.accept_and_continue)
        }
    }
}

@Composable
private fun SetupChoiceRow(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Tapping the radio button selects the row, but tapping the label text does not.
        RadioButton(selected = selected, onClick = onSelect)
        Text(label)
    }
}

@Composable
private fun CheckRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(label)
    }
}

/**
 * A shared content lambda for the outlined change button in ConfirmStep.
 */
private val confirmNoChangeText: @Composable RowScope.() -> Unit = {
    Text(Strings.confirm_no_change)
}

/**
 * The terms and privacy labels share the primary colour and bodyMedium style, so the two policy
 * links look alike.
 */
private val termsText: @Composable RowScope.() -> Unit = {
    Text(Strings.terms_and_conditions, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Uses the same colour and style as termsText.
 */
private val privacyText: @Composable RowScope.() -> Unit = {
    Text(Strings.privacy_policy, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
}
