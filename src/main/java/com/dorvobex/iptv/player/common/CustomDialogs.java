/*
 * Builds the dialog that starts a timed recording of a stream. The dialog holds a numeric
 * EditText. On OK, the entered minutes, a file name built from the stream title and the current
 * time, and the stream URL are handed to RecordingService as intent extras. Cancel only closes the
 * dialog.
 */
package com.dorvobex.iptv.player.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.models.LiveChannelModel;
import com.dorvobex.iptv.player.services.RecordingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomDialogs {

    /** Asks for the length in minutes, then records the stream to "<title>_<date>.ts". */
    public static void showStartRecordingDialog(Context context, LiveChannelModel channelModel, String streamTitle, String streamUrl) {
        // Number input type keeps the entry to digits, which the later parseInt relies on.
        EditText edit_minute = new EditText(context);
        edit_minute.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_minute.setHint(R.string.str_recording_minutes);

        new AlertDialog.Builder(context)
                .setTitle(streamTitle)
                .setMessage(R.string.dialog_start_recording)
                .setView(edit_minute)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so an entry of only spaces counts as empty.
                        String minute = edit_minute.getText().toString().trim();
                        // An empty entry only shows a toast; the dialog closes on OK regardless,
                        // so nothing is recorded and the user must open it again.
                        if (minute.isEmpty()) {
                            Toast.makeText(context, R.string.str_enter_minutes, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Locale.US keeps the digits ASCII on any device locale, so names look
                        // like "Title_yyyyMMdd_HHmmss.ts"; two starts in the same second produce
                        // the same name.
                        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                        Intent intent = new Intent(context, RecordingService.class);
                        intent.putExtra("downloadUrl", streamUrl);
                        intent.putExtra("recoding_file_name", streamTitle + "_" + date + ".ts");
                        // The minutes travel as an int extra, not as the typed string.
                        intent.putExtra("minute", Integer.parseInt(minute));
                        // Starts RecordingService with these extras; the dialog does no recording
                        // itself.
                        context.startService(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
