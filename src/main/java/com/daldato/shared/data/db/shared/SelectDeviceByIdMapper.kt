/*
 * Builds a Devices object from seventeen column values already read and typed, passing each one
 * positionally in its declared order. The object holds no state, so one shared instance can serve
 * every call.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Devices
import kotlin.jvm.functions.Function17

/**
 * Many adjacent parameters share the Long type, so reordering them here or in the Devices
 * constructor still compiles but puts timestamps and ids into the wrong fields.
 */
internal object SelectDeviceByIdMapper : Function17<String, String, Long, String, String, String, String, Long, Long, Long, Long, Long, Long, Long, Long, Long, Long, Devices> {
  override fun invoke(
    device_id_: String,
    user_id: String,
    created_at: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    last_seen_at: Long,
    updated_at: Long,
    registered_at: Long,
    revoked_at: Long,
    push_token_updated_at: Long,
    sequence: Long,
    prekey_id: Long,
    signed_prekey_id: Long,
    expires_at: Long,
    version: Long,
  ): Devices = Devices(
    device_id_,
    user_id,
    created_at,
    device_name,
    identity_key_public,
    signed_pre_key_public,
    pre_key_bundle,
    last_seen_at,
    updated_at,
    registered_at,
    revoked_at,
    push_token_updated_at,
    sequence,
    prekey_id,
    signed_prekey_id,
    expires_at,
    version
  )
}
