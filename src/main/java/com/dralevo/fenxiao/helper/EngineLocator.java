/*
 * Returns the VodPlayer singleton as the app's VodManager engine.
 */
package com.dralevo.fenxiao.helper;

import com.dralevo.fenxiao.player.VodManager;

public class EngineLocator {
    public static VodManager getEngine() {
        return VodPlayer.getInstance();
    }
}
