/*
 * Holds a three-element RGB array that Hardware fills in place and getRGBValueLED hands out
 * directly, not as a copy.
 */
package com.solritor.serialport.hardware;

public class LED extends ARobotComponent {

    private final int[] mRGBValueLED;

    public LED() {
        mRGBValueLED = new int[3];
    }

    public int[] getRGBValueLED() {
        return mRGBValueLED;
    }
}
