/*
 * Watches the system clipboard from a long-running service and offers to download Instagram links
 * the user copies, but only while MainActivity.power is true. onCreate posts the listener
 * registration to the main looper and keeps the listener in a field so onDestroy can remove the
 * same instance. A copied link under /p/ is treated as a post and any other matching Instagram URL
 * as a profile. Each match raises a yes/no dialog. On yes, the link is checked for connectivity
 * and then passed with a progress dialog to GetImage or GetProfile. Because no activity hosts
 * these dialogs, each is shown as an overlay window.
 */
package ir.zensalio.profile.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.GetImage;
import ir.zensalio.profile.GetProfile;
import ir.zensalio.profile.R;

public class DownloadService extends Service {
    /**
     * Main-looper handler; in this class it is used only to post the clipboard registration from
     * onCreate.
     */
    public Handler handler;
    /**
     * Holds the registered listener so onDestroy can unregister that exact object; it stays null
     * until the posted runnable has run.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        // The registration runs as a later main-thread message rather than directly inside
        // onCreate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                assert clipboard != null;
                clipboard.addPrimaryClipChangedListener(listener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        // The static flag is read on every clip change, so the listener stays
                        // registered but ignores clips while the flag is false.
                        if (MainActivity.power) {
                            // non-text clips have no text
                            CharSequence clipText = clipboard.getText();
                            if (clipText == null) {
                                return;
                            }
                            String link = clipText.toString();
                            if (link.startsWith("https://www.instagram.com/") || link.startsWith("https://instagram.com/")) {
                                if (link.startsWith("https://www.instagram.com/p/")) {
                                    showDownloadDialog(link, "post");

                                } else {
                                    showDownloadDialog(link, "profile");
                                }
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // instance registers a fresh listener in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Clears notification id 0, drops the clipboard listener and stores "off" under "power", so
        // the stopped service is reflected in all three.
        mNotificationManager.cancel(0);
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(listener);

        SharedPreferences sharedPreferences = getSharedPreferences("power", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("power", "off");
        editor.apply();


        super.onDestroy();
    }

    /**
     * Any type other than "post" is handled as a profile, both for the message and for the yes
     * action.
     */
    private void showDownloadDialog(final String link, final String type) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.mydialogtheme);
        dialogBuilder.setTitle("اینستا دانلودر");

        if (type.equals("post")) {
            dialogBuilder.setMessage("آیا مایل به دانلود این پست هستید ؟");
        } else {
            dialogBuilder.setMessage("آیا مایل به دانلود این پروفایل هستید ؟");
        }

        dialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Connectivity is checked when yes is tapped, not when the link was copied.
                if (isNetworkConnect()) {
                    if (type.equals("post")) {
                        downloadPost(link);
                    } else {
                        downloadProfile(link);
                    }
                } else {
                    Toast.makeText(DownloadService.this, "اینترنت شما وصل نمی باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.setNegativeButton("نه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // A service has no activity window to attach to, so the dialog gets a system window type:
        // TYPE_APPLICATION_OVERLAY on API 26 and later, where apps can no longer use
        // TYPE_SYSTEM_ALERT. Both types need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();


        // The dialog's views exist only after show(), so the font is applied afterwards. Each
        // lookup is null-checked because the inflated layout may not contain that id.
        TextView txtmessage = dialog.findViewById(android.R.id.message);
        if (txtmessage != null) {
            txtmessage.setTypeface(MainActivity.fontLight);
        }
        TextView txttitle = dialog.findViewById(R.id.alertTitle);
        if (txttitle != null) {
            txttitle.setTypeface(MainActivity.fontLight);
        }
        Button btn1 = dialog.findViewById(android.R.id.button1);
        if (btn1 != null) {
            btn1.setTypeface(MainActivity.fontLight);
        }
        Button btn2 = dialog.findViewById(android.R.id.button2);
        if (btn2 != null) {
            btn2.setTypeface(MainActivity.fontLight);
        }
        Button btn3 = dialog.findViewById(android.R.id.button3);
        if (btn3 != null) {
            btn3.setTypeface(MainActivity.fontLight);
        }
    }

    /**
     * Builds views that are never attached to a layout and hands them to GetImage together with
     * the progress dialog.
     */
    private void downloadPost(String link) {
        CardView card_post = new CardView(this);
        ImageView img_profile = new ImageView(this);
        TextView txt_profile = new TextView(this);
        ImageView img_post = new ImageView(this);
        TextView txt_content = new TextView(this);
        ImageView img_play = new ImageView(this);


        SpotsDialog spot = new SpotsDialog(this, "در حال دانلود ...");
        Window dialogWindow = spot.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // The play icon starts hidden before it is passed to GetImage.
        img_play.setVisibility(View.GONE);

        GetImage get = new GetImage(this, link, img_post, img_profile, txt_profile, txt_content, card_post, spot, img_play, "fromservice");
        // The task is started first and the progress dialog is shown right after. The spinner's
        // title view is looked up only once it is showing.
        get.execute();
        spot.show();
        TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
        if (txttitle != null) {
            txttitle.setTypeface(MainActivity.fontLight);
        }
    }

    private void downloadProfile(String link) {
        CardView card_post = new CardView(this);
        ImageView img_profile = new ImageView(this);
        TextView txt_profile = new TextView(this);
        ImageView img_post = new ImageView(this);
        TextView txt_content = new TextView(this);


        SpotsDialog spot = new SpotsDialog(this, "در حال دانلود ...");
        Window dialogWindow = spot.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }


        // Unlike downloadPost, only the link and the progress dialog are passed to GetProfile,
        // along with the marker string.
        GetProfile get = new GetProfile(this, link, spot, "service");
        get.execute();
        spot.show();
        TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
        if (txttitle != null) {
            txttitle.setTypeface(MainActivity.fontLight);
        }
    }

    private boolean isNetworkConnect() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
