/*
 * Device-side discovery preference; a null from current makes reconciliation return null.
 */
package com.daldato.ui.contacts

interface DiscoveryPreferenceSync {
    suspend fun current(): Boolean?
    suspend fun apply(enabled: Boolean): Boolean?
}
