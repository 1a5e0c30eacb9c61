package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.huatuo.model.SceneGroupModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.service.RoutineService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneDecisionTest {

    @Test
    public void aFinishedRoutineCarriesTheScenesItsResultMeets() {
        RoutineService.RoutineServiceBinder binder = Host.bindRoutineService();

        // Nothing listens on 127.0.0.10, so both scanned ports are closed.
        UrlDetectRoutineModel closed = Host.runRoutine(binder, "127.0.0.10", "127.0.0.10", "Telnet");
        List<SceneGroupModel> groups = closed.getSceneGroupModels();
        assertEquals(1, groups.size());
        assertEquals("端口", groups.get(0).mName);
        assertEquals(1, groups.get(0).mSceneModels.size());
        assertEquals("端口不通", groups.get(0).mSceneModels.get(0).mName);

        // The replacement server listens on both ports of www.site.test.
        UrlDetectRoutineModel open = Host.runRoutine(binder, "www.site.test", "www.site.test", "Telnet", "Ping");
        assertTrue(open.getSceneGroupModels().isEmpty());
    }
}
