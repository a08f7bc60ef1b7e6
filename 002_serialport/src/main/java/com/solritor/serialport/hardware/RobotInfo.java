/*
 * Holds wheel geometry and a robot version number as mutable fields filled through setters; unlike
 * its sibling hardware classes it does not extend ARobotComponent.
 */
package com.solritor.serialport.hardware;

/**
 * Class to have access to the robot version and wheel dimensions
 */
public class RobotInfo {
    private float mWheelEntrax;
    private float mWheelRadius;
    /**
     * Reads as 0 until setRobotVersion is called.
     */
    private int mRobotVersion;

    public float getWheelEntrax() {
        return mWheelEntrax;
    }

    public void setWheelEntrax(float iWheelEntrax) {
        this.mWheelEntrax = iWheelEntrax;
    }

    public float getWheelRadius() {
        return mWheelRadius;
    }

    public void setWheelRadius(float iWheelRadius) {
        this.mWheelRadius = iWheelRadius;
    }

    public int getRobotVersion() {
        return mRobotVersion;
    }

    public void setRobotVersion(int iRobotVersion) {
        this.mRobotVersion = iRobotVersion;
    }
}
