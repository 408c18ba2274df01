/*
 * Builds a fixed catalog of capture options as org.json objects and serves it either as one
 * ordered array or by id. create() fills each per-instance option object with an id, a display
 * name and its settings. It appends each object to a static array and also stores it in a static
 * object keyed by the id text; getMultimediaOptionById reads from that keyed object. Camera
 * entries carry flash, color, resolution, a ".jpg" type and media "camera"; the one audio entry
 * carries max_duration, format and media "audio" instead. Because both collections are static,
 * lookups return only empty objects until some instance has run create().
 */
package co.com.cyleno.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no constructor logic: every option object starts empty and gets all its keys inside
 * create(), so an instance is only useful after that call. The option objects belong to each
 * instance, while the array and the id map are static. Two instances therefore share one array and
 * one map but not the objects, and the last instance to run create() supplies the objects both
 * collections point to.
 */
public class MultimediaOptions {

    /**
     * Ordered list of every option built by the latest create() call. It is replaced by a fresh
     * JSONArray at the start of each call, so an array returned by an earlier call keeps its old
     * contents. When no JSONException occurs it ends with 65 entries: 64 camera options, then the
     * audio option at index 64.
     */
    static JSONArray multimediaOptionArray;
    /**
     * Id-keyed view over the same option objects as the array, read by getMultimediaOptionById.
     * Unlike the array it is created once when the class loads and is never cleared, so create()
     * only overwrites keys. Each run of create() writes each id from 1 to 65 once, which gives 65
     * distinct keys.
     */
    static JSONObject multimediaOptionObjectById = new JSONObject();
    /**
     * Per-instance option objects, each empty until create() accumulates its keys. The ids that
     * create() gives them do not follow declaration order. For example, the resolution-seven
     * objects receive ids 14, 15, 16 and 18, while the resolution-two objects receive 63, 64 and
     * 65.
     */
    JSONObject cameraOFlasOColorMinResol = new JSONObject(),
            cameraWFlasOColorMinResol = new JSONObject(),
            cameraWFlasWColorMinResol = new JSONObject(),
            cameraOFlasOColorMaxResol = new JSONObject(),
            cameraOFlasWColorMaxResol = new JSONObject(),
            cameraWFlasWColorMaxResol = new JSONObject(),
            cameraOFlasWColorOneResol = new JSONObject(),
            cameraOFlasOColorOneResol = new JSONObject(),
            cameraWFlasWColorOneResol = new JSONObject(),
            cameraOFlasWColorTwoResol = new JSONObject(),
            cameraOFlasOColorTwoResol = new JSONObject(),
            cameraWFlasWColorTwoResol = new JSONObject(),
            cameraWFlasOColorTwoResol = new JSONObject(),
            cameraOFlasWColorThreeResol = new JSONObject(),
            cameraOFlasOColorThreeResol = new JSONObject(),
            cameraWFlasWColorThreeResol = new JSONObject(),
            cameraWFlasOColorThreeResol = new JSONObject(),
            cameraOFlasWColorFourResol = new JSONObject(),
            cameraOFlasOColorFourResol = new JSONObject(),
            cameraWFlasWColorFourResol = new JSONObject(),
            cameraWFlasOColorFourResol = new JSONObject(),
            cameraOFlasWColorFiveResol = new JSONObject(),
            cameraOFlasOColorFiveResol = new JSONObject(),
            cameraWFlasWColorFiveResol = new JSONObject(),
            cameraWFlasOColorFiveResol = new JSONObject(),
            cameraOFlasWColorSixResol = new JSONObject(),
            cameraOFlasOColorSixResol = new JSONObject(),
            cameraWFlasWColorSixResol = new JSONObject(),
            cameraWFlasOColorSixResol = new JSONObject(),
            cameraOFlasWColorSevenResol = new JSONObject(),
            cameraOFlasOColorSevenResol = new JSONObject(),
            cameraWFlasWColorSevenResol = new JSONObject(),
            cameraWFlasOColorSevenResol = new JSONObject(),
            cameraOFlasWColorEightResol = new JSONObject(),
            cameraOFlasOColorEightResol = new JSONObject(),
            cameraWFlasWColorEightResol = new JSONObject(),
            cameraWFlasOColorEightResol = new JSONObject(),
            cameraOFlasWColorNineResol = new JSONObject(),
            cameraOFlasOColorNineResol = new JSONObject(),
            cameraWFlasWColorNineResol = new JSONObject(),
            cameraWFlasOColorNineResol = new JSONObject(),
            cameraOFlasWColorTenResol = new JSONObject(),
            cameraOFlasOColorTenResol = new JSONObject(),
            cameraWFlasWColorTenResol = new JSONObject(),
            cameraWFlasOColorTenResol = new JSONObject(),
            cameraOFlasWColorElevenResol = new JSONObject(),
            cameraOFlasOColorElevenResol = new JSONObject(),
            cameraWFlasWColorElevenResol = new JSONObject(),
            cameraWFlasOColorElevenResol = new JSONObject(),
            cameraOFlasWColorTwelveResol = new JSONObject(),
            cameraOFlasOColorTwelveResol = new JSONObject(),
            cameraWFlasWColorTwelveResol = new JSONObject(),
            cameraWFlasOColorTwelveResol = new JSONObject(),
            cameraOFlasWColorThirteenResol = new JSONObject(),
            cameraOFlasOColorThirteenResol = new JSONObject(),
            cameraWFlasWColorThirteenResol = new JSONObject(),
            cameraWFlasOColorThirteenResol = new JSONObject(),
            cameraOFlasWColorFourteenResol = new JSONObject(),
            cameraOFlasOColorFourteenResol = new JSONObject(),
            cameraWFlasWColorFourteenResol = new JSONObject(),
            cameraWFlasOColorFourteenResol = new JSONObject(),
            cameraOFlasWColorFifteenResol = new JSONObject(),
            cameraOFlasOColorFifteenResol = new JSONObject(),
            cameraWFlasWColorFifteenResol = new JSONObject(),
            cameraWFlasOColorFifteenResol = new JSONObject(),
            audioThreeMin = new JSONObject();

