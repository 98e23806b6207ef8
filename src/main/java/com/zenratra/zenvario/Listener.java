package com.zenratra.zenvario;

/**
 * Callbacks from the anti-addiction manager, registered through YFZenvario.init.
 */
public interface Listener {
    void regSuccess(String userId);
    void regError(String msg);
    void loginSuccess();
    void loginError(String msg);

    void loginOut();
    void exit();
    void dialogDismiss();
    void checkError(String err);
    void checkSuccess(boolean  isAble);
}
