/*
 * Robolectric tests of the settings and "me" pages. The first test checks the four switches'
 * defaults and the shown save folder, then flips three switches. A post downloaded afterwards must
 * record no media scan. Power-on must post no notification and must launch a registered launcher
 * activity of the Instagram package. Back on the settings tab, the switches must show their new
 * state. The second test taps each card on the "me" page and checks the intent it starts. It then
 * checks that one card shows an error toast when no activity can handle its link.
 */
package ir.zensalio.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsMeTest {

    private MainActivity activity;
    private View screen;

    @Before
    public void start() {
        activity = App.start();
        screen = activity.getWindow().getDecorView();
    }

    @Test
    public void theSwitchesShowAndStoreTheSettingsThatSteerTheApp() throws Exception {
        // Registers a launcher activity for the Instagram package so the app has something to open
        // when it looks for that package's launch intent.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(instagram, launcher);

        App.tap(screen, R.id.tab_setting);
        int[] switches = {R.id.sw_save_gallery, R.id.sw_show_notification, R.id.sw_show_Preview, R.id.sw_open_instagram};
        // The expected values follow the switches array's order: save to gallery, notification,
        // preview, open Instagram.
        assertArrayEquals(new boolean[]{true, true, true, false}, checked(switches));
        // The shown save path is the InstaDownload folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "InstaDownload").getAbsolutePath(), App.text(screen, R.id.txt_show_path2));
        App.tap(screen, R.id.sw_save_gallery);
        App.tap(screen, R.id.sw_show_notification);
        App.tap(screen, R.id.sw_open_instagram);
        // The read uses true as its default, so false proves the switch wrote the setting.
        assertFalse(activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("save_gallery", true));

        App.tap(screen, R.id.tab_home);
        App.servePost("https://www.instagram.com/p/SET1/", "set1.jpg", null, "sam", "no gallery");
        App.download(activity, "https://www.instagram.com/p/SET1/");
        assertEquals(1, App.rows("Downloads", "id").size());
        // With gallery saving off, App.scans() is expected to have nothing recorded.
        assertNull(App.scans());

        App.tap(screen, R.id.btn_power);
        // With the notification switch off, power-on posts no notification 0.
        assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // With the open-Instagram switch on, power-on starts the registered launcher activity.
        assertEquals(instagram, opened.getComponent());

        App.tap(screen, R.id.tab_setting);
        // The preview switch was not tapped, so it stays on.
        assertArrayEquals(new boolean[]{false, false, true, true}, checked(switches));
    }

    @Test
    public void theMeCardsOpenTheirPages() {
        App.tap(screen, R.id.tab_me);
        App.tap(screen, R.id.tell);
        // The email card goes through a chooser, so the send intent is read from EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"example@gmail.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        App.tap(screen, R.id.teleg);
        assertEquals(Uri.parse("http://telegram.me/"), shadowOf(activity).getNextStartedActivity().getData());
        App.tap(screen, R.id.rate);
        assertEquals("play.google.com", shadowOf(activity).getNextStartedActivity().getData().getHost());
        App.tap(screen, R.id.apps);
        assertEquals("bazaar", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // "bazaar" scheme has no handler, so this tap ends in the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        App.tap(screen, R.id.apps);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads each switch's checked state in the same order as ids.
     */
    private boolean[] checked(int[] ids) {
        boolean[] checked = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            checked[i] = ((SwitchCompat) screen.findViewById(ids[i])).isChecked();
        }
        return checked;
    }
}
