/*
 * Base for every hardware part, holding one status byte that Hardware copies from a received
 * frame.
 */
package com.solritor.serialport.hardware;

public abstract class ARobotComponent {

    protected byte mState;

    public byte getState() {
        return mState;
    }

    public void setState(byte iState) {
        this.mState = iState;
    }
}
