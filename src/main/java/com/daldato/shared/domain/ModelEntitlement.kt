/*
 * Lists three serializable entitlement levels: free, day pass and monthly.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ModelEntitlement { FREE, DAY_PASS, MONTHLY }
