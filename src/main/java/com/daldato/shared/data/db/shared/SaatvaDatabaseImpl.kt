package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

@Suppress("TestFunctionName")
public val KClass<SaatvaDatabase>.schema: SqlDriver.Schema
  get() = SaatvaDatabaseImpl.Schema

/**
 * Extensions on the class reference, so callers reach Schema without naming SaatvaDatabaseImpl.
 */
@Suppress("TestFunctionName", "FunctionName")
public fun KClass<SaatvaDatabase>.newInstance(driver: SqlDriver): SaatvaDatabase =
    SaatvaDatabaseImpl(driver)
