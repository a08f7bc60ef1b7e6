/*
 * A battery voltage reading with fixed lower and upper bounds. The reading starts at 0 and is set
 * from a single frame byte. HardwareVarGetter divides the reading and both bounds by 10 before
 * returning them.
 */
package com.solritor.serialport.hardware;

public class Battery extends ARobotComponent {

    private float mBatteryVoltage, mMinVoltage, mMaxVoltage;

    public Battery(float iMinVoltage, float iMaxVoltage) {
        mMinVoltage = iMinVoltage;
        mMaxVoltage = iMaxVoltage;
    }

    public float getMaxVoltage() {
        return mMaxVoltage;
    }

    public float getMinVoltage() {
        return mMinVoltage;
    }

    public float getBatteryVoltage() {
        return mBatteryVoltage;
    }

    public void setBatteryVoltage(float iBatteryVoltage) {
        this.mBatteryVoltage = iBatteryVoltage;
    }
}
