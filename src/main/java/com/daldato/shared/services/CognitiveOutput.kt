/*
 * Holds result text, flagged assisted unless the caller passes false.
 */
package com.daldato.shared.services

data class CognitiveOutput(val text: String, val assisted: Boolean = true)
