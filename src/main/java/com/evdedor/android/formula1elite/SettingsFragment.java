/*
 * Builds the settings screen from the preferences XML; values are saved to default shared
 * preferences, which the adapters read.
 */
package com.evdedor.android.formula1elite;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    public SettingsFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstance, String rootKey) {
        this.addPreferencesFromResource(R.xml.preferences);
    }

}
