package com.daldato.shared.services

import kotlinx.serialization.json.Json

/**
 * The one JSON form that services sign, store and send: unknown keys are refused and defaults are
 * written, so the same value always encodes to the same bytes. Maps keyed by ids (a group's
 * members by DeviceId) are written as key-value arrays.
 */
val serviceJson = Json {
    encodeDefaults = true
    allowStructuredMapKeys = true
}
