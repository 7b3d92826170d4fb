/*
 * Receives a choice from the manager's dialogs: a menu item position, or -1/-2 for button actions.
 */
package com.dralevo.core.dialog;

public interface DialogCallback {
    public void onChoice(int position);
}
