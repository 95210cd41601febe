/*
 * Robolectric tests of the Home page download flow against pages served through App. They cover a
 * picture post, a video post, the rule that keeps an exact link from being stored twice, the toast
 * for each kind of bad input, and a picture that cannot be written. Each test starts MainActivity
 * afresh. Results are read from the result card, the Downloads table, the InstaDownload folder and
 * the media-scan broadcasts.
 */
package ir.zensalio.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;
    private View screen;

    @Before
    public void start() {
        activity = App.start();
        screen = activity.getWindow().getDecorView();
    }

    @Test
    public void imagePostFillsTheCardSavesTheJpegAndAddsTheRow() throws Exception {
        // Each escaped double quote in the caption becomes one space, and so does the apostrophe;
        // the query string is dropped from the saved file name but kept in image_link.
        App.servePost("https://www.instagram.com/p/IMG1/", "post1.jpg?se=7", null, "ali_photo", "he said \\\"hi\\\" it's");
        App.download(activity, "https://www.instagram.com/p/IMG1/");

        assertEquals("ali_photo", App.text(screen, R.id.txt_profile_post));
        assertEquals("he said  hi  it s", App.text(screen, R.id.txt_content_post));
        assertTrue(App.hasBitmap(screen, R.id.image_post_download));
        App.await("author picture", () -> App.hasBitmap(screen, R.id.img_profile_downloads));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_item_downloads).getVisibility());
        assertFalse(GetImage.spotsDialog.isShowing());
        byte[] saved = Files.readAllBytes(App.saved("post1.jpg").toPath());
        // 0xFF 0xD8 is the JPEG start marker, showing that the picture bytes were written rather
        // than the page.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(saved, 2));
        assertEquals(Collections.singletonList("type=image image=post1.jpg image_link=https://www.instagram.com/media/post1.jpg?se=7"
                + " profile_name=ali_photo post_link=https://www.instagram.com/p/IMG1/"), App.rows("Downloads", "type, image, image_link, profile_name, post_link"));
        // The last scan broadcast points at the saved file.
        assertEquals(Uri.fromFile(App.saved("post1.jpg")), App.scans().getData());

        // The card's actions.
        App.tap(screen, R.id.img_share_post);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", share.getType());
        assertEquals(Uri.fromFile(App.saved("post1.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        App.tap(screen, R.id.img_copy_post);
        assertEquals("he said  hi  it s", App.clipboard());
        assertEquals("متن در حافظه ذخیره شد", ShadowToast.getTextOfLatestToast());
        // Deleting from the card removes the only row, hides the card and shows the help texts.
        App.tap(screen, R.id.img_delete_post);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.rows("Downloads", "id").isEmpty());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.card_item_downloads).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_help_downloads).getVisibility());
        App.tap(screen, R.id.txt_help_downloads2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoPostSavesTheServedBytesThroughDownloadFile() throws Exception {
        App.servePost("https://www.instagram.com/p/VID1/", "thumb1.jpg", "clip1.mp4", "sara", "a clip");
        App.download(activity, "https://www.instagram.com/p/VID1/");
        // The row appears only after DownloadFile's thread finishes, so the test waits for the row
        // itself.
        App.await("the video row", () -> !App.rows("Downloads", "id").isEmpty());

        // The saved bytes equal the served ones, so the stream copy writes the body unchanged.
        assertEquals("video bytes of clip1.mp4", new String(Files.readAllBytes(App.saved("clip1.mp4").toPath()), "UTF-8"));
        assertEquals(Collections.singletonList("type=video image=clip1.mp4"), App.rows("Downloads", "type, image"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.card_item_downloads).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_play_post).getVisibility());
        assertEquals("a clip", App.text(screen, R.id.txt_content_post));
        App.tap(screen, R.id.img_share_post);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(App.saved("clip1.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void firstSaveAlwaysInsertsThenAnExactLinkIsNotAddedTwice() throws Exception {
        App.servePost("https://www.instagram.com/p/DUP1/", "dup1.jpg", null, "reza", "x");
        App.download(activity, "https://www.instagram.com/p/DUP1/");
        // The second identical download finds the exact link already stored and adds nothing.
        App.download(activity, "https://www.instagram.com/p/DUP1/");
        assertEquals(1, App.rows("Downloads", "id").size());
        // A link that a stored link contains, but is not equal to, is added.
        App.download(activity, "https://www.instagram.com/p/DUP1");
        assertEquals(2, App.rows("Downloads", "id").size());

        // With firstsave set to "no", the next exact repeat inserts again, giving three rows.
        activity.getSharedPreferences("firstsave", Context.MODE_PRIVATE).edit().putString("save", "no").commit();
        App.download(activity, "https://www.instagram.com/p/DUP1/");
        assertEquals(3, App.rows("Downloads", "id").size());
    }

    @Test
    public void mistakesGiveTheirToasts() throws Exception {
        // An empty field and a host other than the expected one each stop with their own toast.
        App.download(activity, "");
        assertEquals("آدرس فایل خالی می باشد", ShadowToast.getTextOfLatestToast());
        App.download(activity, "http://example.com/p/1/");
        assertEquals("آدرس فایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());

        App.serve("/p/PLAIN/", "<html><head><title>no post here</title></head></html>");
        App.download(activity, "https://www.instagram.com/p/PLAIN/");
        // A page without the expected tags gives the wrong-address toast; a count of three shows
        // one toast per attempt so far.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("آدرس فایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());

        // An unserved path makes the request fail with a toast starting "error : ".
        App.download(activity, "https://www.instagram.com/p/MISSING/");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error : "));

        // A video the server does not have: DownloadFile's toast, and the spinner is gone.
        App.serve("/p/NOVIDEO/", App.post("nv.jpg", "gone.mp4", "x", "c"));
        App.download(activity, "https://www.instagram.com/p/NOVIDEO/");
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
        // The failed video copy leaves no row.
        assertTrue(App.rows("Downloads", "id").isEmpty());

        // A post whose picture the server lacks: the same toast, and the spinner is gone.
        App.serve("/p/NOPIC/", App.post("np.jpg", null, "x", "c"));
        App.download(activity, "https://www.instagram.com/p/NOPIC/");
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatCanNotBeWrittenIsNotRecorded() throws Exception {
        App.servePost("https://www.instagram.com/p/RO/", "ro.jpg", null, "x", "c");
        // A plain file named InstaDownload is written where the folder should be, so the folder
        // cannot be made and the picture cannot be saved.
        App.saved("").getParentFile().mkdirs();
        Files.write(App.saved("").toPath(), new byte[0]);
        App.download(activity, "https://www.instagram.com/p/RO/");
        // The failed write leaves no row and sends no scan broadcast.
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(App.rows("Downloads", "id").isEmpty());
        assertEquals(null, App.scans());
    }
}
