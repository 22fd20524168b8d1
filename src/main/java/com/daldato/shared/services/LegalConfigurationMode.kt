/*
 * Two modes for legal configuration: production and development.
 */
package com.daldato.shared.services

enum class LegalConfigurationMode { PRODUCTION, DEVELOPMENT }
