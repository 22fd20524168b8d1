/*
 * Declares the suspending operations of a model chat workspace, each returning a Result. snapshot
 * reads persona, history and memories; the others send text or change memories, the conversation
 * or the persona.
 */
package com.daldato.shared.domain

interface ModelWorkspace {
    suspend fun snapshot(): Result<ModelWorkspaceSnapshot>
    suspend fun send(text: String, mode: String, temporary: Boolean, persona: ModelPersona): Result<ModelReply>
    /**
     * target defaults to null, so callers may leave out a language.
     */
    suspend fun selected(feature: ModelFeature, text: String, target: LanguageCode? = null): Result<ModelReply>
    suspend fun remember(text: String): Result<Unit>
    suspend fun editMemory(id: String, text: String): Result<Unit>
    suspend fun forgetMemory(id: String): Result<Unit>
    suspend fun forgetText(text: String): Result<Unit>
    suspend fun deleteConversation(): Result<Unit>
    suspend fun savePersona(persona: ModelPersona): Result<Unit>
    suspend fun forgetAllMemory(): Result<Unit>
    suspend fun quota(): Result<ModelQuota>
}
