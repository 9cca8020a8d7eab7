/*
 * Shows a growing list of MyAnime entries in a RecyclerView and reports taps on a row to an
 * optional listener. addAnime appends to the adapter's own list and clear empties it, and each one
 * redraws every row. Each holder looks up its views once, then bind fills in the decoded title and
 * subtitle, loads the image and colors the title by watched state.
 */
package com.obvolin.animeonline110821

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.model.MyAnime

class AnimeAdapter(listener: OnAnimeClickListener?, private val layoutRes: Int? = null) :
    RecyclerView.Adapter<AnimeAdapter.AnimeViewHolder>() {
    /**
     * Only addAnime and clear change this list, and each calls notifyDataSetChanged so the item
     * count the RecyclerView sees stays in step.
     */
    private val animeList: ArrayList<MyAnime>

    /** Click listener bound to each anime item view */
    var listener: OnAnimeClickListener?
        private set

    class AnimeViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        private val itemRoot: View = item
        /**
         * These views are nullable because findViewById returns null when the inflated layout,
         * possibly a custom layoutRes, lacks that id; bind then skips that view.
         */
        private val imageView: ImageView?
        private val titleView: TextView?
        private val subtitleView: TextView?
        val rootView: View
            get() = itemRoot

        fun bind(myAnime: MyAnime) {
            titleView?.text = UrlCodec.decode(myAnime.title)
            imageView?.let {
                it.loadImage(myAnime.img)
            }
            subtitleView?.text = UrlCodec.decode(myAnime.subTitle)
            // Both branches set a color because holders are recycled, and without the else a
            // reused row would keep the accent color of a watched item.
            if (myAnime.isWatched) {
                titleView?.setTextColor(
                    ContextCompat.getColor(
                        itemRoot.context, R.color.colorAccent
                    )
                )
            } else {
                titleView?.setTextColor(
                    ContextCompat.getColor(
                        itemRoot.context, R.color.colorWhite
                    )
                )
            }
        }

        init {
            imageView = item.findViewById(R.id.img)
            titleView = itemRoot.findViewById(R.id.tvTitle)
            subtitleView = itemRoot.findViewById(R.id.tvSubTitle)
        }
    }

    override fun onBindViewHolder(holder: AnimeViewHolder, position: Int) {
        val anime = animeList[position]
        holder.bind(anime)
        // The lambda captures the item bound at this position and reads listener only when tapped,
        // so a null listener makes taps do nothing.
        holder.rootView.setOnClickListener { v: View? ->
            listener?.onAnimeClick(
                anime
            )
        }
    }

    fun clear() {
        animeList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return animeList.size
    }

    /**
     * Appends without removing duplicates; to replace the contents, call clear first.
     */
    fun addAnime(dt: List<MyAnime>) {
        animeList.addAll(dt)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimeViewHolder {
        // A null layoutRes falls back to item_anime; a custom layout needs the img, tvTitle and
        // tvSubTitle ids to show data.
        val animeView = layoutRes ?: R.layout.item_anime
        val itemView = LayoutInflater.from(parent.context).inflate(animeView, parent, false)
        return AnimeViewHolder(itemView)
    }

    fun interface OnAnimeClickListener {
        fun onAnimeClick(anime: MyAnime)
    }

    init {
        animeList = ArrayList()
        this.listener = listener
    }
}
