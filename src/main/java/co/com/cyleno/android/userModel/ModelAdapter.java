/*
 * Feeds a ListView with Filling rows, drawing each row's name, an icon picked by its pathImg code
 * and a left indent taken from getIdent. Two list references are kept: planetList is what
 * getCount, getItem, getItemId and getView read, while origPlanetList keeps the list given to the
 * constructor. The filter builds prefix matches from origPlanetList and swaps them into
 * planetList, and resetData puts the original back. Filter runs performFiltering on a worker
 * thread and publishResults on the UI thread, so the list swap happens where the view reads it.
 */
package co.com.cyleno.android.userModel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends ArrayAdapter<Filling> implements Filterable{  

	protected Activity activity;

	private List<Filling> planetList; 
	private Context context;
	private List<Filling> origPlanetList; 
	private Filter planetFilter;

	public ModelAdapter(List<Filling> planetList, Context ctx) {  
		super(ctx, R.layout.model_show_template, planetList);
		this.planetList = planetList;  
		this.context = ctx;  
		// Both fields start as the same list object; filtering only ever reassigns planetList, so
		// the unfiltered rows stay reachable through origPlanetList.
		this.origPlanetList = planetList;
	}  
	public int getCount(){
		return planetList.size();
	}

	public Filling getItem(int position){
		return planetList.get(position);

	}
	public long getItemId(int position){
		// The row id is the Filling's own id, so the id handed to item listeners is that value
		// rather than the position.
		return planetList.get(position).getId();

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView; 
		PlanetHolder holder = new PlanetHolder();

		// A row is inflated only when no recycled view is given; the holder with the text views
		// rides on the view's tag, so recycled rows skip those lookups.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.model_show_template, null);

			TextView tv = (TextView)v.findViewById(R.id.textViewModelName);
			TextView distView = (TextView)v.findViewById(R.id.textViewModelType);

			holder.planetNameView = tv;
			holder.distView = distView;    

			v.setTag(holder);
		} else {
			holder = (PlanetHolder)v.getTag();
		}

		Filling p = planetList.get(position);  
		holder.planetNameView.setText(p.getName());  
		// The icon view is not kept in the holder, so it is looked up on every call.
		ImageView image=(ImageView)v.findViewById(R.id.imageViewModelIcon);
		
		// pathImg "0" gets the processtask icon and "1" the tasktype icon; other values set no
		// image here.
		if (p.getPathImg().equals("0")) {
			image.setImageResource(R.drawable.processtask);
		}else if (p.getPathImg().equals("1")) {
			image.setImageResource(R.drawable.tasktype);
		}
		
		// The left padding is the item's ident, so model rows built with 40 sit indented under the
		// header row built with 0.
		image.setPadding(p.getIdent(), -1, -1, -1);
		return v;      
	} 
	private static class PlanetHolder {  
		public TextView planetNameView;  
		public TextView distView;
	}

	public void resetData() {
		planetList = origPlanetList;
	}

	/*
	 * We create our filter    
	 */

	@Override
	public Filter getFilter() {
		if (planetFilter == null)
			planetFilter = new PlanetFilter();

		return planetFilter;
	}

	private class PlanetFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// We implement here the filter logic
			FilterResults results = new FilterResults();
			if (constraint == null || constraint.length() == 0) {
				// No filter implemented we return all the list
				results.values = origPlanetList;
				results.count = origPlanetList.size();
			}
			else {
				// We perform filtering operation
				List<Filling> nPlanetList = new ArrayList<Filling>();

				for (Filling p : origPlanetList) {
					// The match is a case-insensitive prefix test: constraint "ve" becomes "VE",
					// and "Ventas" becomes "VENTAS", which starts with it.
					if (p.getName().toUpperCase().startsWith(constraint.toString().toUpperCase()))
						nPlanetList.add(p);
				}

				results.values = nPlanetList;
				results.count = nPlanetList.size();

			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// With no matches planetList is left as it was and only invalidation is signalled.
			if (results.count == 0)
				notifyDataSetInvalidated();
			else {
				planetList = (List<Filling>) results.values;
				notifyDataSetChanged();
			}

		}

	}

}
