/*
 * Checks the activity's cdkey calls against the code service: queryCdkey and activateCdkey answer
 * through named callbacks whose text the test awaits, and the gameCode queries answer through log
 * lines. The cases are known and unknown codes, a repeated activation, empty input, refused codes
 * and an address with nothing listening.
 */
package com.obnovex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

public class CdkeyTest extends AppTest {

    @Test
    public void queryCdkeyAnswersJsonKeyedByCode() throws Exception {
        activity.queryCdkey(new String[]{"A1", "B2", "NOPE"});
        JSONObject json = new JSONObject(await("onQueryCdkeySucceeded"));
        // Three codes are asked for but only two keys come back, so an unknown code such as NOPE
        // is left out of the JSON rather than reported.
        assertEquals(2, json.length());
        assertEquals("100 gold", json.getJSONObject("A1").getString("content"));
        assertEquals(4102444800L, json.getJSONObject("A1").getLong("etime"));
        assertEquals(2, json.getJSONObject("B2").getInt("type"));
    }

    @Test
    public void activateCdkeyOnlyOnce() throws Exception {
        activity.activateCdkey("C3", "u12");
        assertEquals("success", await("onActivateCdkeyCallback"));
        // The same code and user a second time answer 202 instead of success.
        activity.activateCdkey("C3", "u12");
        assertEquals("202", await("onActivateCdkeyCallback"));
    }

    @Test
    public void queryByUseridAndConditionLogTheCodes() throws Exception {
        activity.activateCdkey("G7", "u13");
        assertEquals("success", await("onActivateCdkeyCallback"));
        activity.gameCode.queryByUserid("u13");
        awaitLog("queryByUserid", "G7");
        activity.gameCode.queryByCondition("autumn");
        awaitLog("queryByCondition", "10 gems");
    }

    @Test
    public void refusalsAndServiceErrors() throws Exception {
        // Each empty input in this block is refused with 104, whether it is an array, code,
        // condition or userid.
        activity.queryCdkey(new String[0]);
        assertEquals("104 cdkeyArray is null", await("onQueryCdkeyFailed"));
        activity.activateCdkey("", "u1");
        assertEquals("104", await("onActivateCdkeyCallback"));
        activity.gameCode.queryByCondition("");
        awaitLog("queryByCondition", "onFailed 104");
        activity.gameCode.queryByUserid("");
        awaitLog("queryByUserid", "onFailed 104");
        activity.activateCdkey("ZZ", "u1");
        assertEquals("201", await("onActivateCdkeyCallback"));
        activity.activateCdkey("D4", "u1");
        assertEquals("203", await("onActivateCdkeyCallback"));
        activity.activateCdkey("E5", "u1");
        assertEquals("203", await("onActivateCdkeyCallback"));

        String url = System.getProperty("gamecode.api.url");
        int closedPort;
        // Port 0 gets a free port; closing the socket at once leaves nothing listening there, so
        // the query cannot connect and fails with a message starting -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("gamecode.api.url", "http://127.0.0.1:" + closedPort + "/gamecode/");
        try {
            activity.queryCdkey(new String[]{"A1"});
            assertTrue(await("onQueryCdkeyFailed").startsWith("-1 "));
        } finally {
            System.setProperty("gamecode.api.url", url);
        }
    }
}
