/*
 * Dialog that asks the user to rate the app, with three buttons that each record the answer in the
 * shared preferences file named by R.string.sharedPreference. Yes and No both switch
 * "askUserToRateApp" off, and Yes also opens a view intent on a URI built from two string
 * resources. Later keeps asking switched on, but resets the success counter to 0 and raises the
 * threshold from its first-run value of 3 to 5.
 */
package com.velmeria.instagramdownloader.down;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.velmeria.instagramdownloader.R;

public class AskUserRateApp extends DialogFragment {


    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int numOfsuccessDownload;
    int numberDownloadToAsk;
    boolean askUserTorateApp;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reads the counter, threshold and flag with the same defaults that DownloadFragment
        // writes on first run (0, 3, true).
        preferences = getActivity().getSharedPreferences(getString(R.string.sharedPreference), Context.MODE_PRIVATE);
        numOfsuccessDownload = preferences.getInt("numberOfSuccessDownload", 0);
        numberDownloadToAsk = preferences.getInt("numberDownloadToAsk", 3);
        askUserTorateApp = preferences.getBoolean("askUserToRateApp", true);


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.rate_message))
                .setPositiveButton(getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
                    // The flag is saved before the intent starts, so the choice is kept even if
                    // startActivity throws.
                    public void onClick(DialogInterface dialog, int id) {

                        editor = preferences.edit();
                        editor.putBoolean("askUserToRateApp", false);
                        editor.apply();
                        // Joins the store prefix resource and the package name resource into the
                        // URI that the view intent opens.
                        String str = getString(R.string.google_play_prefix) + getString(R.string.main_packge);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        startActivity(i);

                    }
                })
                .setNegativeButton(getString(R.string.rate_no), new DialogInterface.OnClickListener() {
                    // Stores the same flag value as Yes but opens nothing.
                    public void onClick(DialogInterface dialog, int id) {
                        // User declined to rate the app
                        editor = preferences.edit();
                        editor.putBoolean("askUserToRateApp", false);
                        editor.apply();

                    }
                })
                .setNeutralButton(getString(R.string.rate_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ask again after more successful downloads
                        editor = preferences.edit();
                        editor.putBoolean("askUserToRateApp", true);
                        // Restarts the counter at 0 and sets the threshold to 5, two more than the
                        // first-run value of 3.
                        editor.putInt("numberOfSuccessDownload", 0);
                        editor.putInt("numberDownloadToAsk", 5);
                        editor.apply();

                    }
                });


        // Create the AlertDialog object and return it
        return builder.create();
    }


}
