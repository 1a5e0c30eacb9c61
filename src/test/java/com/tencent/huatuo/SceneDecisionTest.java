/*
 * Checks scene decisions in two ways: a finished routine gets the scene groups its result meets
 * attached to it, and the private parser of SceneDecisionTreeConfiguration reads equal and
 * not_equal limits as expected. The first test runs real routines through the bound service; the
 * second parses an inline tree and matches it against a hand-built result.
 */
package com.tencent.huatuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.huatuo.configuration.scene.SceneDecisionTreeConfiguration;
import com.tencent.huatuo.model.SceneGroupModel;
import com.tencent.huatuo.model.UrlDetectRoutineModel;
import com.tencent.huatuo.service.RoutineService;

import com.tencent.huatuo.tool.json.JSONObject;

import java.lang.reflect.Method;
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
        // The closed-port result meets exactly one group holding one scene.
        List<SceneGroupModel> groups = closed.getSceneGroupModels();
        assertEquals(1, groups.size());
        assertEquals("端口", groups.get(0).mName);
        assertEquals(1, groups.get(0).mSceneModels.size());
        assertEquals("端口不通", groups.get(0).mSceneModels.get(0).mName);

        // The replacement server listens on both ports of www.site.test.
        UrlDetectRoutineModel open = Host.runRoutine(binder, "www.site.test", "www.site.test", "Telnet", "Ping");
        // With both ports open, no scene applies, and the list comes back empty rather than null.
        assertTrue(open.getSceneGroupModels().isEmpty());
    }

    @Test
    public void equalEntriesMustHoldAndAHashInsideTheTextIsNoTaskReference() throws Exception {
        // parseFromString is private, so it is reached through reflection.
        Method parse = SceneDecisionTreeConfiguration.class.getDeclaredMethod("parseFromString", String.class);
        parse.setAccessible(true);
        SceneDecisionTreeConfiguration.SceneDecisionTree tree = (SceneDecisionTreeConfiguration.SceneDecisionTree)
                parse.invoke(new SceneDecisionTreeConfiguration(Host.app()), "{\"ver\": 1, \"scene_decision_tree\": ["
                        + "{\"scene_group_name\": \"g\", \"scene_list\": ["
                        + "{\"name\": \"closed\", \"des\": \"\", \"limit\": [{\"task_id\": 5, \"equal\": {\"state\": \"%sclosed\"}}]},"
                        + "{\"name\": \"open\", \"des\": \"\", \"limit\": [{\"task_id\": 5, \"equal\": {\"state\": \"%sopen\"}}]},"
                        + "{\"name\": \"not a#b\", \"des\": \"\", \"limit\": [{\"task_id\": 5, \"not_equal\": {\"state\": \"%sa#b\"}}]}"
                        + "]}]}");
        // The result state is "open", so the "closed" scene fails its equal limit and the "open"
        // scene passes. The not_equal limit on "%sa#b" also passes, which shows the # inside the
        // text is not read as a task reference.
        List<SceneDecisionTreeConfiguration.SceneGroup> groups =
                tree.match(new JSONObject("{\"routine\": [{\"task_id\": 5, \"result\": {\"state\": \"open\"}}]}"));
        List<SceneDecisionTreeConfiguration.Scene> scenes = groups.get(0).getScenes();
        // Matched scenes keep the order of scene_list, so "open" comes before "not a#b".
        assertEquals(2, scenes.size());
        assertEquals("open", scenes.get(0).getName());
        assertEquals("not a#b", scenes.get(1).getName());
    }
}
