/*
 * Runs when a location lookup started by ZenvaRioManager.checkSwitch reports back, and calls
 * checkSwitch again so the switch request can go out with the newly cached area code.
 */
package app.zenvario;

import com.zenratra.core.plugin.InfoUpdateCallback;
import com.zenratra.utils.DLog;

public class GeoUpdateCallback implements InfoUpdateCallback {
    public final ZenvaRioManager manager;

    public GeoUpdateCallback(ZenvaRioManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCall() {
        DLog.d("checkAbled geo updated");
        manager.checkSwitch();
    }

}
