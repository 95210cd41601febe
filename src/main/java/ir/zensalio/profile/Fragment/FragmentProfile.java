/*
 * Lists saved profiles and lets the user fetch a new one. onCreateView reads every Profiles row,
 * newest id first, into the static list1, and gives that list and the empty-state views to
 * Adapter_Recycler_Profiles. The empty-state hint is hidden once at least one row exists. The
 * download button turns the typed text into a profile URL, checks connectivity, runs a GetProfile
 * task and shows a progress dialog. The static addnew() reads back the row with the highest id and
 * puts it at the top through the static adapter, so it needs onCreateView to have run first.
 */
package ir.zensalio.profile.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.Adapter.Adapter_Recycler_Profiles;
import ir.zensalio.profile.DataModel.DataModel2;
import ir.zensalio.profile.GetProfile;
import ir.zensalio.profile.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentProfile extends Fragment {

    private Context context;
    /**
     * addnew() inserts into this same list, so it must stay the instance handed to adapter.
     */
    public static List<DataModel2> list1;

    /**
     * Assigned in onCreateView and replaced each time the view is recreated; addnew() notifies
     * whichever instance was assigned last.
     */
    public static Adapter_Recycler_Profiles adapter;
    /**
     * Static so addnew() can hide the empty-state views; the same three views are also handed to
     * the adapter.
     */
    public static ImageView img_no_image;
    public static TextView txt_help_downloads ;
    public static TextView txt_help_downloads2 ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(R.layout.layout_profile, container, false);

        final EditText edt_link = view.findViewById(R.id.edt_link);
        edt_link.setMaxLines(1);
        final ImageView img_download = view.findViewById(R.id.img_download);
        // One progress dialog per created view; it goes to each GetProfile task and is shown right
        // after the task starts.
        final SpotsDialog spot = new SpotsDialog(context, "در حال دانلود ...");
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview1);

        txt_help_downloads = view.findViewById(R.id.txt_help_downloads);
        txt_help_downloads.setTypeface(MainActivity.fontLight);

        txt_help_downloads2 = view.findViewById(R.id.txt_help_downloads2);
        txt_help_downloads2.setTypeface(MainActivity.fontLight);

        img_no_image = view.findViewById(R.id.img_no_image);

        // Descending id order puts the newest profile at index 0, the same position addnew()
        // inserts into.
        Cursor c = MainActivity.database.getWritableDatabase().rawQuery("SELECT * FROM Profiles ORDER BY id DESC", null);

        // A fresh list each time the view is created, which is also the instance the new adapter
        // below receives.
        list1 = new ArrayList<>();

        try {

            while (c.moveToNext()) {

                // Hiding happens inside the loop, so it runs only when at least one row exists;
                // with an empty table the hint views keep their layout visibility.
                txt_help_downloads.setVisibility(View.INVISIBLE);
                txt_help_downloads2.setVisibility(View.INVISIBLE);
                img_no_image.setVisibility(View.INVISIBLE);

                DataModel2 data = new DataModel2();

                data.setId(c.getInt(c.getColumnIndex("id")));
                data.setProfile_link(c.getString(c.getColumnIndex("profile_link")));
                data.setProfile_name(c.getString(c.getColumnIndex("profile_name")));
                data.setProfile(c.getString(c.getColumnIndex("profile")));
                data.setBio(c.getString(c.getColumnIndex("profile_bio")));
                data.setImage_link(c.getString(c.getColumnIndex("image_link")));

                list1.add(data);

            }

        } finally {
            // Closing in finally releases the cursor even if reading a column throws partway
            // through the rows.
            c.close();
        }


        adapter = new Adapter_Recycler_Profiles(context, list1, txt_help_downloads, txt_help_downloads2, img_no_image);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a zero-length field is rejected; text made only of spaces passes through
                // and becomes part of the URL.
                if (edt_link.getText().length() == 0){

                    Toast.makeText(context, "آدرس فایل خالی می باشد", Toast.LENGTH_SHORT).show();
                } else {

                    if (isNetworkConnect()){

                        GetProfile get;

                        // A bare user id is turned into a profile link; a full link is used as is
                        if (!edt_link.getText().toString().startsWith("https://www.instagram.com/") && !edt_link.getText().toString().startsWith("https://instagram.com/")){

                            get = new GetProfile(context, "https://www.instagram.com/" + edt_link.getText().toString() + "/",spot,"app");
                        }else {

                            get = new GetProfile(context, edt_link.getText().toString(),spot,"app");
                        }
                        // The task is started before the dialog is shown, and the dialog goes to
                        // the task as a constructor argument.
                        get.execute();
                        spot.show();

                        // The title view is looked up after show(), because a dialog creates its
                        // content views when it is first shown; the null check covers a layout
                        // without that id.
                        TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
                        if (txttitle != null) {

                            txttitle.setTypeface(MainActivity.fontLight);
                        }

                    }else {

                        Toast.makeText(context, "اینترنت شما وصل نمی باشد", Toast.LENGTH_SHORT).show();
                    }

                    // Runs after both the connected and the offline branch, but not when the field
                    // was empty.
                    hideSoftKeyboard(getActivity());

                }

            }
        });

        edt_link.setTypeface(MainActivity.fontLight);

        // Tapping the second help label opens a one-button explanation dialog.
        txt_help_downloads2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.mydialogtheme);
                dialogBuilder.setTitle("راهنمای دانلود پروفایل");
                dialogBuilder.setMessage("برای دانلود پروفایل ،آی دی کاربر مورد نظر را وارد کنید");
                // The listener does nothing; the dialog still closes, since a button click
                // dismisses an AlertDialog by default.
                dialogBuilder.setNeutralButton("باشه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

                // Fonts are applied only after show(), since the dialog's views exist from then
                // on; each lookup is null-checked in case an id is missing.
                TextView txtmessage = dialog.findViewById(android.R.id.message);
                if (txtmessage != null) {
                    txtmessage.setTypeface(MainActivity.fontLight);
                }

                TextView txttitle = dialog.findViewById(R.id.alertTitle);
                if (txttitle != null) {
                    txttitle.setTypeface(MainActivity.fontLight);
                }

                // button1, button2 and button3 are the positive, negative and neutral slots; only
                // the neutral one was given text here.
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
        });
        return view;
    }

    /**
     * Returns false when no network is active, and also when the active network reports it is not
     * connected.
     */
    private boolean isNetworkConnect(){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Uses the window token of whichever view has focus now, so it expects the activity to have a
     * focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void addnew() {

        // The subquery picks the largest id, so the loop adds that row; an empty table yields no
        // row and list1 stays unchanged.
        Cursor c = MainActivity.database.getWritableDatabase().rawQuery("SELECT * FROM Profiles WHERE id =(SELECT MAX(id) FROM Profiles)", null);

        try {

            while (c.moveToNext()) {

                txt_help_downloads.setVisibility(View.INVISIBLE);
                txt_help_downloads2.setVisibility(View.INVISIBLE);
                img_no_image.setVisibility(View.INVISIBLE);

                DataModel2 data = new DataModel2();

                data.setId(c.getInt(c.getColumnIndex("id")));
                data.setProfile_link(c.getString(c.getColumnIndex("profile_link")));
                data.setProfile_name(c.getString(c.getColumnIndex("profile_name")));
                data.setProfile(c.getString(c.getColumnIndex("profile")));
                data.setBio(c.getString(c.getColumnIndex("profile_bio")));
                data.setImage_link(c.getString(c.getColumnIndex("image_link")));

                // Inserting at index 0 keeps list1 in the same newest-first order that
                // onCreateView loads.
                list1.add(0,data);

            }

        } finally {
            c.close();
        }

        // Both notifications go to the static adapter, which must be the one built over this
        // list1.
        adapter.notifyItemInserted(0);
        adapter.notifyDataSetChanged();

    }
}
