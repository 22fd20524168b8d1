/*
 * Wraps a purpose string and key bytes into Identity_keys. Its signature matches
 * SelectLegacyIdentitiesCursorMapper's mapper parameter.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Identity_keys
import kotlin.jvm.functions.Function2

internal object SelectLegacyIdentitiesRowMapper : Function2<String, ByteArray, Identity_keys> {
  override fun invoke(purpose: String, key_material: ByteArray): Identity_keys =
      Identity_keys(purpose, key_material)
}
