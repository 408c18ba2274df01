package co.com.cyleno.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the values of a map in its insertion order, for a ListView or a Spinner. Each item is the
 * map entry, whose text is "key=value": callers split it to get the key back.
 */
public class LinkedHashMapAdapter<K, V> extends ArrayAdapter<Map.Entry<K, V>> {

	public LinkedHashMapAdapter(Context context, int textViewResourceId, LinkedHashMap<K, V> data) {
		super(context, textViewResourceId, android.R.id.text1, new ArrayList<Map.Entry<K, V>>(data.entrySet()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position).getValue()));
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);
		((TextView) v.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position).getValue()));
		return v;
	}
}
