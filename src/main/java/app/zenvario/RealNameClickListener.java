/*
 * Handles the confirm tap of a dialog with two text fields: it trims both entries and, when
 * neither is empty, passes them to the manager's register; otherwise it shows a short toast and
 * registers nothing.
 */
package app.zenvario;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Confirm button of the real-name dialog; registers only when both fields are filled.
 */
public class RealNameClickListener implements View.OnClickListener {
    public final ZenvaRioManager manager;
    public final EditText nameEt;
    public final EditText idCardEt;

    public RealNameClickListener(ZenvaRioManager manager, EditText nameEt, EditText idCardEt) {
        this.manager = manager;
        this.nameEt = nameEt;
        this.idCardEt = idCardEt;
    }

    @Override
    public void onClick(View view) {
        String name = nameEt.getText().toString().trim();
        String idCard = idCardEt.getText().toString().trim();
        // Input made only of spaces counts as empty, because both values were trimmed first.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            Toast.makeText(view.getContext(), "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        manager.register(name, idCard);
    }
}
