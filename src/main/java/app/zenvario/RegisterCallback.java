/*
 * Processes the server's reply to real-name registration. A parsed reply supplies the user type
 * and the new user id. The id is cached so later runs skip the dialog, and the dialog is closed
 * before the manager logs in with that id.
 */
package app.zenvario;

import com.zenratra.zenvario.p.ZenvaRio;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Handles the reply to a request posted by ZenvaRioManager.register.
 */
public class RegisterCallback  implements XCallback {
    public final ZenvaRioManager manager;

    public RegisterCallback(ZenvaRioManager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Response response, int errorCode, String exception) {
        String errorString = "注册失败！错误信息: errorCode=" + errorCode + ",errorMsg=" + exception;
        DLog.d(errorString);
        if (manager.getListener() != null) {
            manager.getListener().regError(errorString);
        }
        // 5xxx 错误码时记录时间，60秒内不能重复提交
        if(errorCode>=5000&&errorCode<6000) {
            manager.setLastRegTime(System.currentTimeMillis()/1000);
        }
    }

    @Override
    public void onResponse(Response response) {
        DLog.d("注册成功！");
        try {
            ZenvaRio.AtadRegResponse res = ZenvaRio.AtadRegResponse.parseFrom(response.responseContent
            );
            manager.setUserType(res.getUserType());
            manager.setUserId(res.getUserId());
            manager.getCache().put("zenratra_user_id", manager.getUserId());
            if (manager.getListener() != null) {
                manager.getListener().regSuccess(manager.getUserId());
            }
            if (manager.getDialog() != null) {
                manager.getDialog().cancel();
            }
            DLog.d("注册获得的数据: userType: " + manager.getUserType() + " userId: " + manager.getUserId());
            // Registration sets neither loggedIn nor the limits; those come from the LoginCallback
            // that this call triggers.
            manager.login(manager.getUserId());
        } catch (InvalidProtocolBufferException e) {
            // A body that fails to parse is reported to the listener as a registration failure.
            e.printStackTrace();
            onFailure(response, response.responseCode, e.getMessage());
        }
    }
}
