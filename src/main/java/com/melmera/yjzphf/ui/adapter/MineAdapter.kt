/*
 * Menu adapter: setList copies the rows and redraws, and each row binds an icon resource and a
 * label. A tap calls the lambda listener with this adapter, the tapped view and the row's current
 * position.
 */
package com.melmera.yjzphf.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmera.yjzphf.R
import com.melmera.yjzphf.bean.PublicBean

/** Menu rows: icon and label; a tap calls the listener with the row's position. */
class MineAdapter : RecyclerView.Adapter<MineAdapter.Holder>() {
    private var list: List<PublicBean> = emptyList()
    private var listener: ((MineAdapter, View, Int) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setList(list: List<PublicBean>) {
        /**
         * Because of the copy, later changes to the caller's list don't reach the rows until
         * setList is called again.
         */
        this.list = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (MineAdapter, View, Int) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(list[position].drawable)
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = list[position].content
        // With no listener set, taps are ignored.
        holder.itemView.setOnClickListener { listener?.invoke(this, it, holder.adapterPosition) }
    }
}
