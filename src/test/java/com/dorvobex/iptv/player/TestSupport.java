package com.dorvobex.iptv.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dorvobex.iptv.player.database.AppDatabase;
import com.dorvobex.iptv.player.utils.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Seeds the app's database with SQL, starts activities as Android does and waits for background work. */
public final class TestSupport {

    public static SupportSQLiteDatabase db() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
    }

    /** An editor of the app's preferences file, as PrefManager reads it. */
    public static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit();
    }

    public static void sql(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    public static long count(String sql, Object... args) {
        try (Cursor cursor = db().query(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** A connection to domainUrl with user "u" and password "p", and two channels: 1 "News" and 2 "Music". */
    public static void seedChannels(String domainUrl) {
        sql("INSERT INTO ConnectionInfoModel (uid, domain_url, username, password) VALUES (?, ?, ?, ?)", 1, domainUrl, "u", "p");
        String channel = "INSERT INTO LiveChannelModel (connection_id, num, name, stream_id, epg_channel_id, favourite,"
                + " parental_control) VALUES (1, ?, ?, ?, ?, ?, ?)";
        sql(channel, 1, "News", "101", "news.epg", 1, 1);
        sql(channel, 2, "Music", "102", null, 0, 0);
    }

    /** Starts the activity that the intent resolves to from the manifest, as the launcher does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dorvobex.iptv.player");
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The rows that the activity's channel list shows, once its adapter is set. */
    public static List<View> rows(Activity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getAdapter() != null);
        return rows(list);
    }

    /** Long-presses the row and returns the rows of the popup menu that opens. */
    public static List<View> popup(View row) throws InterruptedException {
        PopupWindow previous = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row.performLongClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != previous);
        return rows((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    public static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row).getText().toString());
        }
        return texts;
    }

    public static View row(List<View> rows, String text) {
        return rows.get(texts(rows).indexOf(text));
    }

    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
