/*
 * Binds a text field into a dynamic form and uses the field's hint as its variable name. The
 * constructor registers the field with HttpHandler.formVariables, which can then read its value,
 * fetch its inquiry package or push new text through the listener callbacks. When the field loses
 * focus with changed text, it asks HttpHandler to run the inquiry for that name. setInquiryJSON
 * must run before setInquiryPackage, and setInquiryPackage before OnGetInquiryOfVariable.
 */
package co.com.cyleno.android.utils.formElements;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import co.com.cyleno.android.utils.BpmsAndroidProperties;
import co.com.cyleno.android.utils.HttpHandler;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPMSEditText extends EditText implements HttpHandler.OnValueChangedListener {

    /**
     * Sent as dataType in the value package this field returns.
     */
    public final static String dataType = "2";

    private JSONObject inquiryJSON;
    private JSONObject inquiryPackage;
    private JSONObject valuePackage;
    private String actualText;

    public BPMSEditText(Context context) {
        super(context);
        HttpHandler.formVariables.registerListener(this);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                final String newText = ((EditText) view).getText().toString();
                // Gaining focus records the text, and losing focus fires the inquiry only if the
                // text differs. For example, "10" edited to "12" fires it, while "10" left as "10"
                // does not.
                if (hasFocus) {
                    actualText = newText;
                } else {
                    if (!newText.equals(actualText)) {
                        try {
                            HttpHandler.httpPostExecuteInquiryPackage(getHint()
                                    .toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void setInquiryPackage(JSONObject inquiryPackage) {
        // Replaced on each call, so an orderNumber stamped earlier is dropped.
        this.inquiryPackage = new JSONObject();
        try {
            // The flags are set first, and the same inquiryJSON object is stored below, so the
            // package carries them. If inquiryJSON is still null, this throws a
            // NullPointerException, which the JSONException catch does not stop.
            this.addIsExternalProp();
            this.inquiryPackage.put("variableName", inquiryPackage.getString("name"));
            this.inquiryPackage.put("inquiry", inquiryJSON);
            this.inquiryPackage.put("dataType", inquiryPackage.getString("dataType"));
            this.inquiryPackage.put("firtsOptionEmpty", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addIsExternalProp() throws JSONException{
        JSONArray array = this.inquiryJSON.getJSONArray("input");
        // An input's isExternal is true when its variable appears at least once in
        // DYNAMIC_FORM_STATIC_VARIABLES: a listed name counts 1 and gives true, and an unlisted
        // one counts 0 and gives false.
        for(int x = 0; x < array.length(); x++){
            JSONObject obj = array.getJSONObject(x);
            obj.put("isExternal", Collections.frequency(BpmsAndroidProperties.DYNAMIC_FORM_STATIC_VARIABLES, obj.getString("variable")) != 0);
        }
    }

    public void setInquiryJSON(String inquiryJSON) {
        try {
            this.inquiryJSON = new JSONObject(inquiryJSON);
            // Only an active inquiry registers its inputs under this hint. A missing "activate"
            // key throws and is caught, which leaves the JSON stored but nothing registered.
            if(this.inquiryJSON.getBoolean("activate")) {
                HttpHandler.formVariables.addInquiryVariables(this.getHint().toString(), this.inquiryJSON.getJSONArray("input"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject OnExecuteInquiry(String variableName) {
        // This field runs no inquiry itself and always answers null.
        return null;
    }

    @Override
    public JSONObject OnGetValueOfVariable(String variableName) {
        if(variableName.equals(this.getHint().toString())){
            try {
                // Built once and reused, so every caller gets the same object, with only "value"
                // refreshed on each call.
                if(this.valuePackage == null){
                    this.valuePackage = new JSONObject();
                    this.valuePackage.put("variableName", this.getHint().toString());
                    this.valuePackage.put("dataType", dataType);
                    this.valuePackage.put("isColumn", false);
                    this.valuePackage.put("isExternal", false);
                }
                this.valuePackage.put("value", this.getText().toString());
                return this.valuePackage;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public JSONObject OnGetInquiryOfVariable(String variableName, int position) {
        if(variableName.equals(this.getHint().toString())){
            try {
                this.inquiryPackage.put("orderNumber",  position);
                return this.inquiryPackage;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void OnNewValueForVariable(String variableName, String value) {
        if(variableName.equals(this.getHint().toString())){
            this.setText(value);
        }
    }
}
