package ir.zensalio.profile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pageserver.PageServer;

/** Test helpers: starts the app as its launcher does, taps, waits, and writes the pages the stand-in server serves. */
final class App {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** On the Home or Profile page: taps the link field (a user does before typing), types the link, taps download and waits until the spinner has gone. */
    static void download(MainActivity activity, String link) throws Exception {
        android.widget.EditText edt = activity.findViewById(R.id.edt_link);
        shadowOf(activity).setCurrentFocus(edt);
        edt.setText(link);
        tap(activity.getWindow().getDecorView(), R.id.img_download);
        if (ShadowDialog.getLatestDialog() != null) {
            await("the download", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static boolean hasBitmap(View root, int id) {
        android.graphics.drawable.Drawable drawable = ((android.widget.ImageView) root.findViewById(id)).getDrawable();
        return drawable instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null;
    }

    /** The latest media-scan broadcast, or null. */
    static Intent scans() {
        Intent latest = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                latest = intent;
            }
        }
        return latest;
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps a button of the latest dialog. */
    static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static final java.util.concurrent.ScheduledExecutorService WATCH = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the main looper until idle. A showing spinner animates, so this returns only once the app closes it; after 30 s the test closes the dialogs and fails. */
    static void idle() {
        java.util.concurrent.atomic.AtomicBoolean stuck = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        java.util.concurrent.ScheduledFuture<?> watch = WATCH.schedule(() -> main.post(() -> {
            stuck.set(true);
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }
        }), 30, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        watch.cancel(false);
        if (stuck.get()) {
            fail("a spinner was left showing");
        }
    }

    /** Lets background work (Volley, Glide, DownloadFile) finish and deliver on the main looper. */
    static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static File saved(String name) {
        return new File(android.os.Environment.getExternalStorageDirectory(), "InstaDownload/" + name);
    }

    /** The rows of a table, newest first, each as "column=value" pairs of the given columns. */
    static java.util.List<String> rows(String table, String columns) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (android.database.Cursor c = MainActivity.database.getWritableDatabase().rawQuery("SELECT " + columns + " FROM " + table + " ORDER BY id DESC", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : " ").append(c.getColumnName(i)).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    static void serve(String path, byte[] body) throws IOException {
        File file = new File(PageServer.start(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** Takes a page or picture off the server, as a broken or expired link would be. */
    static void unserve(String path) throws IOException {
        new File(PageServer.start(), path).delete();
    }

    static void serve(String path, String page) throws IOException {
        serve(path, page.getBytes("UTF-8"));
    }

    /** Serves a post page at the link's path, with its picture, author picture and video (null for an image post). */
    static void servePost(String link, String image, String video, String name, String caption) throws IOException {
        serve(new java.net.URL(link).getPath(), post(image, video, name, caption));
        serve("/media/" + image.split("\\?")[0], jpeg(0x3366CC));
        serve("/media/" + name + ".jpg", jpeg(0xCC3333));
        if (video != null) {
            serve("/media/" + video, ("video bytes of " + video).getBytes("UTF-8"));
        }
    }

    /** Serves a profile page at the path, with the markers GetProfile cuts on, and its HD picture. */
    static void serveProfile(String path, String name, String bio) throws IOException {
        serve(path, "<html><head><link rel=\"alternate\" href=\"https://www.instagram.com/accounts/?username=" + name + "\" /></head>"
                + "<body><script>{\"user\": {\"biography\": " + bio + ", \"blocked_by_viewer\": false, \"profile_pic_url_hd\":\"https://www.instagram.com/media/"
                + name + "_hd.jpg?size=hd\"}}</script></body></html>");
        serve("/media/" + name + "_hd.jpg", jpeg(0x33AA55));
    }

    static String post(String image, String video, String name, String caption) {
        return "<html><head>\n"
                + (video == null ? "" : "<meta property=\"og:video\" content=\"https://www.instagram.com/media/" + video + "\" />\n")
                + "<meta property=\"og:image\" content=\"https://www.instagram.com/media/" + image + "\" />\n"
                + "<meta property=\"og:description\" content=\"12 Likes, 3 Comments - " + name + " (@" + name + ") on Instagram\" />\n"
                + "</head><body><script>{\"viewer_has_liked\":false,\"owner\":{\"profile_pic_url\":\"https://www.instagram.com/media/"
                + name + ".jpg\"},\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"" + caption
                + "\"}}]},\"caption_is_edited\":false}</script></body></html>";
    }

    static byte[] jpeg(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
