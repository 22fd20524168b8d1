/*
 * Suspending processor that maps one CognitiveRequest to a CognitiveOutput.
 */
package com.daldato.shared.services

interface OnDeviceCognitiveProcessor {
    suspend fun process(request: CognitiveRequest): CognitiveOutput
}
