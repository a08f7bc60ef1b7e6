/*
 * Holds one boolean reading, false until setWaterSensor stores a value.
 */
package com.solritor.serialport.hardware;

public class WaterSensor extends ARobotComponent {
    private boolean mWaterSensor = false;

    public boolean getWaterSensor() {
        return mWaterSensor;
    }

    public void setWaterSensor(boolean iWaterSensor) {
        this.mWaterSensor = iWaterSensor;
    }
}
