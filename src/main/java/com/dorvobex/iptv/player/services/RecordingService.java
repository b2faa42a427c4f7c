/*
 * Records an HTTP stream to a file for a requested number of minutes. onHandleIntent reads the
 * intent extras, clears any matching schedule entry, marks the name as currently recording, queues
 * a duration poll on the handler and then runs backgroundTask, which copies bytes on the worker
 * thread. The poller reads the written file's duration each second and sets recordingComplete once
 * it reaches milliTime, which ends the copy loop. The static shouldContinue flag stops the poller,
 * the copy and new intents alike.
 */
package com.dorvobex.iptv.player.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.dorvobex.iptv.player.MyApplication;
import com.dorvobex.iptv.player.database.DatabaseRoom;
import com.dorvobex.iptv.player.utils.UtilMethods;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/**
 * The name passed to the IntentService constructor names its worker thread, and onHandleIntent
 * handles queued intents one after another on that thread.
 */
public class RecordingService extends IntentService {

     /**
      * Holds the byte count of the most recent read in the copy loop, or -1 once the stream ends.
      */
     int count;
     private int minute;
     int response_result = 0;
    /**
     * Carries every poll post; onDestroy removes whatever is still pending.
     */
    private Handler handler = new Handler();
    OutputStream outputStream;
    File recordingFile;
    String file_name;
     long milliTime;
    public static String NOTIFY_CANCEL;
    /**
     * Static, so every instance shares it: once anything sets it false, new intents call stopSelf,
     * the poller stops and the copy loop exits.
     */
    public static volatile boolean shouldContinue = true;
    // Set by the poller once the file reaches the requested length, so the copy loop stops.
    volatile boolean recordingComplete;

    public RecordingService() {
        super("RecordingService");
    }

