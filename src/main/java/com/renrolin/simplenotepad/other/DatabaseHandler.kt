/*
 * Stores notes in a local SQLite database made of two tables with identical columns, one for live
 * notes and one for a recycle bin. Each method gets a handle from the helper, runs one query or
 * write, copies the rows into DataItemNote objects, strings or counts, and most then close the
 * handle before returning. The pinned column drives both filtering and ordering: rows with pinned
 * 2 or 3 are left out of the category and main lists and are returned only by getCompletedNotes,
 * while rows with pinned 1 or 3 sort first. A syncStatus of 0 marks rows that the upload queries
 * pick up. Because createdTime is UNIQUE, the sync methods use it as a row key in place of id.
 */
package com.renrolin.simplenotepad.other

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.renrolin.simplenotepad.datamodels.DataItemCreatedTime
import com.renrolin.simplenotepad.datamodels.DataItemNote
import java.util.ArrayList

/**
 * SQLiteOpenHelper calls onCreate the first time the notepad database is opened, and calls
 * onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
class DatabaseHandler(context: Context) : SQLiteOpenHelper(
    context, DATABASE_NAME, null, DATABASE_VERSION
) {
    companion object {

        private const val DATABASE_NAME = "notepad";
        private const val DATABASE_VERSION = 1

        /**
         * Every note SELECT lists the columns in this order: id, createdTime, title, note,
         * category, pinned, syncStatus. The DataItemNote mappings read them by position 0 to 6, so
         * reordering a SELECT list shifts every field.
         */
        private const val TABLE_NOTES = "notepadtable";
        private const val KEY_ID = "id";
        private const val KEY_CREATEDTIME = "createdTime";
        private const val KEY_TITLECONTENT = "titleContent";
        private const val KEY_NOTECONTENT = "noteContent";
        private const val KEY_CATEGORYCONTENT = "categoryContent";
        private const val KEY_PINNED = "pinned";
        private const val KEY_SYNCSTATUS = "syncStatus";

        /**
         * The bin table has the same columns as the notes table, so addNoteBin takes the same
         * arguments as addNote and getAllNoteBin maps its rows the same way.
         */
        private const val TABLE_RECYCLE_BIN = "recyclebin";
    }


    //creates the database tables when the database is first created
    override fun onCreate(db: SQLiteDatabase) {
        // Because id is declared INTEGER PRIMARY KEY, it aliases the rowid, so SQLite assigns it
        // when addNote leaves it out. The UNIQUE constraint allows at most one row per createdTime
        // value.
        val CREATE_NOTES_TABLE =
            ("CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + "(" + KEY_ID +
                    " INTEGER PRIMARY KEY," + KEY_CREATEDTIME + " INTEGER UNIQUE," + KEY_TITLECONTENT +
                    " TEXT," + KEY_NOTECONTENT + " TEXT," + KEY_CATEGORYCONTENT + " TEXT," + KEY_PINNED + " INTEGER," + KEY_SYNCSTATUS + " INTEGER)")
        db.execSQL(CREATE_NOTES_TABLE)

        val CREATE_RECYCLE_BIN = ("CREATE TABLE IF NOT EXISTS " + TABLE_RECYCLE_BIN + "(" + KEY_ID +
                " INTEGER PRIMARY KEY," + KEY_CREATEDTIME + " INTEGER UNIQUE," + KEY_TITLECONTENT +
                " TEXT," + KEY_NOTECONTENT + " TEXT," + KEY_CATEGORYCONTENT + " TEXT," +
                KEY_PINNED + " INTEGER," + KEY_SYNCSTATUS + " INTEGER)")
        db.execSQL(CREATE_RECYCLE_BIN)
    }


    /**
     * Both CREATE statements use IF NOT EXISTS, so running onCreate again only adds tables that
     * are absent and leaves existing tables and their rows unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }


    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails, so a second
     * note with an existing createdTime is not stored and no error reaches the caller.
     */
    fun addNote(createdTime: Long, titleContent: String, noteContent: String, categoryContent: String, pinned: Int, syncStatus: Int) {
        val db: SQLiteDatabase = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_CREATEDTIME, createdTime)
        contentValues.put(KEY_TITLECONTENT, titleContent)
        contentValues.put(KEY_NOTECONTENT, noteContent)
        contentValues.put(KEY_CATEGORYCONTENT, categoryContent)
        contentValues.put(KEY_PINNED, pinned)
        contentValues.put(KEY_SYNCSTATUS, syncStatus)
        db.insert(TABLE_NOTES, null, contentValues)
        db.close()
    }

    /**
     * Overwrites every column of the row whose id matches. If no row has that id, nothing changes.
     * The UNIQUE rule on createdTime still applies to the new value.
     */
    fun updateNote(id: Long, createdTime: Long, titleContent: String, noteContent: String, categoryContent: String, pinned: Int, syncStatus: Int) {
        val db: SQLiteDatabase = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_CREATEDTIME, createdTime)
        contentValues.put(KEY_TITLECONTENT, titleContent)
        contentValues.put(KEY_NOTECONTENT, noteContent)
        contentValues.put(KEY_CATEGORYCONTENT, categoryContent)
        contentValues.put(KEY_PINNED, pinned)
        contentValues.put(KEY_SYNCSTATUS, syncStatus)
        db.update(
            TABLE_NOTES, contentValues, "$KEY_ID = ?",
            arrayOf(id.toString())
        )
        db.close()
    }

    /**
     * Counts every row, including those with pinned 2 or 3, unlike countNotesInCategory. COUNT
     * always yields exactly one row, so moveToFirst succeeds and an empty table gives 0.
     */
    fun countNotes(): Int
    {
        val db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_NOTES", null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        return count

    }

    /**
     * Uses the same filter as getNotes(category), so for a given category this count equals the
     * size of that list. The category is passed as a bound argument.
     */
    fun countNotesInCategory(category: String): Int
    {
        val db: SQLiteDatabase = writableDatabase
        val cursor: Cursor = db.rawQuery("SELECT COUNT (*) FROM $TABLE_NOTES WHERE $KEY_CATEGORYCONTENT=? AND $KEY_PINNED!=2 AND $KEY_PINNED!=3", arrayOf(category))
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        return count

    }



    /**
     * Excludes pinned 2 and 3, then sorts pinned-1 rows ahead of the rest, newest first within
     * each group. For example, rows (pinned 0, created 300), (pinned 1, created 100) and (pinned
     * 0, created 200) come back in the order 100, 300, 200.
     */
    fun getNotes(): ArrayList<DataItemNote> {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_PINNED!=2 AND $KEY_PINNED!=3 ORDER BY CASE WHEN $KEY_PINNED = 1 OR $KEY_PINNED = 3 THEN 0 ELSE 1 END, $KEY_CREATEDTIME DESC"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()

        // moveToFirst is false on an empty result, so the method returns an empty list. Otherwise
        // the do-while handles the current row before advancing, so the first row is not skipped.
        if (cursor.moveToFirst()) {
            do {
                // getString on an INTEGER column returns its decimal text, which toLong and toInt
                // parse back into numbers.
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )
                notesList.add(note)


            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return notesList
    }

    //get the notes of one category that are not completed, pinned first
    fun getNotes (category: String): ArrayList<DataItemNote> {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_CATEGORYCONTENT=? AND $KEY_PINNED!=2 AND $KEY_PINNED!=3 ORDER BY CASE WHEN $KEY_PINNED = 1 OR $KEY_PINNED = 3 THEN 0 ELSE 1 END, $KEY_CREATEDTIME DESC"
        // The category is bound through the selection arguments, so a name containing quotes needs
        // no escaping here.
        val cursor: Cursor = db.rawQuery(selectQuery, arrayOf(category))

        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()
        if (cursor.moveToFirst()) {
            do {
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )

                notesList.add(note)


            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return notesList
    }

    /**
     * Selects only rows with pinned 2 or 3. The shared ORDER BY places pinned-3 rows before
     * pinned-2 rows, each group sorted newest first.
     */
    fun getCompletedNotes(): ArrayList<DataItemNote> {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_PINNED=2 OR $KEY_PINNED=3 ORDER BY CASE WHEN $KEY_PINNED = 1 OR $KEY_PINNED = 3 THEN 0 ELSE 1 END, $KEY_CREATEDTIME DESC"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()

        if (cursor.moveToFirst()) {
            do {
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )
                notesList.add(note)


            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return notesList
    }

    fun getSearchNotes(search: String): ArrayList<DataItemNote> {
        val db: SQLiteDatabase = writableDatabase
        // Doubles each single quote so the keyword stays inside the quoted SQL literal. For
        // example, it's becomes it''s.
        val keywordEscaped = search.replace("'", "''")
        // With LIKE '%keyword%', a row matches when the keyword appears anywhere in its title or
        // body. A % or _ typed by the user still acts as a LIKE wildcard. LIMIT 0,500 means offset
        // 0 and at most 500 rows. There is no ORDER BY and no pinned filter, so completed rows are
        // included.
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_TITLECONTENT LIKE '%$keywordEscaped%' OR $KEY_NOTECONTENT LIKE '%$keywordEscaped%'  LIMIT 0,500"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()

        if (cursor.moveToFirst()) {
            do {
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )
                notesList.add(note)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return notesList
    }

    /**
     * UNION merges the categories from both tables and drops duplicates, so a category used only
     * by notes in the bin still appears. No ORDER BY is given.
     */
    fun getAllCategories(): ArrayList<String> {
        val db: SQLiteDatabase = writableDatabase
        val query =
            "SELECT $KEY_CATEGORYCONTENT FROM $TABLE_NOTES UNION SELECT $KEY_CATEGORYCONTENT FROM $TABLE_RECYCLE_BIN"
        val cursor: Cursor = db.rawQuery(query, null)

        val allCategories: ArrayList<String> = ArrayList<String>()
        if (cursor.moveToFirst()) {
        do {
            var categoryTitle = cursor.getString(0);
            allCategories.add(categoryTitle)
        } while (cursor.moveToNext())
    }
        cursor.close()
        db.close()
        return allCategories
    }

    /**
     * DISTINCT returns each category once, and only categories that still have a note with pinned
     * other than 2 or 3.
     */
    fun getCategories(): ArrayList<String> {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT DISTINCT $KEY_CATEGORYCONTENT FROM $TABLE_NOTES WHERE $KEY_PINNED!=2 AND $KEY_PINNED!=3"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        val allCategories: ArrayList<String> = ArrayList<String>()

        if (cursor.moveToFirst()) {
            do {
                var categoryTitle = cursor.getString(0);
                allCategories.add(categoryTitle)

            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return allCategories
    }

    /**
     * Because id is the primary key, at most one row matches, so the loop runs zero or one time.
     * If no row has that id, note stays null and the !! throws a NullPointerException, so callers
     * must pass an id that exists.
     */
    fun getANote(id: Long): DataItemNote {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS  FROM $TABLE_NOTES WHERE $KEY_ID=$id"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        var note: DataItemNote? = null

        if (cursor.moveToFirst()) {
            do {
                note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )

            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return note!!
    }

    /**
     * Both bounds are exclusive. With start 100 and end 200, notes created at 100 or 200 are left
     * out, and a note created at 150 is returned. Rows come back oldest first.
     */
    fun getNotesInPeriod(startTime: Long, endTime: Long): ArrayList<DataItemNote> {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_CREATEDTIME>$startTime AND $KEY_CREATEDTIME<$endTime ORDER BY $KEY_CREATEDTIME ASC"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()

        if (cursor.moveToFirst()) {
            do {
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )
                notesList.add(note)


            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return notesList
    }

    /**
     * Because createdTime is UNIQUE, the count is 0 or 1. The quoted value is compared against an
     * INTEGER column, and SQLite converts the text to a number for that comparison.
     */
    fun isNoteCreatedTimePresent(createdTime: Long): Int {
        val query = "SELECT COUNT($KEY_CREATEDTIME) FROM $TABLE_NOTES WHERE $KEY_CREATEDTIME='$createdTime'"
        var db = this.readableDatabase
        val cursor: Cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        db.close()
        return count
    }

    /**
     * Removes the row from the notes table only. Nothing is copied to the recycle bin here.
     */
    fun deleteNote(id: Long) {
        val db: SQLiteDatabase = this.writableDatabase
        db.execSQL("DELETE FROM $TABLE_NOTES WHERE $KEY_ID = $id")

    }
    /**
     * Returns the createdTime of every note as a decimal string, in no stated order.
     */
    fun getNoteCreatedList(): ArrayList<String> {
        val data = ArrayList<String>()
        var db = this.writableDatabase
        val selectDate = "SELECT $KEY_CREATEDTIME FROM $TABLE_NOTES"
        val cursor: Cursor = db.rawQuery(selectDate, null)
        if (cursor.moveToFirst()) {
            do {
                val date = cursor.getLong(0).toString()
                data.add(date)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return data
    }

    /**
     * Rows with syncStatus 0 are the pending ones. Their createdTime values are returned as
     * strings, the same form that getANoteByCreatedTime accepts.
     */
    fun getPendingSyncList(): ArrayList<String> {
        val data = ArrayList<String>()
        var db = this.writableDatabase
        val selectDate = "SELECT $KEY_CREATEDTIME FROM $TABLE_NOTES WHERE $KEY_SYNCSTATUS = 0"
        val cursor: Cursor = db.rawQuery(selectDate, null)
        if (cursor.moveToFirst()) {
            do {
                val date = cursor.getLong(0).toString()
                data.add(date)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return data
    }

    /**
     * toLong throws NumberFormatException if the string is not numeric. Because createdTime is
     * UNIQUE, the list holds zero or one note. Null title, body or category values become empty
     * strings instead of reaching DataItemNote.
     */
    fun getANoteByCreatedTime(created: String): ArrayList<DataItemNote> {
        val createdTime = created.toLong()
        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()

        val selectNoteQuery = "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_CREATEDTIME = '$createdTime'"
        var db = this.writableDatabase
        val cursor: Cursor = db.rawQuery(selectNoteQuery, null)

        if (cursor.moveToFirst()) {
            do {
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2) ?: "",
                    cursor.getString(3) ?: "",
                    cursor.getString(4) ?: "",
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )
                notesList.add(note)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return notesList
    }

    /**
     * Selects the row by createdTime rather than by id. If no row has that time, zero rows change.
     */
    fun updateSyncStatus(createdTime: Long, syncStatus: Int) {
        val db: SQLiteDatabase = writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_SYNCSTATUS, syncStatus)

        db.update(
            TABLE_NOTES, contentValues, "$KEY_CREATEDTIME = ?",
            arrayOf(createdTime.toString())
        )
        db.close()
    }

    /**
     * Picks the newest pending row, since the query orders by createdTime descending and LIMIT 0,1
     * keeps only one row. Returns null when no row has syncStatus 0. Null text columns become
     * empty strings, as in getANoteByCreatedTime.
     */
    fun getANoteContentToUpload(): DataItemNote? {
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_NOTES WHERE $KEY_SYNCSTATUS=0 ORDER BY $KEY_CREATEDTIME DESC LIMIT 0,1"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        var note: DataItemNote? = null
        if (cursor.moveToFirst()) {
            do {
                note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2) ?: "",
                    cursor.getString(3) ?: "",
                    cursor.getString(4) ?: "",
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )


            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return note
    }

    /**
     * Counts the same pending rows that getANoteContentToUpload draws from. A nonzero result means
     * that method will return a note.
     */
    fun isNoteContentToUploadPresent(): Int {
        val query = "SELECT COUNT($KEY_ID) FROM $TABLE_NOTES WHERE $KEY_SYNCSTATUS=0"
        var db = this.readableDatabase
        val cursor: Cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        db.close()
        return count
    }


    /**
     * The table must hold at least one note. On an empty table moveToFirst fails, and getLong(0)
     * then throws CursorIndexOutOfBoundsException.
     */
    fun getOldestCreatedTime(): Long {
        val selectQuery =
            "SELECT $KEY_CREATEDTIME FROM $TABLE_NOTES ORDER BY $KEY_CREATEDTIME ASC LIMIT 0,1"
        var db = this.readableDatabase
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        cursor.moveToFirst()
        val time = cursor.getLong(0)
        cursor.close()
        db.close()
        return time
    }

    /**
     * Unlike getNotesInPeriod, both bounds are inclusive here. With start 100 and end 200, notes
     * created at 100 and at 200 are both returned. Because createdTime is UNIQUE, each note gives
     * exactly one entry, sorted oldest first.
     */
    fun getPrintableDates(starttime: Long, endtime: Long): ArrayList<DataItemCreatedTime> {
        var all_dates: ArrayList<DataItemCreatedTime> = ArrayList<DataItemCreatedTime>()
        val selectQuery =
            "SELECT DISTINCT $KEY_CREATEDTIME FROM $TABLE_NOTES WHERE $KEY_CREATEDTIME >= " + starttime + " AND $KEY_CREATEDTIME<= " + endtime + " ORDER BY $KEY_CREATEDTIME ASC"
        var db = this.writableDatabase
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                val created: Long = cursor.getLong(0)
                var dateObject = DataItemCreatedTime(created)
                all_dates.add(dateObject)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return all_dates

    }

    /**
     * Returns the category of the newest note, with completed notes included. The method keeps its
     * initial value when the table has no rows.
     */
    fun getLastCategory(): String {
        var category: String = ""
        val selectQuery =
            "SELECT $KEY_CATEGORYCONTENT FROM $TABLE_NOTES ORDER BY $KEY_CREATEDTIME DESC LIMIT 0,1"
        var db = this.readableDatabase
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            category = cursor.getString(0)
        }
        cursor.close()
        db.close()
        return category
    }

    /**
     * The bin assigns its own id, so the bin row's id generally differs from the id the note had
     * in the notes table. createdTime must also be unique within the bin, and a duplicate makes
     * insert return -1.
     */
    fun addNoteBin(createdTime: Long, titleContent: String, noteContent: String, categoryContent: String, pinned: Int, syncStatus: Int) {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(KEY_CREATEDTIME, createdTime)
        contentValues.put(KEY_TITLECONTENT, titleContent)
        contentValues.put(KEY_NOTECONTENT, noteContent)
        contentValues.put(KEY_CATEGORYCONTENT, categoryContent)
        contentValues.put(KEY_PINNED, pinned)
        contentValues.put(KEY_SYNCSTATUS, syncStatus)
        db.insert(TABLE_RECYCLE_BIN, null, contentValues)
        db.close()
    }

    /**
     * Loads every bin row and takes the cursor's row count, rather than running SELECT COUNT.
     */
    fun countNoteBin(): Int {
        val countQuery = "SELECT * FROM $TABLE_RECYCLE_BIN"
        val db = this.readableDatabase
        val cursor = db.rawQuery(countQuery, null)
        val count = cursor.count
        cursor.close()
        db.close()
        return count
    }

    /**
     * The id refers to the bin table's own key, not to an id in the notes table.
     */
    fun deleteNoteBin(id: Long) {
        val db: SQLiteDatabase = writableDatabase
        db.delete(TABLE_RECYCLE_BIN, "$KEY_ID = ?", arrayOf(id.toString()))
        db.close()
    }

    /**
     * Empties only the recycle bin. The notes table is untouched.
     */
    fun deleteAllNoteBin() {
        val db: SQLiteDatabase = writableDatabase
        db.execSQL("DELETE FROM $TABLE_RECYCLE_BIN")
        db.close()
    }

    /**
     * Returns every bin row, newest first, with no pinned filter, so completed notes that were
     * moved to the bin are included.
     */
    fun getAllNoteBin(): ArrayList<DataItemNote>{
        val db: SQLiteDatabase = writableDatabase
        val selectQuery =
            "SELECT $KEY_ID,$KEY_CREATEDTIME,$KEY_TITLECONTENT,$KEY_NOTECONTENT,$KEY_CATEGORYCONTENT,$KEY_PINNED,$KEY_SYNCSTATUS FROM $TABLE_RECYCLE_BIN ORDER BY $KEY_CREATEDTIME DESC"
        val cursor: Cursor = db.rawQuery(selectQuery, null)
        val notesList: ArrayList<DataItemNote> = ArrayList<DataItemNote>()

        if (cursor.moveToFirst()) {
            do {
                val note = DataItemNote(
                    cursor.getString(0).toLong(),
                    cursor.getString(1).toLong(),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5).toInt(),
                    cursor.getString(6).toInt()
                )
                notesList.add(note)


            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return notesList
    }

    /**
     * Deletes all rows from both tables but keeps the tables themselves. Without AUTOINCREMENT,
     * SQLite may reuse earlier id values for notes added later.
     */
    fun clearTables() {
        val db = writableDatabase
        db.execSQL("DELETE FROM $TABLE_NOTES")
        db.execSQL("DELETE FROM $TABLE_RECYCLE_BIN")
        db.close()
    }
}
