/*
 * Adapts a list of SearchFilling items to rows built from the lchilds layout. getView fills the
 * row's one text view with the item's name, a left icon looked up by name among the app's
 * resources, and a left padding equal to the item's ident, so deeper items sit further right.
 * getItemId hands the item's own id to click listeners.
 */
package co.com.cyleno.android.searchbylocation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.com.cyleno.bpms.R;

import java.util.ArrayList;

/**
 * Shows a tree flattened into a list: each row is the item's name after its icon
 * ("drawable/<name>"), indented by the item's ident in pixels. The row id is the item id.
 */
public class SearchFillinAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<SearchFilling> items;

	public SearchFillinAdapter(Activity activity, ArrayList<SearchFilling> items) {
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
		return items.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		SearchFilling item = items.get(position);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root's layout params are dropped; the lint warning
			// for this is suppressed above.
			v = inf.inflate(R.layout.lchilds, null);
		}

		TextView tvName = (TextView) v.findViewById(R.id.tvChilds);
		tvName.setText(item.getNombre());
		// With a null type, the name must carry its type, as "drawable/x"; an unknown name gives
		// 0, which shows no icon.
		int icon = activity.getResources().getIdentifier(item.getRutaImagen(), null, activity.getPackageName());
		tvName.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		// Set on every call because a recycled row keeps the padding of the item it showed before.
		tvName.setPadding(item.getIdent(), tvName.getPaddingTop(), tvName.getPaddingRight(), tvName.getPaddingBottom());
		return v;
	}
}
