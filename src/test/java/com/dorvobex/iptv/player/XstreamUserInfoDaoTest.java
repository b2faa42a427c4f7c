/*
 * Checks the Room DAO for Xstream user info: a batch insert, lookup by connection id, rejection of
 * a batch with a clashing uid, and delete-all. Every DAO call runs in one task on a single-thread
 * executor, and the test blocks on get(), so an assertion failure inside the task comes back
 * wrapped in an ExecutionException and still fails the test.
 */
package com.dorvobex.iptv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dorvobex.iptv.player.database.AppDatabase;
import com.dorvobex.iptv.player.database.Daos;
import com.dorvobex.iptv.player.models.XstreamUserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class XstreamUserInfoDaoTest {

    /**
     * Only uid, connection id and user name vary between rows; every other field gets the same
     * fixed string.
     */
    private static XstreamUserInfoModel info(int uid, long connId, String user) {
        XstreamUserInfoModel model = new XstreamUserInfoModel();
        model.setUid(uid);
        model.setConnection_id(connId);
        model.setUser_name(user);
        model.setAccount_status("Active");
        model.setExpiry_date("1700000000");
        model.setIs_trial("0");
        model.setActive_connection("1");
        model.setCreated_at("1600000000");
        model.setMax_connection("2");
        return model;
    }

    @Test
    public void storesFindsAndDeletesUserInfo() throws Exception {
        // Room refuses the main thread, so the DAO runs on a worker as the app's callers do.
        Executors.newSingleThreadExecutor().submit(() -> {
            // The same database instance the app uses, fetched inside the worker thread.
            Daos.XstreamUserInfoDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).xstreamUserInfoDao();
            // The second row has uid 0, and the check below expects a generated non-zero key in
            // its place.
            dao.insertAll(info(7, 1, "alice"), info(0, 2, "bob"));

            // Looks up by connection id, not by uid.
            XstreamUserInfoModel alice = dao.getXstreamUserInfo(1);
            assertEquals(7, alice.getUid());
            assertEquals(1, alice.getConnection_id());
            assertEquals("alice", alice.getUser_name());
            assertEquals("Active", alice.getAccount_status());
            assertEquals("1700000000", alice.getExpiry_date());
            assertEquals("0", alice.getIs_trial());
            assertEquals("1", alice.getActive_connection());
            assertEquals("1600000000", alice.getCreated_at());
            assertEquals("2", alice.getMax_connection());
            XstreamUserInfoModel bob = dao.getXstreamUserInfo(2);
            assertEquals("bob", bob.getUser_name());
            // A stored uid of 0 would mean no key was generated.
            assertNotEquals(0, bob.getUid());

            try {
                // The uid 7 clash should make the insert throw, and the row with uid 0 is expected
                // not to be stored either.
                dao.insertAll(info(0, 3, "carol"), info(7, 4, "clash"));
                fail("a clashing uid must abort the batch");
            } catch (RuntimeException expected) {
                // the whole batch rolls back
            }
            // A missing row comes back as null, not as an exception.
            assertNull(dao.getXstreamUserInfo(3));

            // Empties the table, so neither earlier row can be found.
            dao.deleteAll();
            assertNull(dao.getXstreamUserInfo(1));
            assertNull(dao.getXstreamUserInfo(2));
            // Returning null makes the lambda a Callable, so get() waits for its result and passes
            // on what it throws.
            return null;
        }).get();
    }
}
