/*
 * Shows five list settings from the XML resource. On creation, each is set from its stored int, or
 * its default, and its summary shows the chosen entry. Each change parses the new value, commits
 * it at once and updates the summary.
 */
package com.telverel.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.telverel.mirrorop.presenter.MainApplication;
import com.casio.c_mirroring.R;

/**
 * Screen 21: the screen-mirroring settings. Each choice is stored as the int that
 * MirroringViewModel.refreshMirroringConfig reads, its position in the list.
 */
public class ScreenMirroringSettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * KEYS and DEFAULTS are parallel: DEFAULTS[i] is the index used for KEYS[i] when nothing is
     * stored.
     */
    private static final int[] KEYS = {R.string.PREF_SCREEN_MIRRORING_MAX_RESOLUTION, R.string.PREF_SCREEN_MIRRORING_QUALITY,
            R.string.PREF_SCREEN_MIRRORING_IMAGE_CODEC, R.string.PREF_SCREEN_MIRRORING_AMGULAR_CORRECTION, R.string.PREF_SCREEN_MIRRORING_ROTATE};
    private static final int[] DEFAULTS = {1, 1, 0, 0, 0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_screen_mirroring);
        SharedPreferences settings = MainApplication.getSettings();
        for (int i = 0; i < KEYS.length; i++) {
            ListPreference preference = (ListPreference) findPreference(getString(KEYS[i]));
            preference.setValueIndex(settings.getInt(preference.getKey(), DEFAULTS[i]));
            preference.setSummary(preference.getEntry());
            preference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        // Entry values must be decimal strings equal to their own positions, since the number is
        // also used as the index below; choosing "2" stores 2 and shows getEntries()[2].
        int value = Integer.parseInt((String) newValue);
        MainApplication.getSettings().edit().putInt(list.getKey(), value).commit();
        list.setSummary(list.getEntries()[value]);
        // Returning true accepts the change.
        return true;
    }
}
