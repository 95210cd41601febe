/*
 * Runs the home screen, where the user pastes a post link and downloads it. The download button
 * checks the link, which must be non-empty and start with the fixed Instagram prefix, and then
 * checks the network. It then starts a GetImage task that fills a card with the post image,
 * profile, caption and play icon while a SpotsDialog is shown. The card's buttons act on the
 * result. Share sends the file named by GetImage.filename from the InstaDownload folder on
 * external storage. Copy puts the caption on the clipboard. Delete removes the Downloads row with
 * the largest id and shows the empty state again. A banner ad is set up and requested each time
 * the view is created.
 */
package ir.zensalio.profile.Fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dmax.dialog.SpotsDialog;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.GetImage;
import ir.zensalio.profile.R;

import java.io.File;

public class FragmentHome extends Fragment {

    /**
     * Kept as a field because initializeBannerAd reads it, so it must be assigned before that
     * call.
     */
    View view;
    private Context context;
    /**
     * Assigned only in initializeBannerAd.
     */
    private AdView mAdView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        context = getActivity();

        view = inflater.inflate(R.layout.layout_home, container, false);


        final EditText edt_link = view.findViewById(R.id.edt_link);
        edt_link.setMaxLines(1);


        ImageView img_download = view.findViewById(R.id.img_download);

        final CardView card_post = view.findViewById(R.id.card_item_downloads);



        final ImageView img_profile = view.findViewById(R.id.img_profile_downloads);
        final TextView txt_profile = view.findViewById(R.id.txt_profile_post);
        final ImageView img_post = view.findViewById(R.id.image_post_download);
        final TextView txt_content = view.findViewById(R.id.txt_content_post);

        final ImageView img_share = view.findViewById(R.id.img_share_post);
        final ImageView img_copy = view.findViewById(R.id.img_copy_post);
        final ImageView img_delete = view.findViewById(R.id.img_delete_post);
        final ImageView imgplay = view.findViewById(R.id.img_play_post);

        // One progress dialog per view creation, shared by every download tap. It is handed to
        // GetImage and shown right after the task starts.
        final SpotsDialog spot = new SpotsDialog(context, "در حال دانلود ...");



        final TextView txt_help_downloads = view.findViewById(R.id.txt_help_downloads);
        txt_help_downloads.setTypeface(MainActivity.fontLight);

        final TextView txt_help_downloads2 = view.findViewById(R.id.txt_help_downloads2);
        txt_help_downloads2.setTypeface(MainActivity.fontLight);

        ImageView img_no_image = view.findViewById(R.id.img_no_image);




        // Initialize the Mobile Ads SDK with an App Id.
        MobileAds.initialize(context, getString(R.string.admob_app_id));
        // Must come before loadAd, because this call is what assigns mAdView.
        initializeBannerAd();
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load the banner ad.
        mAdView.loadAd(adRequest);


        // The post card stays hidden until a download fills it.
        card_post.setVisibility(View.INVISIBLE);


