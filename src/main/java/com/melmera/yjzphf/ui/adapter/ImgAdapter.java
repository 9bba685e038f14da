/*
 * Grid adapter for found files: each row shows a Glide thumbnail, the name, a VIP mark for
 * non-members and an optional check box. A tap toggles the file in the chosen list, which getList
 * hands live to the caller, and reports the new state to the click listener. Long presses go to
 * their own listener, and setList, setBoolean and setMember each redraw all rows.
 */
package com.melmera.yjzphf.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melmera.yjzphf.R;
import com.melmera.yjzphf.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/** Found files: thumbnail and name; a tap chooses or drops one, getList() is the choice. */
public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int pos, FileInfo item, boolean data);
    }

    public interface LongItemClickListener {
        void onItemLongClick(int pos, FileInfo item);
    }

    /**
     * Holds the list passed to setList itself, so the caller's later additions show after the next
     * redraw.
     */
    private List<FileInfo> data = new ArrayList<>();
    /**
     * Files the user has chosen, in tap order. FileInfo has no equals, so membership is by
     * identity.
     */
    private final ArrayList<FileInfo> chosen = new ArrayList<>();
    private boolean showCheck;
    private boolean member;
    private OnItemClickListener clickListener;
    private LongItemClickListener longClickListener;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    public void setList(List<FileInfo> list) {
        data = list;
        // A new list starts with nothing chosen.
        chosen.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see later taps and clearing.
     */
    public ArrayList<FileInfo> getList() {
        return chosen;
    }

    /** true shows the selection boxes */
    public void setBoolean(boolean show) {
        showCheck = show;
        notifyDataSetChanged();
    }

    /** rows carry a VIP mark unless the user is a member */
    public void setMember(boolean member) {
        this.member = member;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setLongItemClickListener(LongItemClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileInfo item = data.get(position);
        View view = holder.itemView;
        Glide.with(view).load(item.filePath).placeholder(new ColorDrawable(Color.LTGRAY))
                .into((ImageView) view.findViewById(R.id.ivImg));
        ((TextView) view.findViewById(R.id.tvName)).setText(item.fileName);
        view.findViewById(R.id.tvVip).setVisibility(member ? View.GONE : View.VISIBLE);
        CheckBox box = view.findViewById(R.id.cbSelect);
        box.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        // On recycled rows, the box is restored from the chosen list rather than from the view's
        // last state.
        box.setChecked(chosen.contains(item));
        view.setOnClickListener(v -> {
            // remove returns true when the file was chosen, so this flips the state: a chosen file
            // is dropped (false) and an unchosen one is added (true).
            boolean checked = !chosen.remove(item);
            if (checked) chosen.add(item);
            box.setChecked(checked);
            if (clickListener != null) clickListener.onItemClick(holder.getAdapterPosition(), item, checked);
        });
        view.setOnLongClickListener(v -> {
            if (longClickListener != null) longClickListener.onItemLongClick(holder.getAdapterPosition(), item);
            // Returning true consumes the long press, so it doesn't also count as a tap.
            return true;
        });
    }
}
