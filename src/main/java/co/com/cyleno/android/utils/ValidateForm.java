/*
 * Keeps JSON validation rules keyed by field id and checks a submitted value against the rule's
 * "is_required" flag.
 */
package co.com.cyleno.android.utils;

import android.annotation.SuppressLint;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ValidateForm {

	public HashMap<Integer, JSONObject> validations = new HashMap<Integer, JSONObject>();
	
	public void addValidation(int varaibleId, JSONObject jsonValidation){	
		validations.put(varaibleId, jsonValidation);
	}	
	
	/**
	 * Returns 0 for a required field with a non-empty value. Returns 1 for an optional field or an
	 * empty value. Returns 2 when no rule exists, "is_required" is missing, or a required value is
	 * null.
	 */
	public int saveVariable(int fieldId, String value){
		
		JSONObject object = validations.get(fieldId);
		
		try {
			
			if (object.getBoolean("is_required") && !value.isEmpty()){
				return 0;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
			
		return 1;
	}

	public HashMap<Integer, JSONObject> getValidations() {
		return validations;
	}

	public void setValidations(HashMap<Integer, JSONObject> validations) {
		this.validations = validations;
	}


}
