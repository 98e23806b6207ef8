/*
 * Connects a CDKEY service SDK to a Unity game. Constructing the class initialises the SDK with
 * the host Activity, so an instance must exist before any query or activation. Each call passes an
 * anonymous listener, and the SDK reports back through it. Results of queryCdkey and activate are
 * turned into strings and sent to the Unity object "AndroidManager" through
 * UnityPlayer.UnitySendMessage. queryByCondition and queryByUserid only write their results to the
 * log.
 */
package com.obnovex.library;

import android.app.Activity;

import com.zenratra.gamecode.GCActivateListener;
import com.zenratra.gamecode.GCQueryListener;
import com.zenratra.gamecode.YFGameCode;
import com.zenratra.gamecode.p.GC;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCode {

    Activity activity = null;

    /**
     * Package-private, so only classes in this package can create it. Creating it also initialises
     * the SDK through onCreate, so there is no separate init step.
     */
    GameCode(Activity activity) {
        this.activity = activity;
        onCreate();
    }

    void onCreate() {
        // 全局初始化SDK
        YFGameCode.init(this.activity);
    }

    //调用query接口在线查询CDKEY
    public void queryCdkey(String[] cdkeys) {
        YFGameCode.queryDefault(cdkeys, new GCQueryListener() {
            //查询功能正常返回
            @Override
            public void onCompleted(List<GC.GameCode> codes) {
                // Each returned code becomes one entry keyed by its cdkey, e.g. a code "ABC" gives
                // {"ABC":{"content":…,"ecode":…,"etime":…,"stime":…,"type":…}}. If two results
                // share a cdkey, JSONObject.put keeps only the later one. An empty list sends
                // "{}".
                try {
                    JSONObject jsonData = new JSONObject();
                    for (int i = 0; i < codes.size(); i++) {
                        GC.GameCode code = codes.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("content", code.getContent());
                        jsonObject.put("ecode", code.getEcode());
                        jsonObject.put("etime", code.getEtime());
                        jsonObject.put("stime", code.getStime());
                        jsonObject.put("type", code.getType());
                        jsonData.put(code.getCdkey(), jsonObject);
                    }
                    Utils.log("queryDefault", " " + jsonData.toString());
                    //Unity端调用AndroidManager对应的回调函数，传JSON格式的查询结果回去
                    UnityPlayer.UnitySendMessage("AndroidManager", "onQueryCdkeySucceeded", jsonData.toString() + "");
                } catch (JSONException e) {
                    // On a JSON error nothing is sent to Unity, so Unity receives neither the
                    // succeeded nor the failed callback for this query.
                    Utils.log("queryDefault", "unexpected JSON exception" + e);
                }
            }

            //查询功能出现异常返回
            @Override
            public void onFailed(int errcode, String extra) {
                // Unity receives the code and the extra text joined by one space, e.g. errcode 5
                // with "x" arrives as "5 x". Unity must split on the first space to get the number
                // back.
                Utils.log("queryDefault", "onFailed " + errcode + " " + extra);
                //Unity端调用AndroidManager对应的回调函数，传返回码和附加信息回去
                UnityPlayer.UnitySendMessage("AndroidManager", "onQueryCdkeyFailed", errcode + " " + extra);
            }
        });

    }

    //调用自定义query接口在线查询CDKEY
    public void queryByCondition(String couponid) {
        // Results only go to the log; Unity is not notified for this query.
        YFGameCode.queryByCondition(couponid, new GCQueryListener() {
            //查询功能正常返回
            @Override
            public void onCompleted(List<GC.GameCode> codes) {
                //输出查询结果
                for (GC.GameCode code : codes) {
                    Utils.log("queryByCondition", "onCompleted " + code.toString());
                }
            }

            //查询功能出现异常返回
            @Override
            public void onFailed(int errcode, String extra) {
                Utils.log("queryByCondition", "onFailed " + errcode + " " + extra);
            }
        });

    }

    //按用户ID在线查询CDKEY
    public void queryByUserid(String userid) {
        // As with queryByCondition, results and failures reach only the log.
        YFGameCode.queryByUserid(userid, new GCQueryListener() {
            //查询功能正常返回
            @Override
            public void onCompleted(List<GC.GameCode> codes) {
                //输出查询结果
                for (GC.GameCode code : codes) {
                    Utils.log("queryByUserid", "onCompleted " + code.toString());
                }
            }

            //查询功能出现异常返回
            @Override
            public void onFailed(int errcode, String extra) {
                Utils.log("queryByUserid", "onFailed " + errcode + " " + extra);
            }
        });

    }


    //激活CDKEY
    public void activate(String cdkey, String userid) {
        // The SDK call takes userid before cdkey, the reverse of this method's own parameter
        // order.
        YFGameCode.activate(userid, cdkey, new GCActivateListener() {
            //激活功能正常返回
            @Override
            public void onCompleted(String s) {
                // Success sends the literal "success" on the same Unity callback that failures
                // use. The Unity handler tells the two apart by checking whether the string is
                // "success" or a number.
                Utils.log("activate", "onCompleted " + s);
                //Unity端调用AndroidManager对应的回调函数
                UnityPlayer.UnitySendMessage("AndroidManager", "onActivateCdkeyCallback", "success");

            }

            //激活功能异常返回
            @Override
            public void onError(String gcode, int errcode, String extra) {
                // gcode and extra are only logged. Unity gets just the errcode as text, e.g. 5
                // arrives as "5".
                Utils.log("activate", "onError " + errcode + " " + gcode + " " + extra);
                //Unity端调用AndroidManager对应的回调函数，传int值（返回码）参数回去
                UnityPlayer.UnitySendMessage("AndroidManager", "onActivateCdkeyCallback", errcode + "");
            }
        });

    }



}
