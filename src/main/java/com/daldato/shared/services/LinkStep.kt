/*
 * Three link stages, serializable so kotlinx.serialization encodes them by name.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class LinkStep { CHALLENGE, PROOF, REGISTRY }
