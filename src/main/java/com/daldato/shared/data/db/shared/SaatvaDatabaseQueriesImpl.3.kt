/*
 * Ties a SQLDelight SqlDriver to the SaatvaDatabaseQueries interface. The class passes the driver
 * to TransacterImpl, which provides transaction handling over that same driver, and it keeps one
 * mutable list of Query objects for each named query. The class body declares no members of its
 * own, so everything it offers here comes from TransacterImpl and its constructor properties.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Conversation_participant_devices
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Group_sender_keys
import com.daldato.shared.data.db.Identity_keys
import com.daldato.shared.data.db.Legal_document_versions
import com.daldato.shared.data.db.Onboarding_progress
import com.daldato.shared.data.db.Protected_identity_refs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.SelectLegalHistory
import com.daldato.shared.data.db.Session_keys
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Users
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

/**
 * All twenty list parameters have the same type, MutableList<Query<*>>, so the compiler cannot
 * catch two lists swapped at a call site, and arguments must be matched with care. Three of them,
 * selectAccountSettings, selectBackup and selectParticipantUser, are internal rather than private,
 * so other code in this module can read and modify their contents directly.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
  private val selectIdentityKey: MutableList<Query<*>>,
  private val selectSessionKey: MutableList<Query<*>>,
  private val selectSenderKey: MutableList<Query<*>>,
  private val selectAllConsentRecords: MutableList<Query<*>>,
  private val selectConsentRecord: MutableList<Query<*>>,
  private val selectConsentType: MutableList<Query<*>>,
  private val selectLegalDocuments: MutableList<Query<*>>,
  private val selectLegalHistory: MutableList<Query<*>>,
  internal val selectAccountSettings: MutableList<Query<*>>,
  private val selectOnboarding: MutableList<Query<*>>,
  private val selectSmartPreference: MutableList<Query<*>>,
  internal val selectBackup: MutableList<Query<*>>,
  private val selectAllBackups: MutableList<Query<*>>,
  private val selectConversationParticipants: MutableList<Query<*>>,
  private val selectConversationParticipantDevices: MutableList<Query<*>>,
  internal val selectParticipantUser: MutableList<Query<*>>,
  private val selectIdentityRef: MutableList<Query<*>>,
  private val selectAllIdentityRefs: MutableList<Query<*>>,
  private val selectLegacyIdentities: MutableList<Query<*>>,
  private val selectSyncOperationById: MutableList<Query<*>>,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
}
