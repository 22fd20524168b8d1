/*
 * Serializable choice between recommended and custom setup.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable enum class SetupChoice { RECOMMENDED, CUSTOM }
