/*
 * Lists FileBPMS entries by name, with an icon chosen from the file's MIME type and from whether
 * the file is synchronized. The adapter keeps its own reference to the list and reads it in
 * getCount, getItem, getItemId and getView. The activity passed in supplies the inflater for new
 * rows.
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

import co.com.cyleno.android.utils.models.FileBPMS;
import co.com.cyleno.bpms.R;

import java.util.List;

@SuppressLint("InflateParams") public class TaskFilesAdapter extends ArrayAdapter<FileBPMS> {
	protected Activity activity;
	private List<FileBPMS> taskFileList;
	
	public TaskFilesAdapter( List<FileBPMS> taskFileList, Context ctx , Activity activity) {
		super ( ctx, R.layout.list_view_task_files_adapter, taskFileList );
		
		this.taskFileList	= taskFileList;
		this.activity		= activity;
	}
	
	@Override
	public int getCount(){
		return taskFileList.size();
	}
	
	@Override
	public FileBPMS getItem(int position){
		return taskFileList.get(position);
	}
	
	public long getItemId(int position) {
		return taskFileList.get(position).getId(); 
	}
	
	public View getView ( int position, View contentView, ViewGroup parent ){

		View view = contentView;
		FileBPMS taskFile = taskFileList.get( position );
		
		// Only a missing contentView leads to inflation; a recycled row is reused, and both its
		// icon and its name are set again below.
		if( contentView == null){

			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			view = inflater.inflate(R.layout.list_view_task_files_adapter, null);
		}
		
		ImageView imageStateInstance = (ImageView)view.findViewById(R.id.imageViewTaskFileIcon);
			  // "application/pdf" and "audio/mp3" each have an icon pair, and any other type falls
			  // to the image pair. Within each pair, isSynchronized picks the normal icon over the
			  // unsync one.
			  if (taskFile.getType().equals("application/pdf")){

					if( taskFile.isSynchronized())
				imageStateInstance.setImageResource(R.drawable.pdf_icon);
				else{
				imageStateInstance.setImageResource(R.drawable.pdf_icon_unsync);
				}

		    } else if (taskFile.getType().equals("audio/mp3")){

				if( taskFile.isSynchronized())
			      imageStateInstance.setImageResource(R.drawable.audio_icon);
				else{
					imageStateInstance.setImageResource(R.drawable.audio_icon_unsync);
				}
		    }else{
				if( taskFile.isSynchronized())
		    	   imageStateInstance.setImageResource(R.drawable.img_icon);
				else{
					imageStateInstance.setImageResource(R.drawable.img_icon_unsync);
				}
		    }
		
			TextView tvName = (TextView)view.findViewById(R.id.textViewTaskFileName);
			tvName.setText( taskFile.getName() );
				
		return view;
		
	}

}
