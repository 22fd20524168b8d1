/*
 * Defines the closed set of three reasons a report can give.
 */
package com.daldato.shared.services

enum class ReportReason { SPAM, ABUSE, IMPERSONATION }
