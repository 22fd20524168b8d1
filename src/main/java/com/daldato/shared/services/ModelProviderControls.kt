/*
 * Immutable record of a model provider's data-use flags and its retention period in seconds.
 */
package com.daldato.shared.services

data class ModelProviderControls(
    val advertisingUse: Boolean,
    val contentSale: Boolean,
    val trainingUse: Boolean,
    val retentionSeconds: Long,
)
