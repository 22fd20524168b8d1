/*
 * Grades network quality from EXCELLENT down to POOR, plus UNKNOWN.
 */
package com.daldato.ui.calling

enum class NetworkQuality { EXCELLENT, GOOD, FAIR, POOR, UNKNOWN }
