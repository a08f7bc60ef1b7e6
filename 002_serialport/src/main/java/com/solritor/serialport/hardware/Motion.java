/*
 * Holds a motion status, a fixed maximum speed and a list of wheels built by the constructor. The
 * wheel count is chosen at construction, and Hardware uses 2. The status is replaced on each
 * variable-frame update, while the maximum speed has no setter.
 */
package com.solritor.serialport.hardware;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardware motion's all data.
 */
public class Motion {

    /**
     * Stays 0 until Hardware sets it from a frame.
     */
    private int mStatus;
    private float mMaxSpeed;
    private List<Wheel> mWheels;

    public Motion(float iMaxSpeed, int iNbWheels) {
        mMaxSpeed = iMaxSpeed;
        mWheels = new ArrayList<>();
        // A count of zero or less leaves the wheel list empty, so any later get(0) would throw.
        for (int i = 0; i < iNbWheels; i++) {
            mWheels.add(new Wheel());
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int iStatus) {
        this.mStatus = iStatus;
    }

    public List<Wheel> getWheels() {
        return mWheels;
    }

    public float getMaxSpeed() {
        return mMaxSpeed;
    }
}
