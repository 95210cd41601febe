/*
 * Settings screen backed by the "setting" SharedPreferences file. onCreateView styles the labels
 * and shows the fixed download folder under external storage. It sets four switches from stored
 * booleans, and each switch listener writes its key back with apply(). When a key is absent,
 * save_gallery, show_notification and show_preview read as true and open_instagram as false. Code
 * elsewhere that reads these keys matches what the switches show only if it passes the same
 * defaults.
 */
package ir.zensalio.profile.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.R;

import java.io.File;

public class FragmentSetting extends Fragment {

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(R.layout.layout_setting, container, false);

        TextView txt_save_gallery = view.findViewById(R.id.txt_save_gallery);
        TextView txt_save_gallery2 = view.findViewById(R.id.txt_save_gallery2);
        final SwitchCompat sw_save_gallery = view.findViewById(R.id.sw_save_gallery);

        TextView txt_show_notification = view.findViewById(R.id.txt_show_notification);
        TextView txt_show_notification2 = view.findViewById(R.id.txt_show_notification2);
        final SwitchCompat sw_show_notification = view.findViewById(R.id.sw_show_notification);

        TextView txt_show_Preview = view.findViewById(R.id.txt_show_Preview);
        TextView txt_show_Preview2 = view.findViewById(R.id.txt_show_Preview2);
        final SwitchCompat sw_show_Preview = view.findViewById(R.id.sw_show_Preview);

        TextView txt_open_instagram = view.findViewById(R.id.txt_open_instagram);
        TextView txt_open_instagram2 = view.findViewById(R.id.txt_open_instagram2);
        final SwitchCompat sw_open_instagram = view.findViewById(R.id.sw_open_instagram);

        TextView txt_show_path = view.findViewById(R.id.txt_show_path);
        TextView txt_show_path2 = view.findViewById(R.id.txt_show_path2);

        txt_save_gallery.setTypeface(MainActivity.fontLight);
        txt_save_gallery2.setTypeface(MainActivity.fontLight);
        txt_show_notification.setTypeface(MainActivity.fontLight);
        txt_show_notification2.setTypeface(MainActivity.fontLight);
        txt_show_Preview.setTypeface(MainActivity.fontLight);
        txt_show_Preview2.setTypeface(MainActivity.fontLight);
        txt_open_instagram.setTypeface(MainActivity.fontLight);
        txt_open_instagram2.setTypeface(MainActivity.fontLight);
        txt_show_path.setTypeface(MainActivity.fontLight);
        txt_show_path2.setTypeface(MainActivity.fontLight);

        // The path is only displayed, and no folder is created here. For a storage root of
        // "/storage/emulated/0", getAbsolutePath gives "/storage/emulated/0/InstaDownload", since
        // File drops the trailing slash.
        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/");
        txt_show_path2.setText(file.getAbsolutePath());


        // One editor is shared by all four listeners below.
        final SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        // Switches are only ever turned on here, so a stored false relies on the layout leaving
        // the switch unchecked.
        if (pref.getBoolean("save_gallery", true)){

            sw_save_gallery.setChecked(true);
        }

        // Same default of true as above: with no stored value the switch shows checked.
        if (pref.getBoolean("show_notification", true)){

            sw_show_notification.setChecked(true);
        }

        if (pref.getBoolean("show_preview", true)){

            sw_show_Preview.setChecked(true);
        }

        // open_instagram is the one key that defaults to false, so a fresh install shows this
        // switch off.
        if (pref.getBoolean("open_instagram", false)){

            sw_open_instagram.setChecked(true);
        }

        // Listeners are attached after the initial setChecked calls, so restoring the stored state
        // does not trigger writes back to preferences.
        sw_save_gallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches store the new isChecked value under the key, so the saved flag
                // always equals the switch position.
                if (isChecked) {

                    editor.putBoolean("save_gallery",true);

                } else {

                    editor.putBoolean("save_gallery",false);
                }

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after sees the new value.
                editor.apply();

            }
        });

        sw_show_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    editor.putBoolean("show_notification",true);

                } else {

                    editor.putBoolean("show_notification",false);
                }

                editor.apply();

            }
        });

        sw_show_Preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    editor.putBoolean("show_preview",true);

                } else {

                    editor.putBoolean("show_preview",false);
                }

                editor.apply();

            }
        });

        // Same pattern for open_instagram: its new state is saved under its own key on every
        // toggle.
        sw_open_instagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    editor.putBoolean("open_instagram",true);

                } else {

                    editor.putBoolean("open_instagram",false);
                }

                editor.apply();

            }
        });



        return view;
    }
}
