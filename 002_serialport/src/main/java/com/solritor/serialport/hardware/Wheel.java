package com.solritor.serialport.hardware;

public class Wheel extends ARobotComponent {
    private float mSpeed;
    private float mCurrent;
    private int mAngle;
    private int mPreviousAngle;

    /**
     * Getter for the change in angle
     * @return the difference between the current angle and the previous that was measured
     */
    public int getDeltaAngle(){
        // The absolute value drops the turn direction. Before any setAngle both angles are 0, so
        // the delta is 0.
        return Math.abs(mPreviousAngle - mAngle);
    }

    /**
     * Getter for the speed of the wheel
     * @return the wheel speed
     */
    public float getSpeed () {
        return mSpeed;
    }
    /**
     * Setter for the speed of the wheel
     * @param iSpeed speed of the wheel
     */
    public void setSpeed(float iSpeed) {
        this.mSpeed = iSpeed;
    }


    /**
     * Getter for the current consumption of the wheel
     * @return the current consumed by the wheel
     */
    public float getCurrent () {
        return mCurrent;
    }

    /**
     * Setter for the current consumption of the wheel
     * @param iCurrent current consumed by the wheel
     */
    public void setCurrent(float iCurrent) {
        this.mCurrent = iCurrent;
    }

    /**
     * Getter for the wheel angle
     * @return the wheel angle
     */
    public int getAngle (){
        return mAngle;
    }

    public void setAngle (int iAngle){
        // Keep this order: the old angle must be saved before it is overwritten, or the delta is
        // always 0.
        mPreviousAngle = mAngle;
        mAngle = iAngle;
    }
}
