/*
 * Timer task set up by ZenvaRioManager.scheduleForceExit; when the remaining play time runs out,
 * it asks the listener to exit, but only while the switch is still on.
 */
package app.zenvario;

import com.zenratra.utils.DLog;

import java.util.TimerTask;

public class ForceExitTask extends TimerTask {
    public final ZenvaRioManager manager;

    public ForceExitTask(ZenvaRioManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.getListener() != null && manager.isAble()) {
            DLog.d("剩余时间已到启动强制下线！！ ");
            manager.getListener().exit();
        }
    }
}
