/*
 * Robolectric tests of the clipboard watching done while power is on. Copying a post or profile
 * link brings a yes/no dialog. A yes downloads the item, stores a Downloads or Profiles row and,
 * unless show_preview is false, opens a preview dialog with copy, share, delete and play or open
 * actions. Setup taps the power button and builds DownloadService from the intent the activity
 * queued, because Robolectric records a started service without running it. The helpers put text
 * on the clipboard, read the latest dialog's message, and answer a dialog and wait for any
 * spinner.
 */
package ir.zensalio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.Service.DownloadService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private MainActivity activity;
    private ShadowApplication app;
    private ServiceController<DownloadService> service;

    /** Starts the app and taps the power button; the host then runs the service it started. */
    @Before
    public void powerOn() throws Exception {
        activity = App.start();
        app = shadowOf(activity.getApplication());
        App.tap(activity.getWindow().getDecorView(), R.id.btn_power);
        // create() then startCommand(0, 1) replays the lifecycle the system would run, with flags
        // 0 and start id 1. idle then flushes work the start posted.
        service = Robolectric.buildService(DownloadService.class, app.getNextStartedService()).create().startCommand(0, 1);
        App.idle();
        // SRV1 is an image-only post, so its video argument is null. SRV2 also has an .mp4.
        App.servePost("https://www.instagram.com/p/SRV1/", "srv1.jpg", null, "mina", "from the clipboard");
        App.servePost("https://www.instagram.com/p/SRV2/", "srv2.jpg", "srv2.mp4", "mina", "a video");
        App.serveProfile("/niloo/", "niloo", "\"my bio\"");
    }

    @Test
    public void aCopiedPostIsDownloadedAndPreviewed() throws Exception {
        copy("https://www.instagram.com/p/SRV1/");
        // The dialog for a post link uses this message. Profile links use a different one.
        assertEquals("آیا مایل به دانلود این پست هستید ؟", message());
        answerAndWait(DialogInterface.BUTTON_POSITIVE);

        // An image post stores type "image" and the picture's file name.
        assertEquals(Collections.singletonList("type=image image=srv1.jpg"), App.rows("Downloads", "type, image"));
        assertTrue(App.saved("srv1.jpg").length() > 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertEquals("mina", App.text(preview.getWindow().getDecorView(), R.id.txt_profile_post));
        assertEquals("from the clipboard", App.text(preview.getWindow().getDecorView(), R.id.txt_content_post));
        // The preview picture loads after the dialog appears, so the test polls for it.
        App.await("the preview picture", () -> App.hasBitmap(preview.getWindow().getDecorView(), R.id.image_post_download));

        App.tap(preview.getWindow().getDecorView(), R.id.img_copy_post);
        assertEquals("from the clipboard", App.clipboard());
        assertEquals("متن کپی شد", ShadowToast.getTextOfLatestToast());
        App.tap(preview.getWindow().getDecorView(), R.id.img_share_post);
        Intent share = app.getNextStartedActivity();
        assertEquals(Uri.fromFile(App.saved("srv1.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing closes the preview.
        assertFalse(preview.isShowing());

        // The video post: the preview comes once DownloadFile has saved the .mp4.
        copy("https://www.instagram.com/p/SRV2/");
        answerAndWait(DialogInterface.BUTTON_POSITIVE);
        // The video preview opens later than an image preview. The wait is for a newer showing
        // dialog and a second Downloads row.
        App.await("the video preview", () -> ShadowDialog.getLatestDialog() != preview && ShadowDialog.getLatestDialog().isShowing()
                && App.rows("Downloads", "id").size() == 2);
        // The served .mp4 body is plain text, so byte-for-byte equality shows the saved file holds
        // exactly what was served.
        assertEquals("video bytes of srv2.mp4", new String(java.nio.file.Files.readAllBytes(App.saved("srv2.mp4").toPath()), "UTF-8"));
        View video = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        App.await("the play icon", () -> video.findViewById(R.id.img_play_post).getVisibility() == View.VISIBLE);
        // Deleting from the video preview removes only that post's row, and the earlier image row
        // stays.
        App.tap(video, R.id.img_delete_post);
        assertEquals(Collections.singletonList("image=srv1.jpg"), App.rows("Downloads", "image"));
        App.tap(video, R.id.img_play_post);
        // After the row is deleted, the play icon still starts a viewer with the saved .mp4's file
        // URI.
        assertEquals(Uri.parse("file://" + App.saved("srv2.mp4")), app.getNextStartedActivity().getData());
    }

    @Test
    public void aCopiedProfileIsDownloadedAndPreviewed() throws Exception {
        copy("https://www.instagram.com/niloo/");
        assertEquals("آیا مایل به دانلود این پروفایل هستید ؟", message());
        answerAndWait(DialogInterface.BUTTON_POSITIVE);

        // The profile's JSON bio is stored unquoted.
        assertEquals(Collections.singletonList("profile_name=niloo profile_bio=my bio"), App.rows("Profiles", "profile_name, profile_bio"));
        View preview = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("niloo", App.text(preview, R.id.txt_profile_post));
        assertEquals("my bio", App.text(preview, R.id.txt_content_post));
        assertTrue(App.hasBitmap(preview, R.id.img_profile_downloads));
        App.tap(preview, R.id.img_copy_post);
        assertEquals("my bio", App.clipboard());
        App.tap(preview, R.id.img_profile_downloads);
        assertEquals(Uri.parse("file://" + App.saved("niloo_hd.jpg")), app.getNextStartedActivity().getData());

        copy("https://instagram.com/niloo/");
        // The answer is no, so only the first profile's row remains.
        answerAndWait(DialogInterface.BUTTON_NEGATIVE);
        copy("https://www.instagram.com/kaveh/");
        // The profile is registered after the copy but before the yes, so the fetch must happen on
        // the answer, not on the copy.
        App.serveProfile("/kaveh/", "kaveh", "null");
        answerAndWait(DialogInterface.BUTTON_POSITIVE);
        View second = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        App.tap(second, R.id.img_share_post);
        assertEquals(Uri.fromFile(App.saved("kaveh_hd.jpg")), app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        // Deleting from this preview removes only the second profile's row.
        App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.img_delete_post);
        assertEquals(Collections.singletonList("profile_name=niloo"), App.rows("Profiles", "profile_name"));
    }

    @Test
    public void onlyLinksCopiedWhilePowerIsOnBringTheirDialog() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // Neither text with words before the link nor a link on another host raises a dialog. The
        // latest dialog stays the same one.
        copy("hello https://www.instagram.com/p/SRV1/");
        copy("https://example.com/p/SRV1/");
        assertEquals(before, ShadowDialog.getLatestDialog());
        copy("https://instagram.com/p/SRV1/");
        // A post link without the www prefix is asked about with the profile message.
        assertEquals("آیا مایل به دانلود این پروفایل هستید ؟", message());

        // Power off: the service stops, notification 0 goes, "off" is stored, and copies bring nothing.
        App.tap(activity.getWindow().getDecorView(), R.id.btn_power);
        assertEquals(DownloadService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Robolectric only records stopService, so destroy() runs the service's onDestroy here.
        service.destroy();
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
        assertEquals("off", activity.getSharedPreferences("power", Context.MODE_PRIVATE).getString("power", ""));
        Dialog last = ShadowDialog.getLatestDialog();
        copy("https://www.instagram.com/p/SRV1/");
        // With power off, a copied link raises no dialog.
        assertEquals(last, ShadowDialog.getLatestDialog());

        // Power on again: the new service alone asks, once.
        App.tap(activity.getWindow().getDecorView(), R.id.btn_power);
        // A fresh service is built from the newly queued intent. The destroyed one must no longer
        // react to copies.
        Robolectric.buildService(DownloadService.class, app.getNextStartedService()).create().startCommand(0, 1);
        App.idle();
        int shown = ShadowDialog.getShownDialogs().size();
        copy("https://www.instagram.com/p/SRV1/");
        // Exactly one new dialog appears per copy, from the new service alone.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deletingThePreviewOfAPostSavedBeforeRemovesThatPost() throws Exception {
        App.servePost("https://www.instagram.com/p/SRV3/", "srv3.jpg", null, "mina", "another");
        // SRV1 is accepted twice. Only srv3.jpg is left after deleting from the last preview, so
        // that preview's delete removes the SRV1 row saved before SRV3.
        for (String post : new String[]{"SRV1", "SRV3", "SRV1"}) {
            copy("https://www.instagram.com/p/" + post + "/");
            answerAndWait(DialogInterface.BUTTON_POSITIVE);
        }
        App.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.img_delete_post);
        assertEquals(Collections.singletonList("image=srv3.jpg"), App.rows("Downloads", "image"));
    }

    @Test
    public void noAnswerAndPreviewOffDownloadWithoutPreview() throws Exception {
        copy("https://www.instagram.com/p/SRV1/");
        answerAndWait(DialogInterface.BUTTON_NEGATIVE);
        // Answering no stores nothing.
        assertTrue(App.rows("Downloads", "id").isEmpty());

        activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("show_preview", false).commit();
        copy("https://www.instagram.com/p/SRV1/");
        answerAndWait(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("image=srv1.jpg"), App.rows("Downloads", "image"));
        // With previews off, the latest dialog is still the download spinner, so no preview opened
        // after it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof dmax.dialog.SpotsDialog);
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Setting the primary clip notifies clipboard listeners. idle then runs their posted work
        // so any dialog is up before returning.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        App.idle();
    }

    private String message() {
        // android.R.id.message is the AlertDialog's message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the download dialog and waits until the spinner it may start has gone. */
    private void answerAndWait(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work queued by the button click, which may show a download spinner.
        App.idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // If the latest dialog is not a SpotsDialog, as after a no, the wait ends at once.
        App.await("the download", () -> !(spinner instanceof dmax.dialog.SpotsDialog) || !spinner.isShowing());
        // Flushes UI work posted when the download finished, such as the preview dialog.
        App.idle();
    }
}
