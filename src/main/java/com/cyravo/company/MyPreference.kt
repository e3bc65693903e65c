/*
 * Keeps the app's settings in one private SharedPreferences file that is opened when the object is
 * built: the last channel and group positions, credentials, a last-update date, three player
 * choices, a group password and a server address. Each getter reads one key and falls back to a
 * fixed default when that key was never saved. Each setter writes one key and commits it with
 * apply(). apply() writes to disk in the background but updates the in-memory values at once, so a
 * get on the same preferences right after a set already returns the new value. The only
 * requirement before any call is a Context.
 */
package com.cyravo.company

import android.content.Context
import android.content.SharedPreferences

class MyPreference(context: Context) {

    /**
     * The file name on disk. Changing it opens a different file, and every getter then returns its
     * default.
     */
    val PREFERENCE_NAME = "Lord_Tv"
    /**
     * Each key string is what is stored in the file. Renaming one makes its getter ignore values
     * saved under the old spelling and return the default, so keep the odd spellings as they are.
     */
    val KEY_LAST_CHANNEL = "KEY_LAST_CHANNEL"
    val KEY_LAST_CHANNEL_POSITION = "KEY_LAST_CHANNEL_POSITION"
    val KEY_LAST_GROUPCHANNELPOSITION = "KEY_LAST_GROUPCHANNELPOSITION"
    val KEY_LAST_GROUPCHANNELID = "KEY_LAST_GROUPCHANNELID"
    val KEY_USERNAME = "KEY_USERNAME"
    val KEY_PASSWORD = "KEY_PASSWORD"
    val KEY_LASTUPADTEDATE = "KEY_LASTUPADTEDATE"
    val KEY_BROADCASTPLAYER = "KEY_BROADCASTPLAYER"
    val KEY_MOVIEPLAER = "KEY_MOVIEPLAER"
    val KEY_SERIESPLAYER = "KEY_SERIESPLAYER"
    val KEY_GROUPSPASSWORD = "KEY_GROUPSPASSWORD"
    val KEY_SERVERADDRESS = "KEY_SERVERADDRESS"

    val preference: SharedPreferences

    init {
        // MODE_PRIVATE limits the file to this app.
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    fun getGroupPassword(): String {
        // The default is non-null, and the setters here only store non-null strings, so the !!
        // does not throw for values written through this class.
        return preference.getString(KEY_GROUPSPASSWORD, "")!!
    }

    fun setGroupPassword(password: String) {
        val editor = preference.edit()
        editor.putString(KEY_GROUPSPASSWORD, password)
        editor.apply()
    }

    fun getServerAddress(): String {
        // Until setServerAddress is called, the fixed default address is returned.
        return preference.getString(KEY_SERVERADDRESS, "http://203.0.113.10:80")!!
    }

    fun setServerAddress(address: String) {
        val editor = preference.edit()
        editor.putString(KEY_SERVERADDRESS, address)
        editor.apply()
    }

    fun getSeriesPlayer(): Int {
        // 0 is returned while no series player has been chosen; the movie and broadcast players
        // behave the same way.
        return preference.getInt(KEY_SERIESPLAYER, 0)
    }

    fun setSeriesPlayer(player: Int) {
        val editor = preference.edit()
        editor.putInt(KEY_SERIESPLAYER, player)
        editor.apply()
    }

    fun getMoviePlayer(): Int {
        return preference.getInt(KEY_MOVIEPLAER, 0)
    }

    fun setMoviePlayer(player: Int) {
        val editor = preference.edit()
        editor.putInt(KEY_MOVIEPLAER, player)
        editor.apply()
    }

    fun getBroadcastPlayer(): Int {
        return preference.getInt(KEY_BROADCASTPLAYER, 0)
    }

    fun setBroadcastPlayer(player: Int) {
        val editor = preference.edit()
        editor.putInt(KEY_BROADCASTPLAYER, player)
        editor.apply()
    }

    fun getUserName(): String {
        return preference.getString(KEY_USERNAME, "")!!
    }

    fun setUserName(userName: String) {
        val editor = preference.edit()
        editor.putString(KEY_USERNAME, userName)
        editor.apply()
    }

    fun getLastUpdateDate(): String {
        return preference.getString(KEY_LASTUPADTEDATE, "")!!
    }

    fun setLastUpdateDate(date: String) {
        val editor = preference.edit()
        editor.putString(KEY_LASTUPADTEDATE, date)
        editor.apply()
    }

    fun getPassword(): String {
        return preference.getString(KEY_PASSWORD, "")!!
    }

    fun setPassword(password: String) {
        val editor = preference.edit()
        editor.putString(KEY_PASSWORD, password)
        editor.apply()
    }

    fun getLastChannel(): String {
        return preference.getString(KEY_LAST_CHANNEL, "")!!
    }

    /**
     * Despite the "Latest" name, this writes the key that getLastChannel reads. The same pairing
     * holds for the other setLatest setters.
     */
    fun setLatestChannel(link : String){
        val editor = preference.edit()
        editor.putString(KEY_LAST_CHANNEL, link)
        editor.apply()
    }

    fun getLastChannelPosition(): Int {
        return preference.getInt(KEY_LAST_CHANNEL_POSITION, 0)
    }

    fun setLatestChannelPosition(position : Int){
        val editor = preference.edit()
        editor.putInt(KEY_LAST_CHANNEL_POSITION, position)
        editor.apply()
    }

    fun getLastGroupChannelPosition(): Int {
        return preference.getInt(KEY_LAST_GROUPCHANNELPOSITION, 0)
    }

    fun setLatestGroupChannelPosition(position : Int){
        val editor = preference.edit()
        editor.putInt(KEY_LAST_GROUPCHANNELPOSITION, position)
        editor.apply()
    }

    fun getLastGroupChannelId(): Int {
        // This is the only int with a default of 1. On a fresh install it gives group id 1, while
        // both position getters give 0.
        return preference.getInt(KEY_LAST_GROUPCHANNELID, 1)
    }

    fun setLatestGroupChannelId(id : Int){
        val editor = preference.edit()
        editor.putInt(KEY_LAST_GROUPCHANNELID, id)
        editor.apply()
    }

}
