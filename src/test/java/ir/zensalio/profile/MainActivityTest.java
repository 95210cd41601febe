/*
 * Robolectric tests of the main screen. After App.start, the activity shows the home page in
 * R.id.container and has asked for both the overlay-permission settings screen and
 * external-storage write permission. Each bottom tab then swaps in its own fragment. The power
 * test checks that successive taps on the button start and stop DownloadService and flip the
 * static MainActivity.power flag. A tap that starts the service stores "on" in the "power"
 * preferences and posts notification 0 unless the "show_notification" setting is false. A fresh
 * start then applies the stored state.
 */
package ir.zensalio.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Button;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.Fragment.FragmentDownloads;
import ir.zensalio.profile.Fragment.FragmentHome;
import ir.zensalio.profile.Fragment.FragmentMe;
import ir.zensalio.profile.Fragment.FragmentProfile;
import ir.zensalio.profile.Fragment.FragmentSetting;
import ir.zensalio.profile.Service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric shadows record started activities, services, permission requests and notifications,
 * so the tests can read them back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndEachTabShowsItsPage() {
        MainActivity activity = App.start();
        assertTrue(page(activity) instanceof FragmentHome);
        // getNextStartedActivity takes the oldest queued intent. These startup checks therefore
        // run before any tap adds more intents.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // tabs and pages are parallel arrays: tapping tabs[i] must show pages[i]. Home comes last
        // because it is already shown at start, so the loop also checks that the first page comes
        // back.
        int[] tabs = {R.id.tab_downloads, R.id.tab_profile, R.id.tab_setting, R.id.tab_me, R.id.tab_home};
        Class<?>[] pages = {FragmentDownloads.class, FragmentProfile.class, FragmentSetting.class, FragmentMe.class, FragmentHome.class};
        for (int i = 0; i < tabs.length; i++) {
            App.tap(activity.getWindow().getDecorView(), tabs[i]);
            assertTrue(pages[i].isInstance(page(activity)));
            // isShown is true only if the fragment's view is attached and visible up the whole
            // hierarchy. Finding the fragment alone would not prove that.
            assertTrue(page(activity).getView().isShown());
        }
    }

    @Test
    public void powerButtonStartsAndStopsTheServiceAndPostsTheNotificationOnlyWhenSet() {
        MainActivity activity = App.start();
        ShadowApplication app = shadowOf(activity.getApplication());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        App.tap(activity.getWindow().getDecorView(), R.id.btn_power);
        // Taking the started intent off the queue here means the later assertNotNull can only see
        // the start caused by the third tap.
        Intent started = app.getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertTrue(MainActivity.power);
        assertEquals("on", activity.getSharedPreferences("power", Context.MODE_PRIVATE).getString("power", ""));
        // show_notification has not been written yet, so the default path is expected to post
        // notification 0.
        assertNotNull(shadowOf(notifications).getNotification(0));

        App.tap(activity.getWindow().getDecorView(), R.id.btn_power);
        assertEquals(DownloadService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(MainActivity.power);

        // Clearing first means a missing notification 0 after the next tap proves nothing new was
        // posted, rather than the first tap's notification being left over.
        notifications.cancelAll();
        // commit writes synchronously, so the activity already reads false when the button is
        // tapped.
        activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("show_notification", false).commit();
        App.tap(activity.getWindow().getDecorView(), R.id.btn_power);
        assertNotNull(app.getNextStartedService());
        assertNull(shadowOf(notifications).getNotification(0));

        // A new start takes the stored state.
        MainActivity again = App.start();
        // power is static and was already true from the third tap, so on its own it cannot show
        // the reload. The new instance's button label is the check that it applied the stored
        // "on".
        assertTrue(MainActivity.power);
        assertEquals("دانلود خودکار: روشن", ((Button) again.findViewById(R.id.btn_power)).getText().toString());
    }

    private static Fragment page(MainActivity activity) {
        // Returns whichever fragment the tabs last placed in R.id.container, or null if none was
        // added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
