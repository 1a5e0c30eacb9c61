package com.tencent.huatuo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景分组
 */
public class SceneGroupModel {
    /**
     * Built only in UrlDetectRoutineModel.onFinish, so the list is empty until a routine finishes.
     */
    public String mName;

    public final List<SceneModel> mSceneModels = new ArrayList<>();

    SceneGroupModel(){

    }
}
