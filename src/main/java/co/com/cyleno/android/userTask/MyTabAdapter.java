package co.com.cyleno.android.userTask;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of TaskTabs: the task form, the task's files and its filings. Each page reads
 * its data from the intent of TaskTabs.
 */
public class MyTabAdapter extends FragmentPagerAdapter {

	public MyTabAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new TaskForm();
		} else if (position == 1) {
			return new TaskFilesFragment();
		}
		return new TaskFilingFragment();
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? "Formulario" : position == 1 ? "Documentos" : "Radicados";
	}
}
