/*
 * Holds a robot pose as three mutable floats, X, Y and theta, each read and written independently
 * through plain accessors with no validation, conversion or synchronisation.
 */
package com.solritor.serialport.hardware;

public class Odometry extends ARobotComponent {
    /**
     * All three fields read as 0 until their setter is called.
     */
    private float mXCoordinate;
    private float mYCoordinate;
    private float mThetaCoordinate;

    public float getXCoordinate() {
        return mXCoordinate;
    }

    public void setXCoordinate(float iXCoordinate) {
        this.mXCoordinate = iXCoordinate;
    }

    public float getYCoordinate() {
        return mYCoordinate;
    }

    public void setYCoordinate(float iYCoordinate) {
        this.mYCoordinate = iYCoordinate;
    }

    public float getThetaCoordinate() {
        return mThetaCoordinate;
    }

    public void setThetaCoordinate(float iThetaCoordinate) {
        this.mThetaCoordinate = iThetaCoordinate;
    }
}
