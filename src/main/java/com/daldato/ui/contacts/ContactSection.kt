package com.daldato.ui.contacts

/** Which top-level part of Contacts is shown. */
enum class ContactSection { ON_DALDATO, PHONE, BLOCKED }
