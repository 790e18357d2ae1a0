/*
 * Turns the scripts logged under the bridge's tag into JSON answers, oldest first, so that tests
 * can check what the game's scripts received.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what the game's scripts received: the scripts the bridge stand-in logged. */
public class Bridge {

    private static final String PREFIX = "cc.InterfaceManager.handleResponse('";

    public static List<JSONObject> answers() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            // Each logged script must have the form cc.InterfaceManager.handleResponse('<json>');
            // any other entry fails the test.
            assertTrue(item.msg, item.msg.startsWith(PREFIX) && item.msg.endsWith("')"));
            // Cuts off the prefix and the closing "')".
            String json = item.msg.substring(PREFIX.length(), item.msg.length() - 2);
            // Undoes the escaping of the quoted argument; for example, it\'s becomes it's.
            answers.add(new JSONObject(json.replace("\\'", "'").replace("\\\\", "\\")));
        }
        return answers;
    }

    public static JSONObject last() throws Exception {
        List<JSONObject> answers = answers();
        // When nothing was logged, this is get(-1), which throws IndexOutOfBoundsException.
        return answers.get(answers.size() - 1);
    }
}
