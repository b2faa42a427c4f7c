/*
 * Shows catch-up shows as RecyclerView rows, each with a programme title and a start–stop time
 * range. The time format is fetched once in the constructor and reused for every row. A row whose
 * start or stop timestamp is missing shows an "unknown" title and a placeholder time instead. Taps
 * and long presses go to the listener given at construction, with the holder and the position the
 * row was bound at. The list is kept by reference, not copied.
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
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.models.CatchupShowModel;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CatchupShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    ArrayList<CatchupShowModel> list;
    Context mContext;
    LayoutInflater inflater;
    adpterInterface listener;
    private SimpleDateFormat simpleTimeFormat;

    public CatchupShowAdapter(Context mContext, ArrayList<CatchupShowModel> mList, adpterInterface listener) {
        this.mContext = mContext;
        this.list = mList;
        this.listener = listener;

        inflater = LayoutInflater.from(mContext);
        // Fetched once here rather than per bind, so every row is formatted the same way without
        // rebuilding the formatter.
        simpleTimeFormat = CommonMethods.getEPGTimeFormat(mContext);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cardview_catchup_show, parent, false);
        return new CatchupShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        UtilMethods.LogMethod("recy1212_", "onBindViewHolder");

        if (holder instanceof CatchupShowViewHolder) {
            CatchupShowViewHolder catchupHolder = (CatchupShowViewHolder) holder;
            CatchupShowModel catchupModel = list.get(position);

            catchupHolder.text_show_name.setText(catchupModel.getProgramTitle());


            if (catchupModel.getStart_timestamp() != null && catchupModel.getStop_timestamp() != null) {
                // Timestamps arrive as strings of seconds and are multiplied by 1000 to get
                // milliseconds, e.g. "90" becomes 90000 ms. A string that is not a number throws
                // NumberFormatException here.
                String start_time = simpleTimeFormat.format(Long.parseLong(catchupModel.getStart_timestamp())*1000);
                String end_time = simpleTimeFormat.format(Long.parseLong(catchupModel.getStop_timestamp())*1000);

                String disp_epg_time = String.format("%s - %s", start_time, end_time);
                catchupHolder.text_show_time.setText(disp_epg_time);
            } else {
                // This replaces the title set above, even when the model has a title, whenever
                // either timestamp is missing.
                catchupHolder.text_show_name.setText(mContext.getString(R.string.str_unknown));
                catchupHolder.text_show_time.setText("--/--");
            }



            catchupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position passed on is the one captured when this row was last bound.
                        listener.onClick(catchupHolder, position);
                    }
                }
            });

            catchupHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongPressed(catchupHolder, position);
                        // Returning true consumes the long press so no click follows. Returning
                        // false when there is no listener lets the event carry on.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface adpterInterface {
        void onClick(CatchupShowViewHolder holder, int position);

        void onLongPressed(CatchupShowViewHolder holder, int position);
    }

    public class CatchupShowViewHolder extends RecyclerView.ViewHolder {

        private final TextView text_show_name, text_show_time;


        public CatchupShowViewHolder(@NonNull View itemView) {
            super(itemView);

            text_show_name = itemView.findViewById(R.id.text_show_name);
            text_show_time = itemView.findViewById(R.id.text_show_time);

        }
    }
}
