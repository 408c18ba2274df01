package co.com.cyleno.android.userTask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.com.cyleno.bpms.R;

/**
 * Clase que se encarga d controlar el fragmento empleado para la vista de las 
 * opciones de radicados en una tarea
 * */
public class TaskFilingFragment extends Fragment   {
	
	
	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.task_filing_options_layout, container, false);
	}


}
