/*
 * Part of the replacement of the server for local runs and tests (see StubServer): the index forms
 * of the filings (get_form_document, load_data_form_document, save_or_update_data_form_document),
 * the inquiries (executeInquiryPackage) and the form helpers the task functions share.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Forms {

    private Forms() {
    }

    static void register(StubServer s) {
        s.fn("get_form_document", r -> {
            JSONObject form = s.forms.get(r.n("form_document_id"));
            if (form == null) form = docTypeForm(s, r.n("documental_type_instance_id"));
            return form == null ? StubServer.fail("Tipo documental sin formulario") : StubServer.copy(form).put("valid", true);
        });
        s.fn("load_data_form_document", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filing_id"));
            return f == null ? StubServer.fail("Radicado desconocido") : StubServer.ok().put("data", data(s, f));
        });
        // variables: [{id, data, existBefore, idVariableInTable, ...}] of the form's variables
        s.fn("save_or_update_data_form_document", r -> {
            JSONObject f = StubServer.byId(s.filings, r.n("filing_id"));
            JSONObject form = s.forms.get(r.n("form_document_id"));
            if (form == null && f != null) form = docTypeForm(s, f.getLong("docType"));
            if (f == null || form == null) return StubServer.fail("Radicado o formulario desconocido");
            Set<String> ids = new HashSet<String>();
            for (JSONObject v : variables(form)) ids.add(v.optString("id"));
            JSONArray sent = new JSONArray(r.p("variables").isEmpty() ? "[]" : r.p("variables"));
            JSONObject values = f.getJSONObject("values");
            JSONObject rows = f.getJSONObject("rows");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject v = sent.getJSONObject(i);
                String id = v.optString("id");
                if (!ids.contains(id)) continue;
                // existBefore false creates the value row, true updates it
                if (!rows.has(id)) rows.put(id, s.nextId());
                values.put(id, v.optString("data"));
            }
            f.put("formId", form.getLong("id"));
            return StubServer.ok();
        });
        // inquiries: [{variableName, inquiry: {id, input: [{variable}], output}, orderNumber}],
        // valuesInputs: [{variableName, value}]; the answer is keyed by inquiry id
        s.fn("executeInquiryPackage", r -> {
            JSONArray packages = new JSONArray(r.p("inquiries").isEmpty() ? "[]" : r.p("inquiries"));
            JSONArray inputs = new JSONArray(r.p("valuesInputs").isEmpty() ? "[]" : r.p("valuesInputs"));
            Map<String, String> values = new HashMap<String, String>();
            for (int i = 0; i < inputs.length(); i++) {
                JSONObject v = inputs.optJSONObject(i);
                if (v != null) values.put(v.optString("variableName"), v.optString("value"));
            }
            List<JSONObject> ordered = new ArrayList<JSONObject>();
            for (int i = 0; i < packages.length(); i++) ordered.add(packages.getJSONObject(i));
            Collections.sort(ordered, (a, b) -> a.optInt("orderNumber") - b.optInt("orderNumber"));
            JSONObject answer = StubServer.ok();
            for (JSONObject p : ordered) {
                JSONObject inquiry = p.optJSONObject("inquiry");
                if (inquiry == null) inquiry = new JSONObject(p.optString("inquiry", "{}"));
                JSONObject row = lookup(s, inquiry, values);
                JSONArray outputs = new JSONArray();
                if (row != null) {
                    outputs.put(row);
                    // a later inquiry of the package may take this output as its input
                    values.put(p.optString("variableName"), row.optString(inquiry.optString("output")));
                }
                answer.put(inquiry.optString("id"), new JSONObject().put("response",
                        new JSONArray().put(new JSONObject().put("outputs", outputs))));
            }
            return answer;
        });
    }

    /**
     * The row of the inquiry's table whose columns equal the values of the inquiry's inputs, or null.
     */
    static JSONObject lookup(StubServer s, JSONObject inquiry, Map<String, String> values) throws Exception {
        JSONArray rows = s.inquiries.get(inquiry.optString("id"));
        JSONArray input = inquiry.optJSONArray("input");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (int k = 0; input != null && k < input.length(); k++) {
                String name = input.getJSONObject(k).optString("variable");
                String value = values.containsKey(name) ? values.get(name) : "";
                match &= row.optString(name).equals(value.trim());
            }
            if (match) return row;
        }
        return null;
    }

    /**
     * The served form of a seed form: one named step holding all the variables, each with every key
     * DocumentForm and TaskForm read (properties, inquiry and validation as JSON text).
     */
    static JSONObject build(JSONObject seed) throws Exception {
        JSONArray vars = seed.getJSONArray("variables");
        for (int i = 0; i < vars.length(); i++) {
            JSONObject v = vars.getJSONObject(i);
            v.put("globalId", v.optLong("globalId")).put("dataSource", v.optInt("dataSource"))
                    .put("defaultValue", v.optString("defaultValue")).put("visible", v.optBoolean("visible", true))
                    .put("editable", v.optBoolean("editable", true)).put("search", v.optBoolean("search"))
                    .put("required", v.optBoolean("required"))
                    .put("properties", v.has("properties") ? v.get("properties").toString() : "{}")
                    .put("inquiry", v.has("inquiry") ? v.get("inquiry").toString() : "{\"activate\":false,\"input\":[]}")
                    .put("validation", v.has("validation") ? v.get("validation").toString()
                            : "{\"isRequiredCondition\":false,\"requiredCondition\":[]}");
        }
        JSONObject step = new JSONObject().put("name", seed.getString("step"))
                .put("variables", new JSONObject().put("array_variable_form_document", vars));
        return new JSONObject().put("id", seed.getLong("id")).put("name", seed.getString("name"))
                .put("description", seed.optString("description"))
                .put("inquiry", seed.has("inquiry") ? seed.get("inquiry").toString() : "")
                .put("array_step_form_document", new JSONArray().put(step));
    }

    /** The variables of the form's named steps. */
    static List<JSONObject> variables(JSONObject form) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray steps = form.getJSONArray("array_step_form_document");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.optString("name", "null").equals("null")) continue;
            JSONArray vars = step.getJSONObject("variables").getJSONArray("array_variable_form_document");
            for (int k = 0; k < vars.length(); k++) list.add(vars.getJSONObject(k));
        }
        return list;
    }

    /** The value of a variable never saved: a select needs one of its options, the rest take "". */
    static String blank(JSONObject v) {
        String options = v.optString("defaultValue");
        return v.optInt("dataType") == 4 ? options.split(";")[0].split(",")[0] : "";
    }

    static JSONObject docTypeForm(StubServer s, long docTypeId) {
        JSONObject docType = StubServer.byId(s.docTypes, docTypeId);
        return docType == null ? null : s.forms.get(docType.optLong("form_id"));
    }

    /** The filing's form: the one it was saved with, else its document type's. */
    static JSONObject formOf(StubServer s, JSONObject f) {
        JSONObject form = s.forms.get(f.optLong("formId"));
        return form != null ? form : docTypeForm(s, f.optLong("docType"));
    }

    /** The stored values of the filing's form, one entry for every input variable. */
    static JSONArray data(StubServer s, JSONObject f) throws Exception {
        JSONArray data = new JSONArray();
        JSONObject form = formOf(s, f);
        if (form == null) return data;
        JSONObject values = f.getJSONObject("values");
        JSONObject rows = f.getJSONObject("rows");
        for (JSONObject v : variables(form)) {
            if (v.optInt("dataType") == 1) continue;
            String id = v.optString("id");
            data.put(new JSONObject().put("id", v.getLong("id")).put("data", values.has(id) ? values.optString(id) : blank(v))
                    .put("idVariableInTable", rows.optLong(id)).put("name", v.optString("name")));
        }
        return data;
    }
}
