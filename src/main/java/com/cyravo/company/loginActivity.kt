/*
 * Logs a user into an m3u playlist server, stores the downloaded playlist in the app cache, and
 * turns its info-line/link-line pairs into channel groups, movies, series, seasons and episodes in
 * the database. On a first login the button passes the typed credentials to GetChannels, and
 * readChannelsFromFile then fills the database through addListToDB. When groups already exist,
 * onCreate calls downloadFileToCompare with the stored credentials. That path compares the new
 * file with old.txt and passes only the removed and added pairs to deleteListFromDB and
 * addListToDB. The fields file, oldFile and fileDownloaded carry state from the download callbacks
 * to the readers, and every successful path ends by starting Home_Activity.
 */
package com.cyravo.company

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel

import kotlinx.android.synthetic.main.activity_login.*

import java.io.File
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

/**
 * Holds the state shared between the download callbacks and the parsing methods; the layout views
 * are reached through synthetic properties of activity_login.
 */
class loginActivity : AppCompatActivity() {

    companion object {
        lateinit var databaseHelper: DatabaseHelper
    }

    /**
     * The freshly downloaded tv_channels temp file, found by walking cacheDir in a download
     * callback; it is lateinit, so readers may only run after a callback has assigned it.
     */
    lateinit var file: File
    /**
     * The previous playlist (old.txt in cacheDir), used as the baseline that the next download is
     * compared against.
     */
    lateinit var oldFile: File
    /**
     * Reset to false at the start of each download callback and set to true only for a 2xx
     * response with a non-empty file; readChannelsFromFile and downloadFileToCompare branch on it.
     */
    var fileDownloaded: Boolean = false
    /**
     * True when the database already holds channel groups, which selects the update path instead
     * of waiting for a login.
     */
    private var isThereChannel: Boolean = false
    var localChannels: ArrayList<Channels> = ArrayList<Channels>()
    lateinit var myPreference: MyPreference
    /**
     * Request code passed to requestPermissions so a permission result can be matched to this
     * request.
     */
    private val STORAGE_PERMISSION_CODE: Int = 1000


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        myPreference = MyPreference(this)

