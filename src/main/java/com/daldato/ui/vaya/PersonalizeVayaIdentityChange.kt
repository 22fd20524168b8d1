/*
 * Writes a persona copy with the new identity back into the shared Compose state.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaIdentityChange(private val state: MutableState<VayaPersona>) :
    (VayaIdentity) -> Unit {
    override fun invoke(identity: VayaIdentity) {
        state.value = state.value.copy(identity = identity)
    }
}
