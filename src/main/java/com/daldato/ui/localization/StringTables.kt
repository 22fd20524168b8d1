package com.daldato.ui.localization

import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

/**
 * The translation tables, one per language, read from `strings/<tag>.properties` (UTF-8) on the
 * class path the first time the language is looked up. A language without a file has an empty
 * table.
 */
object StringTables {
    private val tables = ConcurrentHashMap<AppLanguage, Map<String, String>>()

    /** The text of [key] in [language], or null when that table has no entry for it. */
    fun lookup(language: AppLanguage, key: String): String? =
        tables.getOrPut(language) { load(language) }[key]

    private fun load(language: AppLanguage): Map<String, String> {
        val stream = StringTables::class.java.getResourceAsStream("/strings/${language.tag}.properties")
            ?: return emptyMap()
        val properties = Properties().apply { stream.reader(Charsets.UTF_8).use { load(it) } }
        return properties.stringPropertyNames().associateWith { properties.getProperty(it) }
    }
}