        // Check permission for storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the write permission is requested at runtime; the request does
            // not block, so the rest of onCreate runs straight away.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                //permission denied
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                //show pop up to request runtime permission
                requestPermissions(permissions, STORAGE_PERMISSION_CODE)
            }
        }

        // check if Data Base ready with old data
        if (readGroupsFromDataBase().size > 0){
            // A non-empty group table means an earlier login already stored a playlist.
            isThereChannel = true
        }
        //if yes download the list to compare the old file with the new one
        if (isThereChannel){
            // The update starts without any button press, using the credentials stored by the
            // earlier login.
            downloadFileToCompare()
        }

        btnLogin.setOnClickListener {
            // currentFocus can be null, so a new View is passed instead; it has no window token,
            // and the keyboard hide then has no window to act on.
            hideKeyboard(this.currentFocus ?: View(this))
            permission()
        }
    }

    //Hide the Key Board after Click button
    fun Context.hideKeyboard(view: View) {
        // Declared as a Context extension so it can be called on the activity itself.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun permission() {
        // Only forwards to login(); no permission check happens on this path.
        login()
    }

    private fun GetChannels(userName: String, password: String) {
        //make sure that tv_channels.txt is not exist in cache to replace with new one
        for (file: File in File(this.cacheDir.toString()).walk()){
            // createTempFile adds random digits to the prefix (tv_channels1234.txt, for example),
            // so matching on "tv_channel" removes every earlier download, and the walk after the
            // new download finds only the new one.
            if (file.nameWithoutExtension.contains("tv_channel")){
                this@loginActivity.file = file
                this@loginActivity.file.delete()
            }
        }
        //hide edit text and button, show the progress text
        loginConstraint.visibility = View.GONE
        // The login form stays hidden until readChannelsFromFile shows it again after a failure.
        textViewProgress.visibility = View.VISIBLE
        // Both credentials are URL-encoded, so a user name of "a b" is sent as username=a+b;
        // m3u_plus asks the server for info lines that carry tvg-name, tvg-logo and group-title
        // attributes.
        val path = "${myPreference.getServerAddress()}/get.php?username=${URLEncoder.encode(userName, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}&type=m3u_plus&output=ts"

        // Fuel writes the response body to the file returned by destination and calls response
        // once the transfer ends, whether it succeeded or failed.
        Fuel.download(path)
            .destination { _, _ ->
                File.createTempFile("tv_channels", ".txt")
            }
            .progress { readBytes, totalBytes ->
            }
            .response { request, response, result ->
                fileDownloaded = false
                // If no tv_channel file is found, fileDownloaded stays false and file keeps
                // whatever it held before.
                for (file: File in File(this.cacheDir.toString()).walk()){
                    if (file.nameWithoutExtension.contains("tv_channel")){
                        this@loginActivity.file = file
                        // Fuel writes an error answer into the file too: only a success is a playlist
                        fileDownloaded = response.statusCode in 200..299 && file.length() > 0
                    }
                }
                try {
                    // readChannelsFromFile stores the data on success or shows the login form
                    // again with a message on failure.
                    readChannelsFromFile(userName, password)
                } catch (e: Exception) {
                    // Any exception from parsing or database work is shown in place of the
                    // progress text.
                    textViewProgress.setText(e.message)
                }

            }
    }

    /*
     * Read After GET method completed *
     * if a file was downloaded, read it and save its lines in the data base
     * otherwise return to login window and show a message*/
    private fun readChannelsFromFile(username: String, password: String) {
        // Stays empty unless the file can be read.
        var fileArrayLines = listOf<String>()
        if (fileDownloaded) {
            // The credentials are saved only after a successful download, so the next start can
            // run the update path with them.
            myPreference.setUserName(username)
            myPreference.setPassword(password)

            //read all lines to ar list and close file
            try {
                // The whole playlist is loaded into memory as a list of lines; the parsers depend
                // on its index layout, with a header at index 0 and then info/link pairs.
                fileArrayLines = file.readLines()
                //rename the downloaded file to old.txt
                val newFile = File(this.cacheDir.toString(), "old.txt")
                // The file becomes old.txt so the next start has a baseline to compare with;
                // renameTo reports failure through its Boolean result rather than by throwing.
                file.renameTo(newFile)
            } catch (e: Exception) {
                file.delete()
                // Nothing is stored: the form and the reason are shown again
                runOnUiThread {
                    loginConstraint.visibility = View.VISIBLE
                    textViewProgress.setText(e.message)
                }
                return
            }
            // isFirstTime = true makes addListToDB start Home_Activity once it reaches the last
            // line.
            addListToDB(fileArrayLines, true)
        } else {
            runOnUiThread {
                loginConstraint.visibility = View.VISIBLE
                textViewProgress.setText("User Name or password is worng!")
            }
        }

    }

    //write the current date that update data base
    fun writeInitDate(){
        // Records the first update day only when no date is stored yet; a date that is already
        // stored is never overwritten here.
        val lastDate = myPreference.getLastUpdateDate()
        // API 26 and above use java.time and older versions use SimpleDateFormat; both produce the
        // same dd.MM.yyyy string, such as 05.03 followed by the four-digit year.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val today = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
            val formatedtoday = today.format(formatter)
            if (lastDate.equals("")) {
                myPreference.setLastUpdateDate(formatedtoday)
            }
        } else {
            val today = Date()
            val formatter = SimpleDateFormat("dd.MM.yyyy")
            val formatedtoday = formatter.format(today)
            if (lastDate.equals("")) {
                myPreference.setLastUpdateDate(formatedtoday)
            }
        }

    }
    //Check if one day passed to update data base
    @Throws(ParseException::class)
    fun checkLastUpdate():Boolean{
        // Returns true, and stores today, when no date is stored or today is a later day than the
        // stored one; a second call on the same day returns false.
        val lastDate = myPreference.getLastUpdateDate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val today = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
            val formatedtoday = today.format(formatter)
            if (lastDate.equals("")) {
                myPreference.setLastUpdateDate(formatedtoday)
                return true
            } else {
                // Both dates are parsed from dd.MM.yyyy strings, so the time of day is dropped and
                // the comparison is by calendar day only.
                val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.ENGLISH)
                val lastUpdateDate = LocalDate.parse(lastDate, formatter)
                val currentDate = LocalDate.parse(formatedtoday, formatter);
                //compare the two dates
                val result = currentDate > lastUpdateDate
                if (result) {
                    myPreference.setLastUpdateDate(formatedtoday)
                    return true
                } else {
                    return false
                }
            }
        } else {
            val today = Date()
            val formatter = SimpleDateFormat("dd.MM.yyyy")
            val formatedtoday = formatter.format(today)
            if (lastDate.equals("")) {
                myPreference.setLastUpdateDate(formatedtoday)
                return true
            } else {
                // parse throws ParseException when the stored string does not match dd.MM.yyyy,
                // which is why the method is annotated @Throws.
                val lastUpdateDate = formatter.parse(lastDate)
                val currentDate = formatter.parse(formatedtoday)
                //compare the two dates
                val result = currentDate > lastUpdateDate
                if (result) {
                    myPreference.setLastUpdateDate(formatedtoday)
                    return true
                } else {
                    return false
                }
            }
        }
    }

    /*
    * Parse the m3u lines (an info line followed by its link)
    * and save the channel groups, movies and series in the data base*/
    fun addListToDB(stringarray: List<String>, isFirstTime: Boolean = false){
        // Walks an m3u list whose index 0 is a header, each odd index is an info line and the
        // following even index is its link. A live link is filed under a channel group, and a link
        // containing mp4, mkv or avi under a movie group or a series group. Each running *name
        // variable caches the last title handled, so a run of entries with the same title reaches
        // the database only once.
        val db = DatabaseHelper(this)
        var currentChannels = Channels()
        var groups = Groups()
        var groupname: String = ""
        // currentGroupId is the group of the current channel entry, groupId is the group created
        // for an empty title, and emtyGroupId is the id of the last inserted group, used to set
        // positions.
        var currentGroupId: Long = 0
        var groupId: Long = 0
        var emtyGroupId: Long = 0
        var isChannelLink:Boolean = true

        var movieGroups = MovieGroups()
        var movies = Movies()
        var moviesGroupname: String = ""
        var moviesGroupId: Long = 0
        var moviesEmtyGroupId: Long = 0

        var seriesGroups = SeriesGroups()
        var seriesGroupname: String = ""
        var seriesGroupId: Long = 0
        var seriesEmtyGroupId: Long = 0

        var series = Series()
        var seriesName: String = ""
        var seriesId: Long = 0

        var seasonNumber:Int = 0
        var seasonId:Int = 0

        var episodes = SeriesEpisodes()
        var seriesSeason = SeriesSeason()

        // Prefix of the progress text, which differs between a first import and an update.
        var message:String = if (isFirstTime) "Create groups for first time " else "Adding new groups "

        stringarray.forEachIndexed{ index, channelLine ->
            if (index != stringarray.size-1) {
                // Odd indexes are info lines because index 0 holds the header.
                if ((index % 2 != 0) ) {

                    try {
                        //get the group title
                        var groupTitle = channelLine.substringAfter("group-title=")
                        // cut it by ,
                        groupTitle = groupTitle.substringBefore(",").replace("\"","")
                        //get channels name
                        var channelName = channelLine.substringAfter("tvg-name=").substringBefore(" tvg-logo=").replace("\"","")
                        //get channels poster
                        var moviePoster = channelLine.substringAfter("tvg-logo=").substringBefore(" group-title=").replace("\"","")

                        // An empty group-title="" becomes "Other", so those entries still get a
                        // group.
                        groupTitle =  if (groupTitle == "") "Other" else groupTitle
                        runOnUiThread {
                            // Example: index 50 of a 200-line list shows 25 %.
                            textViewProgress.setText(message + ((index.toDouble() / stringarray.size) * 100).toInt().toString() + " %")
                        }

                        isChannelLink = true
                        // The file extension is searched anywhere in the link, so any link
                        // containing mp4, mkv or avi is treated as a movie or episode and never as
                        // a live channel.
                        if (stringarray[index+1].contains("mp4") || stringarray[index+1].contains("mkv") || stringarray[index+1].contains("avi")){
                            isChannelLink = false
                        }

                        if (isChannelLink) {
                            // The same group title as the previous channel reuses currentGroupId
                            // without a database lookup.
                            if((groupname == groupTitle)){
                            }else if (groupTitle != ""){
                                groups.groupName = groupTitle
                                groupname = groupTitle
                                // The position is one more than the last inserted group id; for
                                // example, after group id 4 the next new group gets position 5.
                                // emtyGroupId changes only on an insert, not when an existing
                                // group is found.
                                groups.position = emtyGroupId.toInt() + 1
                                // A result of 0 means the group does not exist yet; any other
                                // value is the existing group's id.
                                val result =  db.checkIfGroupExist(groups.groupName!!)
                                if (result == 0) {
                                    currentGroupId = db.addGroup(groups)
                                    emtyGroupId = currentGroupId
                                } else {
                                    currentGroupId = result.toLong()
                                }
                            }else
                                if (groupId == 0L){
                                    groups.groupName = "Other"
                                    groupname = groupTitle
                                    groups.position = emtyGroupId.toInt() + 1
                                    currentGroupId = db.addGroup(groups)
                                    emtyGroupId = currentGroupId
                                    groupId = currentGroupId
                                }else{
                                    currentGroupId = groupId
                                    groupname = groupTitle
                                }
                        }else{
                            //use the first word of the name when the group is "Other"
                            val mediaGroupName = if (groupTitle == "Other") channelName.substringBefore(" ") else groupTitle

                            //find Movies and Series or Documentary
                            val regex = "(S[0-9]{2} E[0-9]{2})"

                            // Only an info line containing a pattern such as "S01 E02" (with the
                            // space) is treated as an episode; every other media line is stored as
                            // a movie.
                            var check = regex.toRegex().containsMatchIn(channelLine)
                            if (!check){
                                if (moviesGroupname == mediaGroupName){}
                                else if (mediaGroupName != ""){
                                    movieGroups.groupName = mediaGroupName
                                    movieGroups.groupLogo = moviePoster
                                    moviesGroupname = mediaGroupName
                                    val result =  db.checkIfMovieGroupExist(movieGroups.groupName!!)
                                    if (result == 0) {
                                        moviesGroupId = db.addMovieGroup(movieGroups)
                                    } else {
                                        moviesGroupId = result.toLong()
                                    }
                                }else
                                    if (moviesEmtyGroupId == 0L){
                                        movieGroups.groupName = "Other"
                                        movieGroups.groupLogo = moviePoster
                                        moviesGroupname = mediaGroupName
                                        moviesGroupId = db.addMovieGroup(movieGroups)
                                        moviesEmtyGroupId = moviesGroupId
                                    }else{
                                        moviesGroupId = moviesEmtyGroupId
                                        moviesGroupname = mediaGroupName
                                    }
                                //add movies to db
                                movies.movieName = if (channelName.split(":").count() > 1 ) channelName.split(":").get(1) else channelName
                                movies.movieLogo = moviePoster
                                // The movie is linked to the group resolved above, which may have
                                // been carried over from the previous entry.
                                movies.groupId = moviesGroupId.toInt()
                                movies.link = stringarray[index + 1]
                                // The same Movies object is refilled and passed again for each
                                // entry, so every field that matters is set before each addMovie
                                // call.
                                db.addMovie(movies)
                            } else {
                                if (seriesGroupname == mediaGroupName){}
                                else if (mediaGroupName != ""){
                                    seriesGroups.groupName = mediaGroupName
                                    seriesGroups.groupLogo = moviePoster
                                    seriesGroupname = mediaGroupName
                                    val result =  db.checkIfSeriesGroupExist(seriesGroups.groupName!!)
                                    if (result == 0) {
                                        seriesGroupId = db.addSeriesGroup(seriesGroups)
                                    } else {
                                        seriesGroupId = result.toLong()
                                    }
                                }else
                                    if (seriesEmtyGroupId == 0L){
                                        seriesGroups.groupName = "Other"
                                        seriesGroups.groupLogo = moviePoster
                                        seriesGroupname = mediaGroupName
                                        seriesGroupId = db.addSeriesGroup(seriesGroups)
                                        seriesEmtyGroupId = seriesGroupId
                                    }else{
                                        seriesGroupId = seriesEmtyGroupId
                                        seriesGroupname = mediaGroupName
                                    }
                                //add new Series
                                var titel = "(S[0-9]{2}|S-[0-9]{2})".toRegex().find(channelLine)?.groups?.first()?.value!!
                                titel = channelLine.substringAfter("tvg-name=").substringBefore(titel).replace("\"","").replace("-","")
                                if (seriesName == titel){

                                }else{
                                    // Resetting the season to 0 makes the first season of every
                                    // new series get resolved in the database.
                                    seasonNumber = 0
                                    series.seriesName = titel
                                    series.seriesLogo = moviePoster
                                    series.groupId = seriesGroupId.toInt()
                                    seriesName = titel
                                    val result =  db.checkIfSeriesExist(titel)
                                    // A series is inserted when none exists with this title or
                                    // when the existing one belongs to a different group, so the
                                    // same title can appear once per group.
                                    if ((result.id == 0) || (result.groupId != series.groupId)) {
                                        seriesId = db.addSeries(series)
                                    } else {
                                        seriesId = result.id!!.toLong()
                                    }
                                }
                                //add new Season
                                val seasonNumberString = "( S[0-9]{2}| S-[0-9]{2})".toRegex().find(channelLine)?.groups?.first()?.value!!
                                var no_season = seasonNumberString.substringAfter("S").toInt()

                                // The negated comparison makes S-02 and S02 count as the same
                                // season; a negative number is stored as its absolute value.
                                if ((seasonNumber != no_season) && (seasonNumber != (no_season*-1))){
                                    seriesSeason.seriesId = seriesId.toInt()
                                    if (no_season < 0) no_season = no_season * -1
                                    seriesSeason.seasonNumber = no_season
                                    val result =  db.checkIfSeasonExist(no_season, seriesId.toInt())
                                    if (result == 0) {
                                        // checkIfSeasonExist returns 0 when no season exists for
                                        // this series and number, and otherwise the existing
                                        // season id.
                                        seasonId = db.addSeriesSeason(seriesSeason).toInt()
                                    } else {
                                        seasonId = result
                                    }
                                    seasonNumber = no_season
                                }
                                //add new Episode
                                val episodeNumberString = "(E[0-9]{3}|E[0-9]{2})".toRegex().find(channelLine)?.groups?.first()?.value!!
                                val no_episode = episodeNumberString.substringAfter("E").toInt()

                                // The episode is linked to the series and season resolved above,
                                // which may come from earlier lines of the same series.
                                episodes.serieId = seriesId.toInt()
                                episodes.episodeNumber = no_episode
                                episodes.seasonId = seasonId
                                episodes.link = stringarray[index + 1]
                                // The same SeriesEpisodes object is refilled for every episode
                                // before being passed to the database.
                                db.addSeriesEpisodes(episodes)
                            }
                        }

                    }catch(e:Exception){
                        // A failure on one entry (a parse error or a database error) skips only
                        // that entry; the loop goes on with the next pair.
                        System.out.print(e.message)
                    }
                }
            }else{
                if (isFirstTime) {
                    // On an update (isFirstTime false) nothing is started here;
                    // addCompareOldWithNew opens Home_Activity itself.
                    startActivity(Intent(this, Home_Activity::class.java))
                }

            }
        }
    }
