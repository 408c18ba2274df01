/*
 * Builds a dependency graph between form variables from the inputs each inquiry declares, and
 * turns it into one request package: the inquiries to run plus the values they need.
 * addInquiryVariables fills two maps, one from an inquiry variable to the variables it reads and
 * one from a read variable to the inquiry variables that read it. OnFormShow (every read variable)
 * or OnExecuteInquiry (one changed variable) walks the graph depth first into branches, orders the
 * branches by depth and asks the registered listeners for each inquiry and value.
 * triggerOnNewValueForVariable then maps a response back onto those inquiries. All walk state
 * lives in fields, so only one walk may run at a time.
 */
package co.com.cyleno.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que se encarga de crear un paquete de consultas a inquirys, representadas por un grafo
 * donde los nodos del grafo son las variables dependientes de un inquiry a un backend
 *
 * @see HttpHandler
 *
 */
public class CompositeListener implements HttpHandler.OnValueChangedListener {

    /**
     * Listeners are asked in registration order. For lookups the first non-null answer wins, while
     * new values go to all of them.
     */
    private List<HttpHandler.OnValueChangedListener> registeredListeners = new ArrayList<HttpHandler.OnValueChangedListener>();

    /**
     * Keyed by the variable an inquiry fills, holding the names that inquiry reads; an inquiry for
     * B reading A gives B: [A].
     */
    public JSONObject inquiryInputVariables = new JSONObject();
    /**
     * Inverse of inquiryInputVariables, keyed by a read variable and holding the inquiry variables
     * that read it, so the same example gives A: [B]. Its keys are the start points used by
     * OnFormShow.
     */
    public JSONObject inquiryDependentVariables = new JSONObject();
    /**
     * Maps a level key ("0", "1", ...) to one recorded branch, merged across start variables.
     * tempBranchesByLevel holds only the branches of the current start variable.
     */
    private JSONObject branchesByLevel;
    private JSONObject tempBranchesByLevel;
    private JSONObject staticValuesPackage;
    private JSONObject inquiryPackages;
    private JSONArray inquiriesOrderedBranch;
    private JSONArray inquiriesPackage;
    private JSONArray valuesPackage;
    /**
     * Every variable read by an inquiry met during the walk, without duplicates; each becomes one
     * entry of valuesPackage.
     */
    private JSONArray valuesAsInputs;

    /**
     * Length of the longest recorded branch. It only grows and reset does not clear it, so
     * orderInquiriesBranch may probe positions that no current branch has; those lookups throw and
     * are skipped.
     */
    private int maxBranchLength;

    public CompositeListener() {
    }

    public void registerListener(HttpHandler.OnValueChangedListener listener) {
        this.registeredListeners.add(listener);
    }

    public void setMaxBranchLength(int branchLength) {
        maxBranchLength = branchLength > maxBranchLength? branchLength : maxBranchLength;
    }

    /**
     * Each element must carry a "variable" string. A missing one throws partway through, leaving
     * the earlier inputs already stored. The same pair added twice is stored twice.
     */
    public void addInquiryVariables(String variableName, JSONArray inquiryJSON) throws JSONException {
        for (int i = 0; i < inquiryJSON.length(); i++) {
            JSONObject input = inquiryJSON.getJSONObject(i);
            addInquiryInputVariables(variableName, input);
            addInquiryDependentVariables(variableName, input);
        }
    }

    public void addInquiryInputVariables(String variableName, JSONObject input) throws JSONException {
        JSONArray inquiryInputs;

        try {
            // getJSONArray throws on a missing key, and that is what creates the list on first
            // use.
            inquiryInputs = inquiryInputVariables.getJSONArray(variableName);
        } catch (JSONException e) {
            inquiryInputs = new JSONArray();
            inquiryInputVariables.put(variableName, inquiryInputs);
        }

        inquiryInputs.put(input.getString("variable"));
    }

