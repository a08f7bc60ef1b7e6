/*
 * A sensor reading plus fixed geometry. Min distance, max distance and angle are set once by the
 * constructor. The value starts at 0 and is replaced on every Hardware.updateHardwareVarData call.
 */
package com.solritor.serialport.hardware;

/**
 * Represents a robot's sensor.
 */
public abstract class ASensor extends ARobotComponent {

    protected float mValue, mAngle, mMinDistance, mMaxDistance;

    public ASensor(float iMinDistance, float iMaxDistance, float iAngle) {
        mMinDistance = iMinDistance;
        mMaxDistance = iMaxDistance;
        mAngle = iAngle;
    }


    public float getAngle() {
        return mAngle;
    }

    /**
     * The stored value is raw. Scaling to a distance happens only in HardwareVarGetter.
     */
    public float getValue() {
        return mValue;
    }

    public void setValue(float iValue) {
        this.mValue = iValue;
    }

    public float getMinDistance() {
        return mMinDistance;
    }

    public float getMaxDistance() {
        return mMaxDistance;
    }
}
