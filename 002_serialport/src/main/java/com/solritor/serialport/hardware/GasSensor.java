/*
 * Holds one gas reading, which is 0 until Hardware stores a two-byte value from a frame.
 */
package com.solritor.serialport.hardware;

public class GasSensor extends ARobotComponent {

    private float mGasSensor;

    public float getGasSensor() {
        return mGasSensor;
    }

    public void setGasSensor(float iGasSensor) {
        this.mGasSensor = iGasSensor;
    }
}