    public void addInquiryDependentVariables(String variableName, JSONObject input) throws JSONException {
        JSONArray inquiryDependents;

        try {
            inquiryDependents = inquiryDependentVariables.getJSONArray(input.getString("variable"));
        } catch (JSONException e) {
            inquiryDependents = new JSONArray();
            inquiryDependentVariables.put(input.getString("variable"), inquiryDependents);
        }

        inquiryDependents.put(variableName);
    }

    public JSONObject OnFormShow() {
        String variableName;
        try {
            valuesAsInputs = new JSONArray();

            branchesByLevel = new JSONObject();
            inquiriesOrderedBranch = new JSONArray();

            // Each read variable starts its own walk. Its branches go into a fresh
            // tempBranchesByLevel and are then merged into branchesByLevel, which later walks
            // consult to find variables already placed.
            for (Iterator<?> keysVariableNames = inquiryDependentVariables.keys(); keysVariableNames.hasNext();) {
                tempBranchesByLevel = new JSONObject();
                variableName = (String) keysVariableNames.next();
                makeBranchesByLevel(variableName, null);
                branchesByLevel = Utils.joinToJSONObjectByLevel(tempBranchesByLevel, branchesByLevel);
            }

            orderInquiriesBranch();
            makeInquiryPackages();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When an error such as a circular model stops the work before makeInquiryPackages, it is
        // only printed, and the inquiryPackages from the previous build (or null) is returned.
        return inquiryPackages;
    }

    @Override
    public JSONObject OnExecuteInquiry(String variableName) {
        // A variable that no inquiry reads throws below and returns null, so nothing is sent.
        inquiryPackages = null;
        try {
            valuesAsInputs = new JSONArray();

            tempBranchesByLevel = new JSONObject();
            branchesByLevel = new JSONObject();
            inquiriesOrderedBranch = new JSONArray();
            makeBranchesByLevel(variableName, null);
            branchesByLevel = Utils.joinToJSONObjectByLevel(tempBranchesByLevel, branchesByLevel);

            orderInquiriesBranch();
            makeInquiryPackages();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inquiryPackages;
    }

    // Recorre recursivamente las variables dependientes y guarda cada rama completa por nivel.
    private void makeBranchesByLevel(String variableName, JSONArray branchByLevel) throws Exception {
        // The root call passes null, and the root name is never put on the path. Example: A is
        // read by B's inquiry, B by C's, and C by none. Walking A, the path goes from [] to [B] to
        // [B,C]. Looking up C's dependents throws, and the loop in B's call catches that and
        // records [B,C] as a branch. Each return then drops the last name.
        if (branchByLevel == null) {
            branchByLevel = new JSONArray();
        } else {
            // freq finds the name already on the current path, which is a cycle.
            // levelInGlobalBranches finds it in a branch recorded by an earlier start variable and
            // gives that level, or -1 when absent.
            int freq = Utils.frequency(branchByLevel, variableName);
            int levelInGlobalBranches = Utils.levelInObject(branchesByLevel, variableName);

            if (freq != 0) {
                throw new Exception("El modelo posee referencias circulares. Por favor, haga las modificaciones necesarias en el BPMS");
            } else if (levelInGlobalBranches != -1) {
                // For example, with 3 branches recorded in this walk and a match at level 1, every
                // earlier global level moves up by 2.
                int deltaPos = tempBranchesByLevel.length() - levelInGlobalBranches;

                if (deltaPos > 0)
                    updateLevelInGlobalBranches(deltaPos);

                // Put for the caller to drop, so the caller's own name stays on the path.
                branchByLevel.put(variableName);
                return;
            } else {
                branchByLevel.put(variableName);
            }
        }

        // Throws JSONException when nothing reads this name. For the root this ends the whole
        // call; for a deeper name it reaches the caller's catch, which treats it as the end of a
        // branch.
        JSONArray variablesInquiryDependent = inquiryDependentVariables.getJSONArray(variableName);
        for (int i = 0; i < variablesInquiryDependent.length(); i++) {
            String dependentVariableName = "";

            try {
                dependentVariableName = variablesInquiryDependent.getString(i);
                JSONArray inquiryInputs = inquiryInputVariables.getJSONArray(dependentVariableName);

                for (int j = 0; j < inquiryInputs.length(); j++) {
                    String inputVariableName = inquiryInputs.getString(j);

                    // Collects the inputs of every inquiry on the path, so the values package can
                    // supply them.
                    if (valuesAsInputs.length() == 0 || Utils.frequency(valuesAsInputs, inputVariableName) == 0)
                        valuesAsInputs.put(inputVariableName);
                }

                makeBranchesByLevel(dependentVariableName, branchByLevel);
            } catch (JSONException e) {
                if (branchByLevel.length() > 0) {
                    // Stores a copy under the next free level key; a copy is needed because the
                    // path is trimmed again right after.
                    tempBranchesByLevel.put(String.valueOf(tempBranchesByLevel.length()), new JSONArray(branchByLevel.toString()));
                    setMaxBranchLength(branchByLevel.length());
                }

                e.printStackTrace();
            }

            try {
                // Drops the name the recursive call appended, so the path matches this call's
                // depth before the next dependent is tried.
                Utils.remove(branchByLevel.length() - 1, branchByLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateLevelInGlobalBranches(int deltaPos) throws JSONException {
        // Level keys are strings, so they are parsed to integers and sorted ascending before
        // shifting.
        Iterator<?> keys = branchesByLevel.keys();
        JSONArray levels = new JSONArray();

        while (keys.hasNext()) {
            String level = (String) keys.next();
            levels.put(Integer.parseInt(level));
        }

        levels = Utils.sort(levels, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Integer o1Int = (Integer) o1;
                Integer o2Int = (Integer) o2;

                return o1Int.compareTo(o2Int);
            }
        });

        // Keys are moved from highest to lowest so a moved branch never lands on a key not yet
        // moved. With keys 0 and 1 and deltaPos 1, key 1 goes to 2 before key 0 goes to 1.
        for (int i = levels.length(); i > 0; i--) {
            int level = levels.getInt(i - 1);
            JSONArray array = branchesByLevel.getJSONArray(String.valueOf(level));

            branchesByLevel.remove(String.valueOf(level));
            branchesByLevel.put(String.valueOf(level + deltaPos), array);
        }
    }

    private void orderInquiriesBranch() {
        // Reads the branches position by position from the deepest down, so names far from the
        // start come first. A branch shorter than j, or a level key left missing after a shift,
        // throws and is skipped. For [B,C] and [D], j=2 gives C and j=1 gives B then D, so the
        // order is C, B, D.
        for (int j = maxBranchLength; j > 0; j--) {
            for (int i = 0; i < branchesByLevel.length(); i++) {
                try {
                    JSONArray branch = branchesByLevel.getJSONArray(String.valueOf(i));
                    String dependentVariableName = branch.getString(j - 1);

                    if (inquiriesOrderedBranch.length() == 0 || Utils.frequency(inquiriesOrderedBranch, dependentVariableName) == 0)
                        inquiriesOrderedBranch.put(dependentVariableName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void makeInquiryPackages() throws JSONException {
        String dependentVariableName;
        String inputVariableName;

        inquiriesPackage = new JSONArray();
        valuesPackage = new JSONArray();
        inquiryPackages = new JSONObject();

        // Walks the order backwards and numbers from 1, so C, B, D gives D at 1, B at 2 and C at
        // 3.
        for (int i = inquiriesOrderedBranch.length(); i > 0; i--) {
            dependentVariableName = inquiriesOrderedBranch.getString(i - 1);
            inquiriesPackage.put(OnGetInquiryOfVariable(dependentVariableName, inquiriesOrderedBranch.length() - i + 1));
        }

        for (int i = 0; i < valuesAsInputs.length(); i++) {
            inputVariableName = valuesAsInputs.getString(i);
            // Names in the static list get a package built here. Every other input is asked of the
            // listeners, and a null answer is still added.
            if (Collections.frequency(BpmsAndroidProperties.DYNAMIC_FORM_STATIC_VARIABLES, inputVariableName) == 0)
                valuesPackage.put(OnGetValueOfVariable(inputVariableName));
            else
                valuesPackage.put(onGetStaticValuePackage(inputVariableName));
        }

        inquiryPackages.put("inquiriesPackage", inquiriesPackage);
        inquiryPackages.put("valuesPackage", valuesPackage);
    }

    @Override
    public JSONObject OnGetValueOfVariable(String variableName) {
        JSONObject valuePackage = null;

        for (HttpHandler.OnValueChangedListener listener : this.registeredListeners)
            if ((valuePackage = listener.OnGetValueOfVariable(variableName)) != null)
                break;

        // Null when no listener knows the variable or none is registered.
        return valuePackage;
    }

    @Override
    public JSONObject OnGetInquiryOfVariable(String variableName, int pos) {
        JSONObject inquiryPackage = null;

        for (HttpHandler.OnValueChangedListener listener : this.registeredListeners)
            if ((inquiryPackage = listener.OnGetInquiryOfVariable(variableName, pos)) != null)
                break;

        return inquiryPackage;
    }

    private JSONObject onGetStaticValuePackage(String staticInputVariableName) throws JSONException {
        JSONObject staticValuePackage = null;
        try {
            // On the first call staticValuesPackage is still null. That exception, like a missing
            // key, is swallowed and leaves staticValuePackage null.
            staticValuePackage = staticValuesPackage.getJSONObject(staticInputVariableName);
        } catch (Exception e) {
            ;
        }

        if(staticValuesPackage == null)
            staticValuesPackage = new JSONObject();

        // The template is built once per static name and cached. Only its value is refreshed on
        // each call, so repeated calls return the same object.
        if(staticValuePackage == null) {
            staticValuePackage = new JSONObject();
            staticValuePackage.put("variableName", staticInputVariableName);
            staticValuePackage.put("dataType", 2);
            staticValuePackage.put("isColumn", false);
            staticValuePackage.put("isExternal", true);

            staticValuesPackage.put(staticInputVariableName, staticValuePackage);
        }

        staticValuePackage.put("value", HttpHandler.getDynamicValueOfVariable(staticInputVariableName));

        return staticValuePackage;
    }

    public void triggerOnNewValueForVariable(JSONObject result) throws JSONException {
        if(result != null) {
            // Uses the inquiriesPackage of the last package build, so a build must have run first.
            // A null result does nothing.
            for (int i = 0; i < inquiriesPackage.length(); i++) {
                JSONObject inquiryRequest = inquiriesPackage.getJSONObject(i);
                String variableName = inquiryRequest.getString("variableName");
                String outputVariableName = inquiryRequest.getJSONObject("inquiry").getString("output");
                String variableValue;

                try {
                    // The value is read from result[inquiry id].response[0].outputs[0][output
                    // name]. Any missing step gives "", and the listeners are still told.
                    variableValue = result.getJSONObject(inquiryRequest.getJSONObject("inquiry").getString("id"))
                            .getJSONArray("response").getJSONObject(0).getJSONArray("outputs").getJSONObject(0).
                            getString(outputVariableName);
                } catch (JSONException e) {
                    variableValue = "";
                    e.printStackTrace();
                }

                OnNewValueForVariable(variableName, variableValue);
            }
        }
    }

    public void reset(){
    	// Clears only the listeners and the two graph maps; maxBranchLength and the cached static
    	// packages stay.
    	this.registeredListeners.removeAll(registeredListeners);
    	this.inquiryInputVariables = new JSONObject();
    	this.inquiryDependentVariables = new JSONObject();
    }

    @Override
    public void OnNewValueForVariable(String variableName, String variableValue) {
        for (HttpHandler.OnValueChangedListener listener : this.registeredListeners)
            listener.OnNewValueForVariable(variableName, variableValue);
    }
}
