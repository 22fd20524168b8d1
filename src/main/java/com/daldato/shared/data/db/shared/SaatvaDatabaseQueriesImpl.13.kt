/*
 * Looks up rows by a string id in four tables: backup metadata, calls, contacts and devices, each
 * query selecting every column. Each lookup is an inner Query subclass that uses the outer driver
 * and is tied to one of four shared listener lists. Callers supply a mapper that turns cursor rows
 * into objects. execute binds the id and returns the raw cursor.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

private class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Passed to every SelectBackupQuery as its listener list; copy-on-write, so it can be iterated
   * while entries are added or removed.
   */
  internal val selectBackup: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectContactById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()
  /**
   * Inner, so execute can reach the outer driver; each instance keeps one backup_id for all its
   * runs.
   */
  private inner class SelectBackupQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackup, mapper) {
    // Binds the id to the single ? at index 1, matching parameters = 1.
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 639545646,
      sql = "SELECT * FROM backup_metadata WHERE backup_id = ?",
      parameters = 1,
      binders = {
          bindString(1, backup_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackup"
  }

  private inner class SelectCallByIdQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallById, mapper) {
    /**
     * Same pattern as selectBackup, against calls by call_id.
     */
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -1872036932,
      sql = "SELECT * FROM calls WHERE call_id = ?",
      parameters = 1,
      binders = {
          bindString(1, call_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallById"
  }

  private inner class SelectContactByIdQuery<out T : Any>(
    public val contact_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectContactById, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 436333606,
      sql = "SELECT * FROM contacts WHERE contact_id = ?",
      parameters = 1,
      binders = {
          bindString(1, contact_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectContactById"
  }

  private inner class SelectDeviceByIdQuery<out T : Any>(
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDeviceById, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 239237300,
      sql = "SELECT * FROM devices WHERE device_id = ?",
      parameters = 1,
      binders = {
          bindString(1, device_id)
          },
    )

    /**
     * Fixed label naming the .sq source and query; it omits the bound id.
     */
    override fun toString(): String = "SaatvaDatabase.sq:selectDeviceById"
  }
}
