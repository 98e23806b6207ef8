/*
 * Handles the reply to the switch request sent by ZenvaRioManager.checkSwitch, which sets
 * switchState to 2 while it waits. A failure sets the state to -1, so the next checkSwitch sends
 * the request again. Success sets it to 1, stores whether the rules are on and reports that to the
 * listener; when they are on, it starts the forced-exit timer.
 */
package app.zenvario;

import com.zenratra.zenvario.p.ZenvaRio;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;
import com.google.protobuf.InvalidProtocolBufferException;

public class SwitchCallback  implements XCallback{
    public final ZenvaRioManager manager;

    public SwitchCallback(ZenvaRioManager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Response response, int errorCode, String exception) {
        String errorString = "checkAbled Failed: errorCode=" + errorCode + ",errorMsg=" + exception;
        DLog.d(errorString);
        manager.switchState = -1;
        if (manager.getListener() != null) {
            manager.getListener().checkError(errorString);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Set before parsing; a body that fails to parse is handled as a failed request, so the
        // next checkSwitch sends again and switchOn keeps its old value.
        manager.switchState = 1;
        try {
            ZenvaRio.AtAdSwitchResponse res = ZenvaRio.AtAdSwitchResponse.parseFrom(response.responseContent
            );
            manager.switchOn = res.getSwtich();
            DLog.d("checkAbled Success: " + manager.switchOn);
            if (manager.getListener() != null) {
                manager.getListener().checkSuccess(manager.switchOn);
            }
            // When the switch is off, no timer is scheduled, and the manager's four limit getters
            // then return Integer.MAX_VALUE.
            if (!manager.switchOn) {
                return;
            }
            manager.scheduleForceExit();

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            onFailure(response, response.responseCode, e.getMessage());
        }
    }
}
