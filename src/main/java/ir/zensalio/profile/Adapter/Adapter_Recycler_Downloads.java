/*
 * Shows saved posts in a RecyclerView, one card per DataModel, with the media read from the
 * InstaDownload folder on external storage. onBindViewHolder picks a path by type: an "image" row
 * is decoded from its file, and any other type is treated as a video whose thumbnail comes from
 * Glide. When the file is gone, a download-again button fetches it again: for images straight
 * through Glide, and for videos by reading the post page's og:video link and passing it to
 * DownloadFile. Share, copy and delete act on the same row. Deleting removes the database row and
 * the entry in FragmentDownloads.list1.
 */
package ir.zensalio.profile.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ir.zensalio.profile.DataModel.DataModel;
import ir.zensalio.profile.DownloadFile;
import ir.zensalio.profile.Fragment.FragmentDownloads;
import ir.zensalio.profile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The three help views passed in are shown again when the last post is deleted, and their
 * typefaces are set in each new ViewHolder.
 */
public class Adapter_Recycler_Downloads extends RecyclerView.Adapter<Adapter_Recycler_Downloads.ViewHolder> {
    private Context context;
    private List<DataModel> list;
    private ImageView img_no_image;
    private TextView txt_help_downloads, txt_help_downloads2;
    /**
     * Static, so a later tap on any row replaces the dialog that failDownloadAgain dismisses.
     */
    public static SpotsDialog spotagain;

