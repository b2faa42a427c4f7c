/*
 * Renders live channels as rows showing number, name, logo, badges for recording, favourite and
 * lock, and the current programme's progress. The channel passed in as currently playing is
 * highlighted. A tap moves the single highlight and reports the channel to the listener. A long
 * press first loads the external players from the database on a background task, then opens a
 * popup menu. The menu offers recording, a favourite toggle, removal from recent history, casting
 * and other players. Menu actions run database work on AsyncTasks and update the row or the list
 * back on the main thread.
 */
package com.dorvobex.iptv.player.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.activities.LiveTVActivity;
import com.dorvobex.iptv.player.activities.UniversalSearchHistoryLiveActivity;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.common.CustomDialogs;
import com.dorvobex.iptv.player.common.RuntimePermissionClass;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.fragments.RecordingFragment;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;
import com.dorvobex.iptv.player.models.EPGModel;
import com.dorvobex.iptv.player.models.ExternalPlayerModel;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.models.LiveChannelWithEpgModel;
import com.dorvobex.iptv.player.utils.Config;
import com.dorvobex.iptv.player.utils.UtilConstant;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ClassicChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final int TYPE_ADD = 1;
    private final int TYPE_PLAYLIST = 2;
    private Context mContext;
    private List<LiveChannelWithEpgModel> mList;
    private LiveChannelWithEpgModel currentPlayingChannel;
    private LayoutInflater inflater;
    private adapterInterface listener;
    private boolean fromClassic;
    /**
     * The row view that was last highlighted, kept so the next tap can clear it.
     */
    private View previousSelected;
    /**
     * Only one popup is kept; opening a new one dismisses the one before.
     */
    private PopupWindow popupWindow;
    /**
     * Copy of the preference set of recordings, taken once at construction. Recordings that start
     * later do not change the badges of this adapter.
     */
    List<String> currently_recording_list;

    public ClassicChannelAdapter(Context mContext, List<LiveChannelWithEpgModel> mList, LiveChannelWithEpgModel selectedModel, boolean fromClassic, adapterInterface listener) {
        this.mContext = mContext;
        this.mList = mList;
        this.listener = listener;
        this.fromClassic = fromClassic;
        currentPlayingChannel = selectedModel;
        inflater = LayoutInflater.from(mContext);

        Set<String> recordingSet = MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList();
        currently_recording_list = new ArrayList<>(recordingSet);
        UtilMethods.LogMethod("currentRecording123_", Arrays.toString(new List[]{currently_recording_list}));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (fromClassic) {
            view = inflater.inflate(R.layout.cardview_channel_classic, parent, false);
        }


        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
            LiveChannelWithEpgModel channelWithEpgModel = mList.get(position);
            LiveChannelModel channelModel = channelWithEpgModel.getLiveTVModel();

            channelHolder.text_channel_name.setText(channelModel.getName());
            channelHolder.text_num.setText(String.valueOf(channelModel.getNum()));

            UtilMethods.LogMethod("stream_icon123", String.valueOf(channelModel.getStream_icon()));

            // A logo is requested only when the icon string contains "http". The generic TV
            // drawable serves as placeholder and error image, and replaces a recycled row's logo.
            if (channelModel.getStream_icon() != null && channelModel.getStream_icon().contains("http")) {
                UtilMethods.LogMethod("stream_icon123", String.valueOf(channelModel.getStream_icon()));
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_smart_tv_svg);
                options.error(R.drawable.ic_smart_tv_svg);

                Glide.with(mContext).load(channelModel.getStream_icon())
                        .apply(options)
                        .into(channelHolder.channel_logo);
            } else {
                Glide.with(mContext).clear(channelHolder.channel_logo);
                channelHolder.channel_logo.setImageResource(R.drawable.ic_smart_tv_svg);
            }


            // The badge is cleared first so a recycled row does not keep the last channel's state.
            // It is then shown if any recording entry contains the channel name as a substring,
            // e.g. an entry "Sky News HD" matches a channel named "News".
            if (currently_recording_list.size() > 0) {
                channelHolder.img_catch_up.setVisibility(View.GONE);
                for (int i = 0; i < currently_recording_list.size(); i++) {
                    if (currently_recording_list.get(i).contains(channelModel.getName())) {
                        channelHolder.img_catch_up.setVisibility(View.VISIBLE);
                        break;
                    }
                }

            } else {
                channelHolder.img_catch_up.setVisibility(View.GONE);
            }

            if (channelModel.isFavourite()) {
                channelHolder.img_favourite.setVisibility(View.VISIBLE);
            } else {
                channelHolder.img_favourite.setVisibility(View.GONE);
            }

            if (channelModel.isParental_control()) {
                channelHolder.img_lock.setVisibility(View.VISIBLE);
            } else {
                channelHolder.img_lock.setVisibility(View.GONE);
            }

            // The lookup finishes asynchronously and writes into this holder when it completes.
            getCurrentEPGData(channelWithEpgModel, channelHolder);

            // Matches by channel number, not object identity, so a different instance of the
            // playing channel is still highlighted. previousSelected ends up as the last bound
            // matching row.
            if (currentPlayingChannel != null &&
                    currentPlayingChannel.getLiveTVModel().getNum() == channelWithEpgModel.getLiveTVModel().getNum()) {
                channelHolder.itemView.setSelected(true);
                previousSelected = channelHolder.itemView;
            } else {
                channelHolder.itemView.setSelected(false);
            }
            channelHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the old highlight before marking this row, so only one row stays
                    // selected. The tapped channel is stored, so a redrawn row keeps the highlight.
                    if (previousSelected != null) {
                        previousSelected.setSelected(false);
                    }
                    previousSelected = channelHolder.itemView;
                    currentPlayingChannel = channelWithEpgModel;
                    previousSelected.setSelected(true);
                    if (listener != null) {
                        listener.onClick(holder, channelModel, position);
                    }
                }
            });

            channelHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is always consumed. The popup appears only after the player
                    // list has loaded in the background.
                    onPlayerSelectionClick(v, channelHolder, channelModel, position);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Picks the first programme in list order whose end time is later than now. That is the
     * programme on air only if the list is in time order. The row is then filled in on the main
     * thread.
     */
    private void getCurrentEPGData(LiveChannelWithEpgModel channelWithEpgModel, ChannelViewHolder channelHolder) {

        new AsyncTask<Void, Void, Void>() {
            EPGModel currentEpgModel;

            @Override
            protected Void doInBackground(Void... voids) {

                if (channelWithEpgModel.getEpg_list() != null) {
                    for (int i = 0; i < channelWithEpgModel.getEpg_list().size(); i++) {
                        EPGModel epgModel = channelWithEpgModel.getEpg_list().get(i);

                        if (epgModel.getEnd_time() > System.currentTimeMillis()) {
                            currentEpgModel = epgModel;
                            break;
                        }
                    }
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (currentEpgModel != null) {
                    channelHolder.text_current_epg_programme.setText(currentEpgModel.getProgramme_title());
                    channelHolder.text_current_epg_programme.setVisibility(View.GONE);

                    if (fromClassic) {
                        long epgStart = currentEpgModel.getStart_time();
                        long epgStop = currentEpgModel.getEnd_time();
                        // Progress is elapsed time over programme length in milliseconds. For
                        // example, start 0, end 3,600,000 and now 900,000 gives max 3,600,000 and
                        // progress 900,000, so the bar is a quarter full. The int casts hold for
                        // spans under about 24 days. A programme that has not started gives a
                        // negative value, which ProgressBar clamps to 0.
                        long duration = epgStop - epgStart;
                        long current = System.currentTimeMillis();
                        long timePassed = current - epgStart;
                        channelHolder.progressBar_epg.setMax((int) duration);
                        channelHolder.progressBar_epg.setProgress((int) timePassed);

                        channelHolder.relative_epg_detail.setVisibility(View.VISIBLE);

                    }
                } else {
                    // No current or upcoming programme, so the whole EPG block is hidden.
                    channelHolder.relative_epg_detail.setVisibility(View.GONE);
                    channelHolder.text_current_epg_programme.setVisibility(View.GONE);
                }
            }
        }.execute();


    }

    public interface adapterInterface {
        void onClick(RecyclerView.ViewHolder holder, LiveChannelModel liveTVModel, int position);

        void onPopupPlayClick(RecyclerView.ViewHolder holder, LiveChannelModel liveTVModel, int position, String player);
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final TextView text_channel_name;
        private final TextView text_current_epg_programme;
        private final ProgressBar progressBar_epg;
        private final TextView text_num;
        private final RelativeLayout relative_epg_detail;
        private final ImageView channel_logo, img_catch_up, img_favourite, img_lock;


        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);

            text_channel_name = itemView.findViewById(R.id.text_channel_name);
            text_current_epg_programme = itemView.findViewById(R.id.text_current_epg_programme);
            progressBar_epg = itemView.findViewById(R.id.progressBar_epg);
            text_num = itemView.findViewById(R.id.text_num);
            relative_epg_detail = itemView.findViewById(R.id.relative_epg_detail);
            channel_logo = itemView.findViewById(R.id.channel_logo);
            img_catch_up = itemView.findViewById(R.id.img_catch_up);
            img_favourite = itemView.findViewById(R.id.img_favourite);
            img_lock = itemView.findViewById(R.id.img_lock);

        }
    }


    /**
     * Builds the menu in a fixed order. Start recording always comes first. The favourite toggle
     * follows when the channel is non-null, and remove-from-recent appears only on the history
     * screen. Cast appears when a device is connected, then every external player except the
     * default, with close last. Clicks are dispatched by comparing the tapped label with the same
     * string resources, so each label decides its action.
     */
    private void openPopup(View itemView, List<ExternalPlayerModel> playerList, ChannelViewHolder channelHolder, LiveChannelModel channelModel, int adapterPosition) {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_popup, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        popupWindow = new PopupWindow(view, (int) mContext.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final ArrayList<String> menuList = new ArrayList<>();

        menuList.add(mContext.getString(R.string.dialog_start_recording));


        if (channelModel != null) {
            if (channelModel.isFavourite()) {
                menuList.add(mContext.getString(R.string.str_remove_from_favourite));
            } else {
                menuList.add(mContext.getString(R.string.str_add_to_favourite));
            }
        }

        if (mContext instanceof UniversalSearchHistoryLiveActivity) {
            if (((UniversalSearchHistoryLiveActivity) (mContext)).media_type.equals("universal_history")) {
                menuList.add(mContext.getString(R.string.longpressed_popup_remove_from_recent));

            }
        }

        if (UtilConstant.connected_device != null) {
            menuList.add(mContext.getString(R.string.longpressed_popup_play_with_cast));

        }

        if (playerList != null) {
            String default_package = MyApplication.getInstance().getPrefManager().getPlayerForLiveTV();
            for (int i = 0; i < playerList.size(); i++) {
                ExternalPlayerModel model = playerList.get(i);
                // Players are listed by package name. The package that matches the live-TV player
                // preference is left out.
                if (!default_package.equals(model.getPlayer_package_name())) {
                    menuList.add(model.getPlayer_package_name());
                }
            }
        }
        menuList.add(mContext.getString(R.string.popup_close));

        PopupAdapter popupAdapter = new PopupAdapter(mContext, menuList, new PopupAdapter.PopupClickInterface() {
            @Override
            public void onClick(PopupAdapter.PopupViewHolder holder, int position) {

                String item = menuList.get(position);

                String mediaUrl = null;
                ConnectionInfoModel connection = null;
                // A stream id that contains "http" is played as given. Otherwise the URL is built
                // from the host activity's connection info with type "live" and extension "ts". If
                // the host is neither of the two activities, mediaUrl stays null.
                if (channelModel.getStream_id().contains("http")) {
                    mediaUrl = channelModel.getStream_id();

                } else {

                    if (mContext instanceof LiveTVActivity) {
                        connection = ((LiveTVActivity) mContext).connectionInfoModel;
                    } else if (mContext instanceof UniversalSearchHistoryLiveActivity) {
                        connection = ((UniversalSearchHistoryLiveActivity) mContext).connectionInfoModel;
                    }

                    if (connection != null) {
                        mediaUrl = CommonMethods.makeMediaUrl(mContext, connection, "live", channelModel.getStream_id(), "ts");
                    }
                }


                if (item.equals(mContext.getString(R.string.longpressed_popup_play))) {
                    // nothing to do for play
                } else if (item.equals(mContext.getString(R.string.dialog_start_recording))) {


                    // Needs both a URL and a connection. A stream that was used directly as an
                    // http URL leaves connection null, so for it this item does nothing.
                    if (mediaUrl != null && connection != null) {
                        openRecordingDialog(channelModel, channelModel.getName(), mediaUrl);
                    }

                } else if (item.equals(mContext.getString(R.string.str_remove_from_favourite))) {

                    favouriteTask("remove", channelModel, channelHolder, position);
                } else if (item.equals(mContext.getString(R.string.str_add_to_favourite))) {
                    favouriteTask("add", channelModel, channelHolder, position);
                } else if (item.equals(Config.SETTINGS_DEFAULT_PLAYER)) {

                    if (listener != null) {
                        listener.onPopupPlayClick(channelHolder, channelModel, adapterPosition, item);
                    }
                } else if (item.contains(".")) {

                    if (listener != null) {
                        listener.onPopupPlayClick(channelHolder, channelModel, adapterPosition, item);
                    }

                } else if (item.equals(mContext.getString(R.string.longpressed_popup_play_with_cast))) {

                    if (mediaUrl != null && connection != null) {
                        CommonMethods.castMedia(mContext, connection, channelModel);
                    }
                } else if (item.equals(mContext.getString(R.string.longpressed_popup_remove_from_recent))) {
                    removeFromRecentTask(channelModel, adapterPosition);
                }

                // The popup closes after every choice, including close and items that did nothing.
                popupWindow.dismiss();
            }
        });

        recyclerView.setAdapter(popupAdapter);


        // Anchored below the long-pressed row with no offset.
        if (popupWindow != null && itemView != null) {
            popupWindow.showAsDropDown(itemView, 0, 0);
        }
    }

    /**
     * Any situation other than "add", compared ignoring case, removes the favourite. The database
     * is updated and the model flag flipped in the background, so a later rebind shows the right
     * badge. The icon on this holder is then switched on the main thread.
     */
    private void favouriteTask(String situation, LiveChannelModel channelModel, ChannelViewHolder channelHolder, int position) {


        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (situation.equalsIgnoreCase("add")) {
                    DatabaseRoom.with(mContext).updateFavouriteLiveChannels(channelModel.getConnection_id(),
                            channelModel.getStream_id(), true);
                    channelModel.setFavourite(true);
                } else {
                    DatabaseRoom.with(mContext).updateFavouriteLiveChannels(channelModel.getConnection_id(),
                            channelModel.getStream_id(), false);
                    channelModel.setFavourite(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (situation.equalsIgnoreCase("add")) {
                    channelHolder.img_favourite.setVisibility(View.VISIBLE);

                } else {
                    channelHolder.img_favourite.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    /**
     * Deletes the "live" history entry for this connection and stream in the background. It then
     * removes the item at the position captured when the row was bound and redraws the whole list.
     */
    private void removeFromRecentTask(LiveChannelModel channelModel, int position) {


        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseRoom.with(mContext).deleteSingleHistory(channelModel.getConnection_id(),
                        channelModel.getStream_id(), "live");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                mList.remove(position);
                notifyDataSetChanged();
            }
        }.execute();

    }

    /**
     * Queries the external players off the main thread and opens the popup once the query returns.
     * A null list is handled in openPopup by listing no players.
     */
    private void onPlayerSelectionClick(View itemView, ChannelViewHolder holder, LiveChannelModel channelModel, int position) {

        new AsyncTask<Void, Void, Void>() {
            List<ExternalPlayerModel> playerList;

            @Override
            protected Void doInBackground(Void... voids) {

                playerList = DatabaseRoom.with(mContext).getAllExternalPlayer();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                openPopup(itemView, playerList, holder, channelModel, position);
            }
        }.execute();

    }

    /**
     * The context is cast to Activity for the permission check. The dialog opens only if the
     * recording permissions are already granted; otherwise nothing is shown. A null URL produces a
     * toast instead.
     */
    private void openRecordingDialog(LiveChannelModel channelModel, String streamTitle, String streamUrl) {


        if (streamUrl != null) {
            if (RuntimePermissionClass.getInstance((Activity) mContext).isPermissionsGranted(RecordingFragment.PERMISSION_LIST)) {
                CustomDialogs.showStartRecordingDialog(mContext, channelModel, streamTitle, streamUrl);
            }
        } else {
            Toast.makeText(mContext, "Url null", Toast.LENGTH_LONG).show();
        }

    }
}
