package com.tencent.huatuo.model;

/**
 * 场景
 */
public class SceneModel {
    /**
     * Filled from a decision-tree scene in UrlDetectRoutineModel.onFinish.
     */
    public String mName;
    public String mDes;

    SceneModel(){

    }
}
