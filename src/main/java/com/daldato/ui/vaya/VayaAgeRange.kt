/*
 * Lists the age ranges a VAYA persona can choose, including no preference.
 */
package com.daldato.ui.vaya

enum class VayaAgeRange { YOUNG_ADULT, ADULT, MATURE, NO_PREFERENCE }
