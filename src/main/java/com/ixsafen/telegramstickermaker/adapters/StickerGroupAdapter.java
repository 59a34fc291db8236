/*
 * Feeds a RecyclerView with one row per sticker group, showing each name and passing taps to a
 * listener. A tap on the row reports a click, and a tap on its delete button reports a delete
 * request. The list is held by reference. updateList swaps in a new list and redraws every row,
 * which is how callers push changes to the screen.
 */
package com.ixsafen.telegramstickermaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsafen.telegramstickermaker.R;
import com.ixsafen.telegramstickermaker.models.StickerGroup;

import java.util.ArrayList;

public class StickerGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    ArrayList<StickerGroup> stickerGroupArrayList;
    StickerGroupListener stickerGroupListener;

    /**
     * Implemented by the screen that owns the list. Both calls receive the group of the row that
     * was tapped.
     */
    public interface StickerGroupListener {
        void onStickerGroupClick(StickerGroup stickerGroup);

        void onStickerGroupDelete(StickerGroup stickerGroup);
    }

    public StickerGroupAdapter(Context context, ArrayList<StickerGroup> stickerGroupArrayList, StickerGroupListener stickerGroupListener) {
        this.mContext = context;
        this.stickerGroupArrayList = stickerGroupArrayList;
        this.stickerGroupListener = stickerGroupListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous holder is enough because the views are looked up again on each bind
        // rather than cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sticker_group, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerGroup stickerGroup = stickerGroupArrayList.get(position);
        TextView nameTv = holder.itemView.findViewById(R.id.name_tv);
        nameTv.setText(stickerGroup.getName());
        // Listeners are set again on every bind and replace those of the row's previous group, so
        // a recycled row reports the group it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerGroupListener.onStickerGroupClick(stickerGroup);
            }
        });
        holder.itemView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerGroupListener.onStickerGroupDelete(stickerGroup);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickerGroupArrayList.size();
    }

    public void updateList(ArrayList<StickerGroup> stickerGroupArrayList) {
        this.stickerGroupArrayList = stickerGroupArrayList;
        notifyDataSetChanged();
    }
}
