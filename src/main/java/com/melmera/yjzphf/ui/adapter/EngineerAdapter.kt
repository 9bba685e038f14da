/*
 * Engineer list adapter: setList swaps in the given list and redraws. Each row binds an avatar,
 * name and position, and a tap hands its position and engineer to the single registered listener.
 */
package com.melmera.yjzphf.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melmera.yjzphf.R
import com.melmera.yjzphf.bean.EngineersBean.DataBean.SwitchBean.EngineerBean

/** Engineer rows: avatar, name and position. */
class EngineerAdapter : RecyclerView.Adapter<EngineerAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: EngineerBean)
    }

    private var list: List<EngineerBean> = emptyList()
    private var listener: OnItemClickListener? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setList(list: List<EngineerBean>) {
        /**
         * Keeps the caller's list itself, not a copy.
         */
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_engineer, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        Glide.with(holder.itemView).load(item.avatar).placeholder(R.drawable.hd_default_avatar)
            .into(holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvName).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tvPosition).text = item.position
        // A tap reports the holder's current adapter position, which can differ from the bound one
        // after changes; the item is the one that was bound. With no listener set, taps do
        // nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition, item) }
    }
}
