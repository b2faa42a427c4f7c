/*
 * Runs RecordingService under Robolectric against a local StreamServer or an endless HTTP server,
 * checking where the stream is written, when the currently-recording set is cleared and which
 * failures show a toast. Each test sets the storage folder and an optional document-tree URI in
 * preferences, then builds the service with an intent carrying downloadUrl, recoding_file_name and
 * minute, and polls the output file or the database. Completion is driven by registering durations
 * with ShadowMediaMetadataRetriever for the written file and idling the main looper one second at
 * a time. A nested DocumentsProvider maps tree documents to files in one folder for the case
 * outside primary storage.
 */
package com.dorvobex.iptv.player;

import static com.dorvobex.iptv.player.TestSupport.count;
import static com.dorvobex.iptv.player.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import com.dorvobex.iptv.player.services.RecordingService;
import com.dorvobex.iptv.player.stubs.StreamServer;
import com.dorvobex.iptv.player.utils.PrefManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {

    /**
     * Tests compare the written file's length and bytes with this payload to know a copy is
     * complete.
     */
    private static final byte[] STREAM = "live transport stream bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A folder under the emulated primary path; the tests expect writing here to need no tree URI.
     */
    private final File emulatedDir = new File(app.getFilesDir(), "storage/emulated/0/Recordings");
    private StreamServer server;

    @Before
    public void startServer() throws IOException {
        // A fresh server per test, closed again in the after hook.
        server = new StreamServer(STREAM);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Both keys are written in one commit; a null tree URI removes that key, as SharedPreferences
     * does for null strings.
     */
    private void storage(File path, String treeUri) {
        TestSupport.prefs().putString(PrefManager.KEY_RECORDING_STORAGE_PATH, path.getPath())
                .putString(PrefManager.KEY_EXTERNAL_STORAGE_URI, treeUri).commit();
    }

    private ServiceController<RecordingService> record(Intent intent) {
        // Creates the service and delivers one start with flags 0 and start id 1; a later start on
        // the same controller uses id 2.
        return Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1);
    }

    private Intent intent(String url, String fileName) {
        // A minute value of 2 means the expected length is 120000 ms, which is why completion
        // waits for that duration.
        return new Intent(app, RecordingService.class).putExtra("downloadUrl", url)
                .putExtra("recoding_file_name", fileName).putExtra("minute", 2);
    }

    private void record(String path, String fileName) {
        // The path is appended to the StreamServer's base URL.
        record(intent(server.getDomainUrl() + path, fileName));
    }

    private static Set<String> recording() {
        // Read through the app's own PrefManager, the same way the service writes it.
        return MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList();
    }

    @Test
    public void recordsToAPlainFileUntilThePollSeesTheFullLength() throws Exception {
        storage(emulatedDir, null);
        record("/live/u/p/101.ts", "News_1.ts");
        File file = new File(emulatedDir, "News_1.ts");
        // Waits until every payload byte is on disk before checking contents.
        waitFor(() -> file.length() == STREAM.length);
        assertArrayEquals(STREAM, Files.readAllBytes(file.toPath()));
        assertTrue(recording().contains("News_1.ts"));

        // No duration can be read yet; the poll goes on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DataSource source = DataSource.toDataSource(app, Uri.fromFile(file));
        // 60000 ms is only half of the 2 minutes asked for, so the recording must stay listed.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(recording().contains("News_1.ts"));

        // 120000 ms equals the requested length, so the next poll ends the recording, removes it
        // from the set and shows the completion toast.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(recording().contains("News_1.ts"));
        assertEquals("Recording has Completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamIsReadOverOneConnectionAndStopsAtTheRequestedLength() throws Exception {
        // Counts connections, to prove the live stream is opened only once.
        AtomicInteger requests = new AtomicInteger();
        HttpServer live = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler streams without end, writing the payload every 10 ms, so only the service's
        // own stop can end the copy.
        live.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of 0 starts a chunked body with no fixed end.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                while (true) {
                    body.write(STREAM);
                    body.flush();
                    Thread.sleep(10);
                }
            } catch (InterruptedException stopped) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        live.start();
        try {
            storage(emulatedDir, null);
            // Port 0 lets the system pick a free port, read back from the server's address.
            ServiceController<RecordingService> service = record(intent("http://127.0.0.1:" + live.getAddress().getPort() + "/live/u/p/103.ts", "Live_1.ts"));
            File file = new File(emulatedDir, "Live_1.ts");
            waitFor(() -> file.length() > 0);
            // The duration is set as soon as any bytes arrive, so stopping depends on the poll and
            // not on the stream ending.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(recording().contains("Live_1.ts"));

            // The next queued recording runs once the live copy has stopped.
            service.withIntent(intent(server.getDomainUrl() + "/live/u/p/101.ts", "News_1.ts")).startCommand(0, 2);
            File next = new File(emulatedDir, "News_1.ts");
            waitFor(() -> next.length() == STREAM.length);
            // Still 1 request: the live stream was not reopened after it stopped.
            assertEquals(1, requests.get());
        } finally {
            // Stops the endless server even when an assertion fails.
            live.stop(0);
        }
    }

    @Test
    public void recordsThroughTheDocumentTreeOutsidePrimaryStorage() throws Exception {
        // Registers the nested provider under its own authority, with MANAGE_DOCUMENTS guarding
        // reads and writes, so a tree URI on it can be opened.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.dorvobex.iptv.player.test.tree";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(TreeProvider.class).create(info);
        // The storage path lies outside the emulated folder and a tree URI is set, so output is
        // expected in the provider's folder and not at that path.
        storage(new File(app.getFilesDir(), "sdcard/Recordings"), DocumentsContract.buildTreeDocumentUri(info.authority, "root").toString());

        record("/live/u/p/102.ts", "Music_1.ts");
        File file = new File(TreeProvider.folder(app), "Music_1.ts");
        // The file is read from the provider's folder, proving the bytes went through the document
        // tree.
        waitFor(() -> file.length() == STREAM.length);
        assertArrayEquals(STREAM, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void scheduledRowIsDeletedEvenWithoutTheOtherExtras() throws Exception {
        // Two scheduled rows, so the test can show that only the one named in the intent is
        // removed.
        TestSupport.sql("INSERT INTO ScheduleRecordingModel (uid) VALUES (5), (6)");
        // The intent carries only uid, with no URL, file name or minutes.
        record(new Intent(app, RecordingService.class).putExtra("uid", 5L));
        waitFor(() -> count("SELECT COUNT(*) FROM ScheduleRecordingModel WHERE uid = 5") == 0);
        assertEquals(1, count("SELECT COUNT(*) FROM ScheduleRecordingModel WHERE uid = 6"));
        // Nothing is marked as recording when there was nothing to record.
        assertTrue(recording().isEmpty());
    }

    @Test
    public void failedRecordingsRecordNothingAndAreNotLeftAsRecording() throws Exception {
        storage(emulatedDir, null);
        // A movie path where the test expects the recording to fail.
        record("/movie/u/p/1.ts", "Bad_1.ts");
        // The toast text joins the message and the file name with no space between.
        waitFor(() -> "Can't recordBad_1.ts".equals(ShadowToast.getTextOfLatestToast()) && recording().isEmpty());
        assertFalse(new File(emulatedDir, "Bad_1.ts").exists());

        // A file name that climbs out of the folder must be refused, and nothing may appear one
        // level up.
        record("/live/u/p/101.ts", "../x.ts");
        waitFor(() -> "Can't record../x.ts".equals(ShadowToast.getTextOfLatestToast()) && recording().isEmpty());
        assertFalse(new File(emulatedDir.getParentFile(), "x.ts").exists());

        // A folder outside primary storage before any document tree is chosen.
        storage(new File(app.getFilesDir(), "sdcard/Recordings"), null);
        record("/live/u/p/101.ts", "Music_1.ts");
        // The third failure is counted by total toasts, since no text is asserted for it.
        waitFor(() -> ShadowToast.shownToastCount() == 3 && recording().isEmpty());
    }

    /** The device's storage: a document tree whose documents are files in one folder. */
    public static class TreeProvider extends DocumentsProvider {

        /**
         * Creates the folder when it is first needed; mkdirs does nothing if it already exists.
         */
        static File folder(Context context) {
            File folder = new File(context.getFilesDir(), "tree");
            folder.mkdirs();
            return folder;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) {
            return displayName;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws java.io.FileNotFoundException {
            // parseMode turns mode strings such as "w" or "rw" into open flags, and the file is
            // created on a write open.
            return ParcelFileDescriptor.open(new File(folder(getContext()), documentId), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            // Accepts every document as a child, so any id under the tree passes the check.
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            // Every query method throws, so a recording path that needed document metadata would
            // fail the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            throw new UnsupportedOperationException();
        }
    }
}
