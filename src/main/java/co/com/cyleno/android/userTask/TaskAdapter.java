/*
 * Shows a list of Filling rows, each with its name, an icon picked from its path-image code and a
 * left indent, and narrows that list by a name prefix. The constructor stores one list as both the
 * shown list and the original, and getCount, getItem, getItemId and getView all read the shown
 * list. The filter builds a matching list from the original, and publishResults swaps it in as the
 * shown list; resetData points the shown list back at the original.
 */
package co.com.cyleno.android.userTask;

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

public class TaskAdapter extends ArrayAdapter<Filling>  implements Filterable{
	
	private List<Filling> planetList;
	private Context context;
	protected Activity activity;
	private List<Filling> origPlanetList;
	private Filter planetFilter;
 
	/**
	 * Both fields get the same list reference, so the shown list and the original are one object
	 * until a filter result is published.
	 */
	public TaskAdapter(List<Filling> planetList, Context ctx) {
		super (ctx, R.layout.task_show_template, planetList);
		this.planetList = planetList;
		this.context = ctx;
		this.origPlanetList = planetList;
	}
 
	public int getCount() {
		return planetList.size();
	}
 
	public Filling getItem(int position) {
		return planetList.get(position);
	}
 
	public long getItemId(int position) {
		return planetList.get(position).getId(); 
	}
 
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		PlanetHolder holder = new PlanetHolder();
 
 
		// A new row is inflated only when there is no view to recycle, and its text views are
		// cached in a holder kept as the view's tag. A recycled row gets its holder back from the
		// tag instead.
		if (convertView == null) {
 
 
			LayoutInflater planetInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			v = planetInf.inflate(R.layout.task_show_template, null);
			
			TextView tv = (TextView)v.findViewById(R.id.nombreTask);
			TextView distView = (TextView)v.findViewById(R.id.tipoTask);
			
			holder.planetNameView = tv;
			holder.distView = distView;
			v.setTag(holder);
 
		}
		else {
			holder = (PlanetHolder) v.getTag();
		}
 
		
		Filling p = planetList.get(position);
		holder.planetNameView.setText(p.getName());
		ImageView image = (ImageView)v.findViewById(R.id.imageViewTaskIcon);

		// Codes "0", "1" and "2" each pick an icon; any other code sets no image.
		if(p.getPathImg().equals("0") ){
			image.setImageResource(R.drawable.processtask);
	    }else if(p.getPathImg().equals("1")){
	    	image.setImageResource(R.drawable.tasktype);
	    }else if(p.getPathImg().equals("2")){
	    	image.setImageResource(R.drawable.simpletask);
	    }

		// The left padding, in pixels, comes from getIdent, so a row with ident 20 has its icon
		// pushed 20 pixels to the right.
		image.setPadding(p.getIdent() , -1, -1, -1);
		
		return v;
 
	}
	
	private static class PlanetHolder {
        public TextView planetNameView;
        public TextView distView;
    }
	

	public void resetData() {
	  planetList= origPlanetList;
	}

	@Override
	  public Filter getFilter() {
	    // One filter is made on the first request and handed back on every later call.
	    if (planetFilter == null)
	      planetFilter= new PlanetFilter();

	    return planetFilter;
	  }

	 private class PlanetFilter extends Filter {

	    @Override
		protected FilterResults performFiltering(CharSequence constraint) {
	    	FilterResults results = new FilterResults();

	      if (constraint == null || constraint.length() == 0) {
	    	results.values = origPlanetList;
	    	results.count = origPlanetList.size();
	      } else {
	        List<Filling> nPlanetList = new ArrayList<Filling>();

	        // Matches a case-insensitive prefix against the original list, so deleting characters
	        // brings back the rows that the shorter prefix matches.
	        for (Filling p: origPlanetList)
	        	if (p.getName().toUpperCase().startsWith(constraint.toString().toUpperCase()))
	            nPlanetList.add(p);

	        // With the names "Alta", "alba" and "Beta" and the constraint "al", both sides are
	        // compared in upper case against "AL", so the result holds "Alta" and "alba".
	        results.values = nPlanetList;
	        results.count = nPlanetList.size();
	        
	      }
	      return results;
	    }

	    @SuppressWarnings("unchecked")
	    @Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
	      // With no match, the shown list is kept as it was and the data set is marked
	      // invalidated. Otherwise the filtered list becomes the shown list and the view redraws.
	      if (results.count==0)
	        notifyDataSetInvalidated();
	      else {
	    	planetList = (List<Filling>) results.values;
	        notifyDataSetChanged();
	      }
	    	
	    }
	  }
}
