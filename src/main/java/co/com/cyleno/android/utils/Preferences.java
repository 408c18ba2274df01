package co.com.cyleno.android.utils;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import co.com.cyleno.bpms.R;

/**
 * Server settings: the addresses of the BPMS server and of the file manager, kept in the default
 * shared preferences where Login, RecPass and AcercaDe read them.
 */
public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
