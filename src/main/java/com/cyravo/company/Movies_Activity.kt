/*
 * Shows movie data from a local database in a vertical RecyclerView and narrows it as the user
 * types in a search box. onCreate loads the full list, gives the filtered list to a new
 * ParentAdapter, then listens for text changes. Each change runs a database search and installs a
 * fresh adapter and layout manager with the result.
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

import com.cyravo.company.models.MoviesModel

class Movies_Activity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView

    var moviesModel: ArrayList<MoviesModel> = arrayListOf()
    var moviesModelFiltered: ArrayList<MoviesModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies)

        // based upon the text in the search bar, search the movies in the database
        readMovieModelsFromDB()
        // This must follow readMovieModelsFromDB, because the adapter receives the list reference
        // that exists at this moment. It also sets recyclerView, which search needs.
        fillParent()
        findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                search(findViewById<EditText>(R.id.searchEditText).text.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    fun fillParent() {
        recyclerView = findViewById(R.id.rv_parent)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = ParentAdapter(moviesModelFiltered, this)
    }

    fun scrollToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.rv_parent).smoothScrollToPosition(position)
    }

    fun readMovieModelsFromDB() {
        moviesModel = DatabaseHelper(this).getMoviesModel()
        // Both fields point to the same list object until the first search replaces
        // moviesModelFiltered.
        moviesModelFiltered = moviesModel
    }

    fun goToMoviePlayer(movieid: Int) {
        val intent = Intent(this, MoviePlayerActivity::class.java)
        intent.putExtra("movieId", movieid)
        startActivity(intent)
    }

    fun search(text: String) {
        // Each text change queries the database again and rebuilds the list from scratch with a
        // new adapter.
        moviesModelFiltered = DatabaseHelper(this).getMoviesModelSearch(text)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = ParentAdapter(moviesModelFiltered, this)
    }
}
