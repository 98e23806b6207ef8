/*
 * Handles the reply to a time report from ZenvaRioManager.reportTime. Success clears timeTotal
 * because the report carried the whole accumulated total; a failure only logs, so the seconds stay
 * in timeTotal and go out again together with the next session's seconds.
 */
package app.zenvario;

import com.zenratra.utils.DLog;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

public class TimeReportCallback implements XCallback{
    public final ZenvaRioManager manager;

    public TimeReportCallback(ZenvaRioManager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Response response, int errorCode, String exception) {
        String errorString = "定时上报失败！错误信息: errorCode=" + errorCode + ",errorMsg=" + exception;
        DLog.d(errorString);
    }

    @Override
    public void onResponse(Response response) {
        manager.setTimeTotal(0);
        DLog.d("定时上报成功！");
    }
}
