/*
 * Lists the Vaya sheet choices, with NONE standing for no sheet.
 */
package com.daldato.ui.vaya

enum class VayaSheet { NONE, PERSONALIZE, MEMORY, MODES }
