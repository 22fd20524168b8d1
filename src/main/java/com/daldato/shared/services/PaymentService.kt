/*
 * Creates payment intents through an injected provider and tracks them as PaymentRecords in a
 * shared local store, keyed by a caller-chosen UUID id. initiate checks confirmations, local
 * device trust and the request, then returns any record already stored under that id. Otherwise it
 * asks the provider for an intent and checks its handoff URI against the payee and amount before
 * saving it. reconcile reloads a stored record, asks the same provider for the outcome, and writes
 * back the new state and transaction reference.
 */
package com.daldato.shared.services

import java.math.BigDecimal
import java.net.URI
import java.net.URLDecoder
import java.util.UUID

class PaymentService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val provider: PaymentProvider?,
    private val now: () -> Long,
) {
    suspend fun initiate(
        request: PaymentRequest,
        confirmed: Boolean,
        deviceConfirmed: Boolean,
        id: String = UUID.randomUUID().toString(),
    ): Result<PaymentRecord> = result {
        require(confirmed && deviceConfirmed)
        trust.requireActive(trust.localDevice)
        // The id must already be in canonical form. Parsing and re-rendering must give back the
        // same string, so an uppercase-hex UUID fails.
        require(UUID.fromString(id).toString() == id)
        require(request.amountPaise > 0 && request.payeeVpa.matches(Regex("")))
        request.note?.let { require(it.length <= 50 && it.none(Char::isISOControl)) }
        val chosenProvider = checkNotNull(provider) { "Payment provider not provisioned" }
        // A repeated id returns the stored record instead of creating a second intent.
        state.transaction { it.payments[id] }?.let { existing ->
            require(existing.request == request && existing.provider == chosenProvider.id)
            return@result existing
        }
        val intent = chosenProvider.create(request, id)
        // An intent that has already expired by now() is rejected before it is stored.
        require(intent.providerReference.length in 1..128 && intent.expiresAt > now())
        // The handoff URI must carry exactly the expected payee, currency and amount.
        val handoff = URI(intent.handoffUri)
        require(handoff.scheme == "" && handoff.host == "pay" && handoff.fragment == null && handoff.userInfo == null)
        // Only the keys are kept here, so the next check can reject duplicated or unexpected
        // parameters.
        val query = handoff.rawQuery.orEmpty().split(*charArrayOf()).map { it.substringBefore('=') }
        require(query.isNotEmpty() && query.distinct().size == query.size && query.all { it in setOf("", "", "", "", "", "") })
        val parameters = handoff.rawQuery.split(*charArrayOf()).associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        require(parameters[""].equals(request.payeeVpa, ignoreCase = true) && parameters[""] == "")
        // amountPaise 12345 becomes 123.45. compareTo ignores scale, so "123.450" in the URI also
        // matches.
        require(BigDecimal(checkNotNull(parameters[""])).compareTo(BigDecimal.valueOf(request.amountPaise, 2)) == 0)
        val record = PaymentRecord(id, chosenProvider.id, request, intent)
        // Lookup and save run in separate transactions.
        state.transaction { it.payments[id] = record }
        record
    }

    suspend fun reconcile(id: String): Result<PaymentRecord> = result {
        trust.requireActive(trust.localDevice)
        val refreshedProvider = checkNotNull(provider)
        val current = checkNotNull(state.transaction { it.payments[id] })
        // Only the provider that created the intent may reconcile it.
        require(current.provider == refreshedProvider.id)
        val outcome = refreshedProvider.reconcile(current.intent.providerReference)
        require(outcome.transactionReference == null || outcome.transactionReference.length in 1..128)
        // PENDING may move to any state. A settled record only accepts the same state again, so
        // SUCCESS followed by FAILURE fails.
        require(current.state == PaymentState.PENDING || current.state == outcome.state)
        require(outcome.state != PaymentState.SUCCESS || !outcome.transactionReference.isNullOrBlank())
        val updated = current.copy(state = outcome.state, transactionReference = outcome.transactionReference)
        state.transaction { it.payments[id] = updated }
        updated
    }
}
