/*
 * Robolectric tests for the Downloads tab. Each starts from three saved posts made through the
 * Home download flow: two pictures with one video between them. They cover list order and row
 * actions, deleting down to the empty state, and fetching again a file deleted from the
 * InstaDownload folder. They also cover failures that must still close the spinner, and rebinding
 * a row. The tall screen qualifier keeps all three rows laid out, so
 * findViewHolderForAdapterPosition finds each one.
 */
package ir.zensalio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.Adapter.Adapter_Recycler_Downloads;
import ir.zensalio.profile.Fragment.FragmentDownloads;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode lets decoded images become real bitmaps for App.hasBitmap to see.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

    private MainActivity activity;

    @Before
    public void downloadThree() throws Exception {
        activity = App.start();
        App.servePost("https://www.instagram.com/p/A/", "a.jpg", null, "amir", "first");
        App.servePost("https://www.instagram.com/p/V/", "v.jpg", "v.mp4", "vida", "second");
        App.servePost("https://www.instagram.com/p/B/", "b.jpg", null, "bahar", "third");
        App.download(activity, "https://www.instagram.com/p/A/");
        App.download(activity, "https://www.instagram.com/p/V/");
        // The video row is written only after DownloadFile's thread finishes, so waiting here
        // keeps B's row after it and the ids in A, V, B order.
        App.await("the video row", () -> App.rows("Downloads", "id").size() == 2);
        App.download(activity, "https://www.instagram.com/p/B/");
    }

    @Test
    public void listsNewestFirstAndSharesCopiesOpensAndDeletesARow() throws Exception {
        RecyclerView list = open();
        App.await("the video thumbnail", () -> row(list, 1).findViewById(R.id.img_play_post).getVisibility() == View.VISIBLE);
        // Newest first: B was downloaded last, so it sits at position 0 and A at position 2.
        String[][] shown = {{"bahar", "third"}, {"vida", "second"}, {"amir", "first"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i][0], App.text(row(list, i), R.id.txt_profile_post));
            assertEquals(shown[i][1], App.text(row(list, i), R.id.txt_content_post));
            assertTrue(App.hasBitmap(row(list, i), R.id.image_post_download));
            // Every file still exists, so no row offers the fetch-again icon.
            assertEquals(View.GONE, row(list, i).findViewById(R.id.img_download_again_post).getVisibility());
        }

        App.tap(row(list, 1), R.id.img_share_post);
        // The started activity is a chooser; the share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(App.saved("v.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        App.tap(row(list, 2), R.id.img_share_post);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", share.getType());
        assertEquals(Uri.fromFile(App.saved("a.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        App.tap(row(list, 2), R.id.img_copy_post);
        assertEquals("first", App.clipboard());
        // Tapping the picture goes through a chooser whose inner intent holds a file URI, while
        // the play icon starts its viewer directly.
        App.tap(row(list, 0), R.id.image_post_download);
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + App.saved("b.jpg")), open.getData());
        App.tap(row(list, 1), R.id.img_play_post);
        assertEquals(Uri.parse("file://" + App.saved("v.mp4")), shadowOf(activity).getNextStartedActivity().getData());

        // The negative answer must keep all three rows; the positive answer then removes the video
        // row and the others shift up, so amir moves to position 1.
        App.tap(row(list, 1), R.id.img_delete_post);
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, App.rows("Downloads", "id").size());
        App.tap(row(list, 1), R.id.img_delete_post);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("image=b.jpg", "image=a.jpg"), App.rows("Downloads", "image"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("amir", App.text(row(list, 1), R.id.txt_profile_post));
    }

    @Test
    public void deletingKeepsLaterRowsPositionsAndTheLastDeleteShowsTheEmptyState() throws Exception {
        RecyclerView list = open();
        View help = activity.findViewById(R.id.txt_help_downloads);
        assertEquals(View.INVISIBLE, help.getVisibility());
        // Each pass deletes whatever sits at position 0, leaving V and A, then A, then nothing;
        // after each delete the list's children must match FragmentDownloads.list1.
        for (String left : new String[]{"image=v.mp4 image=a.jpg", "image=a.jpg", ""}) {
            App.tap(row(list, 0), R.id.img_delete_post);
            App.answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(left, String.join(" ", App.rows("Downloads", "image")));
            assertEquals(FragmentDownloads.list1.size(), list.getChildCount());
        }
        // The empty-state views appear after the last delete without reopening the page.
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_help_downloads2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_no_image).getVisibility());

        // Opened afresh with no rows, the page shows its empty state, and the help text its dialog.
        App.tap(activity.getWindow().getDecorView(), R.id.tab_home);
        // Going to another tab and back rebuilds the page from an empty table.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_help_downloads).getVisibility());
        App.tap(activity.getWindow().getDecorView(), R.id.txt_help_downloads2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMissingImageIsFetchedAgainFromItsLink() throws Exception {
        // The row stays in the table while b.jpg is gone from disk, so row 0 offers the
        // fetch-again icon.
        assertTrue(App.saved("b.jpg").delete());
        RecyclerView list = open();
        View again = row(list, 0).findViewById(R.id.img_download_again_post);
        assertEquals(View.VISIBLE, again.getVisibility());
        // The icon hides once the picture is fetched from its stored link and written back under
        // the same name.
        again.performClick();
        App.await("the picture again", () -> again.getVisibility() == View.GONE);
        assertTrue(App.hasBitmap(row(list, 0), R.id.image_post_download));
        assertTrue(App.saved("b.jpg").length() > 0);
    }

    @Test
    public void aMissingVideoIsFetchedAgainThroughItsPage() throws Exception {
        // A missing video is fetched by loading its post page again; the save ends in DownloadFile
        // with the "again" marker, so it uses the stored name and closes spotagain.
        assertTrue(App.saved("v.mp4").delete());
        RecyclerView list = open();
        View again = row(list, 1).findViewById(R.id.img_download_again_post);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        App.await("the video again", () -> !Adapter_Recycler_Downloads.spotagain.isShowing());
        assertEquals("video bytes of v.mp4", new String(Files.readAllBytes(App.saved("v.mp4").toPath()), "UTF-8"));
        assertEquals(View.GONE, again.getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_play_post).getVisibility());
        // The marker must be gone, so a later ordinary download is not treated as a fetch again.
        assertFalse(activity.getSharedPreferences("downloadagain", Context.MODE_PRIVATE).contains("type"));
    }

    @Test
    public void failedFetchesAgainCloseTheirSpinner() throws Exception {
        // a.jpg is taken off both the disk and the page server, so fetching it fails; the spinner
        // must still close and the icon stays.
        assertTrue(App.saved("a.jpg").delete());
        assertTrue(App.saved("v.mp4").delete());
        App.unserve("/media/a.jpg");
        RecyclerView list = open();
        View again = row(list, 2).findViewById(R.id.img_download_again_post);
        again.performClick();
        App.await("the failed picture", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, again.getVisibility());

        // With the post page gone the request fails and its toast starts with "error : ".
        App.unserve("/p/V/");
        row(list, 1).findViewById(R.id.img_download_again_post).performClick();
        App.await("the missing page", () -> !Adapter_Recycler_Downloads.spotagain.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error : "));
        // A page with no video tag gives the wrong-address toast, and the marker must be cleared
        // on this path too.
        App.serve("/p/V/", App.post("v.jpg", null, "vida", "second"));
        row(list, 1).findViewById(R.id.img_download_again_post).performClick();
        App.await("the page without its video", () -> !Adapter_Recycler_Downloads.spotagain.isShowing());
        assertEquals("آدرس فایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSharedPreferences("downloadagain", Context.MODE_PRIVATE).contains("type"));
    }

    @Test
    public void aReboundRowShowsOnlyItsOwnIcons() throws Exception {
        assertTrue(App.saved("b.jpg").delete());
        RecyclerView list = open();
        App.await("the video thumbnail", () -> row(list, 1).findViewById(R.id.img_play_post).getVisibility() == View.VISIBLE);
        RecyclerView.ViewHolder missingImage = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder video = list.findViewHolderForAdapterPosition(1);
        list.getAdapter().bindViewHolder(missingImage, 1);
        assertEquals(View.GONE, missingImage.itemView.findViewById(R.id.img_download_again_post).getVisibility());
        // Once v.mp4 is gone, rebinding the video's own position must hide the play icon it showed
        // before.
        assertTrue(App.saved("v.mp4").delete());
        list.getAdapter().bindViewHolder(video, 1);
        assertEquals(View.GONE, video.itemView.findViewById(R.id.img_play_post).getVisibility());
    }

    /**
     * Switching to the Downloads tab rebuilds the page and its list from the database.
     */
    private RecyclerView open() {
        App.tap(activity.getWindow().getDecorView(), R.id.tab_downloads);
        return activity.findViewById(R.id.recyclerview1);
    }

    /**
     * Works only for positions laid out on screen; findViewHolderForAdapterPosition returns null
     * for the rest.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
