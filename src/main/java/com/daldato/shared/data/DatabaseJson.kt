package com.daldato.shared.data

import kotlinx.serialization.json.JsonBuilder

/**
 * The one JSON form of the database's text columns, shared by the writes in RepositoriesImpl and
 * the reads in Mappers. Vector clocks are keyed by DeviceId, a class, so structured map keys must
 * be allowed on both sides.
 */
internal fun JsonBuilder.jsonConfiguration() {
    allowStructuredMapKeys = true
}
