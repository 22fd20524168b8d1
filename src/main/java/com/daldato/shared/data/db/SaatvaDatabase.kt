/*
 * Defines the database entry point: a Transacter that hands out one queries object and is built
 * from a SqlDriver.
 */
package com.daldato.shared.data.db

import com.daldato.shared.data.db.shared.schema
import com.daldato.shared.data.db.shared.newInstance
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

public interface SaatvaDatabase : Transacter {
  public val saatvaDatabaseQueries: SaatvaDatabaseQueries

  public companion object {
    public val Schema: SqlDriver.Schema
      get() = SaatvaDatabase::class.schema

    /**
     * Lets callers write SaatvaDatabase(driver), delegating construction to newInstance on the
     * class.
     */
    public operator fun invoke(driver: SqlDriver): SaatvaDatabase =
        SaatvaDatabase::class.newInstance(driver)
  }
}
