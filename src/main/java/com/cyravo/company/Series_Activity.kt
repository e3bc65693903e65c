/*
 * Loads series groups from DatabaseHelper and shows them as a vertical list of SeriesParentAdapter
 * rows. Each edit of the search field runs a new database search and swaps in a new adapter. The
 * data must be loaded before fillParent, because the adapter keeps the list object it is given
 * when it is built. Other code can call goToSeriesDetails to open SeriesDetails_Activity with a
 * series id, or scrollToPosition to scroll the outer list.
 */
package com.cyravo.company

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyravo.company.models.SeriesModel

class Series_Activity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView;
    var seriesModel: ArrayList<SeriesModel> = ArrayList();
    var seriesModelFiltered: ArrayList<SeriesModel> = ArrayList();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies)
        // This must run before fillParent. Otherwise the adapter would get the empty starting
        // list, and a later reassignment of the field would not reach it.
        readSeriesModelsFromDB();
        fillParent();
        findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Every edit, including clearing the field, runs a new database query on the full
                // current text.
                search(findViewById<EditText>(R.id.searchEditText).text.toString());
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {

            }
        })
    }

    fun fillParent(){
        recyclerView = findViewById(R.id.rv_parent);
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = SeriesParentAdapter(seriesModelFiltered, this);
    }

    fun scrollToPosition(position: Int){
        // The position indexes whichever list the current adapter holds, so after a search it
        // refers to the filtered results.
        findViewById<RecyclerView>(R.id.rv_parent).smoothScrollToPosition(position);
    }

    fun readSeriesModelsFromDB(){
        var dbHelper = DatabaseHelper(this);
        seriesModel = dbHelper.getSeriesModel();
        // Both fields now refer to the same list object, because assignment shares the reference.
        seriesModelFiltered = seriesModel;
    }

    fun goToSeriesDetails(serieId:Int){
        val intent = Intent(this, SeriesDetails_Activity::class.java);

        // The series id travels under the key "serieId", so the screen that opens must read that
        // same key.
        intent.putExtra("serieId", serieId);
        startActivity(intent);
    }

    fun search(text:String){
        seriesModelFiltered = DatabaseHelper(this).getSeriesModelSearch(text);
        // A fresh adapter is needed because the old one still holds the previous list. The new
        // layout manager also starts the results at the top.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = SeriesParentAdapter(seriesModelFiltered, this);
    }
}
