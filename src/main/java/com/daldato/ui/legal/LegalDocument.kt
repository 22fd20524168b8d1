/*
 * Names the three legal documents the app can publish or show.
 */
package com.daldato.ui.legal

enum class LegalDocument { TERMS, PRIVACY, OPEN_SOURCE }
