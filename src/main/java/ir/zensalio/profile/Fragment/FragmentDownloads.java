/*
 * Builds the downloads screen by reading every row of the Downloads table, highest id first, into
 * DataModel objects and handing that list to a vertical RecyclerView adapter. The adapter also
 * gets the two help texts and the placeholder image. Those empty-state views are hidden as soon as
 * the query yields a row, so they stay as inflated only when the table is empty. list1 is a public
 * static field that each onCreateView replaces with a fresh list, so any code reading it sees the
 * most recently built one. Tapping the second help text opens a dialog drawn in
 * MainActivity.fontLight.
 */
package ir.zensalio.profile.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.Adapter.Adapter_Recycler_Downloads;
import ir.zensalio.profile.DataModel.DataModel;
import ir.zensalio.profile.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDownloads extends Fragment {

    private Context context;
    /**
     * Static and reassigned on every view creation; the adapter is handed this same instance, not
     * a copy made here.
     */
    public static List<DataModel> list1;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The hosting activity serves as the context for both the adapter and the help dialog.
        context = getActivity();


        View view = inflater.inflate(R.layout.layout_downloads, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview1);

        TextView txt_help_downloads = view.findViewById(R.id.txt_help_downloads);
        txt_help_downloads.setTypeface(MainActivity.fontLight);

        final TextView txt_help_downloads2 = view.findViewById(R.id.txt_help_downloads2);
        txt_help_downloads2.setTypeface(MainActivity.fontLight);

        ImageView img_no_image = view.findViewById(R.id.img_no_image);


        // Goes through the shared MainActivity.database helper. ORDER BY id DESC makes list1 run
        // newest-first, e.g. ids 7, 5, 2.
        Cursor c = MainActivity.database.getWritableDatabase().rawQuery("SELECT * FROM Downloads ORDER BY id DESC", null);
        list1 = new ArrayList<>();

        try {
            // The hiding calls sit inside the loop, so they run once per row. With zero rows they
            // never run and the empty-state views keep their layout visibility.
            while (c.moveToNext()) {

                txt_help_downloads.setVisibility(View.INVISIBLE);
                txt_help_downloads2.setVisibility(View.INVISIBLE);
                img_no_image.setVisibility(View.INVISIBLE);

                DataModel data = new DataModel();
                // Columns are looked up by name, so the Downloads table must have all eight of
                // these columns for each field to be filled.
                data.setId(c.getInt(c.getColumnIndex("id")));
                data.setContent(c.getString(c.getColumnIndex("content")));
                data.setProfile_pic_link(c.getString(c.getColumnIndex("profile_pic_link")));
                data.setProfile_name(c.getString(c.getColumnIndex("profile_name")));
                data.setImage_link(c.getString(c.getColumnIndex("image_link")));
                data.setImage(c.getString(c.getColumnIndex("image")));
                data.setPost_link(c.getString(c.getColumnIndex("post_link")));
                data.setType(c.getString(c.getColumnIndex("type")));

                list1.add(data);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws partway
            // through.
            c.close();
        }

        txt_help_downloads2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog has a fixed title and message and only a neutral button whose handler
                // does nothing, so tapping it just dismisses the dialog.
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


                // Font lookups happen after show(), when the dialog's views exist. Each lookup is
                // null-checked so any view the dialog layout lacks is skipped.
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


        // Passes the shared list and the three empty-state views to the adapter.
        Adapter_Recycler_Downloads adapter = new Adapter_Recycler_Downloads(context, list1, txt_help_downloads, txt_help_downloads2,img_no_image);
        recyclerView.setAdapter(adapter);

        // The layout is vertical and not reversed, so the list's newest-first order is also the
        // top-to-bottom order on screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));






        return view;
    }

}
