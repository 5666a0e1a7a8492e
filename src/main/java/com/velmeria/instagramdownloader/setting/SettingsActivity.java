package com.velmeria.instagramdownloader.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.velmeria.instagramdownloader.R;

/**
 * Settings screen: the download method (Volley, ION or OkHttp). A choice is stored as the int
 * "ChossedMethod" with "isMethodChange" set, so DownloadFragment switches on its next resume.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_download_method);

        ListPreference methodPreference = (ListPreference) findPreference("example_list");
        methodPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int index = ((ListPreference) preference).findIndexOfValue(newValue.toString());
                getSharedPreferences(getString(R.string.sharedPreference), MODE_PRIVATE).edit()
                        .putInt("ChossedMethod", index)
                        .putBoolean("isMethodChange", true)
                        .apply();
                return true;
            }
        });
    }
}