    public Adapter_Recycler_Downloads(Context context, final List<DataModel> list, TextView txt_help_downloads, TextView txt_help_downloads2, ImageView img_no_image) {
        this.context = context;
        this.list = list;
        this.txt_help_downloads = txt_help_downloads;
        this.txt_help_downloads2 = txt_help_downloads2;
        this.img_no_image = img_no_image;

        // The warning shows only when there are posts to show and no active, connected network; an
        // empty list stays silent.
        if (!isNetworkConnect() && list.size() != 0) {
            Toast.makeText(context, "اینترنت شما وصل نمی باشد", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Adapter_Recycler_Downloads.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_items_downloads, parent, false);

        return new ViewHolder(view);
    }

    /**
     * True only when an active network exists and reports that it is connected; a null NetworkInfo
     * counts as offline.
     */
    private boolean isNetworkConnect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final DataModel data = list.get(position);
        holder.txt_profile.setText(data.getProfile_name());
        Glide.with(context).load(data.getProfile_pic_link()).centerCrop().fitCenter().into(holder.img_profile);
        // Same folder and name used by every open, share and save below, so all of them point at
        // one file per row.
        String path = Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/" + data.getImage();
        if (data.getType().equals("image")) {
            // decodeFile gives null for a missing or unreadable file, which leaves img_post empty
            // for the hasImage check below.
            holder.img_post.setImageBitmap(BitmapFactory.decodeFile(path));
            // Holders are recycled, so the play button, the download-again button and any old
            // click listener are reset before this row decides which it needs.
            holder.img_play.setVisibility(View.GONE);
            holder.img_download_again.setVisibility(View.GONE);
            holder.img_post.setOnClickListener(null);

            // Example: if the file was deleted outside the app, decodeFile returned null, the
            // drawable is null, and the row offers a download again instead of opening.
            if (!hasImage(holder.img_post)) {
                holder.img_download_again.setVisibility(View.VISIBLE);
                holder.img_download_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SpotsDialog spot = new SpotsDialog(context, "در حال دانلود ...");
                        spot.show();
                        TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
                        if (txttitle != null) {
                            txttitle.setTypeface(MainActivity.fontLight);
                        }
                        // The thumbnail link is loaded as a Bitmap and saved as the image file, so
                        // the row is restored from the network copy.
                        Glide.with(context).load(data.getImage_link()).asBitmap().fitCenter().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The dialog is closed on both success and failure, so it never
                                // stays on screen once Glide answers.
                                spot.dismiss();
                                holder.img_post.setImageBitmap(resource);
                                holder.img_download_again.setVisibility(View.GONE);
                                File sdcardpath = Environment.getExternalStorageDirectory();
                                File folder = new File(sdcardpath.getAbsolutePath() + "/InstaDownload/");
                                if (!folder.exists()) {
                                    // mkdir makes only the last folder level, which is enough
                                    // because external storage already exists.
                                    folder.mkdir();//If there is no folder it will be created.
                                }
                                File file = new File(folder, data.getImage());
                                try {
                                    // Written as JPEG at quality 100 under data.getImage(), the
                                    // same name the open and share actions read.
                                    FileOutputStream out = new FileOutputStream(file);
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                                    // Returning here skips the media scan, so a file that was not
                                    // written is never sent to the gallery.
                                    return;
                                }
                                SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                                // Defaults to true, so the file is added to the gallery unless the
                                // setting was turned off.
                                if (sharedPreferences.getBoolean("save_gallery", true)) {
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri contentUri = Uri.fromFile(file);
                                    mediaScanIntent.setData(contentUri);
                                    context.sendBroadcast(mediaScanIntent);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                spot.dismiss();
                            }
                        });
                    }
                });
            } else {
                // Set only when a bitmap was decoded, so tapping an empty row does nothing.
                holder.img_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
                        intent.setDataAndType(Uri.parse("file://" + file), "image/jpg");
                        context.startActivity(Intent.createChooser(intent, "باز کردن با ..."));
                    }
                });
            }

        } else {
            // For videos the check is file existence, not decoding, since a video file cannot be
            // shown as a bitmap.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
            holder.img_play.setVisibility(View.GONE);
            holder.img_download_again.setVisibility(View.GONE);
            holder.img_post.setOnClickListener(null);
            if (!file.exists()) {
                // Clears any thumbnail left by a recycled holder, so a missing video shows as
                // empty.
                holder.img_post.setImageBitmap(null);
                holder.img_download_again.setVisibility(View.VISIBLE);
                holder.img_download_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file name and the "again" flag are stored before any network call,
                        // so they are already in place when DownloadFile is created further down.
                        SharedPreferences sharedPreferences=context.getSharedPreferences("downloadagain",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("type","again");
                        editor.putString("name",data.getImage());
                        editor.apply();
                        // This dialog is kept in a static field rather than a local, so DownloadFile
                        // can dismiss it once the video is saved. Here only failures dismiss it.
                        spotagain= new SpotsDialog(context, "در حال دانلود ...");
                        spotagain.show();
                        TextView txttitle = spotagain.findViewById(R.id.dmax_spots_title);
                        if (txttitle != null) {
                            txttitle.setTypeface(MainActivity.fontLight);
                        }
                        // The video's thumbnail is loaded first; only if it succeeds is the post
                        // page requested, so a failed thumbnail ends the whole download again.
                        Glide.with(context).load(data.getImage_link()).asBitmap().fitCenter().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.img_post.setImageBitmap(resource);
                                holder.img_download_again.setVisibility(View.GONE);
                                // The play button shows as soon as the thumbnail is in, before the
                                // video file itself has been saved.
                                holder.img_play.setVisibility(View.VISIBLE);

                                // A new Volley queue is made on each tap rather than kept in a
                                // field.
                                RequestQueue queue = Volley.newRequestQueue(context);

                                StringRequest stringRequest = new StringRequest(Request.Method.GET, data.getPost_link(),
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Volley decodes a body without a charset header as
                                                // ISO-8859-1; encoding it back to ISO-8859-1
                                                // recovers the raw bytes, which are then read as
                                                // UTF-8.
                                                byte[] bt = new byte[0];
                                                try {
                                                    bt = response.getBytes("ISO-8859-1");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                                // If either conversion throws, res stays empty, the
                                                // split below yields one part, and parts1[1] throws
                                                // into the catch.
                                                String res = "";
                                                try {
                                                    res = new String(bt, "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    String[] parts1 = res.split("og:video");
                                                    String[] parts2 = parts1[1].split("/>");
                                                    String[] parts3 = parts2[0].split("https://");
                                                    String[] parts4 = parts3[1].split("\"");
                                                    new DownloadFile(context, "https://" + parts4[0]);
                                                } catch (Exception e) {
                                                    Toast.makeText(context, "آدرس فایل مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
                                                    // Any parsing failure, including an index out of
                                                    // range, closes the dialog and clears the flag.
                                                    failDownloadAgain();
                                                }
                                            }


                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network or HTTP errors show the VolleyError text and end
                                        // the same way as a parsing failure.
                                        Toast.makeText(context, "error : " + error, Toast.LENGTH_LONG).show();
                                        failDownloadAgain();
                                    }
                                });
                                queue.add(stringRequest);

                                // Tied to this holder; it opens the file by name, so it plays once
                                // the download has written it.
                                holder.img_play.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
                                        intent.setDataAndType(Uri.parse("file://" + file), "video/*");
                                        context.startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                failDownloadAgain();
                            }
                        });
                    }
                });
            } else {
                // The file exists, so only the thumbnail is loaded, and the play button appears
                // once it is ready.
                Glide.with(context).load(data.getImage_link()).asBitmap().fitCenter().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.img_post.setImageBitmap(resource);
                        holder.img_play.setVisibility(View.VISIBLE);
                        holder.img_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
                                intent.setDataAndType(Uri.parse("file://" + file), "video/*");
                                context.startActivity(intent);
                            }
                        });
                    }
                });
            }

        }

        // The caption is set for every type, after the media branch.
        holder.txt_content.setText(data.getContent());
        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The share MIME type follows the same image/other split as the binding above.
                if (data.getType().equals("image")) {
                    intent.setType("image/jpg");
                } else {
                    intent.setType("video/*");
                }
                // Shares the stored file itself through EXTRA_STREAM, not the remote link.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage())));
                context.startActivity(Intent.createChooser(intent, "اشتراک با ..."));
            }
        });
        holder.img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post's caption goes on the clipboard as plain text, followed by a toast.
                setClipboard(context, data.getContent());
            }
        });
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only after the user confirms; the negative button only closes
                // the dialog.
                AlertDialog.Builder dialogbuilder=new AlertDialog.Builder(context, R.style.mydialogtheme);
                dialogbuilder.setTitle("حذف پست");
                dialogbuilder.setMessage("آیا مایل به حذف این پست هستید ؟");
                dialogbuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SQLiteDatabase sql = MainActivity.database.getWritableDatabase();
                        // Removes the database row whose id matches this post, before the
                        // in-memory entry is removed.
                        sql.execSQL("DELETE FROM Downloads WHERE id=" + data.getId());

                        // Uses the position captured at bind time; notifyItemRangeChanged below
                        // rebinds the later rows so their captured positions move down.
                        FragmentDownloads.list1.remove(position);
                        notifyItemRemoved(position);
                        // Example: deleting position 2 of 5 leaves list1 with 4, so rows from 2 on
                        // are rebound with their new indexes.
                        notifyItemRangeChanged(position, FragmentDownloads.list1.size());

                        // When the last post goes, the empty-state text and image are shown again.
                        if (FragmentDownloads.list1.size() == 0) {
                            txt_help_downloads.setVisibility(View.VISIBLE);
                            txt_help_downloads2.setVisibility(View.VISIBLE);
                            img_no_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
                dialogbuilder.setNegativeButton("نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog dialog=dialogbuilder.create();
                dialog.show();
                // The font can only be set after show(), since before that the dialog views do not
                // exist; each lookup is null-checked because a theme may lack a view.
                TextView txtmessage= dialog.findViewById(android.R.id.message);
                if (txtmessage != null) {
                    txtmessage.setTypeface(MainActivity.fontLight);
                }
                TextView txttitle = dialog.findViewById(R.id.alertTitle);
                if (txttitle != null) {
                    txttitle.setTypeface(MainActivity.fontLight);
                }

                Button btn1=dialog.findViewById(android.R.id.button1);
                if (btn1 != null) {
                    btn1.setTypeface(MainActivity.fontLight);
                }
                Button btn2=dialog.findViewById(android.R.id.button2);
                if (btn2 != null) {
                    btn2.setTypeface(MainActivity.fontLight);
                }
                Button btn3=dialog.findViewById(android.R.id.button3);
                if (btn3 != null) {
                    btn3.setTypeface(MainActivity.fontLight);
                }

            }
        });
    }

    /**
     * False when there is no drawable, or when a BitmapDrawable holds a null bitmap; other
     * drawable types count as present.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }

    /**
     * Ends a failed video download again: closes spotagain and clears the "again" flag, so the next
     * ordinary video download does not take the stored name.
     */
    private void failDownloadAgain() {
        spotagain.dismiss();
        context.getSharedPreferences("downloadagain", Context.MODE_PRIVATE).edit().remove("type").apply();
    }

    private void setClipboard(Context context, String text) {
        // The label is fixed; only the text passed in changes.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "متن در حافظه ذخیره شد", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // The row count comes from the list given to the constructor.
        return list.size();
    }

    /**
     * Looks up each view once per holder, so binding only sets content and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CardView card_post;
        ImageView img_profile, img_post, img_share, img_copy, img_play,img_download_again,img_delete;
        TextView txt_profile, txt_content;
        RecyclerView recyclerView;

        public ViewHolder(final View itemView) {
            super(itemView);
            card_post = itemView.findViewById(R.id.card_item_downloads);
            img_profile = itemView.findViewById(R.id.img_profile_downloads);
            img_post = itemView.findViewById(R.id.image_post_download);
            txt_profile = itemView.findViewById(R.id.txt_profile_post);
            txt_content = itemView.findViewById(R.id.txt_content_post);
            img_share = itemView.findViewById(R.id.img_share_post);
            img_copy = itemView.findViewById(R.id.img_copy_post);
            img_delete = itemView.findViewById(R.id.img_delete_post);
            img_play = itemView.findViewById(R.id.img_play_post);
            img_download_again=itemView.findViewById(R.id.img_download_again_post);

            // Looked up in the item layout but not used by the adapter.
            recyclerView = itemView.findViewById(R.id.recyclerview1);

            txt_content.setTypeface(MainActivity.fontLight);
            txt_profile.setTypeface(MainActivity.fontLight);
            // Both buttons start hidden; onBindViewHolder shows one of them only when the row
            // needs it.
            img_play.setVisibility(View.GONE);
            img_download_again.setVisibility(View.GONE);

            // The help views belong to the enclosing adapter, so they get their font again each
            // time a holder is made.
            txt_help_downloads.setTypeface(MainActivity.fontLight);
            txt_help_downloads2.setTypeface(MainActivity.fontLight);

        }
    }
}
