package com.zenratra.gamecode;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.gamecode.api.RequestHelper;

/**
 * 卡号系统，用于将CDKEY 注册到平台并查询
 */
public class YFGameCode {

    /**
     * @param queryType     1：根据CDKEY列表 2:根据Userid 3:根据condition
     * @param cdkeyArray    要查询的cdkey 数组
     * @param userid        反馈给激活的用户，可理解为SDK中的UserID
     * @param queryListener 回调函数 将查询结果返回
     */
    private static void query(int queryType, String[] cdkeyArray, String userid, String condition, GCQueryListener queryListener) {
        RequestHelper.getInstance().query(queryType, cdkeyArray, userid, condition, queryListener);
    }

    /**
     * 激活cdkey，把cdkey注册到平台
     *
     * @param userid        游戏的用户ID，也可以是UUID
     * @param cdkey         要激活的cdkey
     * @param activeListener 激活以后的回调
     */
    public static void activate(String userid, String cdkey, GCActivateListener activeListener) {
        if (TextUtils.isEmpty(cdkey)) {
            if (activeListener != null) {
                activeListener.onError(cdkey, 104, "cdkey is null");
            }
            return;
        }
        RequestHelper.getInstance().activate(userid, cdkey, activeListener);
    }

    /**
     * 获取SDK的版本号
     *
     * @return 版本号字符串类型
     */
    public static String getVersion() {
        return "0.2.0";
    }

    /**
     * 初始化函数，读取包名与APP_KEY，初始化以后才能发起请求
     *
     * @param context 上下文，内部使用其ApplicationContext
     */
    public static void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }
        RequestHelper.getInstance().init(context.getApplicationContext());
    }

    /**
     * 根据 condition 查询CDKEY
     *
     * @param condition     活动触发点
     * @param queryListener 回调函数 返回查询到的cdkey信息
     */
    public static void queryByCondition(String condition, GCQueryListener queryListener) {
        if (TextUtils.isEmpty(condition)) {
            if (queryListener != null) {
                queryListener.onFailed(104, "condition is null");
            }
            return;
        }
        YFGameCode.query(3, null, null, condition, queryListener);
    }

    /**
     * 根据 userid 查询CDKEY
     * @param userid 用户的ID userid
     * @param queryListener 回调函数 返回查询到的cdkey信息
     */
    public static void queryByUserid(String userid, GCQueryListener queryListener) {
        if (TextUtils.isEmpty(userid)) {
            if (queryListener != null) {
                queryListener.onFailed(104, "userid is null");
            }
            return;
        }
        YFGameCode.query(2, null, userid, null, queryListener);
    }

    /**
     * 根据cdkeys 列表 查询CDKEY
     * @param cdkeyArray    cdkey 数组
     * @param queryListener 回调函数 根据 cdkeyArray cdkey列表返回 所有cdkey的信息
     */
    public static void queryDefault(String[] cdkeyArray, GCQueryListener queryListener) {
        if (cdkeyArray == null || cdkeyArray.length == 0) {
            if (queryListener != null) {
                queryListener.onFailed(104, "cdkeyArray is null");
            }
            return;
        }
        YFGameCode.query(1, cdkeyArray, null, null, queryListener);
    }
}
