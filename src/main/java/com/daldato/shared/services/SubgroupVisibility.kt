package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Visibility of a subgroup.
 */
@Serializable
enum class SubgroupVisibility {
    /**
     * These are serialized by constant name, so renaming a constant changes the serialized form.
     */
    PUBLIC,
    PRIVATE,
}
