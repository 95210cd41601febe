/*
 * Robolectric tests of the profile page. A username or profile link typed in is fetched from what
 * App.serveProfile registered, and its picture is saved as <id>_hd.jpg. A row is written to the
 * Profiles table, and the RecyclerView lists the newest entry first. Setup opens the profile tab
 * and registers two profiles: one whose bio is a JSON string containing quotes and an apostrophe,
 * and one whose bio is JSON null. Tests cover duplicates, the per-row open, share, copy,
 * fetch-again and delete actions, and the toast for each kind of bad input.
 */
package ir.zensalio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 2400dp-tall screen lets both rows be laid out, because findViewHolderForAdapterPosition
 * returns null for rows that are off screen. Native graphics make the decoded pictures real
 * bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        activity = App.start();
        App.tap(activity.getWindow().getDecorView(), R.id.tab_profile);
        list = activity.findViewById(R.id.recyclerview1);
        // The bio argument is raw JSON text. Its decoded value, hello "world" it's me, is stored
        // as "hello  world  it s me", because each quote and apostrophe becomes a space.
        App.serveProfile("/niloo/", "niloo", "\"hello \\\"world\\\" it's me\"");
        // A JSON null bio is shown in the row as "No Bio".
        App.serveProfile("/kaveh/", "kaveh", "null");
    }

    @Test
    public void anIdOrALinkAddsTheProfileAtTheTopOfTheList() throws Exception {
        App.download(activity, "niloo");
        // App.rows gives one string per table row, joining column=value pairs with spaces. A bare
        // id becomes the full profile link.
        assertEquals(Collections.singletonList("profile_link=https://www.instagram.com/niloo/ profile_name=niloo profile=niloo_hd.jpg"
                + " profile_bio=hello  world  it s me image_link=https://www.instagram.com/media/niloo_hd.jpg"),
                App.rows("Profiles", "profile_link, profile_name, profile, profile_bio, image_link"));
        assertTrue(App.saved("niloo_hd.jpg").length() > 0);

        App.download(activity, "https://www.instagram.com/kaveh/");
        // idle runs the list refresh posted after the download, so the adapter count is current.
        App.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The profile added second is at position 0, because new profiles go to the top.
        assertEquals("kaveh", App.text(row(0), R.id.txt_profile_post));
        assertEquals("No Bio", App.text(row(0), R.id.txt_content_post));
        assertEquals("hello  world  it s me", App.text(row(1), R.id.txt_content_post));
        assertTrue(App.hasBitmap(row(0), R.id.img_profile_downloads));
        // The help text is hidden once the list has any row.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txt_help_downloads).getVisibility());
    }

    @Test
    public void theSameProfileIsNotAddedTwice() throws Exception {
        App.download(activity, "niloo");
        App.download(activity, "niloo");
        App.download(activity, "https://www.instagram.com/niloo/");
        // The bare id and the full link resolve to the same profile, so neither repeat adds a row.
        assertEquals(1, App.rows("Profiles", "id").size());
        App.download(activity, "kaveh");
        assertEquals(2, App.rows("Profiles", "id").size());
        App.idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theListOpensSharesCopiesFetchesAgainAndDeletes() throws Exception {
        App.download(activity, "niloo");
        App.download(activity, "kaveh");
        App.idle();
        // Position 1 is the older profile. Opening its picture goes through a chooser, so the real
        // intent is read from EXTRA_INTENT.
        App.tap(row(1), R.id.img_profile_downloads);
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + App.saved("niloo_hd.jpg")), open.getData());
        App.tap(row(1), R.id.img_share_post);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(App.saved("niloo_hd.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        App.tap(row(1), R.id.img_copy_post);
        assertEquals("hello  world  it s me", App.clipboard());
        // Copying the bio confirms with this toast text.
        assertEquals("متن در حافظه ذخیره شد", ShadowToast.getTextOfLatestToast());

        // Opened afresh after its picture is gone, a row offers to fetch it again.
        assertTrue(App.saved("kaveh_hd.jpg").delete());
        App.tap(activity.getWindow().getDecorView(), R.id.tab_home);
        App.tap(activity.getWindow().getDecorView(), R.id.tab_profile);
        // The tab switch can replace the page's views, so the list is looked up again.
        list = activity.findViewById(R.id.recyclerview1);
        View again = row(0).findViewById(R.id.img_download_again_post);
        assertEquals(View.VISIBLE, again.getVisibility());
        // While its link fails, the spinner closes and the row still offers it.
        App.unserve("/media/kaveh_hd.jpg");
        again.performClick();
        // The fetch finishes off the main thread, so the test waits for the spinner dialog to
        // close rather than checking at once.
        App.await("the failed fetch", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, again.getVisibility());
        // Registering the profile again brings back its picture link, so the next click can
        // succeed.
        App.serveProfile("/kaveh/", "kaveh", "null");
        again.performClick();
        // A successful fetch hides the fetch-again button.
        App.await("the picture again", () -> again.getVisibility() == View.GONE);
        assertTrue(App.saved("kaveh_hd.jpg").length() > 0);

        // Deleting asks for confirmation. Answering with the positive button removes the top
        // profile's Profiles row.
        App.tap(row(0), R.id.img_delete_post);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("profile_name=niloo"), App.rows("Profiles", "profile_name"));
        // The remaining profile moves up to position 0.
        assertEquals("niloo", App.text(row(0), R.id.txt_profile_post));
        App.tap(row(0), R.id.img_delete_post);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.rows("Profiles", "id").isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty list shows the help text and the no-image view again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_help_downloads).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_no_image).getVisibility());
        App.tap(activity.getWindow().getDecorView(), R.id.txt_help_downloads2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mistakesGiveTheirToasts() throws Exception {
        // Each bad input below shows its own toast and stores nothing.
        App.download(activity, "");
        assertEquals("آدرس فایل خالی می باشد", ShadowToast.getTextOfLatestToast());
        App.download(activity, "nobody");
        assertEquals("آدرس پروفایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        // A page served without profile data counts as a wrong address. The count of three shows
        // exactly one toast per attempt so far.
        App.serve("/changed/", "<html><body>Log in to see this page</body></html>");
        App.download(activity, "changed");
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("آدرس پروفایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        App.serveProfile("/nopic/", "nopic", "null");
        // The profile page is served but its picture link is not, so the download fails. No
        // Profiles row is left from any failed attempt.
        App.unserve("/media/nopic_hd.jpg");
        App.download(activity, "nopic");
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(App.rows("Profiles", "id").isEmpty());
    }

    private View row(int position) {
        // Throws a NullPointerException if the row at that position is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
