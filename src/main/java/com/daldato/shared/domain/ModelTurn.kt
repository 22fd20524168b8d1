/*
 * Serializable record of one conversation message, flagged as sent by the user or not.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelTurn(val fromUser: Boolean, val text: String)
