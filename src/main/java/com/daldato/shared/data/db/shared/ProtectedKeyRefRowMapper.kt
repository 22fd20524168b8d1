/*
 * Turns five column values into a Protected_key_refs by passing them, in the order received, to
 * its constructor.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Protected_key_refs

internal object ProtectedKeyRefRowMapper : (Long, String, String, String, Long) -> Protected_key_refs {
    override operator fun invoke(id: Long, kind_: String, context_id_: String, sender_device_id_: String,
    updated_at: Long): Protected_key_refs = Protected_key_refs(id, kind_, context_id_,
                sender_device_id_, updated_at)
}
