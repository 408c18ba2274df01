/*
 * Fills an informational screen with the installed package's version name and two groups of server
 * settings, each an address, port and name, read from the app's default shared preferences;
 * nothing is written back.
 */
package co.com.cyleno.android.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import co.com.cyleno.bpms.R;

public class AcercaDe extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
		
		TextView txtVersion = (TextView) findViewById(R.id.textViewVersion);
		
		// Stays empty if the package lookup throws, so the version view is then blank instead of
		// the screen failing.
		String versionName = "";
		
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		txtVersion.setText(versionName);
		
		TextView t1 = (TextView) findViewById(R.id.ip_server);
		TextView t2 = (TextView) findViewById(R.id.port_server);
		TextView t3 = (TextView) findViewById(R.id.name_server);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			
		// A preference that was never saved shows the literal "Sin valor" rather than an empty
		// field.
		String ip_server = pref.getString("edittext_preference_ip", "Sin valor");
		String port_server = pref.getString("edittext_preference_port", "Sin valor");
		String name_server = pref.getString("edittext_preference_name", "Sin valor");
			
		t1.setText(ip_server);
		t2.setText(port_server);
		t3.setText(name_server);	
		
		TextView t4 = (TextView) findViewById(R.id.ip_server_fm);
		TextView t5 = (TextView) findViewById(R.id.port_server_fm);
		TextView t6 = (TextView) findViewById(R.id.name_server_fm);

		// The second group reads the same three keys with an "_fm" suffix into the matching "_fm"
		// views.
		String ip_server_fm = pref.getString("edittext_preference_ip_fm", "Sin valor");
		String port_server_fm = pref.getString("edittext_preference_port_fm", "Sin valor");
		String name_server_fm = pref.getString("edittext_preference_name_fm", "Sin valor");
			
		t4.setText(ip_server_fm);
		t5.setText(port_server_fm);
		t6.setText(name_server_fm);	
	}	
	
}