    /**
     * Fills the option objects, builds a new shared array in the same pass and returns that array.
     * The work runs in three phases: ids for all entries, then names, then one block per entry
     * that adds its settings and registers the entry in both collections. Registration reads the
     * id back, so the id phase must run before any block. Keys are added with accumulate, which
     * stores a plain value only while the key is absent. A second create() on the same instance
     * would therefore wrap each value in a JSONArray together with the first.
     */
    public JSONArray create() {
        // Any accumulate, put or getString below can throw JSONException. One catch covers the
        // whole sequence, so a failure stops at that step and the method still returns whatever
        // array it had built so far.
        try {
            // Replaced before anything is added, so the returned array holds only this call's
            // entries; the id map is not reset here.
            multimediaOptionArray = new JSONArray();
            // Ids are plain integers. Grouping by resolution does not match id order: array index
            // 9 holds id 63, and the audio option takes id 10 even though it is appended last.
            cameraOFlasOColorMinResol.accumulate("id", 1);
            cameraWFlasOColorMinResol.accumulate("id", 2);
            cameraWFlasWColorMinResol.accumulate("id", 3);
            cameraOFlasOColorMaxResol.accumulate("id", 4);
            cameraOFlasWColorMaxResol.accumulate("id", 5);
            cameraWFlasWColorMaxResol.accumulate("id", 6);
            cameraOFlasWColorOneResol.accumulate("id", 7);
            cameraOFlasOColorOneResol.accumulate("id", 8);
            cameraWFlasWColorOneResol.accumulate("id", 9);
            // Resolution-three ids are 11, 12, 13 and then 17 for its fourth entry, which leaves
            // 14 to 16 and 18 to the resolution-seven entries assigned further down.
            cameraOFlasWColorThreeResol.accumulate("id", 11);
            cameraOFlasOColorThreeResol.accumulate("id", 12);
            cameraWFlasWColorThreeResol.accumulate("id", 13);
            cameraWFlasOColorThreeResol.accumulate("id", 17);
            // From resolution four to six, the ids rise by four per group and follow the same
            // within-group order as the blocks. The first entry of group n gets 19 + 4 × (n − 4),
            // so group six starts at 27.
            cameraOFlasWColorFourResol.accumulate("id", 19);
            cameraOFlasOColorFourResol.accumulate("id", 20);
            cameraWFlasWColorFourResol.accumulate("id", 21);
            cameraWFlasOColorFourResol.accumulate("id", 22);
            cameraOFlasWColorFiveResol.accumulate("id", 23);
            cameraOFlasOColorFiveResol.accumulate("id", 24);
            cameraWFlasWColorFiveResol.accumulate("id", 25);
            cameraWFlasOColorFiveResol.accumulate("id", 26);
            cameraOFlasWColorSixResol.accumulate("id", 27);
            cameraOFlasOColorSixResol.accumulate("id", 28);
            cameraWFlasWColorSixResol.accumulate("id", 29);
            cameraWFlasOColorSixResol.accumulate("id", 30);
            // Resolution seven takes the ids skipped below 19: 14, 15, 16 and 18. Its blocks are
            // still appended after resolution six, so these four sit at array indexes 28 to 31.
            cameraOFlasWColorSevenResol.accumulate("id", 14);
            cameraOFlasOColorSevenResol.accumulate("id", 15);
            cameraWFlasWColorSevenResol.accumulate("id", 16);
            cameraWFlasOColorSevenResol.accumulate("id", 18);
            // From resolution eight to fifteen, the first entry of group n gets id 31 + 4 × (n −
            // 8); for fifteen that is 59, and the group ends at 62.
            cameraOFlasWColorEightResol.accumulate("id", 31);
            cameraOFlasOColorEightResol.accumulate("id", 32);
            cameraWFlasWColorEightResol.accumulate("id", 33);
            cameraWFlasOColorEightResol.accumulate("id", 34);
            cameraOFlasWColorNineResol.accumulate("id", 35);
            cameraOFlasOColorNineResol.accumulate("id", 36);
            cameraWFlasWColorNineResol.accumulate("id", 37);
            cameraWFlasOColorNineResol.accumulate("id", 38);
            cameraOFlasWColorTenResol.accumulate("id", 39);
            cameraOFlasOColorTenResol.accumulate("id", 40);
            cameraWFlasWColorTenResol.accumulate("id", 41);
            cameraWFlasOColorTenResol.accumulate("id", 42);
            cameraOFlasWColorElevenResol.accumulate("id", 43);
            cameraOFlasOColorElevenResol.accumulate("id", 44);
            cameraWFlasWColorElevenResol.accumulate("id", 45);
            cameraWFlasOColorElevenResol.accumulate("id", 46);
            cameraOFlasWColorTwelveResol.accumulate("id", 47);
            cameraOFlasOColorTwelveResol.accumulate("id", 48);
            cameraWFlasWColorTwelveResol.accumulate("id", 49);
            cameraWFlasOColorTwelveResol.accumulate("id", 50);
            cameraOFlasWColorThirteenResol.accumulate("id", 51);
            cameraOFlasOColorThirteenResol.accumulate("id", 52);
            cameraWFlasWColorThirteenResol.accumulate("id", 53);
            cameraWFlasOColorThirteenResol.accumulate("id", 54);
            cameraOFlasWColorFourteenResol.accumulate("id", 55);
            cameraOFlasOColorFourteenResol.accumulate("id", 56);
            cameraWFlasWColorFourteenResol.accumulate("id", 57);
            cameraWFlasOColorFourteenResol.accumulate("id", 58);
            cameraOFlasWColorFifteenResol.accumulate("id", 59);
            cameraOFlasOColorFifteenResol.accumulate("id", 60);
            cameraWFlasWColorFifteenResol.accumulate("id", 61);
            cameraWFlasOColorFifteenResol.accumulate("id", 62);
            // The resolution-two ids come last numerically, 63 to 65. Their blocks run right after
            // resolution one, though, so id 63 lands at array index 9.
            cameraOFlasWColorTwoResol.accumulate("id", 63);
            cameraOFlasOColorTwoResol.accumulate("id", 64);
            cameraWFlasWColorTwoResol.accumulate("id", 65);

            // The only entry that is not a camera. With it, ids 1 to 65 are each used once in this
            // method, so no map key is written twice in one call.
            audioThreeMin.accumulate("id", 10);

            // Names follow a code that matches the settings added below. The first part is SF
            // where flash is false and CF where it is true. The second is SC where color is false
            // and CC where it is true. The suffix is MNR for resolution 0, MXR for resolution -1
            // and nR for resolution n.
            cameraOFlasOColorMinResol.accumulate("name", "Camara SF_SC_MNR");
            cameraWFlasOColorMinResol.accumulate("name", "Camara CF_SC_MNR");
            cameraWFlasWColorMinResol.accumulate("name", "Camara CF_CC_MNR");
            cameraOFlasOColorMaxResol.accumulate("name", "Camara SF_SC_MXR");
            cameraOFlasWColorMaxResol.accumulate("name", "Camara SF_CC_MXR");
            cameraWFlasWColorMaxResol.accumulate("name", "Camara CF_CC_MXR");
            cameraOFlasWColorOneResol.accumulate("name", "Camara SF_CC_1R");
            cameraOFlasOColorOneResol.accumulate("name", "Camara SF_SC_1R");
            cameraWFlasWColorOneResol.accumulate("name", "Camara CF_CC_1R");
            cameraOFlasWColorTwoResol.accumulate("name", "Camara SF_CC_2R");
            cameraOFlasOColorTwoResol.accumulate("name", "Camara SF_SC_2R");
            cameraWFlasWColorTwoResol.accumulate("name", "Camara CF_CC_2R");
            cameraOFlasWColorThreeResol.accumulate("name", "Camara SF_CC_3R");
            cameraOFlasOColorThreeResol.accumulate("name", "Camara SF_SC_3R");
            cameraWFlasWColorThreeResol.accumulate("name", "Camara CF_CC_3R");
            cameraWFlasOColorThreeResol.accumulate("name", "Camara CF_SC_3R");
            cameraOFlasWColorFourResol.accumulate("name", "Camara SF_CC_4R");
            cameraOFlasOColorFourResol.accumulate("name", "Camara SF_SC_4R");
            cameraWFlasWColorFourResol.accumulate("name", "Camara CF_CC_4R");
            cameraWFlasOColorFourResol.accumulate("name", "Camara CF_SC_4R");
            cameraOFlasWColorFiveResol.accumulate("name", "Camara SF_CC_5R");
            cameraOFlasOColorFiveResol.accumulate("name", "Camara SF_SC_5R");
            cameraWFlasWColorFiveResol.accumulate("name", "Camara CF_CC_5R");
            cameraWFlasOColorFiveResol.accumulate("name", "Camara CF_SC_5R");
            cameraOFlasWColorSixResol.accumulate("name", "Camara SF_CC_6R");
            cameraOFlasOColorSixResol.accumulate("name", "Camara SF_SC_6R");
            cameraWFlasWColorSixResol.accumulate("name", "Camara CF_CC_6R");
            cameraWFlasOColorSixResol.accumulate("name", "Camara CF_SC_6R");
            cameraOFlasWColorSevenResol.accumulate("name", "Camara SF_CC_7R");
            cameraOFlasOColorSevenResol.accumulate("name", "Camara SF_SC_7R");
            cameraWFlasWColorSevenResol.accumulate("name", "Camara CF_CC_7R");
            cameraWFlasOColorSevenResol.accumulate("name", "Camara CF_SC_7R");
            cameraOFlasWColorEightResol.accumulate("name", "Camara SF_CC_8R");
            cameraOFlasOColorEightResol.accumulate("name", "Camara SF_SC_8R");
            cameraWFlasWColorEightResol.accumulate("name", "Camara CF_CC_8R");
            cameraWFlasOColorEightResol.accumulate("name", "Camara CF_SC_8R");
            cameraOFlasWColorNineResol.accumulate("name", "Camara SF_CC_9R");
            cameraOFlasOColorNineResol.accumulate("name", "Camara SF_SC_9R");
            cameraWFlasWColorNineResol.accumulate("name", "Camara CF_CC_9R");
            cameraWFlasOColorNineResol.accumulate("name", "Camara CF_SC_9R");
            cameraOFlasWColorTenResol.accumulate("name", "Camara SF_CC_10R");
            cameraOFlasOColorTenResol.accumulate("name", "Camara SF_SC_10R");
            cameraWFlasWColorTenResol.accumulate("name", "Camara CF_CC_10R");
            cameraWFlasOColorTenResol.accumulate("name", "Camara CF_SC_10R");
            cameraOFlasWColorElevenResol.accumulate("name", "Camara SF_CC_11R");
            cameraOFlasOColorElevenResol.accumulate("name", "Camara SF_SC_11R");
            cameraWFlasWColorElevenResol.accumulate("name", "Camara CF_CC_11R");
            cameraWFlasOColorElevenResol.accumulate("name", "Camara CF_SC_11R");
            cameraOFlasWColorTwelveResol.accumulate("name", "Camara SF_CC_12R");
            cameraOFlasOColorTwelveResol.accumulate("name", "Camara SF_SC_12R");
            cameraWFlasWColorTwelveResol.accumulate("name", "Camara CF_CC_12R");
            cameraWFlasOColorTwelveResol.accumulate("name", "Camara CF_SC_12R");
            cameraOFlasWColorThirteenResol.accumulate("name", "Camara SF_CC_13R");
            cameraOFlasOColorThirteenResol.accumulate("name", "Camara SF_SC_13R");
            cameraWFlasWColorThirteenResol.accumulate("name", "Camara CF_CC_13R");
            cameraWFlasOColorThirteenResol.accumulate("name", "Camara CF_SC_13R");
            cameraOFlasWColorFourteenResol.accumulate("name", "Camara SF_CC_14R");
            cameraOFlasOColorFourteenResol.accumulate("name", "Camara SF_SC_14R");
            cameraWFlasWColorFourteenResol.accumulate("name", "Camara CF_CC_14R");
            cameraWFlasOColorFourteenResol.accumulate("name", "Camara CF_SC_14R");
            cameraOFlasWColorFifteenResol.accumulate("name", "Camara SF_CC_15R");
            cameraOFlasOColorFifteenResol.accumulate("name", "Camara SF_SC_15R");
            cameraWFlasWColorFifteenResol.accumulate("name", "Camara CF_CC_15R");
            cameraWFlasOColorFifteenResol.accumulate("name", "Camara CF_SC_15R");
            // The audio name is set together with the camera names, but its other keys are added
            // only after all camera blocks.
            audioThreeMin.accumulate("name", "Audio 3min");

            // Each camera block adds the same five keys in this order: flash, color, resolution,
            // type and media. This entry, id 1, has both booleans false and resolution 0; it
            // becomes array index 0.
            cameraOFlasOColorMinResol.accumulate("flash", false);
            cameraOFlasOColorMinResol.accumulate("color", false);
            cameraOFlasOColorMinResol.accumulate("resolution", 0);
            // type holds a file extension with its leading dot, and it is ".jpg" for each camera
            // entry.
            cameraOFlasOColorMinResol.accumulate("type", ".jpg");
            // media is the key that tells camera entries apart from the audio entry, which sets it
            // to "audio".
            cameraOFlasOColorMinResol.accumulate("media", "camera");
            // Appending here fixes array order by block position, not by id. The blocks run in
            // this order: resolution 0, resolution -1, one, two, then three to fifteen.
            multimediaOptionArray.put(cameraOFlasOColorMinResol);
            // The map key is the integer id read back with getString, so lookups pass the id as
            // text, such as "1" for this entry. The map and the array hold the same object, so a
            // change made through one is visible through the other.
            multimediaOptionObjectById.put(cameraOFlasOColorMinResol.getString("id"), cameraOFlasOColorMinResol);

            // Id 2 differs from id 1 only in flash, which is true here; it becomes index 1.
            cameraWFlasOColorMinResol.accumulate("flash", true);
            cameraWFlasOColorMinResol.accumulate("color", false);
            cameraWFlasOColorMinResol.accumulate("resolution", 0);
            cameraWFlasOColorMinResol.accumulate("type", ".jpg");
            cameraWFlasOColorMinResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorMinResol);
            multimediaOptionObjectById.put(cameraWFlasOColorMinResol.getString("id"), cameraWFlasOColorMinResol);

            // Id 3, with flash and color both true, closes the resolution-0 group at index 2. This
            // group has no entry pairing flash false with color true.
            cameraWFlasWColorMinResol.accumulate("flash", true);
            cameraWFlasWColorMinResol.accumulate("color", true);
            cameraWFlasWColorMinResol.accumulate("resolution", 0);
            cameraWFlasWColorMinResol.accumulate("type", ".jpg");
            cameraWFlasWColorMinResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorMinResol);
            multimediaOptionObjectById.put(cameraWFlasWColorMinResol.getString("id"), cameraWFlasWColorMinResol);

