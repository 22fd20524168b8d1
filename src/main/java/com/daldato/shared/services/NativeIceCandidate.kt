/*
 * Holds one ICE candidate with its media id and index; toString hides all three fields.
 */
package com.daldato.shared.services

data class NativeIceCandidate(
    val mid: String,
    val index: Int,
    val candidate: String,
) {
    override fun toString(): String = "NativeIceCandidate(redacted)"
}
