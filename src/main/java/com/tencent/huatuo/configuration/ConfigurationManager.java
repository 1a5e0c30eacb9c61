/*
 * Static access point for configuration: one shared DetectGetter, a SceneDecisionTreeConfiguration
 * built on first request, and the path of the configuration folder under the app's files
 * directory. The lazy getter and getDirPath both read CoreConfig's application context, so
 * CoreConfig must be initialized before either is called. The synchronized getter makes concurrent
 * first calls build a single instance.
 */
package com.tencent.huatuo.configuration;

import com.tencent.huatuo.configuration.detect.DetectGetter;
import com.tencent.huatuo.configuration.scene.SceneDecisionTreeConfiguration;
import com.tencent.huatuo.core.CoreConfig;

import java.io.File;

/**
 * 配置管理，配置文件保存在应用files目录下的configuration目录中
 */
public final class ConfigurationManager {

    public interface ConfigurationCallBack {
        void onGetConfiguration(boolean isSuccess, ConfigurationInfo configurationInfo);
    }

    private static final DetectGetter sDetectGetter = new DetectGetter();
    private static SceneDecisionTreeConfiguration sSceneDecisionTreeConfiguration;

    private ConfigurationManager() {
    }

    public static DetectGetter getDetectGetter() {
        return sDetectGetter;
    }

    /**
     * Built on first use from CoreConfig's context, which must be set by then.
     */
    public static synchronized SceneDecisionTreeConfiguration getSceneDecisionTreeConfiguration() {
        if (sSceneDecisionTreeConfiguration == null) {
            sSceneDecisionTreeConfiguration = new SceneDecisionTreeConfiguration(CoreConfig.getApplicationContext());
        }
        return sSceneDecisionTreeConfiguration;
    }

    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public static String getDirPath() {
        return CoreConfig.getApplicationContext().getFilesDir() + File.separator
                + "configuration" + File.separator;
    }
}
