/*
 * All work happens in the constructor. It reads and clears the one-shot "downloadagain" marker on
 * the caller's thread and resolves the target file. It then streams the URL to disk on a new
 * thread and posts the outcome back to the main looper. That callback dismisses one of two static
 * spinners in every case, shows a toast on failure, and on success may ask the media scanner to
 * index the file.
 */
package ir.zensalio.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import ir.zensalio.profile.Adapter.Adapter_Recycler_Downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a video into InstaDownload in the background. A download again from the Downloads
 * list ("downloadagain" type "again") saves under the stored name and closes spotagain; otherwise
 * the file takes GetImage's video name and GetImage's card and spinner are finished here.
 */
public class DownloadFile {

    public DownloadFile(final Context context, final String url) {
        SharedPreferences downloadagain = context.getSharedPreferences("downloadagain", Context.MODE_PRIVATE);
        // A missing key or any value other than "again" takes the GetImage path.
        final boolean again = downloadagain.getString("type", "").equals("again");
        final String name = again ? downloadagain.getString("name", "") : GetImage.getvideoname();
        // The marker is removed at once, so the next DownloadFile call uses the GetImage path
        // unless its caller writes the marker again; DownloadsTest checks that type is gone
        // afterwards.
        downloadagain.edit().remove("type").apply();

        File folderpath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaDownload/");
        if (!folderpath.exists()) {
            // mkdir creates only the last level and its result is ignored; if the folder cannot be
            // made, the FileOutputStream below throws and the download counts as failed.
            folderpath.mkdir();
        }
        final File file = new File(folderpath, name);
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = true;
                // Both streams close through try-with-resources even on error; any IOException,
                // including an HTTP error from openStream or an unwritable path, marks the save as
                // failed.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
                // Copied into a final local so the inner Runnable can capture it.
                final boolean done = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Picked by the same again flag, so the spinner the caller opened is the
                        // one closed, on failure as well as on success.
                        SpotsDialog spot = again ? Adapter_Recycler_Downloads.spotagain : GetImage.spotsDialog;
                        spot.dismiss();
                        if (!done) {
                            Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("save_gallery", true)) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(Uri.fromFile(file));
                            context.sendBroadcast(mediaScanIntent);
                        }
                        // Only the GetImage path records the file name and shows its result card;
                        // showpostondialog runs only when downloadtype is "fromservice".
                        if (!again) {
                            GetImage.filename = name;
                            GetImage.cardpost.setVisibility(View.VISIBLE);
                            if (GetImage.downloadtype.equals("fromservice")) {
                                GetImage.showpostondialog();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
