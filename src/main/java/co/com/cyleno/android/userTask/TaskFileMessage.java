/*
 * Shows a text message passed in the launching intent's "message" extra, URL-decoded as UTF-8, so
 * "a+b%21" is shown as "a b!". If decoding throws, the stack trace is printed and the text is not
 * set.
 */
package co.com.cyleno.android.userTask;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import co.com.cyleno.bpms.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TaskFileMessage
extends Activity
{
	
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super .onCreate(savedInstanceState);
		 setContentView(R.layout.task_file_message_show);
		 
		 String message = getIntent().getExtras().getString("message");
		 TextView messageContent = (TextView)findViewById(R.id.textViewTaskFileMessage);	
		 
		 try {
	      messageContent.setText(URLDecoder.decode(message, "UTF-8"));      
	    } catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	   
	    }	 
	 
	}
	

	

}
