/*
 * Shows a list of saved profile records, each with its bio, its name and an image file read from
 * the InstaDownload folder on external storage. When the file cannot be decoded, the row offers a
 * retry button that fetches the image with Glide, writes it back under the same name and can ask
 * the media scanner to index it. Other row buttons open, share or copy the entry, or delete it
 * from the Profiles table and from FragmentProfile.list1. The host supplies empty-state views that
 * reappear once that list becomes empty. Typefaces come from MainActivity.fontLight, which must be
 * set before any row is created.
 */
package ir.zensalio.profile.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import dmax.dialog.SpotsDialog;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.DataModel.DataModel2;
import ir.zensalio.profile.Fragment.FragmentProfile;
import ir.zensalio.profile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Adapter_Recycler_Profiles extends RecyclerView.Adapter<Adapter_Recycler_Profiles.ViewHolder>
{
    /**
     * Backing list for positions and the item count; the delete handler removes from
     * FragmentProfile.list1, so that removal must reach this list too.
     */
    private List<DataModel2> data;
    private Context context;

    /**
     * Empty-state views owned by the host screen; the adapter only restyles them and makes them
     * visible after the last row is deleted.
     */
    private TextView txt_help_downloads;
    private TextView txt_help_downloads2;
    private ImageView img_no_image;

    public Adapter_Recycler_Profiles(Context context , List<DataModel2> data,TextView txt_help_downloads,TextView txt_help_downloads2,ImageView img_no_image) {
        this.context = context;
        this.data = data;
        this.txt_help_downloads=txt_help_downloads;
        this.txt_help_downloads2=txt_help_downloads2;
        this.img_no_image=img_no_image;

        // The offline toast appears only when there are rows, because an empty list needs no image
        // downloads.
        if(!isNetworkConnect() && data.size()!=0)
            Toast.makeText(context,"اینترنت شما وصل نمی باشد",Toast.LENGTH_SHORT).show();
    }

    @Override
    public Adapter_Recycler_Profiles.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_items_profiles, parent, false);
        return new ViewHolder(view);
    }

    private boolean isNetworkConnect()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null active network and a present but unconnected one both count as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBindViewHolder(final Adapter_Recycler_Profiles.ViewHolder holder, final int position) {

        // The final copies of the model and position are captured by every click listener built
        // below, so each listener works on the row as it was at this bind.
        final DataModel2 dataModel2 = data.get(position);

        holder.txt_content.setText(dataModel2.getBio());
        holder.txt_profile.setText(dataModel2.getProfile_name());

        // A missing or unreadable file makes decodeFile return null, which leaves the view without
        // a bitmap and sends the bind into the retry branch.
        String path= Environment.getExternalStorageDirectory().getPath()+"/InstaDownload/"+dataModel2.getProfile();

        holder.img_profile.setImageBitmap(BitmapFactory.decodeFile(path));

        // Holders are recycled, so the retry button is hidden on every bind and shown again only
        // when this row's image is missing.
        holder.img_download_again.setVisibility(View.GONE);

        if(!hasImage(holder.img_profile))
        {
            holder.img_download_again.setVisibility(View.VISIBLE);
            // Clears an open-file listener that a recycled holder may still carry from an earlier
            // row whose image existed.
            holder.img_profile.setOnClickListener(null);

            holder.img_download_again.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The progress dialog must be dismissed in both Glide callbacks, or it stays
                    // on screen after the load ends.
                    final SpotsDialog spot= new SpotsDialog(context,"در حال دانلود ...");
                    spot.show();

                    TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
                    if(txttitle != null)
                    {
                        txttitle.setTypeface(MainActivity.fontLight);
                    }

                    Glide
                            .with(context)
                            .load(dataModel2.getImage_link())
                            .asBitmap()
                            .fitCenter()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>()
                            {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                                {
                                    spot.dismiss();

                                    holder.img_profile.setImageBitmap(resource);
                                    holder.img_download_again.setVisibility(View.GONE);

                                    // The image is written back to the same folder and file name
                                    // that onBindViewHolder reads, so the next bind of this row
                                    // finds it on disk.
                                    File sdcardpath=Environment.getExternalStorageDirectory();
                                    File folder=new File(sdcardpath.getAbsolutePath()+"/InstaDownload/");
                                    if(!folder.exists())
                                    {
                                        // mkdir creates only the last folder level, which is
                                        // enough here because the parent is the storage root.
                                        folder.mkdir();
                                    }
                                    File file = new File(folder, dataModel2.getProfile());

                                    try
                                    {
                                        FileOutputStream out =new FileOutputStream(file);
                                        // Quality 100 keeps the JPEG as close to the downloaded
                                        // bitmap as the format allows; the file name comes from
                                        // the model and is not changed to match.
                                        resource.compress(Bitmap.CompressFormat.JPEG,100,out);
                                        out.close();
                                    }
                                    catch (FileNotFoundException e)
                                    {
                                        e.printStackTrace();
                                        Toast.makeText(context,"دانلود فایل انجام نشد",Toast.LENGTH_SHORT).show();
                                        // Returning here skips the media-scan broadcast, since no
                                        // file was opened for writing; an IOException below only
                                        // logs and still lets the scan run.
                                        return;
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // The save_gallery setting defaults to true, so the file is
                                    // handed to the media scanner unless the user turned it off.
                                    if(context.getSharedPreferences("setting",Context.MODE_PRIVATE).getBoolean("save_gallery",true))
                                    {
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri contentUri = Uri.fromFile(file);
                                        mediaScanIntent.setData(contentUri);
                                        context.sendBroadcast(mediaScanIntent);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable)
                                {
                                    // A failed load only closes the progress dialog; the retry
                                    // button stays visible so the user can try again.
                                    spot.dismiss();
                                }
                            });
                }
            });
        }
        else
        {
            holder.img_profile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    File file=new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/",dataModel2.getProfile());
                    intent.setDataAndType(Uri.parse("file://"+file),"image/jpg");
                    context.startActivity(Intent.createChooser(intent,"باز کردن با ..."));
                }
            });
        }

        holder.img_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.mydialogtheme);
                dialogBuilder.setTitle("حذف پست");
                dialogBuilder.setMessage("آیا مایل به حذف این پست هستید ؟");
                dialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        SQLiteDatabase sql =MainActivity.database.getWritableDatabase();
                        // The row is removed from the database by its id before the in-memory list
                        // changes, so the two stay in step.
                        sql.execSQL("DELETE FROM Profiles WHERE id=?", new Object[]{dataModel2.getId()});

                        FragmentProfile.list1.remove(position);

                        // notifyItemRemoved expects getItemCount, which reads data, to have
                        // dropped by one already; the range change that follows rebinds later rows
                        // so their captured positions shift down.
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, FragmentProfile.list1.size());

                        // When the last entry is gone the host's empty-state text and image are
                        // shown again.
                        if(FragmentProfile.list1.size()==0)
                        {
                            txt_help_downloads.setVisibility(View.VISIBLE);
                            txt_help_downloads2.setVisibility(View.VISIBLE);

                            img_no_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The negative button has an empty listener; the dialog closes by itself when it
                // is tapped.
                dialogBuilder.setNegativeButton("نه", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                AlertDialog dialog=dialogBuilder.create();
                dialog.show();

                // Dialog views exist only after show(), so the font is applied afterwards and each
                // lookup is null-checked in case the theme's layout lacks that view.
                TextView txtmessage = dialog.findViewById(android.R.id.message);
                if(txtmessage != null)
                {
                    txtmessage.setTypeface(MainActivity.fontLight);
                }

                TextView txttitle = dialog.findViewById(R.id.alertTitle);
                if(txttitle != null)
                {
                    txttitle.setTypeface(MainActivity.fontLight);
                }

                Button btn1=dialog.findViewById(android.R.id.button1);
                if(btn1!=null)
                {
                    btn1.setTypeface(MainActivity.fontLight);
                }

                Button btn2=dialog.findViewById(android.R.id.button2);
                if(btn2!=null)
                {
                    btn2.setTypeface(MainActivity.fontLight);
                }

                // button3 is the neutral button, which this dialog never sets, so the lookup may
                // come back null and is guarded like the others.
                Button btn3=dialog.findViewById(android.R.id.button3);
                if(btn3!=null)
                {
                    btn3.setTypeface(MainActivity.fontLight);
                }

            }
        });

        holder.img_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               // Shares the saved image as a stream via a file URI, using the same folder and name
               // as the bind and the viewer.
               Intent intent=new Intent(Intent.ACTION_SEND);
               intent.setType("image/jpg");
               File file=new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/",dataModel2.getProfile());
               intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
               context.startActivity(Intent.createChooser(intent,"اشتراک با ..."));
            }
        });

        holder.img_copy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Copies the bio text, the same value shown in txt_content.
                setClipboard(context,dataModel2.getBio());
            }
        });
    }

    /**
     * Returns false when there is no drawable, or when it is a BitmapDrawable without a bitmap;
     * any other drawable type counts as an image.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
        }
        return hasImage;
    }

    private void setClipboard(Context context, String text) {

        ClipboardManager clip = (ClipboardManager) context .getSystemService(Context.CLIPBOARD_SERVICE);

        // Wraps the text as plain-text clip data, replaces the current clipboard entry with it and
        // confirms with a toast.
        ClipData data = ClipData.newPlainText("Copied text", text);

        clip.setPrimaryClip(data);

        Toast.makeText(context,"متن در حافظه ذخیره شد",Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * A non-static inner class, so it can reach the adapter's empty-state views to set their font.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        CardView card_post;
        ImageView img_profile;
        TextView txt_profile;
        TextView txt_content;
        ImageView img_share;
        ImageView img_copy;
        ImageView img_delete;
        ImageView img_download_again;
        RecyclerView recyclerView;

        public ViewHolder(View itemView)
        {
            super(itemView);

            card_post= itemView.findViewById(R.id.card_item_downloads);
            img_profile=itemView.findViewById(R.id.img_profile_downloads);
            txt_profile=itemView.findViewById(R.id.txt_profile_post);
            txt_content=itemView.findViewById(R.id.txt_content_post);
            img_share=itemView.findViewById(R.id.img_share_post);
            img_copy=itemView.findViewById(R.id.img_copy_post);
            img_delete=itemView.findViewById(R.id.img_delete_post);
            img_download_again=itemView.findViewById(R.id.img_download_again_post);
            recyclerView=itemView.findViewById(R.id.recyclerview1);


            txt_content.setTypeface(MainActivity.fontLight);
            txt_profile.setTypeface(MainActivity.fontLight);

            // Starts hidden; onBindViewHolder decides on each bind whether the retry button should
            // appear.
            img_download_again.setVisibility(View.GONE);

            // These views belong to the host screen, so each new holder sets the same font on them
            // again.
            txt_help_downloads.setTypeface(MainActivity.fontLight);
            txt_help_downloads2.setTypeface(MainActivity.fontLight);

        }
    }
}
