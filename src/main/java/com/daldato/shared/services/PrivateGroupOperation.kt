/*
 * Runs a block through `result` inside coroutineScope, so any children the block launches finish
 * first.
 */
package com.daldato.shared.services

import kotlinx.coroutines.coroutineScope

private suspend fun <T> operation(block: suspend () -> T): Result<T> = coroutineScope { result { block() } }