    /**
     * Set from each intent's extras and read both by the poller on the handler's thread and by the
     * copy on the worker thread.
     */
    private String recoding_file_name, downloadUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        UtilMethods.LogMethod("recordingService123_onCreate", "onCreate");
        mContext = this;
        // Resets the flag so a cancel from an earlier run does not block a new recording.
        shouldContinue = true;
    }

    private Context mContext;
    private static int NOTIFICATION_ID = 1;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        UtilMethods.LogMethod("recordingService123_onHandleIntent", "onHandleIntent");
        UtilMethods.LogMethod("recordingService123_intent", String.valueOf(intent));
        if (intent != null && shouldContinue) {
            downloadUrl = intent.getStringExtra("downloadUrl");
            recoding_file_name = intent.getStringExtra("recoding_file_name");
            // -1 marks a missing extra and is rejected below.
            minute = intent.getIntExtra("minute", -1);
            long uid = intent.getLongExtra("uid", -1);
            UtilMethods.LogMethod("recordingService123_downloadUrl", String.valueOf(downloadUrl));
            UtilMethods.LogMethod("recordingService123_recoding_file_name", String.valueOf(recoding_file_name));
            UtilMethods.LogMethod("recordingService123_minute", String.valueOf(minute));
            UtilMethods.LogMethod("recordingService123_uid", String.valueOf(uid));
            // The schedule entry is deleted before the extras are checked, so even an intent that
            // records nothing removes its schedule.
            if (uid != -1) {
                DatabaseRoom.with(mContext).deleteScheduleRecording(uid);
            }
            // On missing extras the name is never added to the recording set, so nothing needs
            // undoing.
            if (downloadUrl == null || recoding_file_name == null || minute == -1) {
                return;
            }
            // The name stays in the currently-recording set until the poller sees the full
            // duration, or the recording fails, and it is removed.
            Set<String> currentlyRecordingList = MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList();
            currentlyRecordingList.add(recoding_file_name);
            MyApplication.getInstance().getPrefManager().setCurrentlyRecordingList(currentlyRecordingList);
            // Computed in int before widening to long, so it is exact up to 35791 minutes; for
            // example 30 minutes gives 1,800,000 ms.
            milliTime = minute * 60 * 1000;
            recordingComplete = false;
            // The handler was created with the service on the main thread, so this poll runs there
            // while backgroundTask blocks this worker thread in its copy loop. The poller, not the
            // copy, decides when the recording is complete, and the copy loop stops there.
            handler.postDelayed(downloadMinuteRunnable, 1000);
            backgroundTask();
        } else {
            // Reached when the intent is null or the recording was cancelled.
            stopSelf();
        }
    }




    // Polls the recorded file's duration every second until it reaches the requested length.
    Runnable downloadMinuteRunnable = new Runnable() {
        @Override
        public void run() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The same path the copy writes to when the storage path contains "emulated".
                String recordingPath = MyApplication.getInstance().getPrefManager().getRecordingStoragePath() + "/" + recoding_file_name;
                UtilMethods.LogMethod("recordingService123_path", String.valueOf(recordingPath));
                File file = new File(recordingPath);
                UtilMethods.LogMethod("recordingService123_exists", String.valueOf(file.exists()));
                if (shouldContinue) {
                    if (file.exists()) {
                        retriever.setDataSource(mContext, Uri.fromFile(file));
                        // A file still too short to read has no duration yet. The catch block
                        // then polls again in a second.
                        long timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        UtilMethods.LogMethod("recordingService123_timeInMillisec", String.valueOf(timeInMillisec));
                        UtilMethods.LogMethod("recordingService123_milliTime", String.valueOf(milliTime));
                        // With minute 1, milliTime is 60000: a reading of 45000 posts another
                        // poll, and 60000 or more finishes.
                        if (timeInMillisec < milliTime) {
                            handler.postDelayed(downloadMinuteRunnable, 1000);
                        } else {
                            // The name is removed and the flag set before stopSelf, so the copy
                            // loop sees the flag on its next read.
                            removeFromCurrentlyRecording();
                            recordingComplete = true;
                            Toast.makeText(mContext, "Recording has Completed.", Toast.LENGTH_LONG).show();
                            stopSelf();
                        }
                    } else {
                        // The file may not exist yet while the connection is still opening, so
                        // polling goes on.
                        handler.postDelayed(downloadMinuteRunnable, 1000);
                    }
                } else {
                    stopSelf();
                }
            } catch (Exception e) {
                UtilMethods.LogMethod("recordingService123_eeeee", String.valueOf(e));
                // Any failure, such as a null duration failing to parse, only schedules another
                // poll, so polling continues until a duration can be read or shouldContinue turns
                // false.
                handler.postDelayed(downloadMinuteRunnable, 1000);
            } finally {
                // Each poll creates a retriever, so each one is released, whichever path it took.
                try {
                    retriever.release();
                } catch (IOException e) {
                    UtilMethods.LogMethod("recordingService123_release", String.valueOf(e));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending polls so the runnable does not keep running after the service is gone.
        handler.removeCallbacks(downloadMinuteRunnable);
    }

    /**
     * Blocks the worker thread for the whole copy; the poller decides when it ends.
     */
    private void backgroundTask() {
        try {

            // Any URL without "http" in it skips the copy entirely.
            if (downloadUrl.contains("http")) {
                UtilMethods.LogMethod("recordingService123_uid", "iffff");
                URL url = new URL(downloadUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                int status = urlConnection.getResponseCode();
                UtilMethods.LogMethod("recordingService123_status", String.valueOf(status));
                // Only 200 and 302 count as success. Any other status shows a message, cancels
                // the pending poll and drops the name from the currently-recording set. The data
                // itself is read from this same connection.
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                } else {
                    Toast.makeText(mContext, "Can't record" + recoding_file_name, Toast.LENGTH_LONG).show();
                    handler.removeCallbacks(downloadMinuteRunnable);
                    removeFromCurrentlyRecording();
                    urlConnection.disconnect();
                    return;
                }
                // The 8192-byte buffer sits between the network stream and the 1 KB reads below.
                InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                String recordingStoragePath = MyApplication.getInstance().getPrefManager().getRecordingStoragePath();
                File dirFile = new File(recordingStoragePath);
                UtilMethods.LogMethod("recordingService123_dirFile", String.valueOf(dirFile));
                UtilMethods.LogMethod("recordingService123_exists", String.valueOf(dirFile.exists()));
                // The result of mkdirs is only logged; a failure surfaces later when the output
                // stream is opened.
                if (!dirFile.exists()) {
                    boolean createFile = dirFile.mkdirs();
                    UtilMethods.LogMethod("recordingService123_createFile", String.valueOf(createFile));
                }
                file_name = recoding_file_name;
                outputStream = null;
                // Paths under primary shared storage are written through a plain File; any other
                // path goes through the Storage Access Framework tree URI saved in preferences.
                if (dirFile.getAbsolutePath().contains("emulated")) {
                    recordingFile = new File(dirFile + "/" + file_name);
                    // Rejects a name whose canonical path falls outside the directory, such as one
                    // starting with "../".
                    if (!isInsideDirectory(dirFile, recordingFile)) {
                        Toast.makeText(mContext, "Can't record" + recoding_file_name, Toast.LENGTH_LONG).show();
                        handler.removeCallbacks(downloadMinuteRunnable);
                        removeFromCurrentlyRecording();
                        input.close();
                        return;
                    }
                    // The append flag is true when the file already exists, so recording again
                    // under the same name adds to the old data.
                    outputStream = new FileOutputStream(recordingFile.getAbsolutePath(), recordingFile.exists());
                } else {
                    String externalStorageUri = MyApplication.getInstance().getPrefManager().getExternalStorageUri();
                    DocumentFile document = DocumentFile.fromTreeUri(mContext, Uri.parse(externalStorageUri));
                    UtilMethods.LogMethod("app1234_document", String.valueOf(document));
                    if (document != null) {
                        try {
                            // A null tree document or a failed create leaves outputStream null.
                            DocumentFile recordingDocument = document.createFile("video/MP2T", file_name);
                            UtilMethods.LogMethod("app1234_apkFile", String.valueOf(recordingDocument));
                            if (recordingDocument != null) {
                                outputStream = mContext.getContentResolver().openOutputStream(recordingDocument.getUri());
                            }
                        } catch (Exception e) {
                            UtilMethods.LogMethod("app1234_ee1111", String.valueOf(e));
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                UtilMethods.LogMethod("app1234_outputStream", String.valueOf(outputStream));
                // With no stream, the first write throws NullPointerException, which the outer
                // catch turns into a message and removal from the recording set.
                if (outputStream == null) {
                    response_result = 0;
                }
                byte[] data = new byte[1024];
                // The copy runs until the poller sees the full length, the recording is cancelled,
                // the server closes the stream or a read or write fails.
                while (shouldContinue && !recordingComplete && (count = (input.read(data))) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                input.close();
            }
        } catch (Exception e) {
            // Failures while connecting, opening or copying all end here, showing the exception
            // message.
            UtilMethods.LogMethod("recordingService123_eeeeee", String.valueOf(e));
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            removeFromCurrentlyRecording();
        }
    }

    // Drops the name from the currently-recording set when the recording completes or fails.
    private void removeFromCurrentlyRecording() {
        // The set is read, changed and written back as a whole; removing a name that is not
        // present leaves it unchanged.
        Set<String> currentlyRecordingList = MyApplication.getInstance().getPrefManager().getCurrentlyRecordingList();
        currentlyRecordingList.remove(recoding_file_name);
        MyApplication.getInstance().getPrefManager().setCurrentlyRecordingList(currentlyRecordingList);
    }

    /**
     * For dir /storage/emulated/0/Rec, "a.ts" resolves to /storage/emulated/0/Rec/a.ts and passes,
     * while "../a.ts" resolves to /storage/emulated/0/a.ts and fails.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as /storage/emulated/0/Rec2 from matching
        // the prefix /storage/emulated/0/Rec.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }
}
