package com.daldato.ui.calls

import com.daldato.ui.contacts.DiscoveryOutcome
import com.daldato.ui.localization.Strings

/**
 * Map discovery's verdict to a [DialDecision].
 *
 * The Message intent opens the existing chat with a registered user; the
 * call intents build a [CallTarget] for that user.
 */
fun decideDial(outcome: DiscoveryOutcome, intent: DialIntent, mobileNetwork: Boolean): DialDecision =
    when (outcome) {
        is DiscoveryOutcome.Registered -> when (intent) {
            DialIntent.MESSAGE -> DialDecision.OpenChat(outcome.conversation)
            // Both call intents share one branch, and only APP_VIDEO sets video; the target holds
            // just the discovered user.
            DialIntent.APP_AUDIO, DialIntent.APP_VIDEO -> DialDecision.AppCall(
                CallTarget(
                    outcome.label,
                    listOf(outcome.user),
                ),
                intent == DialIntent.APP_VIDEO,
            )
        }
        // An unregistered number never leads to a call, and the notice wording depends on
        // mobileNetwork.
        DiscoveryOutcome.NotRegistered -> DialDecision.Notice(
            if (mobileNetwork) {
                Strings.number_not_on_daldato_mobile
            } else {
                Strings.number_not_on_daldato
            },
        )
        is DiscoveryOutcome.Failed -> DialDecision.Notice(outcome.message)
    }
