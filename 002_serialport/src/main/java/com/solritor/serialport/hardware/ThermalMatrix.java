/*
 * Stores 16 ints that callers update by writing into the returned array.
 */
package com.solritor.serialport.hardware;

public class ThermalMatrix extends ARobotComponent {
    private final int[] mThermalMatrix = new int[16];

    public int[] getThermalMatrix (){
        return mThermalMatrix;
    }
}
