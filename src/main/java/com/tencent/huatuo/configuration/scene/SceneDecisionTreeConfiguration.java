/*
 * Loads a scene decision tree from a bundled JSON asset, parses it into groups of scenes that each
 * carry per-task limits, and matches a routine report against those limits. get() reads and parses
 * the asset under a lock on first use, writes the raw text into the configuration directory and
 * caches the parsed tree. match() walks each group's scenes in order: isInLimits combines a
 * scene's limits, and isInLimit checks one limit against the "result" object of the routine task
 * with the same "task_id". Key paths such as a.b[2].c are resolved by findJSONObjectValueInTree,
 * and limit values carry markers (%f, %d, %s, $, #id#) that SceneDecisionLimitKeyValue decodes.
 */
package com.tencent.huatuo.configuration.scene;

import android.content.Context;

import com.tencent.huatuo.configuration.ConfigurationManager;
import com.tencent.huatuo.tool.json.JSONArray;
import com.tencent.huatuo.tool.json.JSONException;
import com.tencent.huatuo.tool.json.JSONObject;
import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.util.FileExt;
import com.tencent.huatuo.tool.util.StringExt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Besides the nested model types, each instance owns one lazily built, cached tree for one Android
 * context.
 */
public final class SceneDecisionTreeConfiguration {

    /**
     * Parsed tree: its groups keep the order of the JSON array, and that order is kept in match
     * output. It is built only through parse and queried through match.
     */
    public static class SceneDecisionTree {

        /**
         * Read from the required "ver" key; without that key parse returns no tree at all.
         */
        private int mVer;
        private final List<SceneGroup> mScenesGroups = new ArrayList<>();

        private SceneDecisionTree() {}

