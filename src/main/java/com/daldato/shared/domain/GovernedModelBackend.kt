package com.daldato.shared.domain

/**
 * The model-backend operations: invoking the model and reading the quota.
 */
interface GovernedModelBackend {
    /**
     * Ask the model a [ModelInvocation].
     */
    suspend fun invokeModel(request: ModelInvocation): Result<ModelReply>

    /** The member's current model quota. */
    suspend fun modelQuota(): Result<ModelQuota>
}
