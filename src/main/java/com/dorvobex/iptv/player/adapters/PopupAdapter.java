/*
 * Binds a list of strings to item_popup rows and reports taps. Each bound row gets a click
 * listener that passes the holder and its current adapter position to the PopupClickInterface
 * given at construction. The caller maps that position back to its own list.
 */
package com.dorvobex.iptv.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.R;

import java.util.ArrayList;

/**
 * One text row per menu item; a tap goes to the listener with the row's position.
 */
public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupViewHolder> {

    /**
     * The caller's list is kept as is, not copied; changes to it show only after a notify call.
     */
    private final ArrayList<String> list;
    private final LayoutInflater inflater;
    private final PopupClickInterface listener;

    public PopupAdapter(Context mContext, ArrayList<String> list, PopupClickInterface listener) {
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PopupViewHolder(inflater.inflate(R.layout.item_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
        // A row's text is its string at the bound position; a null list entry shows as empty text.
        holder.text_popup.setText(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // right after items move; it is NO_POSITION (-1) while the row is being removed.
                listener.onClick(holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Called on the main thread for each tap, with the tapped row's holder.
     */
    public interface PopupClickInterface {
        void onClick(PopupViewHolder holder, int position);
    }

    /**
     * Caches the row's TextView so binding avoids a findViewById per bind.
     */
    public static class PopupViewHolder extends RecyclerView.ViewHolder {

        private final TextView text_popup;

        public PopupViewHolder(@NonNull View itemView) {
            super(itemView);
            text_popup = itemView.findViewById(R.id.text_popup);
        }
    }
}
