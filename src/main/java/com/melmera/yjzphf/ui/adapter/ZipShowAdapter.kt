/*
 * File-name list adapter: setList copies the files and redraws, and each row shows only the file
 * name. A tap reports position, view and file to the layout listener, while a long press reports
 * position and file to the long-click listener.
 */
package com.melmera.yjzphf.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.yjzphf.R
import com.melmera.yjzphf.bean.FileInfo

/** Exported files by name; tap and long press go to their listeners. */
class ZipShowAdapter : RecyclerView.Adapter<ZipShowAdapter.Holder>() {
    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: FileInfo)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    private var list: List<FileInfo> = emptyList()
    private var layoutListener: OnLayoutListener? = null
    private var longListener: LongItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setList(list: List<FileInfo>) {
        /**
         * The copy keeps the rows fixed until the next setList, whatever the caller later does to
         * its own list.
         */
        this.list = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setOnLayoutListener(listener: OnLayoutListener) {
        layoutListener = listener
    }

    fun setLongItemClickListener(listener: LongItemClickListener) {
        longListener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_zip, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tvName).text = item.fileName
        // With no layout listener set, taps do nothing.
        holder.itemView.setOnClickListener { layoutListener?.onItemClick(holder.adapterPosition, it, item) }
        holder.itemView.setOnLongClickListener {
            longListener?.onItemLongClick(holder.adapterPosition, item)
            // Returning true consumes the long press, so it never also fires the tap listener.
            true
        }
    }
}
