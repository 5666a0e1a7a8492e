package com.velmeria.instagramdownloader.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velmeria.instagramdownloader.R;

/**
 * Dialog with the steps to save a post: copy its link in Instagram, paste it here, tap Photo or
 * Video. Its button closes it.
 */
public class HowAppWorkFragmentDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.how_app_work_dialog, container, false);
        Button closeButton = (Button) rootView.findViewById(R.id.how_app_work_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
