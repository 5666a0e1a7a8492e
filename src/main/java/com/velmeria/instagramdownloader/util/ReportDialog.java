/*
 * Each call builds, styles and shows a new Dialog. Nothing is kept, so the buttons are the only
 * way it closes.
 */
package com.velmeria.instagramdownloader.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velmeria.instagramdownloader.R;

/**
 * The dialog that reports a failed download: Send logs the error message as an event, Cancel
 * closes it.
 */
public class ReportDialog {

    public static void showReportDialog(AppCompatActivity activity, final String errorMessage) {
        final Dialog reportDialog = new Dialog(activity);
        // requestFeature must run before setContentView, because the window throws once its
        // content is set.
        reportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own shape show.
        reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reportDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationReport;
        reportDialog.setContentView(R.layout.report_dialog);
        ((TextView) reportDialog.findViewById(R.id.report_message)).setText(errorMessage);
        reportDialog.findViewById(R.id.report_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Message", errorMessage);
                // The text is sent under the key "Message" in a "Report" event. This relies on
                // AppController.getInstance, which is set in the application's onCreate.
                AppController.getInstance().getmFirebaseAnalytics().logEvent("Report", bundle);
                reportDialog.dismiss();
            }
        });
        // Cancel only dismisses the dialog and logs nothing.
        reportDialog.findViewById(R.id.report_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
        reportDialog.show();
    }
}
