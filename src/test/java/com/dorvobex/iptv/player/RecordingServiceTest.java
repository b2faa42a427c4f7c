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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {

    private static final byte[] STREAM = "live transport stream bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final File emulatedDir = new File(app.getFilesDir(), "storage/emulated/0/Recordings");
    private StreamServer server;

    @Before
    public void startServer() throws IOException {
        server = new StreamServer(STREAM);
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void storage(File path, String treeUri) {
        TestSupport.prefs().putString(PrefManager.KEY_RECORDING_STORAGE_PATH, path.getPath())
                .putString(PrefManager.KEY_EXTERNAL_STORAGE_URI, treeUri).commit();
    }

    private void record(Intent intent) {
        Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1);
    }

    private void record(String path, String fileName) {
        record(new Intent(app, RecordingService.class).putExtra("downloadUrl", server.getDomainUrl() + path)
                .putExtra("recoding_file_name", fileName).putExtra("minute", 2));
    }

    private static Set<String> recording() {
        return MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList();
    }

    @Test
    public void recordsToAPlainFileUntilThePollSeesTheFullLength() throws Exception {
        storage(emulatedDir, null);
        record("/live/u/p/101.ts", "News_1.ts");
        File file = new File(emulatedDir, "News_1.ts");
        waitFor(() -> file.length() == STREAM.length);
        assertArrayEquals(STREAM, Files.readAllBytes(file.toPath()));
        assertTrue(recording().contains("News_1.ts"));

        DataSource source = DataSource.toDataSource(app, Uri.fromFile(file));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(recording().contains("News_1.ts"));

        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(recording().contains("News_1.ts"));
        assertEquals("Recording has Completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsThroughTheDocumentTreeOutsidePrimaryStorage() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.dorvobex.iptv.player.test.tree";
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(TreeProvider.class).create(info);
        storage(new File(app.getFilesDir(), "sdcard/Recordings"), DocumentsContract.buildTreeDocumentUri(info.authority, "root").toString());

        record("/live/u/p/102.ts", "Music_1.ts");
        File file = new File(TreeProvider.folder(app), "Music_1.ts");
        waitFor(() -> file.length() == STREAM.length);
        assertArrayEquals(STREAM, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void scheduledRowIsDeletedEvenWithoutTheOtherExtras() throws Exception {
        TestSupport.sql("INSERT INTO ScheduleRecordingModel (uid) VALUES (5), (6)");
        record(new Intent(app, RecordingService.class).putExtra("uid", 5L));
        waitFor(() -> count("SELECT COUNT(*) FROM ScheduleRecordingModel WHERE uid = 5") == 0);
        assertEquals(1, count("SELECT COUNT(*) FROM ScheduleRecordingModel WHERE uid = 6"));
        assertTrue(recording().isEmpty());
    }

    @Test
    public void failedResponsesAndNamesOutsideTheFolderRecordNothing() throws Exception {
        storage(emulatedDir, null);
        record("/movie/u/p/1.ts", "Bad_1.ts");
        waitFor(() -> "Can't recordBad_1.ts".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(emulatedDir, "Bad_1.ts").exists());

        record("/live/u/p/101.ts", "../x.ts");
        waitFor(() -> "Can't record../x.ts".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(emulatedDir.getParentFile(), "x.ts").exists());
    }

    /** The device's storage: a document tree whose documents are files in one folder. */
    public static class TreeProvider extends DocumentsProvider {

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
            return ParcelFileDescriptor.open(new File(folder(getContext()), documentId), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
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
