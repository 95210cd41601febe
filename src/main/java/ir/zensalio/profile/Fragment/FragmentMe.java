/*
 * Builds a contact screen: onCreateView inflates the layout, gives its twelve labels the shared
 * light typeface from MainActivity, and wires four cards to apps outside this one. A click on any
 * card builds an implicit Intent and passes it to startActivity. The four targets are an email
 * compose through a chooser, a web link, a store collection deep link and a store details page.
 * Nothing is kept between clicks; each listener builds its Intent from constants every time it
 * runs.
 */
package ir.zensalio.profile.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.zensalio.profile.Activity.MainActivity;
import ir.zensalio.profile.R;

public class FragmentMe extends Fragment {

    /**
     * Set from getActivity() every time the view is created, so it is null until onCreateView runs
     * and points at the hosting activity afterwards.
     */
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(R.layout.layout_me, container, false);


        TextView txt_show_path = view.findViewById(R.id.txt_show_path);
        TextView txt_show_path2 = view.findViewById(R.id.txt_show_path2);
        TextView me1 = view.findViewById(R.id.me1);
        TextView me2 = view.findViewById(R.id.me2);
        TextView rate1 = view.findViewById(R.id.rate1);
        TextView rate2 = view.findViewById(R.id.rate2);
        TextView apps1 = view.findViewById(R.id.apps1);
        TextView apps2 = view.findViewById(R.id.apps2);
        TextView tell1 = view.findViewById(R.id.tell1);
        TextView tell2 = view.findViewById(R.id.tell2);
        TextView teleg1 = view.findViewById(R.id.teleg1);
        TextView teleg2 = view.findViewById(R.id.teleg2);




        // MainActivity.fontLight is a static read at view creation, so every label gets whatever
        // typeface that field holds at this moment.
        txt_show_path.setTypeface(MainActivity.fontLight);
        txt_show_path2.setTypeface(MainActivity.fontLight);
        me1.setTypeface(MainActivity.fontLight);
        me2.setTypeface(MainActivity.fontLight);
        rate1.setTypeface(MainActivity.fontLight);
        rate2.setTypeface(MainActivity.fontLight);
        apps1.setTypeface(MainActivity.fontLight);
        apps2.setTypeface(MainActivity.fontLight);
        tell1.setTypeface(MainActivity.fontLight);
        tell2.setTypeface(MainActivity.fontLight);
        teleg1.setTypeface(MainActivity.fontLight);
        teleg2.setTypeface(MainActivity.fontLight);

        // Card ids do not follow the card variable names: the email card is R.id.tell and the
        // store collection card is R.id.apps.
        CardView email = view.findViewById(R.id.tell);
        CardView telegram = view.findViewById(R.id.teleg);
        CardView bazaar = view.findViewById(R.id.apps);
        CardView rate = view.findViewById(R.id.rate);

        // Sends an email with the recipient filled in; the user picks the mail app from a chooser.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // EXTRA_EMAIL takes a String array, which is why a single address is still wrapped
                // in one.
                String[] recipients = { "example@gmail.com" };

                Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                // The rfc822 MIME type limits the chooser to apps that declare they send email
                // messages.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, recipients);

                try {

                    // The chooser gets an empty title, and if no activity resolves, the catch
                    // below ends the click with no message to the user.
                    startActivity(Intent.createChooser(email, ""));
                } catch (ActivityNotFoundException ex) {

                }
            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on a plain web link lets the system choose the handler, such as a
                // browser or an app that claims that host.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,  Uri.parse("http://telegram.me/" ));
                startActivity(browserIntent);
            }
        });


        bazaar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // This custom scheme resolves only when an app that handles it is installed;
                    // otherwise startActivity throws ActivityNotFoundException and the user gets a
                    // short toast.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://collection?slug=by_author&aid=sampledev"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {

                    Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // An https store link, so a browser can open it when no store app claims the
                    // link; the catch covers the case where nothing resolves.
                    Intent authIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sampledev.instadwld"));
                    startActivity(authIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return view;
    }
}
