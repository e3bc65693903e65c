/*
 * Shows one row per movie group. Each row has a title and a horizontal inner list that
 * ChildAdapter builds from that group's movies. Every bind creates a new layout manager and a new
 * ChildAdapter for the row. All rows share one view pool, so the inner lists reuse each other's
 * item views.
 */
package com.cyravo.company

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyravo.company.models.MoviesModel

class ParentAdapter(private val moviesGroups: List<MoviesModel>, val moviesContext : Movies_Activity) :
    RecyclerView.Adapter<ParentAdapter.ViewHolder>() {

    /**
     * A single pool for every inner list. Item views scrolled out of one row can be reused by
     * another row instead of being inflated again.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val textView: TextView = itemView.findViewById(R.id.textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.parent_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return moviesGroups.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val movie = moviesGroups[position]
        holder.textView.text = movie.title

        val layoutManager =
            LinearLayoutManager(holder.recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        // Lets the inner list prepare its first four items while the outer list is prefetching
        // this row.
        layoutManager.initialPrefetchItemCount = 4
        holder.recyclerView.layoutManager = layoutManager

        // The row's position goes to the child so it can refer back to this row.
        val adapter = ChildAdapter(movie.movies, moviesContext, position)
        holder.recyclerView.adapter = adapter
        // Attaching the shared pool on each bind keeps every row, new or recycled, on the same
        // pool.
        holder.recyclerView.setRecycledViewPool(viewPool)

    }

}
