/*
 * Shows one row per SeriesModel group: a title above a horizontal list of that group's series,
 * which SeriesChildAdapter fills. Each bind builds a fresh horizontal layout manager and child
 * adapter. Every row's nested list shares one recycled view pool. The activity and the row
 * position are handed on to the child adapter.
 */
package com.cyravo.company

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyravo.company.models.SeriesModel

class SeriesParentAdapter(private val seriesGroups: List<SeriesModel>, val seriesContext: Series_Activity) : RecyclerView.Adapter<SeriesParentAdapter.ViewHolder>() {

    /**
     * One pool shared by all nested lists, so a child item view that scrolls out of one row can be
     * reused in another row instead of being inflated again.
     */
    private val viewPool = RecyclerView.RecycledViewPool();
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view = LayoutInflater.from(parent.context).inflate(R.layout.parent_recycler, parent, false)
        return ViewHolder(view);

    }

    override fun getItemCount(): Int {
        return seriesGroups.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val seriesModel = seriesGroups[position];
        holder.textView.text = seriesModel.title;

        val layoutManager = LinearLayoutManager(
            holder.recyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // When a row is about to scroll into view, four child items are laid out ahead of time, so
        // the row can show them at once.
        layoutManager.initialPrefetchItemCount = 4


        holder.recyclerView.apply {
            this.layoutManager = layoutManager
            // The row position goes to the child adapter along with the activity.
            adapter = SeriesChildAdapter(seriesModel.series, seriesContext, position)
            setRecycledViewPool(viewPool)
        }


    }

    /**
     * Looks up the row's title view and nested list once for each inflated row; later binds reuse
     * them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val textView: TextView = itemView.findViewById(R.id.textView)
    }


}