        img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edt_link.getText().length() == 0) {

                    Toast.makeText(context, "آدرس فایل خالی می باشد", Toast.LENGTH_SHORT).show();
                }

                else {

                    if (!edt_link.getText().toString().startsWith("https://www.instagram.com")){

                        Toast.makeText(context, "آدرس فایل مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();

                    }

                    else {

                        if (isNetworkConnect()) {


                            // The play icon is reset before each fetch and passed to GetImage. The
                            // share handler later reads its visibility to choose the MIME type.
                            imgplay.setVisibility(View.GONE);

                            txt_help_downloads.setVisibility(View.INVISIBLE);
                            txt_help_downloads2.setVisibility(View.INVISIBLE);
                            img_no_image.setVisibility(View.INVISIBLE);

                            // The link text, the card's views, the progress dialog and the literal
                            // "fromapp" are passed into GetImage, which does the fetch and updates
                            // those views.
                            GetImage getImage = new GetImage(context, edt_link.getText().toString(), img_post, img_profile, txt_profile, txt_content

                                    , card_post, spot, imgplay,"fromapp");
                            getImage.execute();

                            // The dialog's title view only exists after show(), so its font is set
                            // afterwards.
                            spot.show();

                            TextView textViewTitle = spot.findViewById(R.id.dmax_spots_title);
                            if(textViewTitle != null)
                                textViewTitle.setTypeface(MainActivity.fontLight);




                        }
                        else{

                            Toast.makeText(context, "اینترنت شما وصل نمی باشد", Toast.LENGTH_SHORT).show();
                        }

                    }

                    // Reached for any non-empty link, whether it was accepted or rejected; an
                    // empty link returns after its toast without hiding the keyboard.
                    hideSoftKeyboard(getActivity());

                }
            }


        });



        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intentshare = new Intent(Intent.ACTION_SEND);

                if (imgplay.getVisibility() != View.VISIBLE) {

                    intentshare.setType("image/jpg");

                }
                else {

                    intentshare.setType("video/*");

                }

                String path = Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/";
                intentshare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path,GetImage.filename)));
                context.startActivity(Intent.createChooser(intentshare, "اشتراک با ..."));



            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.mydialogtheme);
                dialogBuilder.setTitle("حذف پست");
                dialogBuilder.setMessage("آیا مایل به حذف این پست هستید ؟");
                dialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The subquery picks MAX(id), so exactly the newest row is removed. On an
                        // empty table MAX returns NULL, id = NULL matches nothing, and no row is
                        // deleted.
                        MainActivity.database.getWritableDatabase().execSQL("DELETE FROM Downloads WHERE id =(SELECT MAX(id) FROM Downloads)");

                        // Hides the card and brings back the same empty-state views that a
                        // download hid.
                        card_post.setVisibility(View.INVISIBLE);

                        txt_help_downloads.setVisibility(View.VISIBLE);
                        txt_help_downloads2.setVisibility(View.VISIBLE);
                        img_no_image.setVisibility(View.VISIBLE);
                    }
                });
                dialogBuilder.setNegativeButton("نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                // As with the help dialog, fonts are applied after show() and each missing view is
                // skipped.
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if(textView != null)
                    textView.setTypeface(MainActivity.fontLight);

                TextView textViewTitle = alertDialog.findViewById(R.id.alertTitle);
                if(textViewTitle != null)
                    textViewTitle.setTypeface(MainActivity.fontLight);

                Button button1 = alertDialog.findViewById(android.R.id.button1);
                if(button1 != null)
                    button1.setTypeface(MainActivity.fontLight);

                Button button2 = alertDialog.findViewById(android.R.id.button2);
                if(button2 != null)
                    button2.setTypeface(MainActivity.fontLight);

                Button button3 = alertDialog.findViewById(android.R.id.button3);
                if(button3 != null)
                    button3.setTypeface(MainActivity.fontLight);
            }
        });


        img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever caption text the card currently shows, which may be empty if no
                // download has filled it.
                setClipboard(context,txt_content.getText().toString());
                Toast.makeText(context, "متن در حافظه ذخیره شد", Toast.LENGTH_SHORT).show();
            }
        });

        txt_content.setTypeface(MainActivity.fontLight);
        txt_profile.setTypeface(MainActivity.fontLight);
        edt_link.setTypeface(MainActivity.fontLight);


        // Shows the same help dialog as the downloads screen, with a fixed title, a fixed message
        // and a neutral button that only dismisses it.
        txt_help_downloads2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.mydialogtheme);
                dialogBuilder.setTitle("راهنمای دانلود از اینستاگرام");
                dialogBuilder.setMessage("برای دانلود تصاویر و ویدیو از اینستاگرام ابتدا " +
                        " با زدن دکمه قرمز رنگ در بالای صفحه دانلود خودکار برنامه را فعال و برنامه اینستاگرام را اجرا کرده سپس تصویر یا ویدیو مورد نظر خود را باز کرده و دکمه سه نقطه در گوشه سمت راست پست مورد نظر را لمس کرده و گزینه Copy Share URL رو انتخاب کرده و دانلود شروع می شود.");
                dialogBuilder.setNeutralButton("باشه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();


                TextView textView = alertDialog.findViewById(android.R.id.message);
                if(textView != null)
                    textView.setTypeface(MainActivity.fontLight);

                TextView textViewTitle = alertDialog.findViewById(R.id.alertTitle);
                if(textViewTitle != null)
                    textViewTitle.setTypeface(MainActivity.fontLight);

                Button button1 = alertDialog.findViewById(android.R.id.button1);
                if(button1 != null)
                    button1.setTypeface(MainActivity.fontLight);

                Button button2 = alertDialog.findViewById(android.R.id.button2);
                if(button2 != null)
                    button2.setTypeface(MainActivity.fontLight);

                Button button3 = alertDialog.findViewById(android.R.id.button3);
                if(button3 != null)
                    button3.setTypeface(MainActivity.fontLight);
                    
            }
        });



        return view;
    }

    /**
     * Asks the input method service to hide the keyboard attached to the window of the activity's
     * currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Replaces the system's primary clip with the text as plain text under the label "Copied
     * text".
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network yields false. It checks the device's connection state, not whether Instagram is
     * reachable.
     */
    private boolean isNetworkConnect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Connected
            return true;
        } else {
            // Not Connected
            return false;
        }
    }



    /**
     * Finds the ad view in the inflated layout and attaches a listener whose callbacks are all
     * empty, so ad events change nothing in this screen.
     */
    private void initializeBannerAd(){
        // Gets the ad view from the inflated layout.
        mAdView = view.findViewById(R.id.adView);
        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
}