            // The resolution -1 group starts here with id 4 at index 3. It pairs flash/color as
            // false/false, false/true and true/true, so it has no flash-only entry.
            cameraOFlasOColorMaxResol.accumulate("flash", false);
            cameraOFlasOColorMaxResol.accumulate("color", false);
            cameraOFlasOColorMaxResol.accumulate("resolution", -1);
            cameraOFlasOColorMaxResol.accumulate("type", ".jpg");
            cameraOFlasOColorMaxResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorMaxResol);
            multimediaOptionObjectById.put(cameraOFlasOColorMaxResol.getString("id"), cameraOFlasOColorMaxResol);

            // Id 5 at index 4: flash false, color true, resolution -1.
            cameraOFlasWColorMaxResol.accumulate("flash", false);
            cameraOFlasWColorMaxResol.accumulate("color", true);
            cameraOFlasWColorMaxResol.accumulate("resolution", -1);
            cameraOFlasWColorMaxResol.accumulate("type", ".jpg");
            cameraOFlasWColorMaxResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorMaxResol);
            multimediaOptionObjectById.put(cameraOFlasWColorMaxResol.getString("id"), cameraOFlasWColorMaxResol);

            // Id 6 at index 5 closes the resolution -1 group.
            cameraWFlasWColorMaxResol.accumulate("flash", true);
            cameraWFlasWColorMaxResol.accumulate("color", true);
            cameraWFlasWColorMaxResol.accumulate("resolution", -1);
            cameraWFlasWColorMaxResol.accumulate("type", ".jpg");
            cameraWFlasWColorMaxResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorMaxResol);
            multimediaOptionObjectById.put(cameraWFlasWColorMaxResol.getString("id"), cameraWFlasWColorMaxResol);

            // Resolution 1 begins at index 6 with id 7 (flash false, color true). Groups one and
            // two hold three entries each and omit the flash-true, color-false pair that groups
            // three to fifteen include.
            cameraOFlasWColorOneResol.accumulate("flash", false);
            cameraOFlasWColorOneResol.accumulate("color", true);
            cameraOFlasWColorOneResol.accumulate("resolution", 1);
            cameraOFlasWColorOneResol.accumulate("type", ".jpg");
            cameraOFlasWColorOneResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorOneResol);
            multimediaOptionObjectById.put(cameraOFlasWColorOneResol.getString("id"), cameraOFlasWColorOneResol);


            // Id 8 at index 7, with both booleans false.
            cameraOFlasOColorOneResol.accumulate("flash", false);
            cameraOFlasOColorOneResol.accumulate("color", false);
            cameraOFlasOColorOneResol.accumulate("resolution", 1);
            cameraOFlasOColorOneResol.accumulate("type", ".jpg");
            cameraOFlasOColorOneResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorOneResol);
            multimediaOptionObjectById.put(cameraOFlasOColorOneResol.getString("id"), cameraOFlasOColorOneResol);

            // Id 9 at index 8 closes the resolution-1 group.
            cameraWFlasWColorOneResol.accumulate("flash", true);
            cameraWFlasWColorOneResol.accumulate("color", true);
            cameraWFlasWColorOneResol.accumulate("resolution", 1);
            cameraWFlasWColorOneResol.accumulate("type", ".jpg");
            cameraWFlasWColorOneResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorOneResol);
            multimediaOptionObjectById.put(cameraWFlasWColorOneResol.getString("id"), cameraWFlasWColorOneResol);

            // Resolution 2 starts at index 9 with id 63. The three entries of this group carry ids
            // 63 to 65 but sit between ids 9 and 11 in the array.
            cameraOFlasWColorTwoResol.accumulate("flash", false);
            cameraOFlasWColorTwoResol.accumulate("color", true);
            cameraOFlasWColorTwoResol.accumulate("resolution", 2);
            cameraOFlasWColorTwoResol.accumulate("type", ".jpg");
            cameraOFlasWColorTwoResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorTwoResol);
            multimediaOptionObjectById.put(cameraOFlasWColorTwoResol.getString("id"), cameraOFlasWColorTwoResol);


            // Id 64 at index 10, with both booleans false.
            cameraOFlasOColorTwoResol.accumulate("flash", false);
            cameraOFlasOColorTwoResol.accumulate("color", false);
            cameraOFlasOColorTwoResol.accumulate("resolution", 2);
            cameraOFlasOColorTwoResol.accumulate("type", ".jpg");
            cameraOFlasOColorTwoResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorTwoResol);
            multimediaOptionObjectById.put(cameraOFlasOColorTwoResol.getString("id"), cameraOFlasOColorTwoResol);

            // Id 65 at index 11. From here on, each resolution group holds four entries, ordered
            // flash/color false/true, false/false, true/true, true/false.
            cameraWFlasWColorTwoResol.accumulate("flash", true);
            cameraWFlasWColorTwoResol.accumulate("color", true);
            cameraWFlasWColorTwoResol.accumulate("resolution", 2);
            cameraWFlasWColorTwoResol.accumulate("type", ".jpg");
            cameraWFlasWColorTwoResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorTwoResol);
            multimediaOptionObjectById.put(cameraWFlasWColorTwoResol.getString("id"), cameraWFlasWColorTwoResol);

            // Resolution 3 starts here with id 11. For a group n from three to fifteen, the first
            // entry sits at index 12 + 4 × (n − 3), so this one is at index 12.
            cameraOFlasWColorThreeResol.accumulate("flash", false);
            cameraOFlasWColorThreeResol.accumulate("color", true);
            cameraOFlasWColorThreeResol.accumulate("resolution", 3);
            cameraOFlasWColorThreeResol.accumulate("type", ".jpg");
            cameraOFlasWColorThreeResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorThreeResol);
            multimediaOptionObjectById.put(cameraOFlasWColorThreeResol.getString("id"), cameraOFlasWColorThreeResol);

            // Id 12 at index 13.
            cameraOFlasOColorThreeResol.accumulate("flash", false);
            cameraOFlasOColorThreeResol.accumulate("color", false);
            cameraOFlasOColorThreeResol.accumulate("resolution", 3);
            cameraOFlasOColorThreeResol.accumulate("type", ".jpg");
            cameraOFlasOColorThreeResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorThreeResol);
            multimediaOptionObjectById.put(cameraOFlasOColorThreeResol.getString("id"), cameraOFlasOColorThreeResol);

            // Id 13 at index 14.
            cameraWFlasWColorThreeResol.accumulate("flash", true);
            cameraWFlasWColorThreeResol.accumulate("color", true);
            cameraWFlasWColorThreeResol.accumulate("resolution", 3);
            cameraWFlasWColorThreeResol.accumulate("type", ".jpg");
            cameraWFlasWColorThreeResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorThreeResol);
            multimediaOptionObjectById.put(cameraWFlasWColorThreeResol.getString("id"), cameraWFlasWColorThreeResol);

            // Id 17 at index 15, the first flash-true, color-false camera entry in the array. Its
            // id skips 14 to 16, which belong to resolution seven.
            cameraWFlasOColorThreeResol.accumulate("flash", true);
            cameraWFlasOColorThreeResol.accumulate("color", false);
            cameraWFlasOColorThreeResol.accumulate("resolution", 3);
            cameraWFlasOColorThreeResol.accumulate("type", ".jpg");
            cameraWFlasOColorThreeResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorThreeResol);
            multimediaOptionObjectById.put(cameraWFlasOColorThreeResol.getString("id"), cameraWFlasOColorThreeResol);

            // Resolution 4 starts at index 12 + 4 × 1 = 16 with id 19.
            cameraOFlasWColorFourResol.accumulate("flash", false);
            cameraOFlasWColorFourResol.accumulate("color", true);
            cameraOFlasWColorFourResol.accumulate("resolution", 4);
            cameraOFlasWColorFourResol.accumulate("type", ".jpg");
            cameraOFlasWColorFourResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorFourResol);
            multimediaOptionObjectById.put(cameraOFlasWColorFourResol.getString("id"), cameraOFlasWColorFourResol);

            // Id 20 at index 17, with both booleans false.
            cameraOFlasOColorFourResol.accumulate("flash", false);
            cameraOFlasOColorFourResol.accumulate("color", false);
            cameraOFlasOColorFourResol.accumulate("resolution", 4);
            cameraOFlasOColorFourResol.accumulate("type", ".jpg");
            cameraOFlasOColorFourResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorFourResol);
            multimediaOptionObjectById.put(cameraOFlasOColorFourResol.getString("id"), cameraOFlasOColorFourResol);

            // Id 21 at index 18.
            cameraWFlasWColorFourResol.accumulate("flash", true);
            cameraWFlasWColorFourResol.accumulate("color", true);
            cameraWFlasWColorFourResol.accumulate("resolution", 4);
            cameraWFlasWColorFourResol.accumulate("type", ".jpg");
            cameraWFlasWColorFourResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorFourResol);
            multimediaOptionObjectById.put(cameraWFlasWColorFourResol.getString("id"), cameraWFlasWColorFourResol);

            // Id 22 at index 19 closes resolution 4.
            cameraWFlasOColorFourResol.accumulate("flash", true);
            cameraWFlasOColorFourResol.accumulate("color", false);
            cameraWFlasOColorFourResol.accumulate("resolution", 4);
            cameraWFlasOColorFourResol.accumulate("type", ".jpg");
            cameraWFlasOColorFourResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorFourResol);
            multimediaOptionObjectById.put(cameraWFlasOColorFourResol.getString("id"), cameraWFlasOColorFourResol);

            // Resolution 5 starts at index 12 + 4 × 2 = 20 with id 19 + 4 × 1 = 23.
            cameraOFlasWColorFiveResol.accumulate("flash", false);
            cameraOFlasWColorFiveResol.accumulate("color", true);
            cameraOFlasWColorFiveResol.accumulate("resolution", 5);
            cameraOFlasWColorFiveResol.accumulate("type", ".jpg");
            cameraOFlasWColorFiveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorFiveResol);
            multimediaOptionObjectById.put(cameraOFlasWColorFiveResol.getString("id"), cameraOFlasWColorFiveResol);

            cameraOFlasOColorFiveResol.accumulate("flash", false);
            cameraOFlasOColorFiveResol.accumulate("color", false);
            cameraOFlasOColorFiveResol.accumulate("resolution", 5);
            cameraOFlasOColorFiveResol.accumulate("type", ".jpg");
            cameraOFlasOColorFiveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorFiveResol);
            multimediaOptionObjectById.put(cameraOFlasOColorFiveResol.getString("id"), cameraOFlasOColorFiveResol);

            cameraWFlasWColorFiveResol.accumulate("flash", true);
            cameraWFlasWColorFiveResol.accumulate("color", true);
            cameraWFlasWColorFiveResol.accumulate("resolution", 5);
            cameraWFlasWColorFiveResol.accumulate("type", ".jpg");
            cameraWFlasWColorFiveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorFiveResol);
            multimediaOptionObjectById.put(cameraWFlasWColorFiveResol.getString("id"), cameraWFlasWColorFiveResol);

            // Id 26 at index 23 closes resolution 5.
            cameraWFlasOColorFiveResol.accumulate("flash", true);
            cameraWFlasOColorFiveResol.accumulate("color", false);
            cameraWFlasOColorFiveResol.accumulate("resolution", 5);
            cameraWFlasOColorFiveResol.accumulate("type", ".jpg");
            cameraWFlasOColorFiveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorFiveResol);
            multimediaOptionObjectById.put(cameraWFlasOColorFiveResol.getString("id"), cameraWFlasOColorFiveResol);

            // Resolution 6 starts at index 24 with id 27; id 30 at index 27 ends this group.
            cameraOFlasWColorSixResol.accumulate("flash", false);
            cameraOFlasWColorSixResol.accumulate("color", true);
            cameraOFlasWColorSixResol.accumulate("resolution", 6);
            cameraOFlasWColorSixResol.accumulate("type", ".jpg");
            cameraOFlasWColorSixResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorSixResol);
            multimediaOptionObjectById.put(cameraOFlasWColorSixResol.getString("id"), cameraOFlasWColorSixResol);

            cameraOFlasOColorSixResol.accumulate("flash", false);
            cameraOFlasOColorSixResol.accumulate("color", false);
            cameraOFlasOColorSixResol.accumulate("resolution", 6);
            cameraOFlasOColorSixResol.accumulate("type", ".jpg");
            cameraOFlasOColorSixResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorSixResol);
            multimediaOptionObjectById.put(cameraOFlasOColorSixResol.getString("id"), cameraOFlasOColorSixResol);

            cameraWFlasWColorSixResol.accumulate("flash", true);
            cameraWFlasWColorSixResol.accumulate("color", true);
            cameraWFlasWColorSixResol.accumulate("resolution", 6);
            cameraWFlasWColorSixResol.accumulate("type", ".jpg");
            cameraWFlasWColorSixResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorSixResol);
            multimediaOptionObjectById.put(cameraWFlasWColorSixResol.getString("id"), cameraWFlasWColorSixResol);

            cameraWFlasOColorSixResol.accumulate("flash", true);
            cameraWFlasOColorSixResol.accumulate("color", false);
            cameraWFlasOColorSixResol.accumulate("resolution", 6);
            cameraWFlasOColorSixResol.accumulate("type", ".jpg");
            cameraWFlasOColorSixResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorSixResol);
            multimediaOptionObjectById.put(cameraWFlasOColorSixResol.getString("id"), cameraWFlasOColorSixResol);

            // Resolution 7 starts at index 12 + 4 × 4 = 28 but has id 14, so array order and id
            // order differ most here. Sorted by id, this group would interleave with resolution
            // three, whose last entry is id 17.
            cameraOFlasWColorSevenResol.accumulate("flash", false);
            cameraOFlasWColorSevenResol.accumulate("color", true);
            cameraOFlasWColorSevenResol.accumulate("resolution", 7);
            cameraOFlasWColorSevenResol.accumulate("type", ".jpg");
            cameraOFlasWColorSevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorSevenResol);
            multimediaOptionObjectById.put(cameraOFlasWColorSevenResol.getString("id"), cameraOFlasWColorSevenResol);

            cameraOFlasOColorSevenResol.accumulate("flash", false);
            cameraOFlasOColorSevenResol.accumulate("color", false);
            cameraOFlasOColorSevenResol.accumulate("resolution", 7);
            cameraOFlasOColorSevenResol.accumulate("type", ".jpg");
            cameraOFlasOColorSevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorSevenResol);
            multimediaOptionObjectById.put(cameraOFlasOColorSevenResol.getString("id"), cameraOFlasOColorSevenResol);

            cameraWFlasWColorSevenResol.accumulate("flash", true);
            cameraWFlasWColorSevenResol.accumulate("color", true);
            cameraWFlasWColorSevenResol.accumulate("resolution", 7);
            cameraWFlasWColorSevenResol.accumulate("type", ".jpg");
            cameraWFlasWColorSevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorSevenResol);
            multimediaOptionObjectById.put(cameraWFlasWColorSevenResol.getString("id"), cameraWFlasWColorSevenResol);

            // Id 18 at index 31 closes resolution 7.
            cameraWFlasOColorSevenResol.accumulate("flash", true);
            cameraWFlasOColorSevenResol.accumulate("color", false);
            cameraWFlasOColorSevenResol.accumulate("resolution", 7);
            cameraWFlasOColorSevenResol.accumulate("type", ".jpg");
            cameraWFlasOColorSevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorSevenResol);
            multimediaOptionObjectById.put(cameraWFlasOColorSevenResol.getString("id"), cameraWFlasOColorSevenResol);

            // Resolution 8 starts at index 32 with id 31. From here to the last camera entry, each
            // id equals its array index minus one.
            cameraOFlasWColorEightResol.accumulate("flash", false);
            cameraOFlasWColorEightResol.accumulate("color", true);
            cameraOFlasWColorEightResol.accumulate("resolution", 8);
            cameraOFlasWColorEightResol.accumulate("type", ".jpg");
            cameraOFlasWColorEightResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorEightResol);
            multimediaOptionObjectById.put(cameraOFlasWColorEightResol.getString("id"), cameraOFlasWColorEightResol);

            cameraOFlasOColorEightResol.accumulate("flash", false);
            cameraOFlasOColorEightResol.accumulate("color", false);
            cameraOFlasOColorEightResol.accumulate("resolution", 8);
            cameraOFlasOColorEightResol.accumulate("type", ".jpg");
            cameraOFlasOColorEightResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorEightResol);
            multimediaOptionObjectById.put(cameraOFlasOColorEightResol.getString("id"), cameraOFlasOColorEightResol);

            cameraWFlasWColorEightResol.accumulate("flash", true);
            cameraWFlasWColorEightResol.accumulate("color", true);
            cameraWFlasWColorEightResol.accumulate("resolution", 8);
            cameraWFlasWColorEightResol.accumulate("type", ".jpg");
            cameraWFlasWColorEightResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorEightResol);
            multimediaOptionObjectById.put(cameraWFlasWColorEightResol.getString("id"), cameraWFlasWColorEightResol);

            cameraWFlasOColorEightResol.accumulate("flash", true);
            cameraWFlasOColorEightResol.accumulate("color", false);
            cameraWFlasOColorEightResol.accumulate("resolution", 8);
            cameraWFlasOColorEightResol.accumulate("type", ".jpg");
            cameraWFlasOColorEightResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorEightResol);
            multimediaOptionObjectById.put(cameraWFlasOColorEightResol.getString("id"), cameraWFlasOColorEightResol);

            // Resolution 9 starts at index 36 with id 35.
            cameraOFlasWColorNineResol.accumulate("flash", false);
            cameraOFlasWColorNineResol.accumulate("color", true);
            cameraOFlasWColorNineResol.accumulate("resolution", 9);
            cameraOFlasWColorNineResol.accumulate("type", ".jpg");
            cameraOFlasWColorNineResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorNineResol);
            multimediaOptionObjectById.put(cameraOFlasWColorNineResol.getString("id"), cameraOFlasWColorNineResol);

            cameraOFlasOColorNineResol.accumulate("flash", false);
            cameraOFlasOColorNineResol.accumulate("color", false);
            cameraOFlasOColorNineResol.accumulate("resolution", 9);
            cameraOFlasOColorNineResol.accumulate("type", ".jpg");
            cameraOFlasOColorNineResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorNineResol);
            multimediaOptionObjectById.put(cameraOFlasOColorNineResol.getString("id"), cameraOFlasOColorNineResol);

            cameraWFlasWColorNineResol.accumulate("flash", true);
            cameraWFlasWColorNineResol.accumulate("color", true);
            cameraWFlasWColorNineResol.accumulate("resolution", 9);
            cameraWFlasWColorNineResol.accumulate("type", ".jpg");
            cameraWFlasWColorNineResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorNineResol);
            multimediaOptionObjectById.put(cameraWFlasWColorNineResol.getString("id"), cameraWFlasWColorNineResol);

            cameraWFlasOColorNineResol.accumulate("flash", true);
            cameraWFlasOColorNineResol.accumulate("color", false);
            cameraWFlasOColorNineResol.accumulate("resolution", 9);
            cameraWFlasOColorNineResol.accumulate("type", ".jpg");
            cameraWFlasOColorNineResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorNineResol);
            multimediaOptionObjectById.put(cameraWFlasOColorNineResol.getString("id"), cameraWFlasOColorNineResol);

            // Resolution 10 starts at index 40 with id 39.
            cameraOFlasWColorTenResol.accumulate("flash", false);
            cameraOFlasWColorTenResol.accumulate("color", true);
            cameraOFlasWColorTenResol.accumulate("resolution", 10);
            cameraOFlasWColorTenResol.accumulate("type", ".jpg");
            cameraOFlasWColorTenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorTenResol);
            multimediaOptionObjectById.put(cameraOFlasWColorTenResol.getString("id"), cameraOFlasWColorTenResol);

            cameraOFlasOColorTenResol.accumulate("flash", false);
            cameraOFlasOColorTenResol.accumulate("color", false);
            cameraOFlasOColorTenResol.accumulate("resolution", 10);
            cameraOFlasOColorTenResol.accumulate("type", ".jpg");
            cameraOFlasOColorTenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorTenResol);
            multimediaOptionObjectById.put(cameraOFlasOColorTenResol.getString("id"), cameraOFlasOColorTenResol);

            cameraWFlasWColorTenResol.accumulate("flash", true);
            cameraWFlasWColorTenResol.accumulate("color", true);
            cameraWFlasWColorTenResol.accumulate("resolution", 10);
            cameraWFlasWColorTenResol.accumulate("type", ".jpg");
            cameraWFlasWColorTenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorTenResol);
            multimediaOptionObjectById.put(cameraWFlasWColorTenResol.getString("id"), cameraWFlasWColorTenResol);

            cameraWFlasOColorTenResol.accumulate("flash", true);
            cameraWFlasOColorTenResol.accumulate("color", false);
            cameraWFlasOColorTenResol.accumulate("resolution", 10);
            cameraWFlasOColorTenResol.accumulate("type", ".jpg");
            cameraWFlasOColorTenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorTenResol);
            multimediaOptionObjectById.put(cameraWFlasOColorTenResol.getString("id"), cameraWFlasOColorTenResol);

            // Resolution 11 starts at index 44 with id 43.
            cameraOFlasWColorElevenResol.accumulate("flash", false);
            cameraOFlasWColorElevenResol.accumulate("color", true);
            cameraOFlasWColorElevenResol.accumulate("resolution", 11);
            cameraOFlasWColorElevenResol.accumulate("type", ".jpg");
            cameraOFlasWColorElevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorElevenResol);
            multimediaOptionObjectById.put(cameraOFlasWColorElevenResol.getString("id"), cameraOFlasWColorElevenResol);

            cameraOFlasOColorElevenResol.accumulate("flash", false);
            cameraOFlasOColorElevenResol.accumulate("color", false);
            cameraOFlasOColorElevenResol.accumulate("resolution", 11);
            cameraOFlasOColorElevenResol.accumulate("type", ".jpg");
            cameraOFlasOColorElevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorElevenResol);
            multimediaOptionObjectById.put(cameraOFlasOColorElevenResol.getString("id"), cameraOFlasOColorElevenResol);

            cameraWFlasWColorElevenResol.accumulate("flash", true);
            cameraWFlasWColorElevenResol.accumulate("color", true);
            cameraWFlasWColorElevenResol.accumulate("resolution", 11);
            cameraWFlasWColorElevenResol.accumulate("type", ".jpg");
            cameraWFlasWColorElevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorElevenResol);
            multimediaOptionObjectById.put(cameraWFlasWColorElevenResol.getString("id"), cameraWFlasWColorElevenResol);

            cameraWFlasOColorElevenResol.accumulate("flash", true);
            cameraWFlasOColorElevenResol.accumulate("color", false);
            cameraWFlasOColorElevenResol.accumulate("resolution", 11);
            cameraWFlasOColorElevenResol.accumulate("type", ".jpg");
            cameraWFlasOColorElevenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorElevenResol);
            multimediaOptionObjectById.put(cameraWFlasOColorElevenResol.getString("id"), cameraWFlasOColorElevenResol);

            // Resolution 12 starts at index 48 with id 47.
            cameraOFlasWColorTwelveResol.accumulate("flash", false);
            cameraOFlasWColorTwelveResol.accumulate("color", true);
            cameraOFlasWColorTwelveResol.accumulate("resolution", 12);
            cameraOFlasWColorTwelveResol.accumulate("type", ".jpg");
            cameraOFlasWColorTwelveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorTwelveResol);
            multimediaOptionObjectById.put(cameraOFlasWColorTwelveResol.getString("id"), cameraOFlasWColorTwelveResol);

            cameraOFlasOColorTwelveResol.accumulate("flash", false);
            cameraOFlasOColorTwelveResol.accumulate("color", false);
            cameraOFlasOColorTwelveResol.accumulate("resolution", 12);
            cameraOFlasOColorTwelveResol.accumulate("type", ".jpg");
            cameraOFlasOColorTwelveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorTwelveResol);
            multimediaOptionObjectById.put(cameraOFlasOColorTwelveResol.getString("id"), cameraOFlasOColorTwelveResol);

            cameraWFlasWColorTwelveResol.accumulate("flash", true);
            cameraWFlasWColorTwelveResol.accumulate("color", true);
            cameraWFlasWColorTwelveResol.accumulate("resolution", 12);
            cameraWFlasWColorTwelveResol.accumulate("type", ".jpg");
            cameraWFlasWColorTwelveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorTwelveResol);
            multimediaOptionObjectById.put(cameraWFlasWColorTwelveResol.getString("id"), cameraWFlasWColorTwelveResol);

            cameraWFlasOColorTwelveResol.accumulate("flash", true);
            cameraWFlasOColorTwelveResol.accumulate("color", false);
            cameraWFlasOColorTwelveResol.accumulate("resolution", 12);
            cameraWFlasOColorTwelveResol.accumulate("type", ".jpg");
            cameraWFlasOColorTwelveResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorTwelveResol);
            multimediaOptionObjectById.put(cameraWFlasOColorTwelveResol.getString("id"), cameraWFlasOColorTwelveResol);

            // Resolution 13 starts at index 52 with id 51.
            cameraOFlasWColorThirteenResol.accumulate("flash", false);
            cameraOFlasWColorThirteenResol.accumulate("color", true);
            cameraOFlasWColorThirteenResol.accumulate("resolution", 13);
            cameraOFlasWColorThirteenResol.accumulate("type", ".jpg");
            cameraOFlasWColorThirteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorThirteenResol);
            multimediaOptionObjectById.put(cameraOFlasWColorThirteenResol.getString("id"), cameraOFlasWColorThirteenResol);

            cameraOFlasOColorThirteenResol.accumulate("flash", false);
            cameraOFlasOColorThirteenResol.accumulate("color", false);
            cameraOFlasOColorThirteenResol.accumulate("resolution", 13);
            cameraOFlasOColorThirteenResol.accumulate("type", ".jpg");
            cameraOFlasOColorThirteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorThirteenResol);
            multimediaOptionObjectById.put(cameraOFlasOColorThirteenResol.getString("id"), cameraOFlasOColorThirteenResol);

            cameraWFlasWColorThirteenResol.accumulate("flash", true);
            cameraWFlasWColorThirteenResol.accumulate("color", true);
            cameraWFlasWColorThirteenResol.accumulate("resolution", 13);
            cameraWFlasWColorThirteenResol.accumulate("type", ".jpg");
            cameraWFlasWColorThirteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorThirteenResol);
            multimediaOptionObjectById.put(cameraWFlasWColorThirteenResol.getString("id"), cameraWFlasWColorThirteenResol);

            cameraWFlasOColorThirteenResol.accumulate("flash", true);
            cameraWFlasOColorThirteenResol.accumulate("color", false);
            cameraWFlasOColorThirteenResol.accumulate("resolution", 13);
            cameraWFlasOColorThirteenResol.accumulate("type", ".jpg");
            cameraWFlasOColorThirteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorThirteenResol);
            multimediaOptionObjectById.put(cameraWFlasOColorThirteenResol.getString("id"), cameraWFlasOColorThirteenResol);

            // Resolution 14 starts at index 56 with id 55.
            cameraOFlasWColorFourteenResol.accumulate("flash", false);
            cameraOFlasWColorFourteenResol.accumulate("color", true);
            cameraOFlasWColorFourteenResol.accumulate("resolution", 14);
            cameraOFlasWColorFourteenResol.accumulate("type", ".jpg");
            cameraOFlasWColorFourteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorFourteenResol);
            multimediaOptionObjectById.put(cameraOFlasWColorFourteenResol.getString("id"), cameraOFlasWColorFourteenResol);

            cameraOFlasOColorFourteenResol.accumulate("flash", false);
            cameraOFlasOColorFourteenResol.accumulate("color", false);
            cameraOFlasOColorFourteenResol.accumulate("resolution", 14);
            cameraOFlasOColorFourteenResol.accumulate("type", ".jpg");
            cameraOFlasOColorFourteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorFourteenResol);
            multimediaOptionObjectById.put(cameraOFlasOColorFourteenResol.getString("id"), cameraOFlasOColorFourteenResol);

            cameraWFlasWColorFourteenResol.accumulate("flash", true);
            cameraWFlasWColorFourteenResol.accumulate("color", true);
            cameraWFlasWColorFourteenResol.accumulate("resolution", 14);
            cameraWFlasWColorFourteenResol.accumulate("type", ".jpg");
            cameraWFlasWColorFourteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorFourteenResol);
            multimediaOptionObjectById.put(cameraWFlasWColorFourteenResol.getString("id"), cameraWFlasWColorFourteenResol);

            cameraWFlasOColorFourteenResol.accumulate("flash", true);
            cameraWFlasOColorFourteenResol.accumulate("color", false);
            cameraWFlasOColorFourteenResol.accumulate("resolution", 14);
            cameraWFlasOColorFourteenResol.accumulate("type", ".jpg");
            cameraWFlasOColorFourteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorFourteenResol);
            multimediaOptionObjectById.put(cameraWFlasOColorFourteenResol.getString("id"), cameraWFlasOColorFourteenResol);

            // Resolution 15 starts at index 12 + 4 × 12 = 60 with id 59. It is the largest
            // resolution value any entry receives.
            cameraOFlasWColorFifteenResol.accumulate("flash", false);
            cameraOFlasWColorFifteenResol.accumulate("color", true);
            cameraOFlasWColorFifteenResol.accumulate("resolution", 15);
            cameraOFlasWColorFifteenResol.accumulate("type", ".jpg");
            cameraOFlasWColorFifteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasWColorFifteenResol);
            multimediaOptionObjectById.put(cameraOFlasWColorFifteenResol.getString("id"), cameraOFlasWColorFifteenResol);

            cameraOFlasOColorFifteenResol.accumulate("flash", false);
            cameraOFlasOColorFifteenResol.accumulate("color", false);
            cameraOFlasOColorFifteenResol.accumulate("resolution", 15);
            cameraOFlasOColorFifteenResol.accumulate("type", ".jpg");
            cameraOFlasOColorFifteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraOFlasOColorFifteenResol);
            multimediaOptionObjectById.put(cameraOFlasOColorFifteenResol.getString("id"), cameraOFlasOColorFifteenResol);

            cameraWFlasWColorFifteenResol.accumulate("flash", true);
            cameraWFlasWColorFifteenResol.accumulate("color", true);
            cameraWFlasWColorFifteenResol.accumulate("resolution", 15);
            cameraWFlasWColorFifteenResol.accumulate("type", ".jpg");
            cameraWFlasWColorFifteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasWColorFifteenResol);
            multimediaOptionObjectById.put(cameraWFlasWColorFifteenResol.getString("id"), cameraWFlasWColorFifteenResol);

            // Id 62 at index 63 is the last camera entry.
            cameraWFlasOColorFifteenResol.accumulate("flash", true);
            cameraWFlasOColorFifteenResol.accumulate("color", false);
            cameraWFlasOColorFifteenResol.accumulate("resolution", 15);
            cameraWFlasOColorFifteenResol.accumulate("type", ".jpg");
            cameraWFlasOColorFifteenResol.accumulate("media", "camera");
            multimediaOptionArray.put(cameraWFlasOColorFifteenResol);
            multimediaOptionObjectById.put(cameraWFlasOColorFifteenResol.getString("id"), cameraWFlasOColorFifteenResol);


            //Audio
            audioThreeMin.accumulate("max_duration", 3);
            // Audio uses format where camera entries use type, and it has no flash, color or
            // resolution key. Calling getBoolean("flash") on this object throws JSONException, so
            // readers check media first.
            audioThreeMin.accumulate("format", ".mp3");
            audioThreeMin.accumulate("media", "audio");
            // Appended after all 64 camera entries, so it becomes index 64 even though its id is
            // 10.
            multimediaOptionArray.put(audioThreeMin);
            // Stored under the key "10".
            multimediaOptionObjectById.put(audioThreeMin.getString("id"), audioThreeMin);

        } catch (JSONException e) {
            // A failure is only printed. The caller gets the partly filled array and cannot tell
            // from the return value that a step failed. Map keys written before the failure stay
            // in place.
            e.printStackTrace();
        }
        // Returns the static array itself. A later create() replaces the field but not the array
        // this caller already holds.
        return multimediaOptionArray;
    }

    /**
     * Looks up an option by the text of its id; for example, "7" gives the entry with flash false,
     * color true and resolution 1. The returned object is the one held in the array, so changing
     * it changes the catalog. An id with no entry, including any call made before create() has
     * run, yields a new empty JSONObject rather than null.
     */
    public JSONObject getMultimediaOptionById(String id) {
        JSONObject jsonObject;
        try {
            // getJSONObject throws JSONException both when the key is absent and when its value is
            // not an object, so both cases reach the catch.
            jsonObject = multimediaOptionObjectById.getJSONObject(id);
        } catch (JSONException e) {
            e.printStackTrace();
            // The empty object is not stored in the map, so each miss returns a separate new
            // instance.
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
