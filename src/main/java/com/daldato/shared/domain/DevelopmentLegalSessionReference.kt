package com.daldato.shared.domain

/**
 * Marks the acknowledgements of one development session; equal only to itself.
 */
class DevelopmentLegalSessionReference
