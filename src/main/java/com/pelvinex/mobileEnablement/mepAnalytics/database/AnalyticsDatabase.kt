package com.pelvinex.mobileEnablement.mepAnalytics.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * The analytics event store: user-property records waiting for upload, each linked by id
 * to the global user properties stored with it.
 */
internal class AnalyticsDatabase(context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {

    /** Records handed out for one upload: the batch body and the ids of its records. */
    class PendingEvents(val json: String, val eventIds: List<Long>)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $GLOBALS (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE $EVENTS (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL, " +
                "global_id INTEGER NOT NULL, status TEXT NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Stores the global user properties; returns the id their user properties link to. */
    fun insertGlobalUserProperties(json: String): Long =
        writableDatabase.insertOrThrow(GLOBALS, null, ContentValues().apply { put("json", json) })

    fun insertUserProperties(json: String, globalId: Long) {
        val values = ContentValues().apply {
            put("json", json)
            put("global_id", globalId)
            put("status", EventStatus.READY.name)
        }
        writableDatabase.insertOrThrow(EVENTS, null, values)
    }

    /** The READY records with their global properties as one batch, now marked IN_FLIGHT; null when none wait. */
    fun getPendingEvents(): PendingEvents? {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val events = JSONArray()
            val ids = ArrayList<Long>()
            db.rawQuery(
                "SELECT e.id, e.json, g.json FROM $EVENTS e JOIN $GLOBALS g ON g.id = e.global_id " +
                    "WHERE e.status = ? ORDER BY e.id",
                arrayOf(EventStatus.READY.name)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0))
                    events.put(
                        JSONObject()
                            .put("userProperties", JSONObject(cursor.getString(1)))
                            .put("globalProperties", JSONObject(cursor.getString(2)))
                    )
                }
            }
            if (ids.isEmpty()) return null
            markEvents(ids, EventStatus.IN_FLIGHT)
            db.setTransactionSuccessful()
            return PendingEvents(JSONObject().put("events", events).toString(), ids)
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes the records, and the global properties no record links to any more. */
    fun deleteEvents(ids: List<Long>) {
        val db = writableDatabase
        db.delete(EVENTS, idsIn(ids), idArgs(ids))
        db.delete(GLOBALS, "id NOT IN (SELECT global_id FROM $EVENTS)", null)
    }

    fun markEvents(ids: List<Long>, status: EventStatus) {
        writableDatabase.update(EVENTS, ContentValues().apply { put("status", status.name) }, idsIn(ids), idArgs(ids))
    }

    private fun idsIn(ids: List<Long>) = "id IN (${ids.joinToString { "?" }})"

    private fun idArgs(ids: List<Long>) = ids.map { it.toString() }.toTypedArray()

    private companion object {
        const val NAME = "mep_analytics.db"
        const val GLOBALS = "global_properties"
        const val EVENTS = "events"
    }
}