        /**
         * Linear scan of the routine array for the first element whose "task_id" equals taskId;
         * that element's "result" object is returned, so a duplicate id after the first is never
         * seen. A null array, no match, or a JSONException (an element without task_id, or a
         * matching element without a result object) gives null, the exception being logged.
         */
        private JSONObject getTaskResultById(
                JSONArray jsonTaskArray, int taskId) {
            JSONObject result = null;

            if (jsonTaskArray != null) {
                try {
                    for (int i = 0; i < jsonTaskArray.length(); ++i) {
                        JSONObject jsonTask = jsonTaskArray.getJSONObject(i);
                        int id = jsonTask.getInt("task_id");
                        if (id == taskId) {
                            result = jsonTask.getJSONObject("result");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    CLog.e("configuration", e);
                }
            }

            return result;
        }

        /**
         * Walks a dotted key path one segment at a time and returns the final value as a string.
         * Example "stats.items[1].cpu": the first pass enters object "stats", the second takes
         * element 1 of array "items", then "cpu" is read from that object. A missing final key
         * gives null silently; a missing middle segment, a bad or out-of-range index, or a null
         * root throws and is logged, also giving null.
         */
        private String findJSONObjectValueInTree (
                JSONObject jsonRoot, String keyPath) {
            String result = null;
            JSONObject jsonContent = jsonRoot;
            try {
                /*
                    support find the value structure as below

                    jsonObject1.jsonObject2.jsonObjectKey
                    or
                    jsonObject1.jsonArray2[jsonArrayIndex2].jsonObjectKey
                 */
                while (true) {
                    // Each pass consumes the text before the first '.', leaving keyPath holding
                    // only the last segment when the loop ends.
                    int index = keyPath.indexOf('.');
                    if (index != -1) {
                        String tempKey = keyPath.substring(0, index);
                        // Only the first '[' and ']' of a segment are read, so one index per
                        // segment; "a[1][2]" cannot reach a nested array.
                        int arrayI = tempKey.indexOf('[');
                        if (arrayI != -1) {
                            int arrayEndI = tempKey.indexOf(']');
                            String arrayIndex = tempKey.substring(arrayI + 1, arrayEndI);
                            String arrayName = tempKey.substring(0, arrayI);
                            JSONArray jsonArray = jsonContent.getJSONArray(arrayName);
                            jsonContent = jsonArray.getJSONObject(Integer.parseInt(arrayIndex));
                        } else {
                            jsonContent = jsonContent.getJSONObject(tempKey);
                        }
                        keyPath = keyPath.substring(index + 1);
                    } else {
                        break;
                    }
                }

                // An indexed last segment such as "names[3]" returns the array element itself as a
                // string; a plain last segment is read only if the object has that key.
                int index = keyPath.indexOf('[');
                if (index != -1) {
                    int arrayEndI = keyPath.indexOf(']');
                    String arrayIndex = keyPath.substring(index + 1, arrayEndI);
                    String arrayName = keyPath.substring(0, index);
                    JSONArray jsonArray = jsonContent.getJSONArray(arrayName);
                    result = jsonArray.getString(Integer.parseInt(arrayIndex));
                } else if (jsonContent.has(keyPath)) {
                    result = jsonContent.getString(keyPath);
                }
            } catch (JSONException e) {
                CLog.e("configuration", e);
            } catch (Exception e) {
                CLog.e("configuration", e);
            }

            return result;
        }

        /**
         * A limit holds only when every min, max, not_equal and equal entry passes. The first failing
         * entry leaves its labeled block, which also skips every later block, so result stays
         * false. A null limit or a missing task result also gives false.
         */
        private boolean isInLimit (SceneDecisionLimit sceneDecisionLimit,
                                   JSONArray jsonTaskArray,
                                   JSONObject jsonTaskResult) {
            boolean result = false;

            if (sceneDecisionLimit != null && jsonTaskResult != null) {
                check_min:{
                    // A min entry passes when the observed value is at least the bound, so the
                    // bound is inclusive. Example: value "%f30.5" passes an observed "42.0" or
                    // "30.5" and fails "12". isFloat is tested first, so a value with both markers
                    // is compared as a float. An entry with neither %f nor %d is not compared at
                    // all, but its key must still exist or the limit fails.
                    for (SceneDecisionLimitKeyValue keyValue : sceneDecisionLimit.mMin) {
                        String value = findJSONObjectValueInTree(jsonTaskResult, keyValue.mKey);
                        if (value != null) {
                            if (keyValue.isFloat()) {
                                // A NaN here means the observed text was not numeric; the limit
                                // fails instead of the entry being skipped.
                                double floatValue = StringExt.tryParseDouble(value);
                                if (Double.isNaN(floatValue)) {
                                    CLog.e("configuration",
                                            "not find limit key:" + keyValue.mKey);
                                    break check_min;
                                } else {
                                    double minValue = keyValue.getFloat();
                                    if (Double.isNaN(minValue)) {
                                        CLog.e("configuration",
                                                "key value parse float error:" + keyValue.mValue);
                                        break check_min;
                                    }
                                    if (floatValue < minValue) {
                                        break check_min;
                                    }
                                }
                            } else if (keyValue.isInteger()) {
                                int integerValue = StringExt.tryParseInteger(value);
                                if (Integer.MIN_VALUE == integerValue) {
                                    CLog.e("configuration",
                                            "not find limit key:" + keyValue.mKey);
                                    break check_min;
                                } else {
                                    int minValue = keyValue.getInteger();
                                    if (Integer.MIN_VALUE == minValue) {
                                        CLog.e("configuration",
                                                "key value parse int error:" + keyValue.mValue);
                                        break check_min;
                                    }
                                    if (integerValue < minValue) {
                                        break check_min;
                                    }
                                }
                            }
                        } else {
                            break check_min;
                        }
                    }

                    check_max:{
                        // A max bound is exclusive: with value "%d100" an observed 99 passes and
                        // 100 fails.
                        for (SceneDecisionLimitKeyValue keyValue : sceneDecisionLimit.mMax) {
                            String value = findJSONObjectValueInTree(jsonTaskResult, keyValue.mKey);
                            if (value != null) {
                                if (keyValue.isFloat()) {
                                    double floatValue = StringExt.tryParseDouble(value);
                                    if (Double.isNaN(floatValue)) {
                                        CLog.e("configuration",
                                                "not find limit key:" + keyValue.mKey);
                                        break check_max;
                                    } else {
                                        double maxValue = keyValue.getFloat();
                                        if (Double.isNaN(maxValue)) {
                                            CLog.e("configuration",
                                                    "key value parse float error:" + keyValue.mValue);
                                            break check_max;
                                        }
                                        if (floatValue >= maxValue) {
                                            break check_max;
                                        }
                                    }
                                } else if (keyValue.isInteger()) {
                                    int integerValue = StringExt.tryParseInteger(value);
                                    if (Integer.MIN_VALUE == integerValue) {
                                        CLog.e("configuration",
                                                "not find limit key:" + keyValue.mKey);
                                        break check_max;
                                    } else {
                                        int maxValue = keyValue.getInteger();
                                        if (Integer.MIN_VALUE == maxValue) {
                                            CLog.e("configuration",
                                                    "key value parse int error:" + keyValue.mValue);
                                            break check_max;
                                        }
                                        if (integerValue >= maxValue) {
                                            break check_max;
                                        }
                                    }
                                }
                            } else {
                                break check_max;
                            }
                        }

                        check_not_equal:{
                            // The key is always read from this limit's own task result; a leading
                            // "#id#" only switches the object the comparison side comes from.
                            // Example: "%sidle" fails when the observed text is "idle";
                            // "#3#$%snet.type" fails when the observed text equals task 3's
                            // "net.type".
                            for (SceneDecisionLimitKeyValue keyValue : sceneDecisionLimit.mNotEqual) {
                                JSONObject jsonObject = jsonTaskResult;
                                String value = findJSONObjectValueInTree(jsonObject, keyValue.mKey);
                                if (value != null) {
                                    String notEqualString;
                                    if (keyValue.isRefTaskId()) {
                                        int taskId = keyValue.getRefTaskId();
                                        jsonObject = getTaskResultById(jsonTaskArray, taskId);
                                        // A referenced task that is absent from the routine, or
                                        // has no result object, fails the whole limit.
                                        if (jsonObject == null) {
                                            break check_not_equal;
                                        }
                                    }

                                    // A "$" entry compares only when "%s" is also present; without
                                    // it the entry passes unchecked.
                                    if (keyValue.is$()) {
                                        String keyPath = keyValue.get$Path();
                                        String pathValue = findJSONObjectValueInTree(jsonObject, keyPath);
                                        if (keyValue.isString()) {
                                            // A path that resolves to nothing gives null, which
                                            // never equals the observed text, so the entry passes.
                                            if (value.equals(pathValue)) {
                                                break check_not_equal;
                                            }
                                        }
                                    } else {
                                        notEqualString = keyValue.getString();
                                        if (value.equals(notEqualString)) {
                                            break check_not_equal;
                                        }
                                    }
                                } else {
                                    break check_not_equal;
                                }
                            }

                            check_equal:{
                                // Equal entries take the same forms as not_equal and fail when
                                // the texts differ.
                                for (SceneDecisionLimitKeyValue keyValue : sceneDecisionLimit.mEqual) {
                                    JSONObject jsonObject = jsonTaskResult;
                                    String value = findJSONObjectValueInTree(jsonObject, keyValue.mKey);
                                    if (value == null) {
                                        break check_equal;
                                    }
                                    if (keyValue.isRefTaskId()) {
                                        jsonObject = getTaskResultById(jsonTaskArray, keyValue.getRefTaskId());
                                        if (jsonObject == null) {
                                            break check_equal;
                                        }
                                    }
                                    if (keyValue.is$()) {
                                        if (keyValue.isString() && !value.equals(findJSONObjectValueInTree(jsonObject, keyValue.get$Path()))) {
                                            break check_equal;
                                        }
                                    } else if (!value.equals(keyValue.getString())) {
                                        break check_equal;
                                    }
                                }

                                // Reached only when no block was left early, so a limit whose four
                                // lists are all empty is true as long as its task result exists.
                                result = true;
                            }
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Combines a scene's limits in list order. A limit with mOr false is required: its failure
         * ends the scan with false. A limit with mOr true that passes ends the scan with true at
         * once; a failing one is ignored. Example [A required, B or, C required]: A passes and B
         * fails, so C decides; if B passes the result is true whatever C gives. An or-limit after
         * a failing required limit is never evaluated. An empty list gives true; a null list or
         * routine array gives false.
         */
        private boolean isInLimits (List<SceneDecisionLimit> sceneDecisionLimits, JSONArray jsonTaskArray) {
            boolean result = false;

            if (sceneDecisionLimits != null && jsonTaskArray != null) {
                check_limits:{
                    for (SceneDecisionLimit limit : sceneDecisionLimits) {
                        // Each limit finds its own task result; a missing task makes isInLimit
                        // return false.
                        JSONObject taskResult = getTaskResultById(jsonTaskArray, limit.mTaskId);
                        boolean inLimit = isInLimit(limit, jsonTaskArray, taskResult);

                        if (!inLimit) {
                            if (!limit.mOr) {
                                break check_limits;
                            }
                        } else {
                            if (limit.mOr) {
                                result = true;
                                break check_limits;
                            }
                        }
                    }

                    result = true;
                }
            }

            return result;
        }

        /**
         * Returns fresh groups holding copies of the matching scenes, in configuration order;
         * groups with no match are left out, so no match at all gives an empty list. A routine
         * without a "routine" array gives null instead.
         */
        public List<SceneGroup> match(JSONObject jsonRoutine) {
            List<SceneGroup> result = null;

            try {
                result = new ArrayList<>();

                JSONArray jsonTaskArray = jsonRoutine.getJSONArray("routine");

                for (SceneGroup sceneGroup : mScenesGroups) {
                    // Copies carry only name and description, so callers get new objects and the
                    // parsed tree is never changed; a copied scene has no limits and mMatchBreak
                    // false.
                    SceneGroup matchedGroup = new SceneGroup();
                    matchedGroup.mName = sceneGroup.mName;

                    for (Scene scene : sceneGroup.mScenes) {

                        if (isInLimits(scene.mLimit, jsonTaskArray)) {
                            Scene matchedScene = new Scene();
                            matchedScene.mName = scene.mName;
                            matchedScene.mDes = scene.mDes;

                            matchedGroup.mScenes.add(matchedScene);

                            // A matching scene marked match_break ends the scan of this group, so
                            // later scenes in it are not offered even if they would match.
                            if (scene.mMatchBreak) {
                                break;
                            }
                        }
                    }

                    if (matchedGroup.getScenes().size() != 0) {
                        result.add(matchedGroup);
                    }
                }
            } catch (JSONException e) {
                CLog.e("configuration", e);
                result = null;
            }

            return result;
        }

        /**
         * Requires "ver" and "scene_decision_tree"; a missing key or a non-object element makes
         * the whole tree null. A group that fails its own parse is caught there and dropped, and
         * the rest are kept.
         */
        private static SceneDecisionTree parse(JSONObject jsonSceneDecisionTree) {
            SceneDecisionTree result = null;

            if (jsonSceneDecisionTree != null) {
                result = new SceneDecisionTree();

                try {
                    result.mVer = jsonSceneDecisionTree.getInt("ver");
                    JSONArray jsonSceneGroups = jsonSceneDecisionTree.getJSONArray("scene_decision_tree");
                    for (int i = 0; i < jsonSceneGroups.length(); ++i) {
                        JSONObject jsonSceneGroup = jsonSceneGroups.getJSONObject(i);
                        SceneGroup sceneGroup = SceneGroup.parse(jsonSceneGroup);
                        if (sceneGroup != null) {
                            result.mScenesGroups.add(sceneGroup);
                        }
                    }
                } catch (JSONException e) {
                    CLog.e("configuration", e);
                    result = null;
                }
            }

            return result;
        }
    }

    public static class SceneGroup {

        private String mName;
        private final List<Scene> mScenes = new ArrayList<>();

        private SceneGroup() {}

        public String getName() {
            return mName;
        }

        public List<Scene> getScenes() {
            return mScenes;
        }

        /**
         * Requires "scene_group_name" and "scene_list"; a missing key drops only this group.
         * Scenes that fail to parse are dropped one by one.
         */
        private static SceneGroup parse(JSONObject jsonSceneGroup) {
            SceneGroup result = null;

            if (jsonSceneGroup != null) {
                result = new SceneGroup();

                try {
                    result.mName = jsonSceneGroup.getString("scene_group_name");
                    JSONArray jsonSceneList = jsonSceneGroup.getJSONArray("scene_list");
                    for (int i = 0; i < jsonSceneList.length(); ++i) {
                        JSONObject jsonScene = jsonSceneList.getJSONObject(i);
                        Scene scene = Scene.parse(jsonScene);
                        if (scene != null) {
                            result.mScenes.add(scene);
                        }
                    }
                } catch (JSONException e) {
                    CLog.e("configuration", e);
                    result = null;
                }
            }

            return result;
        }

    }

    /**
     * One candidate result of matching, with the limits that decide it.
     */
    public static class Scene {

        private String mName;
        private String mDes;
        /**
         * Optional "match_break"; when absent the scan of the group continues after this scene
         * matches.
         */
        private boolean mMatchBreak = false;
        private final List<SceneDecisionLimit> mLimit = new ArrayList<>();

        private Scene() {}

        public String getName() {
            return mName;
        }

        public String getDes() {
            return mDes;
        }

        /**
         * "name", "des" and "limit" are required, so a missing one drops the scene; a non-boolean
         * "match_break" also drops it.
         */
        private static Scene parse(JSONObject jsonScene) {
            Scene result = null;

            if (jsonScene != null) {
                result = new Scene();
                try {
                    result.mName = jsonScene.getString("name");
                    result.mDes = jsonScene.getString("des");
                    if (jsonScene.has("match_break")) {
                        result.mMatchBreak = jsonScene.getBoolean("match_break");
                    }
                    JSONArray jsonLimit = jsonScene.getJSONArray("limit");
                    for (int i = 0; i < jsonLimit.length(); ++i) {
                        JSONObject jsonSceneDecisionLimit = jsonLimit.getJSONObject(i);
                        SceneDecisionLimit sceneDecisionLimit = SceneDecisionLimit.parse(jsonSceneDecisionLimit);
                        if (sceneDecisionLimit != null) {
                            result.mLimit.add(sceneDecisionLimit);
                        }
                    }
                } catch (JSONException e) {
                    CLog.e("configuration", e);
                    result = null;
                }
            }

            return result;
        }
    }

    /**
     * The conditions on one routine task's result; mOr selects how isInLimits combines it with its
     * neighbours.
     */
    public static class SceneDecisionLimit {

        /**
         * Task whose result the entry keys are read from; entries with a "#id#" value may take
         * their comparison side from another task.
         */
        public int mTaskId;
        public boolean mOr = false;
        public final List<SceneDecisionLimitKeyValue> mMin = new ArrayList<>();
        public final List<SceneDecisionLimitKeyValue> mMax = new ArrayList<>();
        public final List<SceneDecisionLimitKeyValue> mEqual = new ArrayList<>();
        public final List<SceneDecisionLimitKeyValue> mNotEqual = new ArrayList<>();

        private SceneDecisionLimit() {}

        /**
         * Every key of the matchType object becomes one entry whose value is read as text. If a
         * value fails to read, entries added before it stay in the list and the remaining keys are
         * skipped.
         */
        private static void fillKeyValues(List<SceneDecisionLimitKeyValue> values, JSONObject jsonLimit, String matchType) {
            try {
                if (jsonLimit != null) {
                    if (jsonLimit.has(matchType)) {
                        JSONObject jsonValues = jsonLimit.getJSONObject(matchType);

                        Set<String> keySet = jsonValues.keySet();
                        for (String key : keySet) {
                            SceneDecisionLimitKeyValue keyValue = new SceneDecisionLimitKeyValue();
                            keyValue.mKey = key;
                            keyValue.mValue = jsonValues.getString(key);
                            values.add(keyValue);
                        }
                    }
                }
            } catch (JSONException e) {
                CLog.e("configuration", e);
            }
        }

        /**
         * Unlike the other parse methods, a JSONException here is logged and the partly filled
         * limit is still returned. A missing "task_id" throws first, leaving task id 0, empty
         * lists and mOr false.
         */
        private static SceneDecisionLimit parse (JSONObject jsonSceneDecisionLimit) {
            SceneDecisionLimit result = null;

            if (jsonSceneDecisionLimit != null) {
                result = new SceneDecisionLimit();

                try {
                    result.mTaskId = jsonSceneDecisionLimit.getInt("task_id");

                    // Each kind is optional; an absent kind leaves its list empty, which isInLimit
                    // treats as passed.
                    SceneDecisionLimit.fillKeyValues(result.mMin, jsonSceneDecisionLimit, "min");

                    SceneDecisionLimit.fillKeyValues(result.mMax, jsonSceneDecisionLimit, "max");

                    SceneDecisionLimit.fillKeyValues(result.mEqual, jsonSceneDecisionLimit, "equal");

                    SceneDecisionLimit.fillKeyValues(result.mNotEqual, jsonSceneDecisionLimit, "not_equal");

                    if (jsonSceneDecisionLimit.has("or")) {
                        result.mOr = jsonSceneDecisionLimit.getBoolean("or");
                    }
                } catch (JSONException e) {
                    CLog.e("configuration", e);
                }
            }

            return result;
        }

    }

    /**
     * mKey is a dotted path into a task result; mValue is a type marker followed by its operand,
     * such as "%f30.5", "%d100", "%sidle" or "#3#$%snet.type".
     */
    public static class SceneDecisionLimitKeyValue {

        public String mKey;
        public String mValue;

        /**
         * Looks for "%f" anywhere in the value, not only at its start.
         */
        public boolean isFloat() {
            boolean result = false;

            if (mValue != null && mValue.length() != 0) {
                int i = mValue.indexOf("%f");
                if (i != -1) {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Parses the text after the first "%f": "%f0.75" gives 0.75 and "x%f3" gives 3.0. NaN for
         * a null or empty value.
         */
        public double getFloat() {
            double result = Double.NaN;

            if (mValue != null && mValue.length() != 0) {
                String fVal = mValue.substring(mValue.indexOf("%f") + 2);
                result = StringExt.tryParseDouble(fVal);
            }

            return result;
        }

        /**
         * Looks for "%d" anywhere in the value.
         */
        public boolean isInteger() {
            boolean result = false;

            if (mValue != null && mValue.length() != 0) {
                int i = mValue.indexOf("%d");
                if (i != -1) {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Parses the text after the first "%d": "%d100" gives 100. Integer.MIN_VALUE for a null or
         * empty value, the same sentinel isInLimit treats as a parse failure.
         */
        public int getInteger() {
            int result = Integer.MIN_VALUE;

            if (mValue != null && mValue.length() != 0) {
                String iVal = mValue.substring(mValue.indexOf("%d") + 2);
                result = StringExt.tryParseInteger(iVal);
            }

            return result;
        }


        /**
         * Looks for "%s" anywhere; a "$" entry needs it to compare at all.
         */
        public boolean isString() {
            boolean result = false;

            if (mValue != null && mValue.length() != 0) {
                int i = mValue.indexOf("%s");
                if (i != -1) {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Returns the text after the first "%s": "%sidle" gives "idle" and "#3#$%snet.type" gives
         * "net.type". Null for a null or empty value.
         */
        public String getString() {
            String result = null;

            if (mValue != null && mValue.length() != 0) {
                result = mValue.substring(mValue.indexOf("%s") + 2);
            }

            return result;
        }

        /**
         * Needs at least two characters, so a value of just "$" is not a path reference.
         */
        public boolean is$() {
            boolean result = false;

            if (mValue != null && mValue.length() > 1) {
                if (mValue.indexOf("$") != -1) {
                    result = true;
                }
            }

            return result;
        }

        /**
         * The path is whatever follows "%s", so "$" and "#id#" text must come before the marker.
         */
        public String get$Path() {
            return getString();
        }

        /**
         * Only a leading "#id#" refers to another task; a '#' elsewhere is part of the text.
         */
        public boolean isRefTaskId() {
            boolean result = false;

            if (mValue != null && mValue.length() > 1) {
                if (mValue.startsWith("#") && mValue.indexOf("#", 1) != -1) {
                    result = true;
                }
            }

            return result;
        }

        /**
         * Reads the digits between the leading '#' and the next '#': "#12#%sidle" gives
         * substring(1, 3) = "12", so 12. Callers check isRefTaskId first.
         */
        public int getRefTaskId() {
            int result = 0;

            if (mValue != null && mValue.length() > 1) {
                int i = mValue.indexOf("#");
                String taskIdStr = mValue.substring(i + 1, mValue.indexOf("#", 1));
                result = StringExt.tryParseInteger(taskIdStr);
            }

            return result;
        }

    }

    /**
     * One name is used both for the bundled asset and for the copy written into the configuration
     * directory.
     */
    private static final String FILE_NAME = "scene-decision-tree.json";
    /**
     * Guards mSceneDecisionTree so concurrent get() calls build the tree only once.
     */
    private final Object mLocker = new Object();
    private Context mContext;
    private SceneDecisionTree mSceneDecisionTree;

    public SceneDecisionTreeConfiguration(Context context) {
        mContext = context;
    }

    /**
     * The first call creates the configuration directory, reads the asset, parses it and writes
     * the raw text to the configuration file, even when parsing fails. Later calls return the
     * cached tree. A failed parse caches null, so the next call reads the asset again.
     */
    public SceneDecisionTree get() {
        synchronized (mLocker) {
            SceneDecisionTree result;

            if (mSceneDecisionTree != null) {
                result = mSceneDecisionTree;
            } else {
                String dirPath = ConfigurationManager.getDirPath();
                String filePath = getFilePath();

                File dir = new File(dirPath);
                dir.mkdirs();
                File file = new File(filePath);

                result = null;
                boolean init = false;

                if (!init) {
                    // write all text from assets to file system
                    String content = FileExt.readAllTextFromAssets(mContext, FILE_NAME);
                    result = parseFromString(content);
                    FileExt.writeAllText(file, content);
                }

                mSceneDecisionTree = result;
            }

            return result;
        }
    }

    /**
     * Text that is not a JSON object is logged and gives null, as does a tree that
     * SceneDecisionTree.parse rejects.
     */
    private SceneDecisionTree parseFromString(String content) {
        SceneDecisionTree result = null;
        try {
            JSONObject jsonSceneDecisionTree = new JSONObject(content);
            result = SceneDecisionTree.parse(jsonSceneDecisionTree);
        } catch (JSONException e) {
            CLog.e("configuration", e);
        }
        return result;
    }

    /**
     * Joins the directory and name with no separator added.
     */
    private String getFilePath() {
        return ConfigurationManager.getDirPath() + FILE_NAME;
    }

}
