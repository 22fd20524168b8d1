/*
 * Holds the server's whole authority record as one serializable value: a pepper byte array plus
 * string-keyed maps and sets for accounts, devices, tokens, challenges, rate windows, calls,
 * groups, contacts, one-time codes, consents and development data. Every collection defaults to an
 * empty linked map or set, so entries keep insertion order and only the pepper is needed to build
 * a state. Callers change these collections in place rather than copying the state.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.ServerConsent
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Because every field except pepper has a default, kotlinx.serialization treats those fields as
 * optional when decoding, so input that lacks a collection decodes with it empty and version set
 * to 1.
 */
@Serializable
data class AuthorityState(
    val version: Int = 1,
    val pepper: ByteArray,
    val accounts: MutableMap<String, UserId> = linkedMapOf(),
    val devices: MutableMap<String, AuthorityDevice> = linkedMapOf(),
    val tokens: MutableMap<String, AuthorityToken> = linkedMapOf(),
    val challenges: MutableMap<String, AuthorityChallenge> = linkedMapOf(),
    val rates: MutableMap<String, RateWindow> = linkedMapOf(),
    val discoverable: MutableSet<String> = linkedSetOf(),
    val calls: MutableMap<String, GroupCallRoom> = linkedMapOf(),
    val privateGroups: MutableMap<String, GroupSnapshot> = linkedMapOf(),
    val privateGroupHistory: MutableMap<String, List<GroupSnapshot>> = linkedMapOf(),
    val contacts: MutableMap<String, AuthorityContacts> = linkedMapOf(),
    val oidcChallenges: MutableMap<String, AuthorityOidcChallenge> = linkedMapOf(),
    val backendOtps: MutableMap<String, BackendOtpRecord> = linkedMapOf(),
    val developmentChallenges: MutableMap<String, DevelopmentPending> = linkedMapOf(),
    val developmentConversations: MutableMap<String, ConversationId> = linkedMapOf(),
    val modelUsage: MutableMap<String, ModelAccountUsage> = linkedMapOf(),
    val consents: MutableMap<String, ServerConsent> = linkedMapOf(),
    val developmentAccounts: MutableSet<String> = linkedSetOf(),
)
