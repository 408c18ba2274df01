/*
 * Stateless helpers used across the app. They format the current time, compute MD5 hex digests,
 * check network state, and turn SQLite cursors and server response strings into org.json values.
 * They also do small JSONArray and JSONObject jobs: sorting, counting, removing, and locating or
 * merging "level" maps, where numeric string keys map to arrays of names. The cursor helpers read
 * from the first row and close the cursor they are given after the loop. joinToJSONObjectByLevel
 * builds the same kind of level map that levelInObject searches, and it reports merged lengths to
 * HttpHandler.formVariables.
 */
package co.com.cyleno.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The suppressed lint check flags SimpleDateFormat built without an explicit locale, as
 * getFormatDate does.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

	/**
	 * Formats the current moment as day/month/four-digit year with 24-hour time, in the device's
	 * default time zone and locale. A new formatter per call means no formatter instance is shared
	 * between threads.
	 */
	public String getFormatDate(){
		Date currentDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return dateFormat.format(currentDate);
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset. BigInteger(1, ...) reads the digest as a positive number, and %032x restores the
	 * leading zeros the number drops. For example, a digest starting with byte 0x0f prints as
	 * "0f..." rather than "f...".
	 */
	public static String encodeStringToMD5(String string){

        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(string.getBytes());
            BigInteger bigInt = new BigInteger(1,algorithm.digest());
            return String.format("%032x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
       
        // Reached only when MD5 is unavailable; the input comes back unchanged.
        return string;
	}

    /**
     * Builds one JSONObject per row, keyed by column name, with every value read through
     * getString. Numbers therefore become strings, and a SQL NULL gives null, which JSONObject.put
     * stores as no key. An empty cursor yields an empty array.
     */
    public JSONArray cursorToJsonArray(Cursor cursor) {

        JSONArray resultSet = new JSONArray();
        try {

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    if (cursor.getColumnName(i) != null) {
                        // A failure on one column, such as getString on a blob column, drops only
                        // that key.
                        try {
                            rowObject.put(cursor.getColumnName(i),
                                    cursor.getString(i));
                        } catch (Exception e) {
                            Log.d("Convertir cursor a JSONArray", e.getMessage());
                        }
                    }
                }
                resultSet.put(rowObject);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e("Error cursor","Error retornando cursor desde base de datos");
        }

        // Runs after both normal and failed reads, so the caller must not use the cursor
        // afterwards.
        cursor.close();

        return resultSet;
    }

    public long getTimeInMilliSeconds() {
        Calendar calelendar = Calendar.getInstance();
        return calelendar.getTimeInMillis();
    }

    /**
     * Throws JSONException when the text does not begin with a JSON object.
     */
    public static JSONObject stringToJSONObject(String dataString)
            throws JSONException {

        JSONTokener tokener = new JSONTokener(dataString);

        return new JSONObject(tokener);
    }

	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available; a null active network counts as offline. getActiveNetworkInfo needs the
	 * ACCESS_NETWORK_STATE permission.
	 */
	public static boolean validateConection(Context cxt){
		
	    boolean status = true;
	    ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if  (netInfo!=null && netInfo.isConnected() && netInfo.isAvailable()) {
			status= true;
		}else{
			status = false;
		}
		return status;
	}
	
	/**
	 * Parses a response envelope and returns one of its arrays, chosen by type code 0 to 7; for
	 * example, type 2 returns "array_filing_by_type_document". A "valid" field reading "false"
	 * gives null, and a type outside 0 to 7 gives the empty array created first. A missing "valid"
	 * field or a missing selected array throws JSONException.
	 */
	public static JSONArray stringToJSONArray(String dataString, int type)
            throws JSONException {

		JSONArray dataElements = new JSONArray();
		
        JSONTokener tokener = new JSONTokener(dataString);
        JSONObject dataJSON = new JSONObject(tokener);

        if (dataJSON.getString("valid").equals("false")){
        	return dataElements = null;
        }

        switch (type){
			case 0:
				dataElements = dataJSON.getJSONArray("array_documental_type");
				break;
			case 1:
				dataElements = dataJSON.getJSONArray("array_physical_location");
				break;
			case 2:
				dataElements = dataJSON.getJSONArray("array_filing_by_type_document");
				break;
			case 3:
				dataElements = dataJSON.getJSONArray("array_filing_by_location");
				break;
			case 4:
				dataElements = dataJSON.getJSONArray("array_images_filing");
				break;

			case 5:
				dataElements = dataJSON.getJSONArray("array_tasks_instances");
				break;
                case 6:
                    dataElements = dataJSON.getJSONArray("array_filings_task_by_token");
                    break;
                case 7:
                    dataElements = dataJSON.getJSONArray("array_task_file_by_token");
                    break;

        }



        return dataElements;
    }

    /**
     * Parses every column of every row as JSON and appends that object's "array_document_index"
     * object. The result is a flat list of those inner objects, not one entry per row. Columns
     * that are not JSON or lack the key are logged and skipped.
     */
    public JSONArray cursorToJsonArrayAndJsonObject(Cursor cursor) {

        JSONArray resultSet = new JSONArray();
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        resultSet.put(new JSONObject(cursor.getString(i)).getJSONObject("array_document_index"));
                    } catch (Exception e) {
                        Log.d("Convertir cursor a JSONArray", e.getMessage());
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();

        return resultSet;
    }

    /**
     * JSONObject.get throws for a missing key, and that exception turns the result to false; a
     * null json also gives false.
     */
    public boolean validateJSONField(JSONObject json, String field){

        boolean response = true;

        try{
            json.get(field);
        }catch (Exception e){
            response = false;
            Log.v("Validar campo en JSON", "No existe campo en JSON");
        }

        return response;
    }

    /**
     * Returns a new array in comparator order and leaves the input untouched. Elements are read
     * with opt, so the comparator gets raw Strings, Numbers or JSONObjects and must handle every
     * type present. Collections.sort is stable, so equal elements keep their order.
     */
    public static JSONArray sort(JSONArray array, Comparator c)
    {
        List asList = new ArrayList(array.length());
        JSONArray res =  new JSONArray();
        for (int i=0; i < array.length(); ++i)
        {
            asList.add(array.opt(i));
        }
        Collections.sort(asList, c);
        for (Object o : asList)
        {
            res.put(o);
        }
        return res;
    }

    /**
     * Matching uses variableName.equals, so only String elements count: a number 3 does not match
     * "3".
     */
    public static int frequency(JSONArray array, String variableName) {

        List asList = new ArrayList(array.length());

        for (int i=0; i < array.length(); ++i){
            asList.add(array.opt(i));
        }

        return java.util.Collections.frequency(asList, variableName);
    }

    /**
     * Returns the level of the first key, in the object's iteration order, whose array contains
     * the name, or -1 if none does. For example, {"0":["a"],"1":["b"]} searched for "b" gives 1.
     */
    public static int levelInObject(JSONObject object, String variableName){

        Iterator<?> keys = object.keys();

        while( keys.hasNext() ){
            try {
                String level = (String)keys.next();

                // A value that is not an array throws JSONException; the error is printed and that
                // key is skipped.
                JSONArray array = object.getJSONArray(level);

                List asList = new ArrayList(array.length());

                for (int i=0; i < array.length(); ++i){
                    asList.add(array.opt(i));
                }

                // The key must parse as an integer, because the NumberFormatException from
                // parseInt is not caught here.
                if (java.util.Collections.frequency(asList, variableName) != 0)
                    return Integer.parseInt(level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Copies ja through a toString round trip, so ja is not changed, then appends each jb array to
     * the copy's array at the same level. For example, {"1":["a"]} joined with
     * {"1":["b"],"2":["c"]} gives {"1":["a","b"],"2":["c"]}. Duplicates are kept.
     */
    public static JSONObject joinToJSONObjectByLevel(JSONObject ja, JSONObject jb) throws JSONException {
        JSONObject joinedJSON = new JSONObject(ja.toString());

        Iterator<?> keys = jb.keys();
        while( keys.hasNext() ){
            String level = (String)keys.next();
            JSONArray array = jb.getJSONArray(level);

            try{
                JSONArray joinedArray = joinedJSON.getJSONArray(level);
                for (int i = 0; i < array.length(); i++) {
                    // getString stores each appended element as its text form.
                    joinedArray.put(array.getString(i));
                }
                // Reached only for levels present in both maps, and passes the merged length.
                HttpHandler.formVariables.setMaxBranchLength(joinedArray.length());
            } catch(JSONException e){
                // The copy had no array at this level, so jb's own array instance is stored there
                // and is shared with jb.
                joinedJSON.put(level, array);
                e.printStackTrace();
            }
        }

        return joinedJSON;
    }

    // Removes an element by reaching into JSONArray's internal "values" list
    @SuppressWarnings("unchecked")
	public static void remove(int index, JSONArray JSONArrayObject) throws Exception
    {
        // Negative or too-large indexes are ignored. A JSONArray class without a "values" field
        // makes reflection throw NoSuchFieldException to the caller.
        if(index>=0)
        {
            Field valuesField = JSONArray.class.getDeclaredField("values");

            valuesField.setAccessible(true);
            List<Object> values = (List<Object>)valuesField.get(JSONArrayObject);
            
            if(index<values.size())
                values.remove(index);
        }
    }

    /**
     * Maps an extension to a MIME type by exact, case-sensitive match: "jpg" and "jpeg" both give
     * image/jpeg, while "JPG" or any unlisted extension gives "". A null argument throws
     * NullPointerException.
     */
    public String getDocumentType(String docExtention){

        String fileType = "";
        if (docExtention.equals("pdf")){
            fileType =  "application/pdf";
        }else{
            if (docExtention.equals("png")){
                fileType =  "image/png";
            }else{
                if (docExtention.equals("tif")){
                    fileType =  "image/tif";
                }else{
                    if (docExtention.equals("jpg")){
                        fileType =  "image/jpeg";
                    }else{
                        if (docExtention.equals("jpeg")){
                            fileType =  "image/jpeg";
                        }else{
                            if (docExtention.equals("mp3")){
                                fileType =  "audio/mp3";
                            }
                        }
                    }
                }
            }
        }

        return fileType;
    }

}
