/*
 * Binds one series per item in a horizontal row: its name, plus its logo loaded with Glide into an
 * image button. Focusing a button calls Series_Activity.scrollToPosition with the outer row index
 * given at construction. Clicking a button calls goToSeriesDetails with that series' id. Listeners
 * are set again on every bind, so a recycled holder always acts for the series it currently shows.
 */
package com.cyravo.company

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

/**
 * _parentPosition is the index of the outer row that owns this list. Every item in this adapter
 * reports the same value.
 */
class SeriesChildAdapter(private val series: ArrayList<Series>, val seriesContext: Series_Activity,var _parentPosition : Int) : RecyclerView.Adapter<SeriesChildAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.child_textView)
        val buttonView: ImageButton = itemView.findViewById<AppCompatImageButton>(R.id.child_imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.child_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return series.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val child = series[position]
        holder.textView.text = child.seriesName
        // An empty logo loads nothing: the button's earlier logo, or a load still on its way, is
        // cleared.
        if (child.seriesLogo != ""){
            Glide.with(seriesContext).load(child.seriesLogo).into(holder.buttonView)
        }
        else{
            Glide.with(seriesContext).clear(holder.buttonView)
            holder.buttonView.scaleType = ImageView.ScaleType.CENTER
        }

        // Set on every bind, so a recycled button gets the same background whether or not it has a
        // logo.
        holder.buttonView.setBackgroundResource(R.drawable.selector_movies)

        // Only gaining focus triggers the scroll; losing focus does nothing.
        holder.buttonView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    seriesContext.scrollToPosition(_parentPosition)
                }
            }
        }

        // The listener captures the child from this bind, so a click opens the series shown now,
        // not the one a recycled view showed before.
        holder.buttonView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A series with a null id throws here instead of opening details.
                seriesContext.goToSeriesDetails(child.id!!)
            }
        })

    }

}
