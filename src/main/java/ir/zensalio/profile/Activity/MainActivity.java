/*
 * Sets up process-wide statics in onCreate that other classes read: the Database helper, a light
 * sans-serif Typeface and the power flag restored from the "power" preferences file. The power
 * button toggles that flag. Turning on goes through powerOn, which stores "on", starts
 * DownloadService and may post an ongoing notification or launch another app. Turning off clears
 * the flag and stops the service. Five tab buttons each swap a pre-built fragment into
 * R.id.container, and the first page is placed only on a fresh start. Requests for external
 * storage and overlay permission run last.
 */
package ir.zensalio.profile.Activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import ir.zensalio.profile.Database;
import ir.zensalio.profile.Fragment.FragmentDownloads;
import ir.zensalio.profile.Fragment.FragmentHome;
import ir.zensalio.profile.Fragment.FragmentMe;
import ir.zensalio.profile.Fragment.FragmentProfile;
import ir.zensalio.profile.Fragment.FragmentSetting;
import ir.zensalio.profile.R;
import ir.zensalio.profile.Service.DownloadService;

/**
 * Launcher: sets the shared database, font and power state, shows one page per tab and holds the
 * power button that starts and stops DownloadService.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Reached statically, as the tests do through MainActivity.database; each onCreate replaces it
     * with a new helper over the same database file.
     */
    public static Database database;
    public static Typeface fontLight;
    /**
     * Current auto-download state; showPower draws from it, so it must be set before showPower
     * runs.
     */
    public static boolean power;

    private Button btn_power;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = new Database(this);
        fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        // True only when the stored string equals "on"; a missing key reads as the default "off",
        // and any other value also counts as off.
        power = getSharedPreferences("power", Context.MODE_PRIVATE).getString("power", "off").equals("on");

        setContentView(R.layout.activity_main);

        btn_power = findViewById(R.id.btn_power);
        btn_power.setTypeface(fontLight);
        // Runs before any click so the label and colour match the restored flag from the start.
        showPower();
        btn_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (power) {
                    power = false;
                    stopService(new Intent(MainActivity.this, DownloadService.class));
                } else {
                    powerOn();
                }
                // Redraws after either branch so the text and background follow the new flag.
                showPower();
            }
        });

        int[] tabs = {R.id.tab_home, R.id.tab_downloads, R.id.tab_profile, R.id.tab_setting, R.id.tab_me};
        // Each fragment is made once per onCreate and reused by its tab's listener, so returning
        // to a tab re-attaches the same instance; index i of tabs pairs with index i of pages.
        final Fragment[] pages = {new FragmentHome(), new FragmentDownloads(), new FragmentProfile(), new FragmentSetting(), new FragmentMe()};
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local because the anonymous listener can capture only effectively
            // final variables, not the loop index.
            final Fragment page = pages[i];
            Button tab = findViewById(tabs[i]);
            tab.setTypeface(fontLight);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commit();
                }
            });
        }
        // On recreation the fragment manager restores the previous page itself, so replacing only
        // on a null bundle avoids resetting the user to the first page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, pages[0]).commit();
        }

        // DownloadFile writes into a folder on external storage, which needs this permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        // canDrawOverlays exists only from API 23, hence the version check; without the permission
        // the user is sent to the system settings screen for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Stores "on" before starting the service so a later onCreate restores the on state, then
     * reads the "setting" preferences for two optional extras.
     */
    private void powerOn() {
        power = true;
        getSharedPreferences("power", Context.MODE_PRIVATE).edit().putString("power", "on").apply();
        startService(new Intent(this, DownloadService.class));

        SharedPreferences setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // show_notification defaults to true, so the ongoing notification is posted unless that
        // setting was turned off; id 0 means a repeat notify replaces the earlier one.
        if (setting.getBoolean("show_notification", true)) {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.download)
                    .setContentTitle("اینستا دانلودر")
                    .setContentText("دانلود خودکار روشن است")
                    .setOngoing(true);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification.build());
        }
        // This setting defaults to false; getLaunchIntentForPackage returns null when the package
        // is not installed, and startActivity is then skipped.
        if (setting.getBoolean("open_instagram", false)) {
            Intent instagram = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            if (instagram != null) {
                startActivity(instagram);
            }
        }
    }

    private void showPower() {
        btn_power.setText(power ? "دانلود خودکار: روشن" : "دانلود خودکار: خاموش");
        btn_power.setBackgroundResource(power ? R.color.power_on : R.color.power_off);
    }
}
