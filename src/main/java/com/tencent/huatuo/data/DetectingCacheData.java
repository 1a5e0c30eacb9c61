/*
 * Keeps a process-wide list of detection routine models in one eagerly created static instance.
 * Readers get a copy, so changing the returned list does not touch the cache.
 */
package com.tencent.huatuo.data;

import com.tencent.huatuo.model.UrlDetectRoutineModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DetectingCacheData {
    private static DetectingCacheData sInstance = new DetectingCacheData();

    public static DetectingCacheData getInstance() {
        return sInstance;
    }

    private List<UrlDetectRoutineModel> mModels = new ArrayList<>();

    private DetectingCacheData() {
    }

    public List<UrlDetectRoutineModel> getAll() {
        return new ArrayList<>(mModels);
    }

    /**
     * Appends without checking for duplicates; a model added twice is listed twice.
     */
    public void addAll(Collection<? extends UrlDetectRoutineModel> models) {
        mModels.addAll(models);
    }

    public void clear() {
        mModels.clear();
    }
}
