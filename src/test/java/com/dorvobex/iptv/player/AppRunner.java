package com.dorvobex.iptv.player;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: seeds a connection with two channels, launches the manifest's launcher
 * activity and prints what its list shows. Run with: mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        TestSupport.seedChannels(null);
        Activity activity = TestSupport.launch(TestSupport.launcherIntent());
        System.out.println(activity.getClass().getSimpleName() + " lists:");
        for (View row : TestSupport.rows(activity)) {
            System.out.println("  " + text(row, R.id.text_num) + "  " + text(row, R.id.text_channel_name)
                    + marker(row, R.id.img_catch_up, "recording") + marker(row, R.id.img_favourite, "favourite")
                    + marker(row, R.id.img_lock, "locked"));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String marker(View row, int id, String name) {
        return row.findViewById(id).getVisibility() == View.VISIBLE ? "  [" + name + "]" : "";
    }
}
