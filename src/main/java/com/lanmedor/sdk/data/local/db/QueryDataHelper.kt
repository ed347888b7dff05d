/*
 * Wraps one SQLite database whose four tables are all created in onCreate; on a version change
 * onUpgrade drops all four and recreates them, so stored rows do not survive an upgrade. Every
 * public method reaches the connection through database(), which opens it lazily and then reuses
 * it. Loops are kept as Gson JSON in the data column and read back by chat id. Messages are keyed
 * by message id and tied to a loop by chat_id, so deleteLoops removes both together. Each
 * welcome_loops row maps a community id to a chat id, which getWelcomeLoopByCommunityId resolves
 * to a loop.
 */
package com.lanmedor.sdk.data.local.db

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.lanmedor.sdk.common.Utility
import com.lanmedor.sdk.common.WelcomeLoopModel
import com.lanmedor.sdk.data.model.GroupModel
import com.lanmedor.sdk.data.model.LoopsModel
import com.lanmedor.sdk.data.model.UTMSourceModel
import org.json.JSONObject

/**
 * The app's local SQLite store: loops (as JSON, by chat id), their messages, the welcome loops of
 * new communities and the UTM sources of incoming deep links. Every value goes in as a parameter.
 */
class QueryDataHelper(context: Application) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    private val gson = Gson()
    /**
     * Cached connection shared by all methods; null until openDatabase first runs, and replaced
     * when it is found closed.
     */
    private var db: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE loops (chat_id TEXT PRIMARY KEY, community_id TEXT, dp TEXT, data TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE messages (message_id TEXT PRIMARY KEY, chat_id TEXT NOT NULL, message TEXT, link TEXT, " +
                "tags TEXT, message_type TEXT, media_url TEXT, is_read TEXT, owner_id TEXT, reply_to_id TEXT, " +
                "last_activity_id TEXT, created_at INTEGER)"
        )
        db.execSQL("CREATE TABLE welcome_loops (community_id TEXT PRIMARY KEY, chat_id TEXT, is_published INTEGER, last_activity_id TEXT)")
        db.execSQL("CREATE TABLE utm_sources (id INTEGER PRIMARY KEY AUTOINCREMENT, utm_uuid TEXT, created_at INTEGER, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (table in listOf("loops", "messages", "welcome_loops", "utm_sources")) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    /**
     * Opens only when there is no connection or the cached one is closed, so repeated calls reuse
     * the same writableDatabase.
     */
    fun openDatabase() {
        if (db?.isOpen != true) db = writableDatabase
    }

    private fun database(): SQLiteDatabase {
        openDatabase()
        // openDatabase has just set db from writableDatabase whenever it was null or closed, so
        // the assertion holds at this point.
        return db!!
    }

    /**
     * Returns the new row id from insert, or -1 when SQLite rejects the row. The whole model is
     * also kept as JSON in data, next to its uuid and timestamp.
     */
    fun insertUtmSource(utm: UTMSourceModel): Long {
        val values = ContentValues()
        values.put("utm_uuid", utm.utmUUID)
        values.put("created_at", utm.createdAt)
        values.put("data", gson.toJson(utm))
        return database().insert("utm_sources", null, values)
    }

    /** Stores the loop (replacing the stored copy, keeping its dp); [flag] is kept in its JSON as "update_flag". */
    fun updateLoop(loop: LoopsModel?, flag: Int) {
        // A null loop, or a loop whose chatId is null, writes nothing.
        val chatId = loop?.chatId ?: return
        // Example: flag 2 adds "update_flag":2 to the serialized loop. getLoopDetailsByChatId
        // later parses data back with Gson, which skips keys that have no matching field.
        val json = JSONObject(gson.toJson(loop)).put("update_flag", flag)
        val values = ContentValues()
        values.put("chat_id", chatId)
        values.put("community_id", loop.community?.communityId)
        values.put("data", json.toString())
        val db = database()
        // Upsert by chat id: the row is updated first and inserted only when zero rows changed. dp
        // is absent from values, so a newly inserted row has dp null until updateDpInConversation
        // sets it.
        if (db.update("loops", values, "chat_id = ?", arrayOf(chatId)) == 0) db.insert("loops", null, values)
    }

    fun getLoopDetailsByChatId(chatId: String): LoopsModel? {
        // use closes the cursor even on the early return. Only the first matching row is read, and
        // a missing row gives null.
        database().rawQuery("SELECT data FROM loops WHERE chat_id = ?", arrayOf(chatId)).use { cursor ->
            return if (cursor.moveToFirst()) gson.fromJson(cursor.getString(0), LoopsModel::class.java) else null
        }
    }

    fun deleteLoops(conversationIds: ArrayList<String>) {
        val db = database()
        // One transaction covers the whole list. If any delete throws, endTransaction runs without
        // setTransactionSuccessful and rolls back every deletion made so far. For each chat id the
        // messages go before the loop row.
        db.beginTransaction()
        try {
            for (chatId in conversationIds) {
                db.delete("messages", "chat_id = ?", arrayOf(chatId))
                db.delete("loops", "chat_id = ?", arrayOf(chatId))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Empties the signed-in user's loops, messages and welcome loops (at logout). */
    fun clearUserData() {
        // The tables are emptied one at a time with no transaction, so a failure partway can leave
        // the earlier tables already cleared. utm_sources is not touched.
        for (table in listOf("loops", "messages", "welcome_loops")) database().delete(table, null, null)
    }

    fun deleteMessagesForLoop(chatId: String?) {
        // A null chatId returns through the elvis operator inside the argument, before any delete
        // runs.
        database().delete("messages", "chat_id = ?", arrayOf(chatId ?: return))
    }

    fun updateDpInConversation(chatId: String, dpFile: String) {
        val values = ContentValues()
        values.put("dp", dpFile)
        // Update only, never insert: when no loops row has this chatId, no row changes.
        database().update("loops", values, "chat_id = ?", arrayOf(chatId))
    }

    /** The community's welcome loop: the stored loop when there is one, else a new one built from its row. */
    fun getWelcomeLoopByCommunityId(communityId: String?): LoopsModel? {
        // A null communityId, or a community with no welcome_loops row, returns null before any
        // loop lookup.
        val chatId = database().rawQuery("SELECT chat_id FROM welcome_loops WHERE community_id = ?", arrayOf(communityId ?: return null))
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: return null
        // Example: a row maps community c1 to chat x9, but loops has no x9. A new LoopsModel with
        // chatId x9 and an empty GroupModel is returned, and it is not saved.
        val loop = getLoopDetailsByChatId(chatId) ?: LoopsModel().also {
            it.chatId = chatId
            it.group = GroupModel()
        }
        // Set on both paths, so the flag holds whether the loop came from storage or was just
        // built.
        loop.isWelcomeLoop = true
        return loop
    }

    /** Saves a welcome loop under its community (found in Utility.getWelcomeLoops()). */
    fun updateWelcomeLoop(welcomeLoop: WelcomeLoopModel) {
        // Matches by identity (===), not equality: a community is found only for the same
        // WelcomeLoopModel instance held in Utility.getWelcomeLoops(). A copy or an unregistered
        // model saves nothing.
        val communityId = Utility.getWelcomeLoops().entries.firstOrNull { it.value === welcomeLoop }?.key ?: return
        val values = ContentValues()
        values.put("community_id", communityId)
        values.put("chat_id", welcomeLoop.chatId)
        values.put("is_published", if (welcomeLoop.isPublished) 1 else 0)
        values.put("last_activity_id", welcomeLoop.lastActivityId)
        // CONFLICT_REPLACE on the community_id primary key keeps one welcome loop per community
        // and overwrites the earlier one.
        database().insertWithOnConflict("welcome_loops", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Saves a message of a loop locally (e.g. the welcome loop's first info message); [context], [extra] and [meta] are unused. */
    fun saveMessage(
        context: Context?, message: String, link: String, tags: String, chatId: String?, messageType: String,
        mediaUrl: String, isRead: String, ownerId: String, replyToId: String, extra: Any?, messageId: String,
        lastActivityId: String?, meta: Any?
    ) {
        val values = ContentValues()
        values.put("message_id", messageId)
        // A null chatId returns before any write, since chat_id is NOT NULL.
        values.put("chat_id", chatId ?: return)
        values.put("message", message)
        values.put("link", link)
        values.put("tags", tags)
        values.put("message_type", messageType)
        values.put("media_url", mediaUrl)
        values.put("is_read", isRead)
        values.put("owner_id", ownerId)
        values.put("reply_to_id", replyToId)
        values.put("last_activity_id", lastActivityId)
        // created_at is the time of saving on this device, not a time taken from the message.
        values.put("created_at", System.currentTimeMillis())
        // Replaces any earlier row with the same messageId, which also resets its created_at to
        // now.
        database().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val DB_NAME = "lanmedor_sdk.db"
        /**
         * Raising this number makes onUpgrade run, and it drops every stored table.
         */
        const val DB_VERSION = 1
    }
}
