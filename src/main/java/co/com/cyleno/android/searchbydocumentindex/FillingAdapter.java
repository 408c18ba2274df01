/*
 * Backs a list view of filings. Each row shows a filing's document type, number and indexes, a
 * state icon picked from its path value, and a gray or white background. filingsList starts as the
 * same list as origFilingsList. The nested filter builds a new list from origFilingsList and, once
 * results are published, swaps it into filingsList before notifying the view. getCount, getItem,
 * getItemId and getView all read filingsList, so they follow the current filter result, and
 * resetData points it back at the full list.
 */
package co.com.cyleno.android.searchbydocumentindex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FillingAdapter extends ArrayAdapter<Filling> implements Filterable
{
	protected Activity activity;
	private Context context;
 	private List<Filling> filingsList;
    /**
     * Never reassigned after construction; filingsList points either at this list or at a filtered
     * copy of it.
     */
    private List<Filling> origFilingsList;
    private Filter filingFilter;

    /**
     * Both list fields start as the reference passed in, which also goes to ArrayAdapter; the
     * overrides below read the fields, not the superclass's own storage.
     */
    public FillingAdapter(List<Filling> filinsgList,Context ctx) {
	    super(ctx, R.layout.show_filings_template, filinsgList);
	    this.filingsList = filinsgList;
	    this.context=ctx;
	    this.origFilingsList=filinsgList;
    }
      
	   public int getCount() {
		   return filingsList.size();
	   }

	   public Filling getItem(int position) {
		   return filingsList.get(position);
	   }

	   public long getItemId(int position) {
		   // The id comes from the filing itself, so it stays with that filing when filtering
		   // moves it to another position.
		   return filingsList.get(position).getId();
	   }

	   public View getView(int position, View convertView, ViewGroup parent){
	     View v = convertView;
	     // A new holder is made on every call, but on a recycled view it is replaced by the one
	     // stored in the tag, so the three findViewById lookups run only when a row is first
	     // inflated.
	     FilingHolder holder = new FilingHolder();
	     if (convertView == null) {
	    	 LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	 v = vi.inflate(R.layout.show_filings_template, null);
	   	     TextView tvFilingDocType = (TextView) v.findViewById(R.id.viewSeparator1);
	   	     TextView tvFilingNumber = (TextView) v.findViewById(R.id.textViewFilingNum);
	   	     TextView tvFilingIndex = (TextView) v.findViewById(R.id.textViewFilingInd);
	   	     holder.filingDocType = tvFilingDocType;
	   	     holder.filingNumber = tvFilingNumber;
	   	     holder.filingIndex = tvFilingIndex;
  	         v.setTag(holder);
	      }
	      else{
	         holder = (FilingHolder) v.getTag();
	      }
	      Filling p = filingsList.get(position);
	      holder.filingDocType.setText(p.getDocTypeName());
	      holder.filingNumber.setText(p.getNumber());
	      holder.filingIndex.setText(p.getIndexes());
	      // Looked up on every call because the holder does not keep the image view.
	      ImageView image = (ImageView) v.findViewById(R.id.imageFilingState);
  		  // Path values "0" to "6" choose a state drawable. Any other value clears the image, so a
  		  // recycled view does not keep the last one. A null path throws NullPointerException.
  		  if(p.getPathImg().equals("0")){
  			image.setImageResource(R.drawable.estado0);
  		  }else{
  	 		  if(p.getPathImg().equals("1")){
  	  			image.setImageResource(R.drawable.estado1);
  	  		  } else {
 		  		if(p.getPathImg().equals("2")){
  		  		image.setImageResource(R.drawable.estado4);
	  		 	  } else {
  			 		  if(p.getPathImg().equals("3")){
	  		  			image.setImageResource(R.drawable.estado3);
  	  		 	  }else {
  	  	  		 		if(p.getPathImg().equals("4")){
  	  	  		  			image.setImageResource(R.drawable.estado4);
  	  	  		 		  	} else{
  	  	              	     	if(p.getPathImg().equals("5")){
                  	  	  		  	image.setImageResource(R.drawable.estado5);
                              	     } else {
                              	    	 if(p.getPathImg().equals("6")){
                              	    		image.setImageResource(R.drawable.estado2);	
                              	    	 } else {
                              	    		 image.setImageDrawable(null);
                              	    		 if(p.getPathImg().equals("")){
                              	    			
                              	    		 }
                              	    	 }		
                              	     }
  	  	              	     }
	  	  		      }
                    }

  	  		   }
  		  }
	          // Odd positions get gray and even ones white, e.g. position 3 gives 3 % 2 == 1,
	          // gray. Both branches set a color, so a recycled row never keeps another row's
	          // shade.
	          if(position%2==1)
	          {
	            v.setBackgroundColor(Color.parseColor("#C1C1C1"));
	          }
	          else
	          {
	            v.setBackgroundColor(Color.WHITE);
	          }

	      return v;
	   }
	   
	   public void resetData() 
	   {
		   // Only swaps the reference back to the full list; nothing here notifies the view, so
		   // the rows shown change on the next notify or redraw.
		   filingsList = origFilingsList;
	   }
	   
	   /**
	    * The filter is created on first request and the same instance is returned afterwards.
	    */
	   public Filter getFilter() {
	        if (filingFilter == null)
	            filingFilter = new PlanetFilter();

	            return filingFilter;
	    }
	   
	   private static class FilingHolder 
	   {
	      public TextView filingDocType;
	      public TextView filingNumber;
	      public TextView filingIndex;
	   }
	   
	   private class PlanetFilter extends Filter 
	   {
		   /**
		    * Under the Filter contract this runs off the UI thread, so it only reads
		    * origFilingsList and builds a new list instead of changing filingsList.
		    */
		   protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults results = new FilterResults();
                // Filter Logic
	            if (constraint == null || constraint.length() == 0) {
	                results.values = origFilingsList;
	                results.count = origFilingsList.size();
	            }
	            else {       
	               List<Filling> nPlanetList = new ArrayList<Filling>();
	               // Scans the full original list, so a shorter constraint brings rows back.
	               for (Filling p : origFilingsList) 
	               {
	            	   // Case-insensitive prefix match on the filing number: constraint "ab" keeps
	            	   // "AB12" and "ab9" but not "XAB1". A filing with a null number throws here.
	            	   if (p.getNumber().toUpperCase().startsWith(constraint.toString().toUpperCase()))
	                     nPlanetList.add(p);
	                  }
	               results.values = nPlanetList;
	               results.count = nPlanetList.size();
	            }
	            return results;
	        }

        /**
         * Runs on the UI thread after performFiltering; the unchecked cast holds because
         * performFiltering only stores List<Filling> in values.
         */
        @SuppressWarnings("unchecked")
	    @Override
	    protected void publishResults(CharSequence constraint,
	            FilterResults results) {

	           // Now we have to inform the adapter about the new list filtered
	           if (results.count == 0)
	               notifyDataSetInvalidated();
	           else 
	           {
	        	   // Reached only when at least one filing matched; with zero matches filingsList
	        	   // keeps its previous contents and the view is only invalidated.
	        	   filingsList = (List<Filling>) results.values;
	                notifyDataSetChanged();
	           }
	        }

	    }


}
