/*
 * Holds one rotating joint's limits, maximum speed, current angle and speed, and target angle and
 * speed. Limits and max speed are fixed by the constructor and have no setters. Hardware writes
 * the current angle from received frames, and HardwareVarGetter reads all of these values.
 */
package com.solritor.serialport.hardware;

/**
 * Represents an axe, on the robot's head or arm.
 */
public class AAxe extends ARobotComponent {

    /**
     * mSpeed and mAngle are not set in the constructor, so they read 0 until a setter is called.
     */
    protected float mSpeed, mMinAngle, mMaxAngle, mAngle, mMaxSpeed, mTargetSpeed, mTargetAngle;


    public AAxe(float iMinAngle, float iMaxAngle, float iMaxSpeed) {
        mMinAngle = iMinAngle;
        mMaxAngle = iMaxAngle;
        mMaxSpeed = iMaxSpeed;
        mTargetAngle = 0;
        mTargetSpeed = 0;
    }

    public float getTargetSpeed() {
        return mTargetSpeed;
    }

    public void setTargetSpeed(float iTargetSpeed) {
        this.mTargetSpeed = iTargetSpeed;
    }

    public float getTargetAngle() {
        return mTargetAngle;
    }

    public void setTargetAngle(float iTargetAngle) {
        this.mTargetAngle = iTargetAngle;
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float iSpeed) {
        this.mSpeed = iSpeed;
    }

    public float getMinAngle() {
        return mMinAngle;
    }

    public float getMaxAngle() {
        return mMaxAngle;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float iAngle) {
        this.mAngle = iAngle;
    }
}
