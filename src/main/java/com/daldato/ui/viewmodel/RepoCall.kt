/*
 * Turns any exception from a repository block, except cancellation, into a failed Result.
 */
package com.daldato.ui.viewmodel

import java.util.concurrent.CancellationException

internal suspend fun <T> repoCall(block: suspend () -> Result<T>): Result<T> =
    try { block() } catch (e: CancellationException) { throw e } catch (t: Throwable) { Result.failure(t) }
