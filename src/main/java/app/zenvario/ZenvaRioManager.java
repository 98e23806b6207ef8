/*
 * Central state and control for the anti-addiction flow. One shared instance holds the user's id
 * and type, the time and pay limits, the switch state and the forced-exit timer, and the callback
 * classes write their results back into it. init stores the package name and listener and calls
 * checkSwitch, which gets an area code if needed and asks the server whether the rules apply.
 * Registration through the real-name dialog leads to login, which loads the limits; resumeSession
 * and reportUsedTime bracket each play session, while canPay and addAmount gate and report
 * payments.
 */
package app.zenvario;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratra.zenvario.Listener;
import com.zenratra.zenvario.R;
import com.zenratra.zenvario.p.ZenvaRio;
import com.zenratra.core.plugin.AppStart;
import com.zenratra.core.utils.GeoUtils;
import com.zenratra.utils.CacheUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ZenvaRioManager {

    /**
     * Null until a registration or login reply sets it, and null again after reset; reportPay and
     * reportTime send nothing while it is empty.
     */
    public String userId = null;
    public static ZenvaRioManager instance = null;
    /**
     * isAdult compares this against ApiConfig.getAdultUserType; it stays empty until a register or
     * login reply sets it, so a fresh manager counts as non-adult.
     */
    public String userType = "";
    /**
     * The four limits stay -1 until a login reply fills them. leftTime is in seconds, since
     * scheduleForceExit multiplies it by 1000 for the timer delay.
     */
    public int maxTime = -1;
    public int leftTime = -1;
    public int maxAmount = -1;
    public int leftAmount = -1;
    /**
     * Money paid during this login: addAmount adds to it, and canPay and getRemainingAmount
     * subtract it from leftAmount. Each login reply resets it to zero.
     */
    public int amount = 0;
    public boolean loggedIn = false;
    /**
     * Epoch seconds of the last registration failure with a code from 5000 to 5999; register
     * refuses new attempts within 60 seconds of it.
     */
    public long lastRegTime = 0;
    /**
     * Epoch seconds at which the current play session began; reportUsedTime reports the seconds
     * elapsed since then.
     */
    public long startTime = 0;
    public String bundleId = "";

    public CacheUtils cache = null;

    /**
     * The real-name dialog shown most recently; it is kept so that the close listener and a
     * successful registration can cancel it.
     */
    public Dialog dialog = null;

    /**
     * The pending forced exit: scheduleForceExit replaces it, and reset and reportUsedTime cancel
     * it.
     */
    public Timer timer;
    public TimerTask timerTask;

    public Listener listener = null;

    /**
     * 0 means never checked, 2 a request in flight, 1 answered, and -1 the last request failed.
     * checkSwitch sends a new request only in states 0 and -1.
     */
    public int switchState = 0;
    /**
     * Starts true, so the rules count as on until the server answers otherwise, including while
     * the first request is pending or after it failed.
     */
    public boolean switchOn = true;

    public void setLastRegTime(long lastRegTime) {
        this.lastRegTime = lastRegTime;
    }

    public Listener getListener() {
        return listener;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * 是否为大屏幕设备
     */
    public static boolean isLargeScreen(Context context) {
        // Masks the size bits out of screenLayout; the size constants rise from small to extra
        // large, so the comparison matches both large and extra-large screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static ZenvaRioManager getInstance() {
        if (instance == null) {
            instance = new ZenvaRioManager();
        }
        return instance;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public int getLeftAmount() {
        return leftAmount;
    }

    public void setLeftAmount(int leftAmount) {
        this.leftAmount = leftAmount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Seconds played but not yet confirmed by the server; reportTime adds to it and sends the
     * whole total, and TimeReportCallback zeroes it only on success.
     */
    public int timeTotal = 0;// 使用时长总数

    public void setTimeTotal(int timeTotal) {
        this.timeTotal = timeTotal;
    }

    /**
     * Payments not yet confirmed by the server; reportPay adds to it and PayReportCallback zeroes
     * it on success.
     */
    public int payTotal = 0;// 支付上报总数据

    public void setPayTotal(int payTotal) {
        this.payTotal = payTotal;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CacheUtils getCache() {
        return this.cache;
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    /**
     * Must run before showRealNameDialog, isRegistered, logout or resumeSession, because each of
     * them reads the cache set here without a null check.
     */
    public void init(final Context context, Listener listener) {
        this.cache = CacheUtils.get(context);
        this.bundleId = context.getPackageName();
        this.listener = listener;
        // 核查开关
        this.checkSwitch();
    }

    /**
     * Shows the name and ID-card form only when no user id is cached and the switch is on. The
     * confirm button passes the two fields to RealNameClickListener, and the close icon is handled
     * by DialogCloseListener.
     */
    public void showRealNameDialog(Activity activity) {
        final ZenvaRioManager manager = this;
        String cacheUserId = this.getCachedUserId();
        // A cached id means registration already succeeded on an earlier run, so the form is
        // skipped.
        if (cacheUserId != null && !TextUtils.isEmpty(cacheUserId)) {
            DLog.d("The user has already registered. You do not need to register again,showRealNameDialog is close.");
            return;
        }
        if(!this.isAble()) {
            DLog.d("Anti addiction SDK not turned on, isAble => "+this.isAble());
            return;
        }


        @SuppressLint("InflateParams") View viewDialog = LayoutInflater.from(activity).inflate(R.layout.ralvodex_anti_sign, null);
        EditText nameEt = viewDialog.findViewById(R.id.name_et);
        EditText idCardEt = viewDialog.findViewById(R.id.idCard_et);
        ImageView close = viewDialog.findViewById(R.id.close_img);
        TextView confirmBtn = viewDialog.findViewById(R.id.confim_btn);
        dialog = new Dialog(activity, R.style.ralvodex_RealNameDialogStyle);
        dialog.setContentView(viewDialog);
        // Neither the back key nor an outside touch dismisses the dialog; only the close icon or a
        // successful registration cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window win = dialog.getWindow();
        win.setBackgroundDrawableResource(R.drawable.ralvodex_layout_shape_bg);
        dialog.show();

        // 设置窗口大小
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        // Sizes follow the requested orientation, not the current one, so an activity that asks
        // for no fixed orientation takes the last branch of each group. For example, a large
        // screen at density 2.0 with no fixed orientation gets 400 by 500 dp, which is 800 by 1000
        // pixels.
        int screenType = activity.getRequestedOrientation();
        int width;
        int height;
        if (isLargeScreen(activity)) {
            if (screenType == SCREEN_ORIENTATION_LANDSCAPE) {
                width = (int) (350 * displayMetrics.density);
                height = (int) (400 * displayMetrics.density);
            } else if (screenType == SCREEN_ORIENTATION_PORTRAIT) {
                width = (int) (350 * displayMetrics.density);
                height = (int) (430 * displayMetrics.density);
            } else {
                width = (int) (400 * displayMetrics.density);
                height = (int) (500 * displayMetrics.density);
            }
        } else {
            if (screenType == SCREEN_ORIENTATION_LANDSCAPE) {
                width = (int) (400 * displayMetrics.density);
                height = (int) (300 * displayMetrics.density);
            } else {
                width = (int) (300 * displayMetrics.density);
                height = (int) (350 * displayMetrics.density);
            }
        }
        dialog.getWindow().setLayout(width, height);

        confirmBtn.setOnClickListener(new RealNameClickListener(manager, nameEt, idCardEt));


        close.setOnClickListener(new DialogCloseListener(manager));
    }

    /**
     * Posts the user id and package name as a protobuf login request; LoginCallback applies the
     * reply.
     */
    public void login(final String userId) {
        DLog.d("userId: " + userId);
        final ZenvaRio.AtAdLoginRequest req = ZenvaRio.AtAdLoginRequest.newBuilder().setUserId(userId).setBundleId(this.bundleId).build();

        HttpUtils.post(ApiConfig.getUrl(ApiConfig.Endpoint.LOGIN), ApiConfig.getApiVersion(),
                null, true,
                null, req.toByteArray(),
                new LoginCallback(this, userId));
    }

    public void register(String userName, String userIdCard) {
        // The 60-second lock only matters after a 5xxx failure has set lastRegTime; with the
        // initial value 0, the difference is the whole epoch time, so a first attempt passes.
        if (((System.currentTimeMillis() / 1000) - lastRegTime) < (60)) {
            String errorString = "注册失败！错误信息: 小于60秒 不能重复提交";
            DLog.d(errorString);
            if (listener != null) {
                listener.regError(errorString);
            }
        } else {
            final ZenvaRio.AtAdRegRequest req = ZenvaRio.AtAdRegRequest.newBuilder().setUserName(userName).setIdCard(userIdCard).setBundleId(this.bundleId).build();

            HttpUtils.post(ApiConfig.getUrl(ApiConfig.Endpoint.REGISTER), ApiConfig.getApiVersion(),
                    null, true,
                    null, req.toByteArray(),
                    new RegisterCallback(this));

        }
    }

    /**
     * 是否可支付
     */
    public boolean canPay(int money) {
        if (this.isAdult() || !this.isAble()) {
            // 成人用户或未开启防沉迷
            DLog.d("is adult or is unable...canPay return true");
            return true;
        }
        // For a minor under active rules, a payment passes only if it is positive, no larger than
        // maxAmount, and fits within leftAmount minus what was already paid this login. For
        // example, with leftAmount 400, amount 350 and maxAmount 100, paying 50 passes and 60
        // fails; before login maxAmount is -1, so every payment fails.
        boolean can = false;
        if(money>0&&money<=this.maxAmount) {
            DLog.d("canPay leftAmount:"+this.leftAmount+" amount: "+this.amount+" money: "+money);
            can = (this.leftAmount - this.amount) >= money;

        }
        return can;
    }

    /**
     * 清空数据
     */
    public void reset() {
        this.userType = "";
        this.maxTime = -1;
        this.leftTime = -1;
        this.maxAmount = -1;
        this.leftAmount = -1;
        this.amount = 0;
        this.loggedIn = false;
        this.startTime = 0;
        this.userId = null;
        this.timeTotal = 0;
        this.payTotal = 0;
        // The switch goes back to unchecked and on, so the next checkSwitch asks the server again.
        this.switchState = 0;
        this.switchOn = true;
        // Cancels any pending forced exit; the cached user id is left for logout to remove.
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
    }

    /**
     * 支付成功，增加金额
     */
    public void addAmount(int amount) {
        // amount grows even for adults or with the rules off, but only non-adult payments are
        // reported. reportPay also skips the send when the switch is off or no user id is set.
        this.amount += amount;
        if (!this.isAdult()) {
            this.reportPay(amount);
        }
    }

    /**
     * 获取缓存的实名用户id
     */
    public String getCachedUserId() {
        // Reads the key that the register and login callbacks write; callers treat an empty or
        // null result as unregistered.
        return this.cache.getString("zenratra_user_id");
    }

    /**
     * Adds the payment to payTotal and sends the whole running total, so a report that failed
     * earlier is covered by the next one. For example, a failed report of 30 followed by a payment
     * of 20 sends 50.
     */
    public final void reportPay(int money) {
        if (!this.isAble()) {
            DLog.d("is unable...payReport return");
            return;
        }
        if (TextUtils.isEmpty(this.userId)) {
            DLog.d("userId is null...payReport return");
            return;
        }
        this.payTotal += money;

        DLog.d("支付上报payReport！！ payReport=" + this.payTotal + "，money=" + money);
        ZenvaRio.AtAdPayRequest req = ZenvaRio.AtAdPayRequest.newBuilder().setUserId(this.userId).setPay(this.payTotal).setBundleId(this.bundleId).build();
        HttpUtils.post(ApiConfig.getUrl(ApiConfig.Endpoint.REPORT_PAY), ApiConfig.getApiVersion(),
                null, true,
                null, req.toByteArray(),
                new PayReportCallback(this));
    }

    /**
     * 批量发送累积的未上报的时长
     */
    public final void reportTime(int run) {
        if (!this.isAble()) {
            DLog.d("is unable...timeReport return");
            return;
        }
        if (TextUtils.isEmpty(this.userId)) {
            DLog.d("userId is null...timeReport return");
            return;
        }
        // run is in seconds, as reportUsedTime passes the session length. The accumulated total is
        // sent, so 120 unsent seconds plus a 300-second session go out as 420.
        this.timeTotal += run;

        DLog.d("使用时长上报timeReport！！ timeReport=" + this.timeTotal + "，numTime=" + run);

        ZenvaRio.AtAdTimeRequest req = ZenvaRio.AtAdTimeRequest.newBuilder().setUserId(this.userId).setTime(this.timeTotal).setBundleId(this.bundleId).build();
        HttpUtils.post(ApiConfig.getUrl(ApiConfig.Endpoint.REPORT_TIME), ApiConfig.getApiVersion(),
                null, true,
                null, req.toByteArray(),
                new TimeReportCallback(this));

    }

    /**
     * 是否开启了防沉迷
     */
    public boolean isAble() {
        return this.switchOn;
    }

    /**
     * 是否为成人用户
     */
    public final boolean isAdult() {
        return ApiConfig.getAdultUserType().equals(this.userType);
    }

    /**
     * 是否已实名
     */
    public boolean isRegistered() {
        return !TextUtils.isEmpty(this.getCachedUserId());
    }

    /**
     * 获得剩余额度
     *
     * @return 成人用户或防沉迷关闭时为 Integer.MAX_VALUE
     */
    public int getRemainingAmount() {
        if (this.isAdult() || !this.isAble()) {
            return Integer.MAX_VALUE;
        }
        DLog.d("leftAmount leftAmount:"+this.leftAmount+" amount: "+this.amount);
        // A non-positive leftAmount, including -1 before login, gives 0; otherwise the result is
        // leftAmount minus this login's payments, so 400 and 150 give 250.
        return this.leftAmount > 0 ? this.leftAmount - this.amount : 0;
    }

    /**
     * 获得剩余时间
     *
     * @return 成人用户或防沉迷关闭时为 Integer.MAX_VALUE
     */
    public int getRemainingTime() {

        if (this.isAdult() || !this.isAble()) {
            return Integer.MAX_VALUE;
        }

        // Returns the value from the login reply, not a live countdown: nothing here lowers
        // leftTime during play, and before login it is -1.
        return this.leftTime;
    }

    /**
     * 获得单次充值限额
     */
    public int getMaxAmountLimit() {
        if (this.isAdult() || !this.isAble()) {
            return Integer.MAX_VALUE;
        }
        // -1 before any login reply arrives; this is the cap canPay applies to a single payment.
        return this.maxAmount;
    }

    /**
     * 获得使用时长限制
     */
    public int getMaxTimeLimit() {
        if (this.isAdult() || !this.isAble()) {
            return Integer.MAX_VALUE;
        }
        return this.maxTime;
    }

    /**
     * 登出
     */
    public void logout() {
        DLog.d("loginOut");
        // Removing the cached id before reset makes the next showRealNameDialog show the form
        // again, and resumeSession no longer logs in.
        this.cache.remove("zenratra_user_id");
        this.reset();
        if (this.listener != null) {
            this.listener.loginOut();
        }
    }

    /**
     * Decides whether the rules apply, in steps driven by switchState. While a request is pending
     * it returns. Once answered, it replays the stored result to the listener and reschedules the
     * forced exit. Otherwise it needs a cached area code before it posts the switch request.
     */
    public void checkSwitch() {
        DLog.fc("checkAbled");
        // Location lookups start at most once per 10 seconds; a call inside that window only logs
        // and returns.
        int retryInterval = 1000 * 10;
        if (this.switchState == 2) {
            DLog.d("checkAbled on doing");
            return;
        }
        if (this.switchState == 1) {
            if (this.listener != null) {
                this.listener.checkSuccess(this.isAble());
            }
            this.scheduleForceExit();
            DLog.d("checkAbled has done, isAble=" + this.isAble());
            return;
        }

        // The area code is read from the shared AppStart cache, which the location lookup fills;
        // GeoUpdateCallback calls back into this method once the lookup reports.
        String areaCode = AppStart.cache.getString("geo_areacode");
        if (TextUtils.isEmpty(areaCode)) {
            long currentTime = System.currentTimeMillis();
            // For example, a lookup at 5000 ms blocks another until after 15000 ms; lastGeoRequest
            // starts at 0, so the first missing area code starts a lookup at once.
            if ((currentTime - lastGeoRequest) > retryInterval) {
                lastGeoRequest = currentTime;
                DLog.d("checkAbled areaCode is null, wait for geo update");
                GeoUtils.updateGeo(new GeoUpdateCallback(this));
            }else{
                DLog.d("checkAbled areaCode is null, please try again in "+(retryInterval/1000)+" seconds");
            }
            return;
        }
        ZenvaRio.AtAdSwitchRequest req = ZenvaRio.AtAdSwitchRequest.newBuilder().setBundleId(this.bundleId)
                .setGeoCode(areaCode)
                .setPlatform("1")
                .build();

        DLog.d("checkAbled request=" + new String(req.toByteArray()));
        // Marking the request as in flight before posting stops a second call, such as one from
        // LoginCallback, from sending a duplicate; SwitchCallback then moves the state to 1 or -1.
        this.switchState = 2;
        HttpUtils.post(ApiConfig.getUrl(ApiConfig.Endpoint.SWITCH), ApiConfig.getApiVersion(),
                null, true,
                null, req.toByteArray(),
                new SwitchCallback(this));
    }

    /**
     * Time in milliseconds at which checkSwitch last started a location lookup.
     */
    public long lastGeoRequest = 0;

    /**
     * 停止计时并上报本次使用时长
     */
    public void reportUsedTime() {
        // Only a non-adult under active rules is timed. The forced exit is cancelled first so it
        // cannot fire after the session has closed, and the seconds since startTime are then
        // reported; for example, startTime 1000 and a current time of 1300 report 300.
        if (!this.isAdult() && this.isAble()) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.timerTask != null) {
                this.timerTask.cancel();
            }
            this.reportTime((int) ((System.currentTimeMillis() / 1000) - this.startTime));
        }
    }


    /**
     * 恢复会话
     */
    public void resumeSession() {
        String cacheUserId = this.cache.getString("zenratra_user_id");
        // A cached id triggers a fresh login, whose reply sets startTime and leads through
        // checkSwitch to a new forced-exit timer.
        if (!TextUtils.isEmpty(cacheUserId) && this.isAble()) {
            this.login(cacheUserId);
        }

        // loggedIn stays true from an earlier login until reset or a reply that fails to parse, so
        // a returning user's session clock restarts here.
        if (this.loggedIn) {
            this.startTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Replaces any pending forced exit with one that fires leftTime seconds from now; for example,
     * leftTime 1800 runs ForceExitTask after 1,800,000 ms. Nothing is scheduled for adults, with
     * the rules off, or with no time left, and in those cases an existing timer is kept.
     */
    public final void scheduleForceExit() {
        if (!this.isAdult() && this.isAble() && this.leftTime > 0) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.timerTask != null) {
                this.timerTask.cancel();
            }
            this.timerTask = new ForceExitTask(this);
            // A new Timer is made each time because a cancelled Timer cannot schedule tasks again.
            this.timer = new Timer();
            this.timer.schedule(timerTask, this.leftTime * 1000);
        }
    }

    /**
     * Returns the same field as getUserType.
     */
    public String getUserTypeValue() {
        return this.userType;
    }

}
