/*
 * Lists task instances as Filling rows that show instance data, expiry date, process number and a
 * status icon. The constructor stores one list as both the shown list and the original list.
 * resetData points the shown list back at the original, and every read goes through the shown
 * list. Rows are recycled through a holder stored in the view tag.
 */
package co.com.cyleno.android.userTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.bpms.R;

import java.util.List;

@SuppressLint("InflateParams") public class TaskInstanceAdapter extends ArrayAdapter<Filling>{
	
	private List<Filling> planetList;

	private Context context;
	
	protected Activity activity;
	
	private List<Filling> origPlanetList;
	
	public TaskInstanceAdapter(List<Filling> planetList, Context ctx) {
		super (ctx, R.layout.instance_layout, planetList);
		
		this.planetList 	= planetList;
		
		this.context 		= ctx;
		
		this.origPlanetList = planetList;
	}
	
	@Override
	public int getCount() {
		return planetList.size();
	}
	
	@Override
	public Filling getItem(int position) {
		return planetList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return planetList.get(position).getId(); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		PlanetHolder holder = new PlanetHolder();
 
 		// A new row is inflated only when there is none to recycle, and its three text views are
 		// cached in the holder. A recycled row gets its holder back from the tag.
 		if( convertView == null) {
			LayoutInflater planetInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			v = planetInf.inflate(R.layout.instance_layout, null);
			
			TextView textTaskData = (TextView)v.findViewById(R.id.TextTaskData);
			TextView textProcessNumber = (TextView)v.findViewById(R.id.textProcessNumber);
			TextView textDate = (TextView)v.findViewById(R.id.textDate);
			
			holder.textTaskData			= textTaskData;	
			holder.taskExpireDate		= textDate;
			holder.textProcessNumber	= textProcessNumber;
			
			v.setTag(holder);
		}
		
		else {
			holder = (PlanetHolder) v.getTag();
		}
 
		
		Filling p = planetList.get(position);
		// String.valueOf turns a null value into the text "null" rather than failing.
		holder.textTaskData.setText(String.valueOf(p.getInstanceData()));
		holder.taskExpireDate.setText(String.valueOf(p.getTaskExpireDate()));
		holder.textProcessNumber.setText(String.valueOf(p.getProcessNumber()));		
		
		//Obtener estado de la instancia
		ImageView imageStateInstance = (ImageView)v.findViewById(R.id.imageStateInstance);
		// Se asigna el icono segun el valor del estado de la instancia
		if(p.getProcessStatus().equals("0")){
			// Statuses "0" to "3", "8", "9" and "10" each have an icon, with "10" using the sync
			// icon. Any other value, empty text included, sets no image.
			imageStateInstance.setImageResource(R.drawable.task_state_0);
		}else if(p.getProcessStatus().equals("1")){
			imageStateInstance.setImageResource(R.drawable.task_state_1);
		}else if(p.getProcessStatus().equals("2")){
			imageStateInstance.setImageResource(R.drawable.task_state_2);
		}else if(p.getProcessStatus().equals("3")){
			imageStateInstance.setImageResource(R.drawable.task_state_3);
		}else if(p.getProcessStatus().equals("8")){
			imageStateInstance.setImageResource(R.drawable.task_state_8);
		}else if(p.getProcessStatus().equals("9")){
			imageStateInstance.setImageResource(R.drawable.task_state_9);
		}else if(p.getProcessStatus().equals("10")){
			imageStateInstance.setImageResource(R.drawable.syncronice_icon);
		}else if(p.getProcessStatus().equals("")){
		}
		
		return v;
 
	}
	
	private static class PlanetHolder {
        public TextView textTaskData;
        public TextView taskExpireDate;
        public TextView textProcessNumber;
    }
	

	/**
	 * Only the list reference changes; getCount and getView read it on their next call.
	 */
	public void resetData() {
	  planetList= origPlanetList;
	}

}