/*
* Remove the movies and series episodes of the given m3u lines
* (an info line followed by its link) from the data base*/
    fun deleteListFromDB(stringarray: List<String>){
        // Uses the same header/info/link layout and parsing as addListToDB, but only media entries
        // are removed, matched by their link; channel groups are handled separately by
        // groupsToDelete.
        val db = DatabaseHelper(this)
        var isChannelLink:Boolean = true

        stringarray.forEachIndexed{ index, channelLine ->
            if (index != stringarray.size-1){
                try {
                if ((index % 2 != 0) ) {

                        //get the group title
                        var groupTitle = channelLine.substringAfter("group-title=")
                        // cut it by ,
                        groupTitle = groupTitle.substringBefore(",").replace("\"","")
                        //get channels name
                        var channelName = channelLine.substringAfter("tvg-name=").substringBefore(" tvg-logo=").replace("\"","")
                        //get channels poster
                        var moviePoster = channelLine.substringAfter("tvg-logo=").substringBefore(" group-title=").replace("\"","")

                        groupTitle =  if (groupTitle == "") "Other" else groupTitle

                            runOnUiThread {
                                // Example: index 10 of a 40-line list shows 25 %.
                                textViewProgress.setText("Update data " + ((index.toDouble() / stringarray.size) * 100).toInt().toString() + " %")
                            }


                        isChannelLink = true
                        // The same extension test as in addListToDB decides which entries are
                        // media and are therefore deleted.
                        if (stringarray[index+1].contains("mp4") || stringarray[index+1].contains("mkv") || stringarray[index+1].contains("avi")){
                            isChannelLink = false
                        }

                        // Live channel lines are left alone here.
                        if (isChannelLink) {

                        }else{
                            //use the first word of the name when the group is "Other"
                            val mediaGroupName = if (groupTitle == "Other") channelName.substringBefore(" ") else groupTitle

                            //find Movies and Series or Documentary
                            val regex = "(S[0-9]{2} E[0-9]{2})"

                            var check = regex.toRegex().containsMatchIn(channelLine)
                            if (!check){
                                    // The returned movie record carries the group id of the
                                    // removed row; a group id of 0 leaves the groups untouched.
                                    val movies = db.deleteMovieByLink(stringarray[index + 1])
                                    //delete the group of the removed movie
                                    if (movies.groupId != 0 ){
                                        db.deleteMovieGroupById(movies.groupId!!)
                                    }
                            } else {

                                    // A serieId of 0 in the returned episode skips the season,
                                    // series and group deletions.
                                    val episodes = db.deleteEpisodeByLink(stringarray[index + 1])
                                    //delete the season and series of the removed episode
                                    if (episodes.serieId != 0){
                                        db.deleteSeasonById(episodes.seasonId!!)
                                        // The series record returned by the delete supplies the
                                        // group id that is removed next.
                                        val series = db.deleteSeriesById(episodes.serieId!!)

                                        //delete series group
                                        db.deleteSeasonGroupById(series.groupId!!)
                                    }

                            }
                        }




                }

                }catch(e:Exception){
                    System.out.print(e.message)
                }
            }
        }
    }

    /**
     * Collects the distinct live-channel group titles of a playlist in first-seen order; empty
     * titles count as "Other", and media entries or names containing U+2582 or "--" add no group.
     * groupsToDelete uses the result as the list of groups to keep.
     */
    fun readChannelsGroupsFromNew(stringarray: List<String>):ArrayList<String>{
        var groupslist = ArrayList<String>()
        var groupname:String  = ""
        stringarray.forEachIndexed{ index, channelLine ->
            if (index != stringarray.size-1){
                try {
                    if (index % 2 != 0) {


                        //get the group title
                        var groupTitle = channelLine.substringAfter("group-title=")
                        // cut it by ,
                        groupTitle = groupTitle.substringBefore(",").replace("\"","")
                        //get channels name
                        var channelName = channelLine.substringAfter("tvg-name=").substringBefore(" tvg-logo=").replace("\"","")

                        groupTitle =  if (groupTitle == "") "Other" else groupTitle

                        var isChannelLink:Boolean = true
                        if (stringarray[index+1].contains("mp4") || stringarray[index+1].contains("mkv") || stringarray[index+1].contains("avi")){
                            isChannelLink = false
                        }

                        if (!channelName.contains("\u2582") && !channelName.contains("--") && isChannelLink){
                            // Consecutive lines with the same group skip the contains check on the
                            // list.
                            if (groupname == groupTitle){}else {
                                groupname = groupTitle
                                if (groupTitle != "") {
                                    if (!groupslist.contains(groupTitle))
                                        groupslist.add(groupTitle)
                                }
                            }
                        }

                    }
                }catch(e:Exception){
                }
            }
        }
        return groupslist
    }

    /**
     * Matches any cache file whose name contains "old"; when several match, oldFile ends up as the
     * last one the walk visits.
     */
    fun checkIfOldFileExist():Boolean{
        var result:Boolean = false
        for (file: File in File(this.cacheDir.toString()).walk()){
            if (file.nameWithoutExtension.contains("old")){
                oldFile = file
                result = true
            }
        }
        return result
    }

    /**
     * Removes every tv_channels temp download left in the cache, including one that is still
     * referenced by file.
     */
    fun deleteExtraTxtFile(){
        for (file: File in File(this.cacheDir.toString()).walk()){
            if (file.nameWithoutExtension.contains("tv_channel")){
                file.delete()
            }
        }
    }

    /**
     * Runs the update on start: it downloads the current playlist with the stored credentials and
     * then passes old.txt and the new file to addCompareOldWithNew, or goes straight to
     * Home_Activity if the download failed.
     */
    fun downloadFileToCompare(){
        //find the old file in cache to compare with the new one

        for (file: File in File(this.cacheDir.toString()).walk()){
            // If no file matches, oldFile stays uninitialised until the callback creates old.txt.
            if (file.nameWithoutExtension.contains("old")){
                oldFile = file
            }
        }
        //take the username and password form my pref
        val userName = myPreference.getUserName()
        val password = myPreference.getPassword()

        //hide edit text and button, show the progress text
        loginConstraint.visibility = View.GONE
        textViewProgress.visibility = View.VISIBLE

        textViewProgress.setText("Update Data ")

        //get Channels List
        val path = "${myPreference.getServerAddress()}/get.php?username=${URLEncoder.encode(userName.toString(), "UTF-8")}&password=${URLEncoder.encode(password.toString(), "UTF-8")}&type=m3u_plus&output=ts"

        Fuel.download(path)
            .destination { response, url ->
                File.createTempFile("tv_channels", ".txt")
            }
            .progress { readBytes, totalBytes ->
            }
            .response { request, response, result ->
                fileDownloaded = false
                for (file: File in File(this.cacheDir.toString()).walk()){
                    if (file.nameWithoutExtension.contains("tv_channel")){
                        this@loginActivity.file = file
                        // An error or empty answer is no playlist: the data and old.txt stay as they are
                        fileDownloaded = response.statusCode in 200..299 && file.length() > 0

                        // When no old.txt exists, the new file is copied to it, so the comparison
                        // finds no differences: both difference lists hold only the header and
                        // nothing is added or deleted.
                        if (fileDownloaded && !checkIfOldFileExist()){
                            oldFile = File(this.cacheDir.toString(), "old.txt")
                            //copy the new txt file to old one for the nexst compere
                            this@loginActivity.file.copyTo(oldFile)
                        }
                    }
                }
                try {
                    if (fileDownloaded) {
                        // Both files are read in full before comparing; any exception is shown in
                        // the progress text instead of opening Home_Activity.
                        addCompareOldWithNew(oldFile.readLines(), file.readLines())
                    } else {
                        // After a failed or empty download the stored data is kept as it is and
                        // the app continues to Home_Activity.
                        deleteExtraTxtFile()
                        startActivity(Intent(this, Home_Activity::class.java))
                    }
                }catch (e: Exception) {
                    textViewProgress.setText(e.message)
                }

            }
    }

    fun groupsToDelete(newList: List<String>){
        // Deletes every stored channel group whose name is missing from the new playlist's group
        // list, except "Favorite", which is always kept.
        var db = DatabaseHelper(this)
        var groupsLis = db.groups
        for (g in groupsLis){
            if (!newList.contains(g.groupName)){
                if (g.groupName != "Favorite"){
                    db.deleteChannelsGroupById(g.id!!)
                }
            }
        }
    }

    fun addCompareOldWithNew(oldList:List<String>,newList:List<String>){



        //compare the two lists and get what is missing in the two Lists
        //Removed Lines
        val deletedLines = listDifference(oldList, newList)
        // Each differing line is expanded back into its full info/link pair so that the parsers
        // see the layout they expect.
        val deletedFullLines = listOfFullDifference(oldList, deletedLines as List<String>)
        //added Lines
        val addedLines = listDifference(newList, oldList)
        // New lines that were absent from the old list, expanded the same way.
        val addedFullLines = listOfFullDifference(newList, addedLines as List<String>)

        //delete the channel groups that are not in the new list any more
        groupsToDelete(readChannelsGroupsFromNew(newList))

        //replace the old and new lists
        try {
            //replace and delete old list
            oldFile.delete()
            val oldFile = File(this.cacheDir.toString(), "old.txt")
            file.renameTo(oldFile)
            deleteExtraTxtFile()
        } catch (e: Exception) {
        }
        
        //apply the removed and added lines to the data base
        if (deletedFullLines.size > 1){
            deleteListFromDB(deletedFullLines)
        }
        if (addedFullLines.size > 1) {
            // isFirstTime is false here, so addListToDB does not start Home_Activity; the call
            // below does it once.
            addListToDB(addedFullLines)
        }

        startActivity(Intent(this, Home_Activity::class.java))
    }

    /**
     * Empty fields are sent as empty parameters, and only the server's answer decides whether the
     * login succeeds.
     */
    fun login() {
        val editTextUserName = findViewById<EditText>(R.id.editTextUserName)
        val userName = editTextUserName.text.toString()
        val editTextPassword = findViewById<EditText>(R.id.editTextPassword)
        val password = editTextPassword.text.toString()

        GetChannels(userName,password)
    }
    /*
    * Get channel groups from Data base*/
    fun readGroupsFromDataBase(): ArrayList<Groups> {
        val db = DatabaseHelper(this)
        // Each call builds a new DatabaseHelper and returns its groups list.
        return db.groups
    }

    //lines of list1 that are not in list2
    fun listDifference(list1: List<String>, list2: List<String>): Collection<String> {
        // Keeps the order of list1, along with any duplicates it has.
        return list1.filterNotIn(list2)
    }

    fun <T> Collection<T>.filterNotIn(collection: Collection<T>): Collection<T> {
        // Turning the other collection into a set makes each membership test a hash lookup instead
        // of a list scan.
        val set = collection.toSet()
        return filter { it !in set }
    }
