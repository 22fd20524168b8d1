/*
 * Enumerates the four serializable model features, encoded by entry name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ModelFeature { VAYA, EXPLAIN, TRANSLATE, CATCH_ME_UP }
