/*
 * Keeps channels with their groups, movies with movie groups, and series split into groups,
 * series, seasons and episodes in one SQLite database, and converts rows to and from the app's
 * model objects. Each method gets a handle from SQLiteOpenHelper, runs one statement or a batch of
 * inserts, copies cursor rows into new objects, and usually closes the handle, so no cursor
 * outlives a call. Tables point at each other only through plain integer id columns. Each media
 * type has two grouped-listing methods that join the group and item tables and fold the sorted
 * rows into per-group sections. The checkIf lookups that return Int give 0 when nothing matches,
 * and the season, series, series-group and movie-group deletes remove a row only when no child
 * rows point at it, so removal has to start at the episodes and work upward.
 */
package com.cyravo.company

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.cyravo.company.models.MoviesModel
import com.cyravo.company.models.SeriesModel

/**
 * One helper wraps one database file. SQLiteOpenHelper creates the file on first access and calls
 * onCreate for a new database, or onUpgrade when the stored version is below DATABASE_VERSION.
 * Most methods close the handle they fetched, and the next readableDatabase or writableDatabase
 * call opens a new one. Methods that call another reader of this class first, such as
 * deleteSeasonById, depend on that reopening.
 */
class DatabaseHelper(val context: Context) : SQLiteOpenHelper(context,  DATABASE_NAME, null, DATABASE_VERSION){

    /**
     * Several constants hold the same text: COLUMN_GROUPID and COLUMN_GROUPSID are both "groupid",
     * COLUMN_SERIESSEASONSERIESID matches COLUMN_SERIESID's "Seriesid", and COLUMN_SEASONNUMBERID
     * matches COLUMN_SERIESSEASONID. These shared names are how a child row names its parent's row
     * id, and the by-group filters and updates below rely on the names matching.
     */
    companion object {
        val DATABASE_NAME = "MyData.db"
        /**
         * Raising this number makes the helper call onUpgrade with the old number on existing
         * installs. Each schema change therefore needs an onCreate change for fresh installs and a
         * matching branch in onUpgrade for old ones.
         */
        val DATABASE_VERSION = 2


        /**
         * A channel row stores the owning group's row id in groupid and also stores the group
         * title as plain text in channelgrouptitle. Nothing keeps the two in step.
         */
        val CHANNELS_TABLE_NAME = "Channels"
        val COLUMN_CHANNELID = "channelid"
        val COLUMN_CHANNELNAME = "channelname"
        val COLUMN_CHANNELLOGO = "channellogo"
        val COLUMN_CHANNELLINK = "channellink"
        val COLUMN_CHANNELGROUPTITLE = "channelgrouptitle"
        val COLUMN_GROUPID = "groupid"

        /**
         * This string is the name the table is stored under. Changing it would point every query
         * at a table that existing installs don't have, because onUpgrade does not rename tables.
         */
        val GROUPS_TABLE_NAME = "Grpups"
        val COLUMN_GROUPSID = "groupid"
        val COLUMN_GROUP_NAME = "groupname"
        val COLUMN_GROUP_POSITION = "groupposition"
        /**
         * The lock flag was added in version 2 and is written only by changeGroupLock. Inserts
         * here leave it unset.
         */
        val COLUMN_IS_LOCKED = "isLocked"

        val MOVIESGROUPS_TABLE_NAME = "MoviesGroups"
        val COLUMN_MOVIESGROUPSID = "MoviesGroupsid"
        val COLUMN_MOVIESGROUPSNAME = "MoviesGroupsname"
        val COLUMN_MOVIESGROUPSLOGO = "MoviesGroupslogo"

        val MOVIES_TABLE_NAME = "Movies"
        val COLUMN_MOVIESID = "Moviesid"
        val COLUMN_MOVIESGROUPID = "MoviesGroupid"
        val COLUMN_MOVIESNAME = "Moviesname"
        val COLUMN_MOVIESLOGO = "Movieslogo"
        val COLUMN_MOVIESLINK = "Movieslink"
        /**
         * The stored play position for a movie. Inserts set it to 0, and changeMoviePlayPosition
         * overwrites it.
         */
        val COLUMN_PLAYPOSITION = "PlayPosition"

        val SERIESGROUPS_TABLE_NAME = "SeriesGroups"
        val COLUMN_SERIESGROUPSID = "SeriesGroupsid"
        val COLUMN_SERIESGROUPSNAME = "SeriesGroupsname"
        val COLUMN_SERIESGROUPSLOGO = "SeriesGroupslogo"

        val SERIES_TABLE_NAME = "Series"
        val COLUMN_SERIESID = "Seriesid"
        val COLUMN_SERIESGROUPID = "SeriesGroupid"
        val COLUMN_SERIESNAME = "Seriesname"
        val COLUMN_SERIESLOGO = "Serieslogo"

        /**
         * A season belongs to a series through Seriesid, and SeasonNumber is its number within
         * that series. Episodes point at the season's row id (SeriesSeasonid), not at the season
         * number.
         */
        val SERIESSEASON_TABLE_NAME = "SeriesSeason"
        val COLUMN_SERIESSEASONID = "SeriesSeasonid"
        val COLUMN_SERIESSEASONSERIESID = "Seriesid"
        val COLUMN_SEASONNUMBER = "SeasonNumber"

        /**
         * Episode rows carry both the season row id and the series id, so readers can filter
         * episodes by either one without a join.
         */
        val SERIESEPISODES_TABLE_NAME = "SeriesEpisodes"
        val COLUMN_SERIESEPISODESID = "SeriesEpisodesid"
        val COLUMN_SEASONNUMBERID = "SeriesSeasonid"
        val COLUMN_EPISODENUMBER = "EpisodeNumber"
        val COLUMN_EPISODEPLAYPOSITION = "EpisodePlayPosition"
        val COLUMN_SERIESEPISODESLINK = "SeriesEpisodesLink"
    }

