/*
 * Single access point for saved routine results, wrapping one RoutineResultDBAdapter. Finished
 * routines write results here, and history paging and result lookup read them back.
 * fillRoutineResult loads a model's task details from the stored result text on demand.
 */
package com.tencent.huatuo.storage;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.routine.Routine;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.protocol.impl.RoutineResultJsonConvertor;

import java.util.ArrayList;

public final class RoutineStorage {

    /**
     * Created at class load with CoreConfig's application context, so CoreConfig must be
     * initialized before this class is first used.
     */
    private static final RoutineStorage sInstance = new RoutineStorage();

    private final RoutineResultDBAdapter mDbAdapter;

    private RoutineStorage() {
        mDbAdapter = new RoutineResultDBAdapter(CoreConfig.getApplicationContext());
    }

    public static RoutineStorage getInstance() {
        return sInstance;
    }

    /**
     * Every operation opens the database, does one call and closes it, so no connection stays open
     * between calls. They share one connection, so routine threads and the UI take turns.
     */
    public synchronized void add(Routine.RoutineResult result) {
        mDbAdapter.open();
        mDbAdapter.insertRoutineResult(result);
        mDbAdapter.close();
    }

    public synchronized ArrayList<UrlDetectRoutineModel> queryNext(
            UrlDetectRoutineModel model, int count) {
        mDbAdapter.open();
        // A null model or a dbId of -1 starts from Integer.MAX_VALUE, the newest page; otherwise
        // older rows come back, e.g. an id of 40 with count 20 yields up to 20 rows with ids below
        // 40.
        int id = Integer.MAX_VALUE;
        if (model != null) {
            id = model.getDbId();
            if (id == -1) {
                id = Integer.MAX_VALUE;
            }
        }
        ArrayList<UrlDetectRoutineModel> models = mDbAdapter
                .queryRoutineModels(id, count);
        mDbAdapter.close();
        return models;
    }

    public synchronized String get(String id) {
        mDbAdapter.open();
        String routineResultText = mDbAdapter.queryRoutineResultText(id);
        mDbAdapter.close();
        return routineResultText;
    }

    public void fillRoutineResult(UrlDetectRoutineModel model) {
        if (model == null) {
            return;
        }
        // Only a model with no task models is loaded, so filling the same model twice reads the
        // database once.
        if (model.getTaskModels().size() == 0) {
            String routineResultText = get(model.getRoutineId());
            RoutineResultJsonConvertor.fillUrlDetectRoutineModel(model,
                    routineResultText);
        }
    }

}
