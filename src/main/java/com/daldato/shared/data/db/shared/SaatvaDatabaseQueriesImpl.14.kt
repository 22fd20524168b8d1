/*
 * Wraps five one-argument SELECTs over media_refs, messages, users and privacy_settings as
 * SqlDelight queries. Each inner class holds its argument and a row mapper. On execute it sends
 * fixed SQL and a statement identifier to the shared driver and binds the argument at index 0; the
 * base Query then maps cursor rows through the mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

private class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  private inner class SelectMediaByIdQuery<out T : Any>(
    public val media_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMediaById(), mapper) {
    /**
     * The nonzero identifier lets the driver reuse a cached prepared statement, and the trailing 1
     * is the parameter count, matching the single binding below.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_014_082_282,
        """SELECT * FROM media_refs WHERE media_id = ?""", 1) {
          bindString(0, media_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaById"
  }

  private inner class SelectMediaByMessageQuery<out T : Any>(
    public val message_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMediaByMessage(), mapper) {
    /**
     * The identifier is null so no statement is cached, because the SQL text differs between the
     * null and non-null cases.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null,
        """SELECT * FROM media_refs WHERE message_id ${ if (message_id == null) "IS" else "=" } ?""", 1) {
          bindString(0, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaByMessage"
  }

  private inner class SelectMessageByIdQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMessageById(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-477_660_019,
        """SELECT * FROM messages WHERE message_id = ?""", 1) {
          bindString(0, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageById"
  }

  private inner class SelectParticipantUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectParticipantUser(), mapper) {
    /**
     * Only user_id is read, so a returned row confirms the user exists and no row means it does
     * not.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_586_846_642,
        """SELECT user_id FROM users WHERE user_id = ?""", 1) {
          bindString(0, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectParticipantUser"
  }

  private inner class SelectPrivacyQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectPrivacy(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_616_226_916,
        """SELECT * FROM privacy_settings WHERE user_id = ?""", 1) {
          bindString(0, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPrivacy"
  }
}
