/*
 * Binds a drop-down into a dynamic form. Its view tag serves as the variable name and its selected
 * item's text as the value. The spinner registers with HttpHandler.formVariables on construction,
 * answers the registry's callbacks for its value, its inquiry package or a new selection, and asks
 * HttpHandler to run its inquiry when focus leaves with a different selection. The tag and a
 * selected item must exist before the registry calls in, and setInquiryJSON must precede
 * setInquiryPackage.
 */
package co.com.cyleno.android.utils.formElements;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import co.com.cyleno.android.utils.BpmsAndroidProperties;
import co.com.cyleno.android.utils.HttpHandler;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPMSSpinner extends Spinner implements HttpHandler.OnValueChangedListener {

    /**
     * Sent as dataType in this spinner's value package.
     */
    public final static String dataType = "4";

    private JSONObject inquiryJSON;
    private JSONObject inquiryPackage;
    private JSONObject valuePackage;
    /**
     * Text of the item selected when focus arrived.
     */
    private String actualText;

    public BPMSSpinner(Context context) {
        super(context);
        HttpHandler.formVariables.registerListener(this);
        this.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // With an empty adapter there is no selected item, so this throws. The throw
                // escapes the listener, because it happens before the try.
                final String newText = ((BPMSSpinner) view).getSelectedItem().toString();
                if (hasFocus) {
                    actualText = newText;
                } else {
                    if (!newText.equals(actualText)) {
                        try {
                            // The tag, not a hint, names the variable. If the selection moves from
                            // "A" to "B" while focused, the inquiry fires once focus leaves.
                            HttpHandler.httpPostExecuteInquiryPackage(getTag()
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
        this.inquiryPackage = new JSONObject();
        try {
            // Runs against inquiryJSON, so setInquiryJSON has to come first. The inputs it flags
            // travel in the "inquiry" entry, which is the same object.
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
        for(int x = 0; x < array.length(); x++){
            JSONObject obj = array.getJSONObject(x);
            // isExternal is true for any variable listed in DYNAMIC_FORM_STATIC_VARIABLES at least
            // once, and false otherwise.
            obj.put("isExternal", Collections.frequency(BpmsAndroidProperties.DYNAMIC_FORM_STATIC_VARIABLES, obj.getString("variable")) != 0);
        }
    }

    public void setInquiryJSON(String inquiryJSON) {
        try {
            this.inquiryJSON = new JSONObject(inquiryJSON);
            // Only when "activate" is true are the inputs registered, under the tag. A missing tag
            // throws a NullPointerException outside the catch.
            if(this.inquiryJSON.getBoolean("activate")) {
                HttpHandler.formVariables.addInquiryVariables(this.getTag().toString(), this.inquiryJSON.getJSONArray("input"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject OnExecuteInquiry(String variableName) {
        // The spinner runs no inquiry itself and always returns null.
        return null;
    }

    @Override
    public JSONObject OnGetValueOfVariable(String variableName) {
        if(variableName.equals(this.getTag().toString())){
            try {
                // Created once and returned to every caller, with "value" rewritten to the current
                // selection's text each time.
                if(this.valuePackage == null){
                    this.valuePackage = new JSONObject();
                    this.valuePackage.put("variableName", this.getTag().toString());
                    this.valuePackage.put("dataType", dataType);
                    this.valuePackage.put("isColumn", false);
                    this.valuePackage.put("isExternal", false);
                }
                this.valuePackage.put("value", this.getSelectedItem().toString());
                return this.valuePackage;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public JSONObject OnGetInquiryOfVariable(String variableName, int position) {
        if(variableName.equals(this.getTag().toString())){
            try {
                // The caller's position is written into the shared package, so the last call
                // decides its orderNumber.
                this.inquiryPackage.put("orderNumber", position);
                return this.inquiryPackage;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void OnNewValueForVariable(String variableName, String value) {
        if(variableName.equals(this.getTag().toString())){
            // The adapter must be an ArrayAdapter. A value that is none of its items keeps the
            // current selection.
            int position = ((ArrayAdapter) this.getAdapter()).getPosition(value);
            if (position != -1)
                this.setSelection(position);
        }
    }

}
