/*
 * Robolectric test of CatchupShowAdapter's row text and listener calls. It binds two programmes
 * into a RecyclerView inside a bare Activity and checks each row's title and time text. It then
 * clicks and long-clicks rows and checks that the adapter passed the right positions to its
 * interface, in order.
 */
package com.dorvobex.iptv.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvobex.iptv.player.adapters.CatchupShowAdapter;
import com.dorvobex.iptv.player.common.CommonMethods;
import com.dorvobex.iptv.player.models.CatchupShowModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatchupShowAdapterTest {

    @Test
    public void showsProgrammesAndForwardsTapsAndLongPresses() {
        // A plain Activity is enough as the context; no app screen is launched.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The second programme has a null stop time; for it the assertions expect the fallback
        // texts "Unknown" and "--/--" rather than its title.
        list.setAdapter(new CatchupShowAdapter(activity, new ArrayList<>(Arrays.asList(
                new CatchupShowModel("Evening News", "1700000000", "1700003600"),
                new CatchupShowModel("Lost Show", "1700000000", null))),
                new CatchupShowAdapter.adpterInterface() {
                    @Override
                    public void onClick(CatchupShowAdapter.CatchupShowViewHolder holder, int position) {
                        events.add("click " + position);
                    }

                    @Override
                    public void onLongPressed(CatchupShowAdapter.CatchupShowViewHolder holder, int position) {
                        events.add("long " + position);
                    }
                }));
        List<View> rows = TestSupport.rows(list);

        // Timestamps are strings of seconds, so 1700000000 becomes 1700000000000 ms. The expected
        // text is formatted with the same method the adapter is checked against, so the test holds
        // for any locale, time zone and 12/24-hour setting.
        String start = CommonMethods.getEPGTimeFormat(activity).format(1700000000000L);
        String end = CommonMethods.getEPGTimeFormat(activity).format(1700003600000L);
        assertEquals("Evening News", text(rows.get(0), R.id.text_show_name));
        // Start and end are expected joined by " - ".
        assertEquals(start + " - " + end, text(rows.get(0), R.id.text_show_time));
        assertEquals("Unknown", text(rows.get(1), R.id.text_show_name));
        assertEquals("--/--", text(rows.get(1), R.id.text_show_time));

        // Clicking row 1 and long-pressing row 0 checks that each gesture reaches its own callback
        // with the row's position.
        rows.get(1).performClick();
        rows.get(0).performLongClick();
        assertEquals(Arrays.asList("click 1", "long 0"), events);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
