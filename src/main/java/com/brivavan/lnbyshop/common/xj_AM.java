/*
 * Keeps its own lazily created singleton, separate from xj_AM_Base's, so the two stacks are closed
 * independently.
 */
package com.brivavan.lnbyshop.common;

/**
 * 第二个页面栈，与 xj_AM_Base 用法相同
 */
public class xj_AM extends xj_AM_Base {

    private static xj_AM instance;

    public static synchronized xj_AM getScreenManager() {
        if (instance == null) {
            instance = new xj_AM();
        }
        return instance;
    }
}
