/*
 * Serializable kinds of action a user can take on a legal document.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class LegalAction { ACCEPT, ACKNOWLEDGE }
