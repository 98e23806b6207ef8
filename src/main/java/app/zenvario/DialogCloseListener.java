/*
 * Closes the real-name dialog when its close icon is tapped, then tells the listener that the
 * dialog was dismissed.
 */
package app.zenvario;

import android.view.View;

public class DialogCloseListener implements View.OnClickListener {
    public final ZenvaRioManager manager;

    public DialogCloseListener(ZenvaRioManager manager){
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap does nothing and the dialog stays open.
        if (manager.getListener() != null) {
            manager.getDialog().cancel();
            manager.getListener().dialogDismiss();
        }
    }
}