    /**
     * Builds all eight tables on a fresh database. AUTOINCREMENT makes the first id 1 and never
     * reuses an id, which lets the lookups use 0 to mean "not found". The links between tables are
     * ordinary INTEGER columns with no declared foreign keys, so the schema itself does not stop
     * orphan rows; the delete methods check for child rows in code.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        val CREATE_CHANNELS_TABLE = "CREATE TABLE " +
                CHANNELS_TABLE_NAME + " (" +
                COLUMN_CHANNELID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_CHANNELNAME  + " TEXT," +
                COLUMN_CHANNELLOGO + " TEXT," +
                COLUMN_CHANNELLINK + " TEXT," +
                COLUMN_CHANNELGROUPTITLE + " TEXT," +
                COLUMN_GROUPID +  " INTEGER" + ")"


        // The parameter type is nullable, so every statement goes through ?. and is skipped if no
        // database is passed.
        db?.execSQL(CREATE_CHANNELS_TABLE)

        // isLocked is part of the table here, so fresh installs at version 2 get the column
        // without going through onUpgrade.
        val CREATE_GROUPS_TABLE = "CREATE TABLE " +
                GROUPS_TABLE_NAME + " (" +
                COLUMN_GROUPSID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_GROUP_NAME + " TEXT," +
                COLUMN_GROUP_POSITION + " INTEGER," +
                COLUMN_IS_LOCKED + " INTEGER" + ")"

        db?.execSQL(CREATE_GROUPS_TABLE)


        val CREATE_MOVIESGROUPS_TABLE = "CREATE TABLE " +
                MOVIESGROUPS_TABLE_NAME + " (" +
                COLUMN_MOVIESGROUPSID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_MOVIESGROUPSNAME + " TEXT," +
                COLUMN_MOVIESGROUPSLOGO + " TEXT"  + ")"

        db?.execSQL(CREATE_MOVIESGROUPS_TABLE)


        val CREATE_MOVIES_TABLE = "CREATE TABLE " +
                MOVIES_TABLE_NAME + " (" +
                COLUMN_MOVIESID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_MOVIESGROUPID +  " INTEGER," +
                COLUMN_MOVIESNAME + " TEXT," +
                COLUMN_MOVIESLOGO + " TEXT," +
                COLUMN_MOVIESLINK + " TEXT," +
                COLUMN_PLAYPOSITION + " INTEGER"  + ")"
        db?.execSQL(CREATE_MOVIES_TABLE)


        val CREATE_SERIESGROUPS_TABLE = "CREATE TABLE " +
                SERIESGROUPS_TABLE_NAME + " (" +
                COLUMN_SERIESGROUPSID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_SERIESGROUPSNAME + " TEXT," +
                COLUMN_SERIESGROUPSLOGO + " TEXT"  + ")"
        db?.execSQL(CREATE_SERIESGROUPS_TABLE)


        val CREATE_SERIES_TABLE = "CREATE TABLE " +
                SERIES_TABLE_NAME + " (" +
                COLUMN_SERIESID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_SERIESGROUPID +  " INTEGER," +
                COLUMN_SERIESNAME + " TEXT," +
                COLUMN_SERIESLOGO + " TEXT" + ")"
        db?.execSQL(CREATE_SERIES_TABLE)


        // Episodes are created before seasons. The order does not matter because no table declares
        // a reference to another.
        val CREATE_SERIESEPISODES_TABLE = "CREATE TABLE " +
                SERIESEPISODES_TABLE_NAME + " (" +
                COLUMN_SERIESEPISODESID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_SEASONNUMBERID +  " INTEGER," +
                COLUMN_EPISODENUMBER +  " INTEGER," +
                COLUMN_EPISODEPLAYPOSITION +  " INTEGER," +
                COLUMN_SERIESSEASONSERIESID +  " INTEGER," +
                COLUMN_SERIESEPISODESLINK + " TEXT" + ")"
        db?.execSQL(CREATE_SERIESEPISODES_TABLE)


        val CREATE_SERIESSEASON_TABLE = "CREATE TABLE " +
                SERIESSEASON_TABLE_NAME + " (" +
                COLUMN_SERIESSEASONID +  " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_SERIESSEASONSERIESID +  " INTEGER," +
                COLUMN_SEASONNUMBER +  " INTEGER" + ")"
        db?.execSQL(CREATE_SERIESSEASON_TABLE)
    }

    /**
     * The only step so far upgrades version 1 by adding isLocked to the groups table. Groups that
     * existed before the upgrade hold NULL in that column, as do later groups from addGroup or
     * addMultiGroup, until changeGroupLock writes a value. An install already at version 2 runs
     * nothing here.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            db?.execSQL("ALTER TABLE $GROUPS_TABLE_NAME Add $COLUMN_IS_LOCKED INTEGER" )
        }
    }

    /**
     * Returns every channel in the table's storage order, with no ORDER BY, each copied into a new
     * Channels object. An empty table gives an empty list.
     */
    fun getChannels() : ArrayList<Channels> {
        val query = "Select * From " + CHANNELS_TABLE_NAME
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        val channelsList = ArrayList<Channels>()
        // The count check keeps moveToFirst off an empty cursor. Each reader in this class walks
        // rows the same way: moveToFirst, loop while not isAfterLast, moveToNext at the end of
        // each pass.
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val channel = Channels()

                channel.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNELID))
                channel.name  = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELNAME))
                channel.logo =  cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELLOGO))
                channel.link =  cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELLINK))
                channel.groupTitle =  cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELGROUPTITLE))
                channel.groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_GROUPID))

                channelsList.add(channel)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return channelsList
    }

    /**
     * The filter uses COLUMN_GROUPSID, whose text "groupid" is also the channels table's group
     * column, so it matches channels whose groupid equals the given group row id. groupId is an
     * Int concatenated into the SQL, so the statement gets a plain number.
     */
    fun getChannelsByGroup(groupId: Int) : ArrayList<Channels> {
        val query = "Select * From " + CHANNELS_TABLE_NAME + " WHERE " + COLUMN_GROUPSID  + " = " + groupId
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        val channelsList = ArrayList<Channels>()
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val channel = Channels()

                channel.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNELID))
                channel.name  = cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELNAME))
                channel.logo =  cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELLOGO))
                channel.link =  cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELLINK))
                channel.groupTitle =  cursor.getString(cursor.getColumnIndex(COLUMN_CHANNELGROUPTITLE))
                channel.groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_GROUPID))

                channelsList.add(channel)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return channelsList
    }

    /**
     * channelid is not put, so SQLite assigns the next AUTOINCREMENT id. SQLiteDatabase.insert
     * reports a failure by returning -1 instead of throwing, and that value is discarded here, so
     * a failed insert leaves no trace for the caller.
     */
    fun addChannel(channel: Channels) {
        val values = ContentValues()

        values.put(COLUMN_CHANNELNAME, channel.name)
        values.put(COLUMN_CHANNELLOGO, channel.logo)
        values.put(COLUMN_CHANNELGROUPTITLE, channel.groupTitle)
        values.put(COLUMN_CHANNELLINK, channel.link)
        values.put(COLUMN_GROUPID, channel.groupId)

        val db = this.writableDatabase
        try {
            db.insert(CHANNELS_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
    }

    /**
     * Opens the database once for the whole list. Each row is inserted on its own with no
     * surrounding transaction, so a failing row is skipped and the others are still written. Rows
     * already written stay if the loop is cut short.
     */
    fun addMultiChannel(channels: ArrayList<Channels>) {
        val db = this.writableDatabase
        for (channel in channels) {
            val values = ContentValues()

            values.put(COLUMN_CHANNELNAME, channel.name)
            values.put(COLUMN_CHANNELLOGO, channel.logo)
            values.put(COLUMN_CHANNELGROUPTITLE, channel.groupTitle)
            values.put(COLUMN_CHANNELLINK, channel.link)
            values.put(COLUMN_GROUPID, channel.groupId)
            try {
                db.insert(CHANNELS_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {

            } catch (e: Exception) {

            }
        }
        db.close()
    }

    /**
     * Sets isLocked on the group with this row id to exactly the value given; nothing limits it to
     * 0 and 1. If no group has that id, nothing changes and no error is raised.
     */
    fun changeGroupLock(groupid : Int, isLock : Int) {
        val sql = "Update " + GROUPS_TABLE_NAME + " Set " + COLUMN_IS_LOCKED + "=" + isLock + " Where " + COLUMN_GROUPSID + "= " + groupid

        val db = this.writableDatabase
        try {
            db.execSQL(sql)
        } catch (e: SQLiteConstraintException) {
        } catch (e: Exception) {
        }
        db.close()
    }

    /**
     * This property is computed on every read, so each access runs the query and opens and closes
     * the database again; keep the result in a local variable when it is needed more than once.
     * Rows come back by groupposition ascending, and rows with equal positions come in no set
     * order. A group named exactly "Locked" is left out, compared case-sensitively by Kotlin's !=.
     */
    val groups : ArrayList<Groups> get() {
        val sql = "Select * From " + GROUPS_TABLE_NAME + " ORDER BY " + COLUMN_GROUP_POSITION
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        val groupsList = ArrayList<Groups>()
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val group = Groups()

                group.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_GROUPSID))
                group.groupName  = cursor.getString(cursor.getColumnIndex(COLUMN_GROUP_NAME))
                group.position = cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP_POSITION))
                group.locked = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_LOCKED))
                if (group.groupName != "Locked") {
                    groupsList.add(group)
                }

                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return groupsList
    }

    /**
     * Returns the row id SQLiteDatabase.insert gives: the new id, or -1 when the insert fails. The
     * initial 0 survives only if something else throws before insert returns. Only the name and
     * position are written.
     */
    fun addGroup(group: Groups) : Long{
        val values = ContentValues()

        values.put(COLUMN_GROUP_NAME, group.groupName)
        values.put(COLUMN_GROUP_POSITION, group.position)

        val db = this.writableDatabase
        var id =  0L
        try {
             id = db.insert(GROUPS_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }

    /**
     * Removes only the group row. Channels whose groupid points at this group are not touched and
     * must be removed on their own, for example through deleteChannelsByName.
     */
    fun deleteChannelsGroupById(groupId: Int) {
        val sql = "Delete From " + GROUPS_TABLE_NAME + " Where " + COLUMN_GROUPSID + "=" + groupId

        val db = this.writableDatabase

        try {
            db.execSQL(sql)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
    }

    /**
     * The channel name is bound through ? as an argument, so any characters in it are matched
     * literally; groupId is concatenated as a number. Every channel with that exact name in that
     * group is deleted, including duplicates.
     */
    fun deleteChannelsByName(channelName: String, groupId: Int) {
        val sql = "Delete From " + CHANNELS_TABLE_NAME + " Where " + COLUMN_CHANNELNAME + " = ? AND " +
                COLUMN_GROUPID + " = " + groupId

        val db = this.writableDatabase

        try {
            db.execSQL(sql, arrayOf<Any>(channelName))
        } catch (e: SQLiteConstraintException) {
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the same batch pattern as addMultiChannel. Names and positions are stored as given, and
     * nothing here checks for an existing group of the same name; checkIfGroupExist is the lookup
     * for that.
     */
    fun addMultiGroup(groups: ArrayList<Groups>) {
        val db = this.writableDatabase
        for (group in groups) {
            val values = ContentValues()

            values.put(COLUMN_GROUP_NAME, group.groupName)
            values.put(COLUMN_GROUP_POSITION, group.position)
            try {
                db.insert(GROUPS_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {

            } catch (e: Exception) {

            }
        }
        db.close()
    }

    /**
     * Writes each group's own position field into its row and does no swapping itself. To exchange
     * two groups, the caller passes objects whose positions already hold the new values: group 4
     * at position 1 and group 7 at position 2 trade places when passed carrying 2 and 1. Both
     * updates share one try, so if the first throws, the second is skipped.
     */
    fun changeGroupPosition(from_group: Groups, to_group: Groups) {
        val db = this.writableDatabase
        val valuesFrom = ContentValues()

        valuesFrom.put(COLUMN_GROUP_POSITION, from_group.position)

        val valuesTo = ContentValues()

        valuesTo.put(COLUMN_GROUP_POSITION, to_group.position)
        try {
            db.update(GROUPS_TABLE_NAME, valuesFrom, "$COLUMN_GROUPID=?", arrayOf(from_group.id.toString()))
            db.update(GROUPS_TABLE_NAME, valuesTo, "$COLUMN_GROUPID=?", arrayOf(to_group.id.toString()))

        } catch (e: SQLiteConstraintException) {


        } catch (e: Exception) {

        }
        db.close()
    }

    /**
     * Returns the row id of the group with exactly this name, using SQLite's default
     * case-sensitive comparison, or 0 when none exists, since AUTOINCREMENT ids start at 1. If
     * several groups share the name, each pass overwrites id, and the last row the cursor returns
     * wins.
     */
    fun checkIfGroupExist(groupName : String) : Int {
        val query = "Select * From " + GROUPS_TABLE_NAME + " Where " + COLUMN_GROUP_NAME + " = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, arrayOf(groupName))
        var id = 0
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                id =  cursor.getInt(cursor.getColumnIndex(COLUMN_GROUPSID))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return id
    }

    /**
     * Returns a channel's id only when both the name and the group match, keeping the convention
     * of 0 for absent and last row wins for duplicates. The same name in a different group does
     * not count as a match.
     */
    fun checkIfChannelExist(channelName : String, groupId: Int) : Int {
        val query = "Select * From " + CHANNELS_TABLE_NAME + " Where " + COLUMN_CHANNELNAME + " = ? AND " +
                COLUMN_GROUPID + " = " + groupId
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, arrayOf(channelName))
        var id = 0
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                id =  cursor.getInt(cursor.getColumnIndex(COLUMN_CHANNELID))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return id
    }

    //Movies

    fun addMovieGroup(movieGroups: MovieGroups) : Long {
        // Inserts one movie group with its name and logo. Returns the new row id, or -1 from
        // insert on failure. Duplicate names are not checked here; checkIfMovieGroupExist does
        // that lookup.
        val values = ContentValues()

        values.put(COLUMN_MOVIESGROUPSNAME, movieGroups.groupName)
        values.put(COLUMN_MOVIESGROUPSLOGO, movieGroups.groupLogo)

        val db = this.writableDatabase
        var id =  0L
        try {
            id = db.insert(MOVIESGROUPS_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }

    /**
     * Uses the same batch pattern: one handle for the whole list, each row inserted separately,
     * and a failing row skipped without stopping the rest.
     */
    fun addMultiMovieGroup(movieGroups: ArrayList<MovieGroups>) {
        val db = this.writableDatabase
        for (movieGroup in movieGroups) {
            val values = ContentValues()

            values.put(COLUMN_MOVIESGROUPSNAME, movieGroup.groupName)
            values.put(COLUMN_MOVIESGROUPSLOGO, movieGroup.groupLogo)
            try {
                db.insert(MOVIESGROUPS_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {

            } catch (e: Exception) {

            }
        }
        db.close()
    }

    /**
     * Returns every movie group in storage order. An empty table gives an empty list.
     */
    fun getMovieGroups() : ArrayList<MovieGroups> {
        val list = ArrayList<MovieGroups>()
        val query = "Select * From " + MOVIESGROUPS_TABLE_NAME
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val movieGroup = MovieGroups()

                movieGroup.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPSID))
                movieGroup.groupName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESGROUPSNAME))
                movieGroup.groupLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESGROUPSLOGO))

                list.add(movieGroup)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * Returns the id of the movie group with exactly this name, 0 when none exists, and the last
     * matching row when the name appears more than once.
     */
    fun checkIfMovieGroupExist(groupName : String) : Int {
        val query = "Select * From " + MOVIESGROUPS_TABLE_NAME + " Where " + COLUMN_MOVIESGROUPSNAME + " = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, arrayOf(groupName))
        var id = 0
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                id =  cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPSID))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return id
    }

    /**
     * Stores the group id exactly as given, without checking that such a movie group exists, and
     * starts the play position at 0. Returns the new row id, or -1 on failure.
     */
    fun addMovie(movies: Movies) : Long {
        val values = ContentValues()

        values.put(COLUMN_MOVIESGROUPID, movies.groupId)
        values.put(COLUMN_MOVIESNAME, movies.movieName)
        values.put(COLUMN_MOVIESLOGO, movies.movieLogo)
        values.put(COLUMN_MOVIESLINK, movies.link)
        values.put(COLUMN_PLAYPOSITION, 0)

        val db = this.writableDatabase
        var id =  0L
        try {
            id = db.insert(MOVIES_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }

    /**
     * Inserts the list through one handle with no transaction. A failing movie is skipped, and
     * each movie starts with play position 0.
     */
    fun addMultiMovie(movies: ArrayList<Movies>) {

        val db = this.writableDatabase

        for (movie in movies) {
            val values = ContentValues()

            values.put(COLUMN_MOVIESGROUPID, movie.groupId)
            values.put(COLUMN_MOVIESNAME, movie.movieName)
            values.put(COLUMN_MOVIESLOGO, movie.movieLogo)
            values.put(COLUMN_MOVIESLINK, movie.link)
            values.put(COLUMN_PLAYPOSITION, 0)

            try {
                db.insert(MOVIES_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {
            } catch (e: Exception) {
            }
        }
        db.close()
    }

    /**
     * Returns every movie in storage order, with all six columns copied.
     */
    fun getMovies() : ArrayList<Movies> {
        val list = ArrayList<Movies>()
        val query = "Select * From " + MOVIES_TABLE_NAME
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val movies = Movies()

                movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                movies.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPID))
                movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                list.add(movies)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * When no row has this id, the returned Movies is the untouched newly constructed object. When
     * a row matches, its columns overwrite the fields.
     */
    fun getMoviesById(id: Int) : Movies {
        val movies = Movies()
        val query = "Select * From " + MOVIES_TABLE_NAME + " Where " + COLUMN_MOVIESID + "= " + id
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                movies.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPID))
                movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return movies
    }

    /**
     * Returns the movies of one group. deleteMovieGroupById also calls it to count a group's
     * movies before deleting the group.
     */
    fun getMoviesByGroup(groupId: Int) : ArrayList<Movies> {
        val list = ArrayList<Movies>()
        val query = "Select * From " + MOVIES_TABLE_NAME + " Where " + COLUMN_MOVIESGROUPID + "= " + groupId
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val movies = Movies()

                movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                movies.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPID))
                movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                list.add(movies)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * Only movies.id is taken from the object. The object's own playPosition is not updated, so
     * the caller's copy keeps the old value until it is read again.
     */
    fun changeMoviePlayPosition(movies: Movies, playPosition: Int) {
        val sql = "Update " + MOVIES_TABLE_NAME + " Set " + COLUMN_PLAYPOSITION + "=" + playPosition + " Where " + COLUMN_MOVIESID + "= " + movies.id

        val db = this.writableDatabase
        try {
            db.execSQL(sql)
        } catch (e: SQLiteConstraintException) {
        } catch (e: Exception) {
        }
    }

    /**
     * Builds one MoviesModel per group, titled with the group name, from a join sorted by group
     * name. The inner join leaves out groups with no movies and movies whose group id matches no
     * group. Example: group A (id 3) with m1 and m2, then B (id 1) with m3. The first row sets
     * group 3. m1 and m2 go into the open list. At m3 the id changes to 1, so A with [m1, m2] is
     * emitted and a new list starts with m3. After the loop, B with [m3] is emitted, giving two
     * models.
     */
    fun getMoviesModel() : ArrayList<MoviesModel> {
        val list =  ArrayList<MoviesModel>()
        var groupMovies = ArrayList<Movies>()
        var groupName = ""
        val sql = "Select * from $MOVIESGROUPS_TABLE_NAME JOIN $MOVIES_TABLE_NAME on $MOVIESGROUPS_TABLE_NAME.$COLUMN_MOVIESGROUPSID = $MOVIES_TABLE_NAME.$COLUMN_MOVIESGROUPID" +
                " ORDER BY $MOVIESGROUPS_TABLE_NAME.${COLUMN_MOVIESGROUPSNAME}"

        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        // 0 means no group has been seen yet. A real group id here comes from a joined
        // MoviesGroups row, so it is at least 1.
        var currentGroup = 0;
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {

                val groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPID))
                // On the first row the current group is set to this row's group, so the row falls
                // into the else branch and is added to the open list.
                if (currentGroup == 0) {
                    groupName =  cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESGROUPSNAME))
                    currentGroup = groupId
                }

                // A change of group id from the previous row ends a section. Sections therefore
                // rely on each group's rows arriving together, which the ORDER BY on group name
                // provides when no two groups share a name.
                if (currentGroup != groupId) {
                    val item = MoviesModel()
                    item.title = groupName
                    item.movies = groupMovies
                    list.add(item)

                    groupMovies = ArrayList<Movies>()
                    groupName = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESGROUPSNAME))

                    val movies = Movies()
                    movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                    movies.groupId = groupId
                    movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                    movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                    movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                    movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                    groupMovies.add(movies)
                    // Each branch advances the cursor itself. Advancing again at the end of the
                    // loop would skip rows.
                    cursor.moveToNext()

                    currentGroup = groupId
                } else {
                    val movies = Movies()
                    movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                    movies.groupId = groupId
                    movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                    movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                    movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                    movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                    groupMovies.add(movies)
                    cursor.moveToNext()
                }
            }
            // After the loop the last section is still open, so it is emitted here. This sits
            // inside the count check, so an empty result gives an empty list rather than one empty
            // section.
            val item = MoviesModel()
            item.title = groupName
            item.movies = groupMovies
            list.add(item)
        }
        cursor.close()
        db.close()
        return list
    }


    /**
     * Uses the same folding as getMoviesModel, restricted to movies whose name contains the
     * argument. The argument is bound through ?. SQLite's LIKE ignores case for ASCII letters by
     * default, and a % or _ inside the argument acts as a wildcard.
     */
    fun getMoviesModelSearch(name : String) : ArrayList<MoviesModel> {
        val list =  ArrayList<MoviesModel>()
        var groupMovies = ArrayList<Movies>()
        var groupName = ""
        val sql = "Select * from $MOVIESGROUPS_TABLE_NAME JOIN $MOVIES_TABLE_NAME on $MOVIESGROUPS_TABLE_NAME.$COLUMN_MOVIESGROUPSID = $MOVIES_TABLE_NAME.$COLUMN_MOVIESGROUPID" +
                " WHERE $MOVIES_TABLE_NAME.$COLUMN_MOVIESNAME LIKE ('%' || ? || '%') " +
                " ORDER BY $MOVIESGROUPS_TABLE_NAME.${COLUMN_MOVIESGROUPSNAME}"

        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, arrayOf(name))
        var currentGroup = 0;
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {

                val groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPID))
                if (currentGroup == 0) {
                    groupName =  cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESGROUPSNAME))
                    currentGroup = groupId
                }

                if (currentGroup != groupId) {
                    val item = MoviesModel()
                    item.title = groupName
                    item.movies = groupMovies
                    list.add(item)

                    groupMovies = ArrayList<Movies>()
                    groupName = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESGROUPSNAME))

                    val movies = Movies()
                    movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                    movies.groupId = groupId
                    movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                    movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                    movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                    movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                    groupMovies.add(movies)
                    cursor.moveToNext()

                    currentGroup = groupId
                } else {
                    val movies = Movies()
                    movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                    movies.groupId = groupId
                    movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                    movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                    movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                    movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                    groupMovies.add(movies)
                    cursor.moveToNext()
                }
            }
            val item = MoviesModel()
            item.title = groupName
            item.movies = groupMovies
            list.add(item)
        }
        cursor.close()
        db.close()
        return list
    }


    //Series


    fun addSeriesGroup(seriesGroups: SeriesGroups) : Long {
        // Inserts one series group and returns the new row id, or -1 on failure. Names are not
        // checked for duplicates; checkIfSeriesGroupExist is the lookup.
        val values = ContentValues()

        values.put(COLUMN_SERIESGROUPSNAME, seriesGroups.groupName)
        values.put(COLUMN_SERIESGROUPSLOGO, seriesGroups.groupLogo)

        val db = this.writableDatabase
        var id =  0L
        try {
            id = db.insert(SERIESGROUPS_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }


    /**
     * Uses the same batch pattern as the other addMulti methods: one handle, separate inserts, and
     * a failing row skipped.
     */
    fun addMultiSeriesGroup(seriesGroups: ArrayList<SeriesGroups>) {
        val db = this.writableDatabase
        for (seriesGroup in seriesGroups) {
            val values = ContentValues()

            values.put(COLUMN_SERIESGROUPSNAME, seriesGroup.groupName)
            values.put(COLUMN_SERIESGROUPSLOGO, seriesGroup.groupLogo)
            try {
                db.insert(SERIESGROUPS_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {

            } catch (e: Exception) {

            }
        }
        db.close()
    }


    /**
     * Returns every series group in storage order. An empty table gives an empty list.
     */
    fun getSeriesGroup() : ArrayList<SeriesGroups> {
        val list = ArrayList<SeriesGroups>()
        val query = "Select * From " + SERIESGROUPS_TABLE_NAME
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val group = SeriesGroups()

                group.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPSID))
                group.groupName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESGROUPSNAME))
                group.groupLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESGROUPSLOGO))

                list.add(group)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * Groups matching series under their group names the same way getMoviesModelSearch does.
     * Example: searching "war" over Action (id 2) holding "Old War" and "The Warden", and Drama
     * (id 5) holding "Warm Night", gives Action with two series and then Drama with one. The first
     * row sets group 2, the id change at "Warm Night" emits Action, and the code after the loop
     * emits Drama.
     */
    fun getSeriesModelSearch(name : String) : ArrayList<SeriesModel> {
        val list =  ArrayList<SeriesModel>()
        var groupSeries = ArrayList<Series>()
        var groupName = ""

        val sql = "Select * from $SERIESGROUPS_TABLE_NAME JOIN $SERIES_TABLE_NAME on $SERIESGROUPS_TABLE_NAME.$COLUMN_SERIESGROUPSID = $SERIES_TABLE_NAME.$COLUMN_SERIESGROUPID" +
                " WHERE $SERIES_TABLE_NAME.$COLUMN_SERIESNAME LIKE ('%' || ? || '%')" +
                " ORDER BY $SERIESGROUPS_TABLE_NAME.${COLUMN_SERIESGROUPSNAME}"

        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, arrayOf(name))
        var currentGroup = 0;
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {

                val groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                if (currentGroup == 0) {
                    groupName =  cursor.getString(cursor.getColumnIndex(COLUMN_SERIESGROUPSNAME))
                    currentGroup = groupId
                }

                if (currentGroup != groupId) {
                    val item = SeriesModel()
                    item.title = groupName
                    item.series = groupSeries
                    list.add(item)

                    groupSeries = ArrayList<Series>()
                    groupName = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESGROUPSNAME))

                    val series = Series()
                    series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                    series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                    series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                    series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                    groupSeries.add(series)
                    cursor.moveToNext()

                    currentGroup = groupId
                } else {

                    val series = Series()
                    series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                    series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                    series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                    series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                    groupSeries.add(series)
                    cursor.moveToNext()
                }
            }
            val item = SeriesModel()
            item.title = groupName
            item.series = groupSeries
            list.add(item)
        }
        cursor.close()
        db.close()
        return list
    }


    /**
     * Lists every series in a group, sorted and folded by group name. Groups without series are
     * left out by the inner join, and an empty result gives an empty list.
     */
    fun getSeriesModel() : ArrayList<SeriesModel> {
        val list =  ArrayList<SeriesModel>()
        var groupSeries = ArrayList<Series>()
        var groupName = ""

        val sql = "Select * from $SERIESGROUPS_TABLE_NAME JOIN $SERIES_TABLE_NAME on $SERIESGROUPS_TABLE_NAME.$COLUMN_SERIESGROUPSID = $SERIES_TABLE_NAME.$COLUMN_SERIESGROUPID" +
                " ORDER BY $SERIESGROUPS_TABLE_NAME.${COLUMN_SERIESGROUPSNAME}"

        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        var currentGroup = 0;
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {

                val groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                if (currentGroup == 0) {
                    groupName =  cursor.getString(cursor.getColumnIndex(COLUMN_SERIESGROUPSNAME))
                    currentGroup = groupId
                }

                if (currentGroup != groupId) {
                    val item = SeriesModel()
                    item.title = groupName
                    item.series = groupSeries
                    list.add(item)

                    groupSeries = ArrayList<Series>()
                    groupName = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESGROUPSNAME))

                    val series = Series()
                    series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                    series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                    series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                    series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                    groupSeries.add(series)
                    cursor.moveToNext()

                    currentGroup = groupId
                } else {

                    val series = Series()
                    series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                    series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                    series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                    series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                    groupSeries.add(series)
                    cursor.moveToNext()
                }
            }
            val item = SeriesModel()
            item.title = groupName
            item.series = groupSeries
            list.add(item)
        }
        cursor.close()
        db.close()
        return list
    }


    /**
     * Returns the id of the series group with exactly this name, 0 when none exists, and the last
     * matching row when the name appears more than once.
     */
    fun checkIfSeriesGroupExist(groupName : String) : Int {
        val query = "Select * From " + SERIESGROUPS_TABLE_NAME + " Where " + COLUMN_SERIESGROUPSNAME + " = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, arrayOf(groupName))
        var id = 0
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                id =  cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPSID))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return id
    }

    /**
     * Stores the series with the group id as given, without checking that the group exists.
     * Returns the new row id, or -1 on failure.
     */
    fun addSeries(series: Series) : Long {
        val values = ContentValues()

        values.put(COLUMN_SERIESGROUPID, series.groupId)
        values.put(COLUMN_SERIESNAME, series.seriesName)
        values.put(COLUMN_SERIESLOGO, series.seriesLogo)

        val db = this.writableDatabase
        var id =  0L
        try {
            id = db.insert(SERIES_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }

    /**
     * Inserts each series separately through one handle. A failing row is skipped and the rest are
     * still written.
     */
    fun addMultiSeries(series: ArrayList<Series>) {
        val db = this.writableDatabase
        for (item in series) {
            val values = ContentValues()

            values.put(COLUMN_SERIESGROUPID, item.groupId)
            values.put(COLUMN_SERIESNAME, item.seriesName)
            values.put(COLUMN_SERIESLOGO, item.seriesLogo)
            try {
                db.insert(SERIES_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {

            } catch (e: Exception) {

            }
        }
        db.close()
    }

    /**
     * Returns the series of one group. deleteSeasonGroupById uses the size of this list to decide
     * whether the group can be removed.
     */
    fun getSeriesByGroupId(id : Int) : ArrayList<Series>{
        val list = ArrayList<Series>()
        val sql = "Select * From " + SERIES_TABLE_NAME + " Where " + COLUMN_SERIESGROUPID + " =" + id
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val series = Series()

                series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                list.add(series)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * A fresh Series is built for each row. When no row matches, the returned object is the one
     * constructed before the query.
     */
    fun getSeriesById(id: Int): Series {
        var series = Series()
        val sql = "Select * From " + SERIES_TABLE_NAME + " where " + COLUMN_SERIESID + " =" + id
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                series = Series()

                series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return series
    }



    /**
     * Despite the parameter name, this matches the series name exactly, across all groups. Only id
     * and groupId are filled in; the other fields stay as constructed. When the same name exists
     * in two groups, the last row returned wins. When none matches, the object is untouched.
     */
    fun checkIfSeriesExist(groupName : String) : Series {
        val series = Series()

        val query = "Select * From " + SERIES_TABLE_NAME + " Where " + COLUMN_SERIESNAME + " = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, arrayOf(groupName))
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                series.id =  cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                series.groupId =  cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))

                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return series
    }

    /**
     * Inserts a season tied to a series id and a season number. Returns the new row id, which
     * episodes then store in their season column, or -1 on failure.
     */
    fun addSeriesSeason(seriesSeason: SeriesSeason) : Long {
        val values = ContentValues()

        values.put(COLUMN_SERIESSEASONSERIESID, seriesSeason.seriesId)
        values.put(COLUMN_SEASONNUMBER, seriesSeason.seasonNumber)

        val db = this.writableDatabase
        var id =  0L
        try {
            id = db.insert(SERIESSEASON_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }

    /**
     * Both numbers are quoted and concatenated. Because the columns are INTEGER, SQLite's type
     * affinity turns the text back into a number, so '5' still matches 5. Returns the season row
     * id, or 0 when that series has no such season number.
     */
    fun checkIfSeasonExist(seasonNumber : Int, seriesId: Int) : Int {
        val query = "Select * From " + SERIESSEASON_TABLE_NAME + " Where " + COLUMN_SERIESSEASONSERIESID + " = '" + seriesId + "' AND " +
                COLUMN_SEASONNUMBER + " = '" + seasonNumber + "'"
        val db = this.readableDatabase
        val cursor = db.rawQuery(query, null)
        var id = 0
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                id =  cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONID))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return id
    }

    /**
     * Inserts each season separately through one handle. Nothing checks for a season number the
     * series already has.
     */
    fun  addMultiSeriesSeason(seriesSeasons : ArrayList<SeriesSeason>) {
        val db = this.writableDatabase
        for (season in seriesSeasons) {
            val values = ContentValues()

            values.put(COLUMN_SERIESSEASONSERIESID, season.seriesId)
            values.put(COLUMN_SEASONNUMBER, season.seasonNumber)

            try {
                db.insert(SERIESSEASON_TABLE_NAME, null, values)
            } catch (e: SQLiteConstraintException) {

            } catch (e: Exception) {

            }
        }
        db.close()
    }

    /**
     * Returns every season of every series in storage order.
     */
    fun getSeriesSeason() : ArrayList<SeriesSeason> {
        val list = ArrayList<SeriesSeason>()
        val sql = "Select * From " + SERIESSEASON_TABLE_NAME
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val seriesSeason = SeriesSeason()

                seriesSeason.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONID))
                seriesSeason.seriesId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONSERIESID))
                seriesSeason.seasonNumber  = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASONNUMBER))

                list.add(seriesSeason)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * Returns one series' seasons in storage order, not sorted by season number. deleteSeriesById
     * counts this list before deleting the series.
     */
    fun getSeriesSeasonBySerieId(id: Int) : ArrayList<SeriesSeason> {
        val list = ArrayList<SeriesSeason>()
        val sql = "Select * From " + SERIESSEASON_TABLE_NAME + " Where " + COLUMN_SERIESSEASONSERIESID + " =" + id
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val seriesSeason = SeriesSeason()

                seriesSeason.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONID))
                seriesSeason.seriesId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONSERIESID))
                seriesSeason.seasonNumber  = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASONNUMBER))

                list.add(seriesSeason)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    fun addSeriesEpisodes(seriesEpisodes: SeriesEpisodes) : Long {
        val values = ContentValues()

        // The season's row id goes into the SeriesSeasonid column, where getSeriesEpisodesBySeasonId
        // and deleteSeasonById find this episode.
        values.put(COLUMN_SEASONNUMBERID, seriesEpisodes.seasonId)
        values.put(COLUMN_SERIESEPISODESLINK, seriesEpisodes.link)
        values.put(COLUMN_EPISODENUMBER, seriesEpisodes.episodeNumber)
        // serieId goes into the Seriesid column, the same column name the seasons table uses, so
        // episodes can be picked out by series as well as by season.
        values.put(COLUMN_SERIESSEASONSERIESID, seriesEpisodes.serieId)
        values.put(COLUMN_EPISODEPLAYPOSITION, 0)

        val db = this.writableDatabase
        var id =  0L
        try {
            id = db.insert(SERIESEPISODES_TABLE_NAME, null, values)
        } catch (e: SQLiteConstraintException) {

        } catch (e: Exception) {

        }
        db.close()
        return id
    }

    /**
     * Inserts each episode separately through one handle, with play position 0. The single catch
     * covers any exception from the insert, so a failing row is skipped.
     */
    fun addMultiSeriesEpisodes(seriesEpisodes: ArrayList<SeriesEpisodes>) {
        val db = this.writableDatabase
        for (episode in seriesEpisodes){
            val values = ContentValues()

            values.put(COLUMN_SEASONNUMBERID, episode.seasonId)
            values.put(COLUMN_SERIESEPISODESLINK, episode.link)
            values.put(COLUMN_EPISODENUMBER, episode.episodeNumber)
            values.put(COLUMN_SERIESSEASONSERIESID, episode.serieId)
            values.put(COLUMN_EPISODEPLAYPOSITION, 0)
            try {
                db.insert(SERIESEPISODES_TABLE_NAME, null, values)
            } catch (e: Exception) {}
        }
        db.close()
    }

    /**
     * Returns every episode in storage order. The season column fills seasonId and the Seriesid
     * column fills serieId.
     */
    fun getSeriesEpisodes() : ArrayList<SeriesEpisodes> {
        val list = ArrayList<SeriesEpisodes>()
        val sql = "Select * From " + SERIESEPISODES_TABLE_NAME
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val seriesEpisodes = SeriesEpisodes()

                seriesEpisodes.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESEPISODESID))
                seriesEpisodes.seasonId = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASONNUMBERID))
                seriesEpisodes.episodeNumber  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODENUMBER))
                seriesEpisodes.serieId  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONSERIESID))
                seriesEpisodes.playPosition  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODEPLAYPOSITION))
                seriesEpisodes.link = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESEPISODESLINK))

                list.add(seriesEpisodes)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * When no episode has this id, the returned object is the one constructed before the query.
     */
    fun getSeriesEpisodesbyId(id: Int) : SeriesEpisodes {
        val seriesEpisodes = SeriesEpisodes()
        val sql ="Select * From " + SERIESEPISODES_TABLE_NAME + " where " + COLUMN_SERIESEPISODESID + "=" + id
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                seriesEpisodes.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESEPISODESID))
                seriesEpisodes.seasonId = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASONNUMBERID))
                seriesEpisodes.episodeNumber  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODENUMBER))
                seriesEpisodes.serieId  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONSERIESID))
                seriesEpisodes.playPosition  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODEPLAYPOSITION))
                seriesEpisodes.link = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESEPISODESLINK))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        return seriesEpisodes
    }

    /**
     * Returns one season's episodes, matched on the season row id, in storage order.
     * deleteSeasonById uses the size of this list to decide whether the season can go.
     */
    fun getSeriesEpisodesBySeasonId(id: Int) : ArrayList<SeriesEpisodes> {
        val list = ArrayList<SeriesEpisodes>()
        val sql = "Select * From " + SERIESEPISODES_TABLE_NAME + " Where " + COLUMN_SEASONNUMBERID + "=" + id
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val seriesEpisodes = SeriesEpisodes()

                seriesEpisodes.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESEPISODESID))
                seriesEpisodes.seasonId = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASONNUMBERID))
                seriesEpisodes.episodeNumber  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODENUMBER))
                seriesEpisodes.serieId  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONSERIESID))
                seriesEpisodes.playPosition  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODEPLAYPOSITION))
                seriesEpisodes.link = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESEPISODESLINK))

                list.add(seriesEpisodes)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return list
    }

    /**
     * Reads the episode first and then deletes every row with this exact link, so the return value
     * is the last matching row as it was before the delete. That gives the caller seasonId and
     * serieId for deleteSeasonById and deleteSeriesById. With no match, the returned object is
     * untouched and the delete removes nothing.
     */
    fun deleteEpisodeByLink(link: String) : SeriesEpisodes {
        val seriesEpisodes = SeriesEpisodes()
        val sql ="Select * From " + SERIESEPISODES_TABLE_NAME + " where " + COLUMN_SERIESEPISODESLINK + "=?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, arrayOf(link))
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                seriesEpisodes.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESEPISODESID))
                seriesEpisodes.seasonId = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASONNUMBERID))
                seriesEpisodes.episodeNumber  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODENUMBER))
                seriesEpisodes.serieId  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESSEASONSERIESID))
                seriesEpisodes.playPosition  = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODEPLAYPOSITION))
                seriesEpisodes.link = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESEPISODESLINK))
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        val sql2 = "Delete From " + SERIESEPISODES_TABLE_NAME + " Where " + COLUMN_SERIESEPISODESLINK + "=?"
        // The read handle was closed just above, so this call opens a new handle for the delete.
        val db2 = this.writableDatabase
        try {
            db2.execSQL(sql2, arrayOf<Any>(link))
        } catch (e: Exception) {}
        return seriesEpisodes
    }

    /**
     * Deletes the season only when no episode still points at it; otherwise the call does nothing
     * and signals nothing. Example: a season with three episodes survives until
     * deleteEpisodeByLink has removed all three, and then this call deletes it. The check's reader
     * closes the database, so writableDatabase opens it again here.
     */
    fun deleteSeasonById(seasonId: Int) {
        val list = getSeriesEpisodesBySeasonId(seasonId)
        val size = list.size
        if (size == 0) {
            val sql = "Delete From " + SERIESSEASON_TABLE_NAME + " Where " + COLUMN_SERIESSEASONID + "=" + seasonId
            val db = this.writableDatabase

            try {
                db.execSQL(sql)
            } catch (e: Exception) {}
        }
    }


    /**
     * Reads the series row first and returns it whether or not it gets deleted. The row is removed
     * only when getSeriesSeasonBySerieId finds no seasons for it, so its seasons have to be
     * cleared through deleteSeasonById beforehand.
     */
    fun deleteSeriesById(serieId: Int) : Series {
        var series = Series()
        val sql = "Select * From " + SERIES_TABLE_NAME + " where " + COLUMN_SERIESID + " =" + serieId
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                series = Series()

                series.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESID))
                series.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_SERIESGROUPID))
                series.seriesName  = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESNAME))
                series.seriesLogo = cursor.getString(cursor.getColumnIndex(COLUMN_SERIESLOGO))

                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        val list = getSeriesSeasonBySerieId(serieId)
        val size = list.size
        if (size == 0) {
            val sql = "Delete From " + SERIES_TABLE_NAME + " Where " + COLUMN_SERIESID + "=" + serieId
            val db = this.writableDatabase

            try {
                db.execSQL(sql)
            } catch (e: Exception) {}
        }
        return series
    }

    /**
     * Removes the series group only when getSeriesByGroupId finds no series in it. This is the top
     * of the chain: episodes, then seasons, then series, then the group.
     */
    fun deleteSeasonGroupById(seasonGroupId: Int) {
        val list = getSeriesByGroupId(seasonGroupId)
        val size = list.size
        if (size == 0) {
            val sql = "Delete From " + SERIESGROUPS_TABLE_NAME + " Where " + COLUMN_SERIESGROUPSID + "=" + seasonGroupId
            val db = this.writableDatabase

            try {
                db.execSQL(sql)
            } catch (e: Exception) {}
        }
    }

    /**
     * Only the id is taken from the object, and the object's own playPosition is left unchanged.
     * If no episode has that id, nothing changes.
     */
    fun changeEpisodePlayPosition(seriesEpisodes: SeriesEpisodes, playPosition: Int) {
        val sql = "Update " + SERIESEPISODES_TABLE_NAME + " Set " + COLUMN_EPISODEPLAYPOSITION + "=" + playPosition + " Where " +
                COLUMN_SERIESEPISODESID + "= " + seriesEpisodes.id

        val db = this.writableDatabase
        try {
            db.execSQL(sql)
        } catch (e: Exception) {}
    }

    /**
     * Captures the last movie with this exact link before deleting every row with it, and returns
     * that copy so the caller still has its groupId, for example to pass to deleteMovieGroupById.
     * With no match, the returned object is untouched.
     */
    fun deleteMovieByLink(link: String) : Movies {
        val movies = Movies()
        val sql = "Select * From " + MOVIES_TABLE_NAME + " Where " + COLUMN_MOVIESLINK + "= ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(sql, arrayOf(link))
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                movies.id  = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESID))
                movies.groupId = cursor.getInt(cursor.getColumnIndex(COLUMN_MOVIESGROUPID))
                movies.movieName  = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESNAME))
                movies.movieLogo = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLOGO))
                movies.link = cursor.getString(cursor.getColumnIndex(COLUMN_MOVIESLINK))
                movies.playPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAYPOSITION))

                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()

        val deletesql = "Delete From " + MOVIES_TABLE_NAME + " Where " + COLUMN_MOVIESLINK + "=?"
        val db2 = this.writableDatabase
        try {
            db2.execSQL(deletesql, arrayOf<Any>(link))
        } catch (e: Exception) {}
        return movies
    }

    /**
     * Deletes the movie group only when getMoviesByGroup returns no movies for it. Otherwise the
     * group stays and nothing is reported.
     */
    fun deleteMovieGroupById(movieGroupId: Int) {
        val list = getMoviesByGroup(movieGroupId)
        val size = list.size

        if (size == 0) {
            val sql = "Delete From " + MOVIESGROUPS_TABLE_NAME + " Where " + COLUMN_MOVIESGROUPSID + "=" + movieGroupId
            val db = this.writableDatabase
            try {
                db.execSQL(sql)
            } catch (e: Exception) {}
        }
    }

    /**
     * Empties every table through one writable handle, each DELETE in its own try so a failure on
     * one table does not stop the rest. The tables and their columns remain. DELETE does not reset
     * SQLite's AUTOINCREMENT counters, so new rows keep numbering after the highest id ever used,
     * and 0 still never appears as an id.
     */
    fun deleteAll() {
        var deletesql = "DELETE FROM " + CHANNELS_TABLE_NAME
        val db = this.writableDatabase
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}

        deletesql = "DELETE FROM " + GROUPS_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}

        deletesql = "DELETE FROM " + CHANNELS_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}
        deletesql = "DELETE FROM " + SERIESGROUPS_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}
        deletesql = "DELETE FROM " + SERIES_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}
        deletesql = "DELETE FROM " + SERIESSEASON_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}
        deletesql = "DELETE FROM " + SERIESEPISODES_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}
        deletesql = "DELETE FROM " + MOVIESGROUPS_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}
        deletesql = "DELETE FROM " + MOVIES_TABLE_NAME
        try {
            db.execSQL(deletesql)
        } catch (e: Exception) {}

        db.close()
    }
}
