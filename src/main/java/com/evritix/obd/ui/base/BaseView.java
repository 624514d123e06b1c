package com.evritix.obd.ui.base;

/**
 * Screen callbacks for errors, plain messages and hiding the soft keyboard.
 */
public interface BaseView {

    public void showError(String error);

    public void hideKeyboard();

    public void showMessage(String message);

}