//build the full m3u entries (info line and its link) for every line of differenceList
    fun listOfFullDifference(orgenalList:List<String>, differenceList:List<String>):ArrayList<String> {
        val fullDifferenceList: ArrayList<String> = ArrayList<String>()


        // The header keeps the info lines at odd indexes, which is what the parsers expect.
        fullDifferenceList.add("#EXTM3U") //m3u header, so the info lines stay at odd indexes

        differenceList.forEachIndexed{  index, line ->
            // for thre progress of update
            runOnUiThread {
                textViewProgress.setText("Update data " + ((index.toDouble() / differenceList.size) * 100).toInt().toString() + " %")
            }

            //info line: add it with the link that follows it
            if (line.contains("tvg-logo")){
                //index of the line to prepare to add it in full line with the dtails
                val indexOflLine = orgenalList.indexOf(line)
                //add the line and link if not inside the list
                if (!fullDifferenceList.contains(line)) {
                    fullDifferenceList.add(orgenalList[indexOflLine])
                    fullDifferenceList.add(orgenalList[indexOflLine+1])
                }
            } else {
                if (!fullDifferenceList.contains(line)) {
                    val indexOflLine = orgenalList.indexOf(line)
                    //add the info line before the link and the link if not inside the list
                    fullDifferenceList.add(orgenalList[indexOflLine-1])
                    fullDifferenceList.add(orgenalList[indexOflLine])
                }
            }
        }


        return fullDifferenceList

    }


}
