/*
 * Three expression levels, each mapped to display text by expressionLabel.
 */
package com.daldato.ui.vaya

/**
 * BALANCED shares its label string with VayaConversationStyle.BALANCED.
 */
enum class VayaExpression { LOW, BALANCED, HIGH }
