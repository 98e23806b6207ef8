/*
 * Handles the reply to the login request posted by ZenvaRioManager.login. On success it marks the
 * manager logged in and starts the session clock. It copies the user type and the time and amount
 * limits from the protobuf reply into the manager, caches the user id and notifies the listener. A
 * non-adult with no time left is told to exit at once. It then calls checkSwitch, which schedules
 * the forced exit for the remaining time once the switch state is known.
 */
package app.zenvario;

import com.zenratra.zenvario.p.ZenvaRio;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;
import com.google.protobuf.InvalidProtocolBufferException;

public class LoginCallback implements XCallback {
    public final ZenvaRioManager manager;
    /**
     * The id that was sent with the request; it is cached and stored on the manager only after the
     * reply parses.
     */
    public final String userId;

    public LoginCallback(ZenvaRioManager manager, String userId) {
        this.manager = manager;
        this.userId = userId;
    }

    @Override
    public void onFailure(Response response, int errorCode, String exception) {
        String errorString = "登录失败！错误信息: errorCode=" + errorCode + ",errorMsg=" + exception;
        DLog.d(errorString);
        if (manager.getListener() != null) {
            manager.getListener().loginError(errorString);
        }
    }

    @Override
    public void onResponse(Response response) {
        DLog.d("登录成功！");
        // The login flag and start time are set before parsing; a body that fails to parse clears
        // the flag again and is reported as a login failure.
        manager.setLoggedIn(true);
        manager.setStartTime(System.currentTimeMillis() / 1000);
        try {
            ZenvaRio.AtAdLoginResponse res = ZenvaRio.AtAdLoginResponse.parseFrom(response.responseContent
            );
            manager.setUserType(res.getUserType());
            manager.setMaxTime(res.getMaxTime());
            manager.setLeftTime(res.getLeftTime());
            manager.setMaxAmount(res.getMaxAmount());
            manager.setLeftAmount(res.getLeftAmount());
            DLog.d("登录获得的数据: userType: " + manager.getUserType() + " leftTime: " + manager.getLeftTime()+ " maxTime: " + manager.getMaxTime()
                    + " maxAmount: " + manager.getMaxAmount()+ " leftAmount: " + manager.getLeftAmount()
            );
            // 有效期间内充值金额,每次登录重置
            manager.setAmount(0);
            // A negative remaining time from the server is clamped to zero. The exit check below
            // then treats it as used up, and scheduleForceExit, which needs a positive value,
            // schedules nothing.
            if (manager.getLeftTime() < 0) {
                manager.setLeftTime(0);
            }
            manager.getCache().put("zenratra_user_id", userId);
            manager.setUserId(userId);
            if (manager.getListener() != null) {
                manager.getListener().loginSuccess();
            }
            // Adults are never forced out here; for any other user type, zero seconds left ends
            // the session straight after loginSuccess.
            if (!ApiConfig.getAdultUserType().equals(manager.getUserType())) {
                if (manager.getLeftTime() <= 0 && manager.getListener() != null) {
                    manager.getListener().exit();
                }
            }
            // Runs after the limits are stored, because a switch state that is already answered
            // makes checkSwitch schedule the forced exit from leftTime at once.
            manager.checkSwitch();

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            manager.setLoggedIn(false);
            onFailure(response, response.responseCode, e.getMessage());
        }
    }
}
