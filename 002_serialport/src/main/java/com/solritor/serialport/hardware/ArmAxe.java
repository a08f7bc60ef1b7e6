/*
 * An AAxe for the arm with no extra behaviour. Hardware keeps two of them.
 */
package com.solritor.serialport.hardware;

public class ArmAxe extends AAxe {

    public ArmAxe(float iMinAngle, float iMaxAngle, float iMaxSpeed) {
        super(iMinAngle, iMaxAngle, iMaxSpeed);
    }
}
