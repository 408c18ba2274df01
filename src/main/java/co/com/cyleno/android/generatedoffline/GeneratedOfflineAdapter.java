/*
 * Binds the Filling rows from the offline listing to the generated_offline_adapter layout. Each
 * row shows the filing's name, date and index summary, and the adapter reads the caller's list
 * directly.
 */
package co.com.cyleno.android.generatedoffline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

public class GeneratedOfflineAdapter extends BaseAdapter{
	protected Activity activity;
	/**
	 * Stored by reference, so the caller's list and this adapter stay in step.
	 */
	protected ArrayList<Filling> items;

	public GeneratedOfflineAdapter(Activity activity, ArrayList<Filling> items) {
		this.activity = activity;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the filing's own id, which is what a click listener receives as its id argument.
		return items.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Filling item = items.get(position);

		// A recycled row is reused and only filled again; a new row is inflated only when no view
		// is passed in.
		if(convertView == null)
		{
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.generated_offline_adapter, null);
		}

		//Name
		TextView tvName = (TextView) v.findViewById(R.id.textViewGeneratedOfflineFilingName);
		tvName.setText(item.getName());

		//Date
		TextView tvDate = (TextView) v.findViewById(R.id.textViewGeneratedOfflineFilingDate);
		tvDate.setText(item.getDate());

		//Indexes
		TextView tvIndexes = (TextView) v.findViewById(R.id.textViewGeneratedOfflineFilingIndexesContent);
		// Shows the "; "-joined variable data built by the listing task, such as "12; A; ".
		tvIndexes.setText(item.getIndexes());

		return v;
	}

}
