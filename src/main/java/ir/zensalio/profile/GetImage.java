/*
 * Fetches a post page over HTTP with Volley, pulls the media URL, profile name, profile picture
 * and caption out of its HTML by splitting strings, shows them in the views passed in, then saves
 * the media and records it in the Downloads table. execute starts the request. Its response
 * handler picks video or image from the og:video or og:image markers and runs the extractors;
 * getimg finishes the work once the preview bitmap arrives. Most state is static (page text,
 * context, views, type, filename, spinner), so each new instance replaces it for all others, and
 * showpostondialog reads whatever the last response left there. filename is set by getimgname and,
 * for videos, later replaced by getvideoname; click handlers read it only when tapped.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetImage{

    public String content;
    private String link;
    private ImageView imgprofile;
    private static ImageView imgpost;
    /**
     * Page text decoded in onResponse; the static extractors, getvideoname and showpostondialog
     * all parse this one shared copy rather than a per-instance one.
     */
    private static String res;
    private static Context context;
    private static TextView txt_profile;
    private static TextView contenttext;
    private ImageView imgplay;
    public static CardView cardpost;
    public static SpotsDialog spotsDialog;
    /**
     * Written only from the Glide callback in getprofilelink; the preview dialog reads it.
     */
    private static Bitmap profileBitmap;
    /**
     * Either "video" or "image", set in onResponse before any extractor runs; getimg, its
     * load-failure handler and the preview dialog all branch on it.
     */
    public static String type;
    /**
     * Name of the saved media file under InstaDownload: getimgname writes the .jpg name,
     * getvideoname replaces it with the .mp4 name, and click handlers read it when tapped, not
     * when it is set.
     */
    public static String filename;
    /**
     * Compared with "fromservice" once the image bitmap is ready, to decide whether the preview
     * dialog opens.
     */
    public static String downloadtype;


    /**
     * Most targets are static, so assigning them through this rebinds them for every instance;
     * only link, imgprofile and imgplay stay per instance.
     */
    public GetImage(Context context,String link, ImageView imgpost, ImageView imgprofile, TextView txt_profile, TextView contenttext, CardView cardpost,
                    SpotsDialog spotsDialog,ImageView imgplay,String downloadtype){

        this.context = context;
        this.link = link;
        this.imgpost = imgpost;
        this.imgprofile = imgprofile;
        this.txt_profile = txt_profile;
        this.contenttext=contenttext;
        this.cardpost=cardpost;
        this.spotsDialog = spotsDialog;
        this.imgplay = imgplay;
        this.downloadtype = downloadtype;
    }

    /**
     * Builds a fresh request queue on each call and queues one GET for link; all later work
     * happens in the listeners on the main thread, so nothing is filled in when execute returns.
     */
    public void execute(){
        RequestQueue queue = Volley.newRequestQueue(context);

        final StringRequest request = new StringRequest(Request.Method.GET, link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The page is delivered as ISO-8859-1; re-decode its bytes as UTF-8
                byte[] bt = {};
                try {
                    bt = response.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    res = new String(bt, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // og:video is tested first. The video branch still needs an og:image tag, because
                // getimglink and getimg read it for the poster preview; without it they throw into
                // the catch below.
                if (res.contains("og:video")){
                    type = "video";
                    try {
                        String[] aas = res.split("og:video");
                        String[] ab = aas[1].split("/>");
                        String[] bc=ab[0].split("https://");
                        String []cd=bc[1].split("\"");
                        // DownloadFile receives the video URL; the calls below fill the card from
                        // the same page text. A missing marker makes an array index fail, which
                        // the catch below handles.
                        new DownloadFile(context,"https://"+cd[0]);
                        getprofilelink(res);
                        getprofilename(res);
                        getcontent(res);
                        getimglink(res);
                        // getimgname sets filename to the poster's .jpg name here; getimg later
                        // swaps it for the .mp4 name when it records the row.
                        getimgname(res);
                        getimg(res);

                    }catch (Exception e){
                        // Any failure in the split chain or the extractors ends here: a
                        // fixed-message toast, and the spinner is closed.
                        Toast.makeText(context,"آدرس فایل مورد نظر اشتباه می باشد",Toast.LENGTH_SHORT).show();
                        spotsDialog.dismiss();

                    }
                }else if (res.contains("og:image")){
                    type = "image";
                    try {
                        getprofilelink(res);
                        getprofilename(res);
                        getcontent(res);
                        getimglink(res);
                        getimgname(res);
                        getimg(res);
                        // The card is made visible as soon as the extractors return, before the
                        // post bitmap has loaded.
                        cardpost.setVisibility(View.VISIBLE);
                    }catch (Exception e){

                        // Unlike the video branch, this toast shows the exception's own message.
                        Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                        spotsDialog.dismiss();

                    }

                }else {

                    // Neither marker was found, so the page has no media tag this code can read.
                    Toast.makeText(context,"آدرس فایل مورد نظر اشتباه می باشد",Toast.LENGTH_SHORT).show();
                    spotsDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Matched on the error's string form, which begins with the exception class name,
                // so only a NoConnectionError gets the connectivity message and the longer toast.
                if (error.toString().contains("NoConnectionError")){
                    Toast.makeText(context,"اینترنت شما ضعیف یا وصل نمی باشد",Toast.LENGTH_LONG).show();
                    spotsDialog.dismiss();

                }else {

                    Toast.makeText(context,"error : "+error.getMessage(),Toast.LENGTH_SHORT).show();
                    spotsDialog.dismiss();

                }
            }
        });
        queue.add(request);
    }




    /**
     * Adds one Downloads row unless a row for this post link appears to exist. The cursor lists
     * rows whose post_link contains this link as a substring. The "firstsave" flag skips that
     * check on the very first save and is then set to "yes".
     */
    private void addtodb(String profile_pic_link,String profile_name,String image_link,String image,String content,String post_link){

        SQLiteDatabase sql = MainActivity.database.getWritableDatabase();

        Cursor c=sql.rawQuery("SELECT post_link FROM Downloads WHERE post_link LIKE ?",new String[]{"%"+post_link+"%"});
        final SharedPreferences sp = context.getSharedPreferences("firstsave", Context.MODE_PRIVATE);
        final SharedPreferences.Editor spe = sp.edit();
        try {

            if (sp.getString("save","no").equals("no")){
                sql.execSQL("INSERT INTO Downloads('profile_pic_link','profile_name','image_link','image','content','post_link','type') VALUES (?,?,?,?,?,?,?)",
                        new Object[]{profile_pic_link,profile_name,image_link,image,content,post_link,type});
                spe.putString("save","yes");
                spe.apply();

            }else {
                // No substring match, so the link is new and is inserted.
                if (!c.moveToNext()){
                    sql.execSQL("INSERT INTO Downloads('profile_pic_link','profile_name','image_link','image','content','post_link','type') VALUES (?,?,?,?,?,?,?)",
                            new Object[]{profile_pic_link,profile_name,image_link,image,content,post_link,type});
                }else {

                    // Only the first matching row is compared exactly; e.g. a stored link ending
                    // /p/AB/ matches LIKE %/p/A% for a new link /p/A, differs exactly, and the new
                    // row is inserted.
                    if (!c.getString(c.getColumnIndex("post_link")).equals(post_link)){
                        sql.execSQL("INSERT INTO Downloads('profile_pic_link','profile_name','image_link','image','content','post_link','type') VALUES (?,?,?,?,?,?,?)",
                                new Object[]{profile_pic_link,profile_name,image_link,image,content,post_link,type});

                    }
                }


            }

        }finally {
            // Closed in finally so the cursor is released even when an insert throws.
            c.close();
        }



    }


    /**
     * Loads the og:image URL (same cut as getimglink) as a bitmap and, once it arrives, finishes
     * the download: images are saved as JPEG and recorded, videos only get the play button and a
     * row for the video file.
     */
    private void getimg(String res){
        String []aa=res.split("og:image");
        String []ab=aa[1].split("/>");
        String []bc=ab[0].split("https://");
        String []cd=bc[1].split("\"");
        Glide
                .with(context)
                .load("https://"+cd[0])
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap goes into the static imgpost, which is the view given to the
                        // most recently built instance.
                        imgpost.setImageBitmap(resource);
                        if (type.equals("image")){
                            spotsDialog.dismiss();
                            // From the service, the preview dialog opens before the file is
                            // written, so its handlers depend on filename still naming this post
                            // when tapped.
                            if (downloadtype.equals("fromservice")){
                                showpostondialog();
                            }

                            // A row is recorded only if the JPEG was written. Building the
                            // arguments re-runs the extractors, which set the views again and
                            // start another profile picture load.
                            if (saveImageFile(resource) != null) {
                                addtodb(getprofilelink(res),getprofilename(res),getimglink(res),getimgname(res),getcontent(res),link);
                            }

                            imgpost.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    // The path is rebuilt from filename at tap time, pointing at
                                    // the saved copy rather than at the bitmap in memory.
                                    File file = new File(Environment.getExternalStorageDirectory().getPath()+"/InstaDownload/", filename);
                                    i.setDataAndType(Uri.parse("file://" + file), "image/jpg");
                                    context.startActivity(Intent.createChooser(i,"باز کردن با ..."));

                                }
                            });
                        }else {

                            // Videos skip saveImageFile; the poster is only shown here.
                            imgplay.setVisibility(View.VISIBLE);

                            imgplay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    File sdcardpath = Environment.getExternalStorageDirectory();
                                    File folderpath = new File(sdcardpath.getAbsolutePath() + "/InstaDownload/");
                                    if (!folderpath.exists()) {
                                        folderpath.mkdir();
                                    }
                                    // By tap time filename is the .mp4 name, because getvideoname,
                                    // called while recording the row below, replaced the poster's
                                    // .jpg name.
                                    File file = new File(folderpath, filename);

                                    i.setDataAndType(Uri.parse("file://" +file.getAbsolutePath()), "video/*");
                                    context.startActivity(i);
                                }
                            });

                            // getvideoname switches filename to the .mp4 name and passes it as the
                            // image column, which the dialog's delete action matches on.
                            addtodb(getprofilelink(res),getprofilename(res),getimglink(res),getvideoname(),getcontent(res),link);

                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A video's spinner is DownloadFile's to close.
                        if (type.equals("image")){
                            Toast.makeText(context,"دانلود فایل انجام نشد",Toast.LENGTH_SHORT).show();
                            spotsDialog.dismiss();
                        }
                    }
                });

    }

    /**
     * Writes into InstaDownload under external storage. mkdir creates only that last folder.
     * Returns the static filename, not the path, or null when the file can't be written.
     */
    private String saveImageFile(Bitmap bitmap) {
        File sdcardpath = Environment.getExternalStorageDirectory();
        File folderpath = new File(sdcardpath.getAbsolutePath() + "/InstaDownload/");
        if (!folderpath.exists()) {
            folderpath.mkdir();
        }
        File file = new File(folderpath, filename);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // The decoded Glide bitmap is re-encoded at quality 100, so the file is not a byte
            // copy of what was downloaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context,"دانلود فایل انجام نشد",Toast.LENGTH_SHORT).show();
            return null;
        }


        // Gallery indexing is on unless "save_gallery" was set to false; the scan broadcast lets
        // media apps list the new file.
        final SharedPreferences sh =context.getSharedPreferences("setting",Context.MODE_PRIVATE);
        if (sh.getBoolean("save_gallery",true)){
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }

        return filename;
    }

    private static String getimglink(String res){
        String []aa=res.split("og:image");
        String []ab=aa[1].split("/>");
        String []bc=ab[0].split("https://");
        String []cd=bc[1].split("\"");
        return "https://"+cd[0];
    }

    /**
     * Same URL cut as getimglink, then keeps the last path segment before ".jpg":
     * h/a/123_n.jpg?x=1 gives 123_n.jpg. As a side effect it sets the shared filename.
     */
    private String getimgname(String res){
        String []aa=res.split("og:image");
        String []ab=aa[1].split("/>");
        String []bc=ab[0].split("https://");
        String []cd=bc[1].split("\"");
        String []de=cd[0].split(".jpg");
        String []ef=de[0].split("/");
        filename=ef[ef.length-1]+".jpg";
        return filename;
    }

    /**
     * Reads the shared res instead of a parameter. Same cut on og:video and .mp4, e.g.
     * h/v/456_n.mp4 gives 456_n.mp4, which is stored into filename.
     */
    public static String getvideoname(){
        String []aa=res.split("og:video");
        String []ab=aa[1].split("/>");
        String []bc=ab[0].split("https://");
        String []cd=bc[1].split("\"");
        String []de=cd[0].split(".mp4");
        String []ef=de[0].split("/");
        filename=ef[ef.length-1]+".mp4";
        return filename;
    }

    /**
     * Pulls the first caption text from the page's embedded JSON, shows it in contenttext and
     * returns it; the result is "" when the fragment does not parse.
     */
    private static String getcontent(String res){
        String content="";
        // The caption sits between the edge_media_to_caption key and caption_is_edited; e.g.
        // ":{"edges":[{"node":{"text":"hi"}}]}," loses its last three characters }," and the wrap
        // gives {"edge_media_to_caption":{"edges":[{"node":{"text":"hi"}}]}}.
        String []aa=res.split("edge_media_to_caption");
        String []ab=aa[1].split("caption_is_edited");
        String abc=ab[0];

        // Rebuild the caption fragment of the page into a parsable JSON object
        abc ="{\"edge_media_to_caption"+abc.substring(0,abc.length()-3)+"}}";
        try {
            JSONObject cont_json=new JSONObject(abc);
            JSONArray array = cont_json.getJSONObject("edge_media_to_caption").getJSONArray("edges");
            // Only the first edge's text is used; no edges or a malformed fragment raises
            // JSONException, leaving content empty.
            content=array.getJSONObject(0).getJSONObject("node").getString("text");

            // Both quote kinds become spaces, so the caption that is shown, stored and copied
            // holds neither.
            if (content.contains("'") || content.contains("\"")){
                content=content.replaceAll("'"," ");
                content=content.replaceAll("\""," ");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The static contenttext is set on every call, including calls made only for the return
        // value.
        contenttext.setText(content);
        return content;
    }


    /**
     * Takes the content of og:description, the text after its first "@", the part before the
     * phrase that follows the handle, then drops its last character; e.g. "abc) on …" gives "abc".
     * Sets the static txt_profile as well as returning it.
     */
    private static String getprofilename(String res){
        String []aa=res.split("og:description");
        String []ab=aa[1].split("/>");
        String []bc=ab[0].split("content=\"");
        String []cd=bc[1].split("\"");
        String []de=cd[0].split("@");
        String []ef=de[1].split(" on Instagram");
        String name=ef[0].substring(0,ef[0].length()-1);
        txt_profile.setText(name);

        return name;

    }



    /**
     * Takes the text after the first viewer_has_liked, cut at the first ".jpg", then after
     * profile_pic_url":" and re-appends ".jpg". Anything after .jpg in the URL is dropped. The URL
     * is returned at once; the bitmap arrives later into imgprofile and profileBitmap.
     */
    private String getprofilelink(String res){
        String []aa=res.split("viewer_has_liked");
        String []ab=aa[1].split(".jpg")[0].split("profile_pic_url\":\"");
        // Each call starts its own load, and getprofilelink runs again whenever addtodb's
        // arguments are built.
        Glide
                .with(context)
                .load(ab[1]+".jpg")
                .asBitmap()
                .centerCrop()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imgprofile.setImageBitmap(resource);

                        profileBitmap=resource;
                    }
                });
        return ab[1]+".jpg";
    }

    /**
     * Static, so it works only from the shared state the last response left: context, res, type,
     * filename and profileBitmap. Does nothing when the "show_preview" setting is false; it
     * defaults to true.
     */
    public static void showpostondialog(){
        final SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        if (sp.getBoolean("show_preview",true)){
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.mydialogtheme2);
            builder.setView(R.layout.layout_items_downloads);

            // The empty handler still closes the dialog, since AlertDialog buttons dismiss it by
            // default.
            builder.setNeutralButton("بستن", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            final AlertDialog dialog = builder.create();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            WindowManager.LayoutParams wlp2 = new WindowManager.LayoutParams();
            wlp2.copyFrom(wlp);
            wlp2.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp2.gravity = Gravity.CENTER;
            window.setAttributes(wlp2);

            // Runs after setAttributes, so the width ends up MATCH_PARENT rather than the
            // WRAP_CONTENT set above.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            // Shown from a background service, so an overlay window type is needed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            window.requestFeature(Window.FEATURE_NO_TITLE);

            dialog.show();

            // Views are looked up after show, when the dialog's content exists; each lookup is
            // null-checked because the layout may lack that view.
            TextView textView = dialog.findViewById(android.R.id.message);
            if (textView != null) {

                textView.setTypeface(MainActivity.fontLight);
            }

            TextView dialogTitle = dialog.findViewById(R.id.alertTitle);
            if (dialogTitle != null) {
                dialogTitle.setTypeface(MainActivity.fontLight);
            }

            Button button1 = dialog.findViewById(android.R.id.button1);
            if (button1 != null) {
                button1.setTypeface(MainActivity.fontLight);
            }
            Button button2 = dialog.findViewById(android.R.id.button2);
            if (button2 != null) {
                button2.setTypeface(MainActivity.fontLight);
            }


            Button button3 = dialog.findViewById(android.R.id.button3);
            if (button3 != null) {
                button3.setTypeface(MainActivity.fontLight);
            }



            final CardView card_post=dialog.findViewById(R.id.card_item_downloads);
            final ImageView img_profile=dialog.findViewById(R.id.img_profile_downloads);
            final TextView txt_profile =dialog.findViewById(R.id.txt_profile_post);
            final ImageView img_post2 =dialog.findViewById(R.id.image_post_download);
            final TextView txt_content=dialog.findViewById(R.id.txt_content_post);
            final ImageView img_share =dialog.findViewById(R.id.img_share_post);
            final ImageView img_copy =dialog.findViewById(R.id.img_copy_post);
            final ImageView img_delete=dialog.findViewById(R.id.img_delete_post);
            final ImageView img_play=dialog.findViewById(R.id.img_play_post);
            // The play icon stays hidden until a video poster has loaded.
            if (img_play!=null){
                img_play.setVisibility(View.GONE);
            }
            if (card_post!=null){
                card_post.setCardElevation(0);
            }
            if (txt_content!=null){
                // getcontent also rewrites the main screen's contenttext with the same caption.
                txt_content.setText(getcontent(res));
            }

            // Both branches load the poster from og:image; only the tap target differs: the image
            // itself for images, the play icon for videos.
            if (type.equals("image")){
                if (img_post2!=null){
                    Glide.with(context)
                            .load(getimglink(res))
                            .asBitmap()
                            .fitCenter()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    img_post2.setImageBitmap(resource);
                                    img_post2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            File file = new File(Environment.getExternalStorageDirectory().getPath()+"/InstaDownload/", filename);
                                            i.setDataAndType(Uri.parse("file://" + file), "image/jpg");
                                            // NEW_TASK is needed when starting an activity from a
                                            // context that is not an Activity, such as a service.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }
                            });
                }

            }else {
                Glide.with(context)
                        .load(getimglink(res))
                        .asBitmap()
                        .fitCenter()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (img_post2!=null){
                                    img_post2.setImageBitmap(resource);
                                }
                                if (img_play!=null){
                                    img_play.setVisibility(View.VISIBLE);
                                }
                                if (img_play!=null){
                                    img_play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            File file = new File(Environment.getExternalStorageDirectory().getPath()+"/InstaDownload/", filename);
                                            i.setDataAndType(Uri.parse("file://" + file), "video/*");
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }

                            }
                        });

            }

            if (img_profile!=null){
                // profileBitmap holds whatever profile bitmap the last finished load stored. It may
                // belong to an earlier post or not be loaded yet.
                img_profile.setImageBitmap(profileBitmap);
            }
            if (txt_profile!=null){
                // getprofilename also updates the static txt_profile of the main screen; the local
                // txt_profile here is the dialog's own view.
                txt_profile.setText(getprofilename(res));
            }
            if (txt_content!=null){
                txt_content.setTypeface(MainActivity.fontLight);
            }
            if (txt_profile!=null){
                txt_profile.setTypeface(MainActivity.fontLight);
            }

            if (img_share!=null){
                img_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sd = new Intent(Intent.ACTION_SEND);
                        // The MIME type follows type, and the stream points at filename under
                        // InstaDownload, which is the .mp4 name for videos once their row was
                        // recorded.
                        if (type.equals("image")){
                            sd.setType("image/jpg");
                        }else {
                            sd.setType("video/*");

                        }
                        sd.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/InstaDownload/", filename)));
                        sd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(sd);
                        dialog.dismiss();
                    }
                });
            }

            if (img_copy!=null){
                img_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = null;
                        if (txt_content!=null){
                            clipData = ClipData.newPlainText("Copied text", txt_content.getText().toString());
                        }
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(context, "متن کپی شد", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            if (img_delete!=null){
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SQLiteDatabase sql = MainActivity.database.getWritableDatabase();
                        // Removes the newest row saved under this post's file name. The saved file
                        // is not touched.
                        sql.execSQL("DELETE FROM Downloads WHERE id =(SELECT MAX(id) FROM Downloads WHERE image=?)", new Object[]{filename});
                        dialog.dismiss();
                        Toast.makeText(context, "پست مورد نظر حذف شد", Toast.LENGTH_SHORT).show();

                    }
                });
            }


        }

    }
}
