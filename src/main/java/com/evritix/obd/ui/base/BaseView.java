package com.evritix.obd.ui.base;

/**
 * Screen callbacks for errors, plain messages and ending a progress indicator.
 */
public interface BaseView {

    public void showError(String error);

    public void hideProgress();

    public void showMessage(String message);

}
