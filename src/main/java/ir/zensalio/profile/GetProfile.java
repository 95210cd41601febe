/*
 * Fetches a web page as text with Volley, slices a profile image address, user name and bio out of
 * it by string splitting, loads the image as a bitmap with Glide, then stores the profile in the
 * Profiles table and writes the JPEG under InstaDownload on external storage. Control runs
 * execute, then the Volley listener, getprofileimage, the Glide target, addtodb and saveImageFile,
 * and ends in showpostondialog or FragmentProfile.addnew depending on downloadType. The static
 * fields res and filename and the fields imglink and bit carry state between these asynchronous
 * steps. Each failure path and the image-ready path dismiss the SpotsDialog passed in.
 */
package ir.zensalio.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import dmax.dialog.SpotsDialog;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.Fragment.FragmentProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfile {
    private Context context;
    private SpotsDialog spot;
    /**
     * Only the value "service" is tested, in saveImageFile; any other value refreshes the profile
     * fragment instead of showing the preview dialog.
     */
    private String downloadType;
    /**
     * Page address to fetch; it is also stored as profile_link and used for the duplicate check in
     * addtodb.
     */
    private String link;
    public String content;

    //profile
    private static String filename;
    private String imglink;
    /**
     * Static decoded page text from the latest response; showpostondialog parses the name and bio
     * from it again.
     */
    private static String res;
    /**
     * Set in the Glide callback before addtodb runs, since saveImageFile writes this bitmap.
     */
    private Bitmap bit;

    /**
     * Only stores its arguments; no request is made until execute is called.
     */
    public GetProfile(Context context, String url, SpotsDialog spot, String downloadType) {
        this.context = context;
        link = url;
        this.spot=spot;
        this.downloadType=downloadType;
    }

    /**
     * Creates a new request queue on each call; the GET runs in the background and Volley delivers
     * the listener calls on the main thread.
     */
    public void execute() {
        RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley's StringRequest decodes the body with the charset named in the
                        // response headers, falling back to ISO-8859-1; turning the text back into
                        // ISO-8859-1 bytes and decoding them as UTF-8 recovers non-Latin text when
                        // that fallback was used. If either step throws, arr stays empty or res
                        // keeps its previous value.
                        byte[] arr= new byte[0];
                        try {
                            arr = response.getBytes("ISO-8859-1");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        try {
                            res = new String(arr,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Any runtime exception thrown while slicing the page, not only a missing
                        // marker, lands in this catch and ends the wait dialog.
                        try {
                            getprofileimage(res);
                        } catch (Exception e) {
                            Toast.makeText(context, "آدرس پروفایل مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
                            spot.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is classified by the text of its toString: a NoConnectionError gives
                // the no-internet message, and every other Volley error, such as a server error
                // status, gives the wrong-address message.
                if (error.toString().contains("NoConnectionError"))
                {
                    Toast.makeText(context, "اینترنت شما ضعیف یا وصل نمی باشد", Toast.LENGTH_LONG).show();
                    spot.dismiss();
                }
                else
                {
                    Toast.makeText(context, "آدرس پروفایل مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
                    spot.dismiss();
                }

            }
        });

        queue.add(stringRequest);
    }

    /**
     * While the "save" flag in "firstsave2" is still "no", the row is inserted without a duplicate
     * check and the flag becomes "yes". After that, the LIKE query finds rows whose link contains
     * p_link, and a row is inserted unless the first match equals p_link exactly. Example: with
     * "a.com/bob" stored, saving "a.com/bo" matches it through '%a.com/bo%', is not equal, and is
     * inserted. When the link is already stored, nothing else happens: no file is written and no
     * dialog or list refresh follows.
     */
    private void addtodb(String p_link,String p_name,String p_pro,String p_bio,String p_imglink) {
        SQLiteDatabase mydb = MainActivity.database.getWritableDatabase();
        Cursor c = mydb.rawQuery("SELECT profile_link FROM Profiles WHERE profile_link LIKE ?", new String[]{"%" + p_link + "%"});

        SharedPreferences pref = context.getSharedPreferences("firstsave2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        try {
            if (pref.getString("save", "no").equals("no")) {
                mydb.execSQL("INSERT INTO " + "Profiles" + "('profile_link'," +
                        "'profile_name','profile','profile_bio','image_link') VALUES (?,?,?,?,?)", new Object[]{p_link, p_name, p_pro, p_bio, p_imglink});
                editor.putString("save", "yes");
                editor.apply();
                saveImageFile(bit);
            } else {
                if (!c.moveToNext()) {
                    mydb.execSQL("INSERT INTO " + "Profiles" + "('profile_link'," +
                            "'profile_name','profile','profile_bio','image_link') VALUES (?,?,?,?,?)", new Object[]{p_link, p_name, p_pro, p_bio, p_imglink});
                    saveImageFile(bit);
                } else {
                    // Only the first row the cursor returns is compared.
                    if (c.getString(c.getColumnIndex("profile_link")).equals(p_link)) {
                        // profile already saved
                    } else {
                        mydb.execSQL("INSERT INTO " + "Profiles" + "('profile_link'," +
                                "'profile_name','profile','profile_bio','image_link') VALUES (?,?,?,?,?)", new Object[]{p_link, p_name, p_pro, p_bio, p_imglink});
                        saveImageFile(bit);
                    }
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if an insert throws.
            c.close();
        }
    }

    /**
     * The page must contain the profile_pic_url_hd marker, or url2[1] throws and execute's
     * listener tells the user the address is wrong. In ".jpg" the dot is
     * a regex wildcard, so the cut is at the first "any char + jpg". Example:
     * ".../t51/abc_n.jpg?x" gives imglink ".../t51/abc_n.jpg" and filename "abc_n.jpg".
     */
    private void getprofileimage(final String res) {
        String[] url2 = res.split("profile_pic_url_hd\":\"");
        String[] url = url2[1].split(".jpg");
        ArrayList<String> m = new ArrayList<String>();
        // Collects the path segments of the image address so that the last one can become the file
        // name.
        for (String c : url[0].split("/")) {
            m.add(c);
        }
        imglink = url[0] + ".jpg";
        filename = m.get(m.size() - 1) + ".jpg";

        Glide.with(context)
                .load(imglink)
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The wait dialog closes before the database and file work runs.
                        bit = resource;
                        spot.dismiss();
                        addtodb(link, getprofilename(res), filename, getprofilebio(res), imglink);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                        spot.dismiss();
                    }
                });
    }

    /**
     * Writes to InstaDownload/filename, replacing any file with that name; mkdir creates only that
     * one directory level.
     */
    private void saveImageFile(Bitmap bit) {
        File mediaStorage = Environment.getExternalStorageDirectory();
        File myfile = new File(mediaStorage.getAbsolutePath() + "/InstaDownload/");
        if (!myfile.exists()) {
            myfile.mkdir();
        }
        myfile = new File(myfile, filename);
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(myfile);
            // Re-encodes the decoded bitmap as JPEG at quality 100, so the file does not hold the
            // server's original bytes.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, fop);
            fop.close();
        } catch (IOException e) {
            // After a write failure, the toast shows, but the gallery scan and the follow-up
            // dialog or list refresh still run.
            e.printStackTrace();
            Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
        }
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // save_gallery counts as true when the setting was never stored.
        if (pref.getBoolean("save_gallery", true)) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //Broadcast the Media Scanner Intent to scan the file and add it to the gallery
            final Uri contentUri = Uri.fromFile(myfile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
        if (downloadType.equals("service")) {
            showpostondialog();
        }
        else {
            FragmentProfile.addnew();
        }
    }

    /**
     * Takes the text after the first "username=" up to the next double quote, e.g.
     * ...username=bob"... gives bob. It throws when "username=" is absent.
     */
    private String getprofilename(String rs) {
        return rs.split("username=")[1].split("\"")[0];
    }

    private String getprofilebio(String rs) {
        String[] arr = rs.split("\"biography\"");
        String[] arr2 = arr[1].split(", \"blocked_by_viewer\"");
        String f = "{\"biography\"" + arr2[0] + "}";
        try {
            JSONObject obj = new JSONObject(f);
            f = obj.getString("biography");
            // Apostrophes and double quotes become spaces, e.g. It's becomes It s.
            if (f.contains("'") || f.contains("\""))
            {
                f = f.replaceAll("'"," ");
                f = f.replaceAll("\""," ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON null bio comes back as the text "null", so it and a literal bio of null both
        // become "No Bio".
        if (f.equals("null"))
        {
            f = "No Bio";
        }
        return f;
    }

    private void showpostondialog() {
        SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The preview shows only while show_preview is true, which is also the value when the
        // setting is unset.
        if (pref.getBoolean("show_preview",true)) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.mydialogtheme2);
        builder.setView(R.layout.layout_items_profiles);
        // The empty listener is enough, because AlertDialog dismisses itself when one of its
        // buttons is clicked.
        builder.setNeutralButton("بستن", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();

        // Copies the current window attributes before changing size and gravity; the setLayout
        // call below then widens the dialog to the full screen width.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // An overlay window type lets the dialog appear from a context that is not an activity;
        // Android O and later require TYPE_APPLICATION_OVERLAY in place of TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Must come before show, since a window feature cannot be requested once the dialog has
        // installed its content.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // These lookups work only after show, which creates the views; each one may be null with
        // this custom layout, hence the checks.
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null)
            textView.setTypeface(MainActivity.fontLight);
        TextView alertTitle = dialog.findViewById(R.id.alertTitle);
        if (alertTitle != null)
            alertTitle.setTypeface(MainActivity.fontLight);
        Button button1 = dialog.findViewById(android.R.id.button1);
        if (button1 != null)
            button1.setTypeface(MainActivity.fontLight);
        Button button2 = dialog.findViewById(android.R.id.button2);
        if (button2 != null)
            button2.setTypeface(MainActivity.fontLight);
        Button button3 = dialog.findViewById(android.R.id.button3);
        if (button3 != null)
            button3.setTypeface(MainActivity.fontLight);

        final CardView card_post = dialog.findViewById(R.id.card_item_downloads);
        ImageView img_profile = dialog.findViewById(R.id.img_profile_downloads);
        final TextView txt_profile = dialog.findViewById(R.id.txt_profile_post);
        final TextView txt_content = dialog.findViewById(R.id.txt_content_post);
        ImageView img_share = dialog.findViewById(R.id.img_share_post);
        ImageView img_copy = dialog.findViewById(R.id.img_copy_post);
        ImageView img_delete = dialog.findViewById(R.id.img_delete_post);

        if (card_post != null)
            card_post.setCardElevation(0);
        // The bio is parsed from the static res again, not taken from the saved row.
        if (txt_content != null)
            txt_content.setText(getprofilebio(res));

            if (img_profile != null) {
                img_profile.setImageBitmap(bit);
                img_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NEW_TASK is needed because the context may not be an activity; the path
                        // matches the one saveImageFile wrote.
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", filename);
                        intent.setDataAndType(Uri.parse("file://" + file), "image/jpg");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
            if (txt_profile != null)
                txt_profile.setText(getprofilename(res));
            if (txt_content != null)
                txt_content.setTypeface(MainActivity.fontLight);
            if (txt_profile != null)
                txt_profile.setTypeface(MainActivity.fontLight);

            if (img_share != null) {
                img_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpg");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", filename)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
            if (img_copy != null) {
                img_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // If the text view is missing, a null clip is passed to setPrimaryClip.
                        ClipData clip = null;
                        if (txt_content != null)
                            clip = ClipData.newPlainText("Copied text", txt_content.getText().toString());
                        clipboard.setPrimaryClip(clip);
                            Toast.makeText(context, "متن کپی شد", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (img_delete != null) {
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SQLiteDatabase mydb = MainActivity.database.getWritableDatabase();
                        // Removes the row with the highest id, which is the row addtodb just
                        // inserted if nothing was inserted since; the image file on disk is left
                        // in place.
                        mydb.execSQL("DELETE FROM Profiles WHERE " + "id" + " =(SELECT MAX(id) FROM Profiles)");
                        dialog.dismiss();
                        Toast.makeText(context, "پست مورد نظر حذف شد", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
