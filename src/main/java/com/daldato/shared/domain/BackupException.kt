/*
 * Carries a BackupFailure as a throwable exception, using the failure's enum name as its message.
 */
package com.daldato.shared.domain

class BackupException(val failure: BackupFailure) : Exception(failure.name)
