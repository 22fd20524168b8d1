package com.daldato.shared.domain

/**
 * Stored by ordinal.
 */
enum class AccountStatus { ACTIVE }
