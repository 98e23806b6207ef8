/*
 * Handles the reply to a pay report from ZenvaRioManager.reportPay. Success clears payTotal
 * because the report carried the running total; a failure only logs, so the unsent total is added
 * to and sent again with the next payment.
 */
package app.zenvario;

import com.zenratra.utils.DLog;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

public class PayReportCallback implements XCallback {
    public final ZenvaRioManager manager;

    public PayReportCallback(ZenvaRioManager manager){
        this.manager = manager;
    }

    @Override
    public void onFailure(Response response, int errorCode, String exception) {
        String errorString = "支付上报失败！错误信息: errorCode=" + errorCode + ",errorMsg=" + exception;
        DLog.d(errorString);
    }

    @Override
    public void onResponse(Response response) {
        manager.setPayTotal(0);
        DLog.d("支付上报成功！");
    }
}
