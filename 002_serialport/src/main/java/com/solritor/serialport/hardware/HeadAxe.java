/*
 * An AAxe for the head. Hardware keeps two of them, with different limits for index 0 and index 1.
 */
package com.solritor.serialport.hardware;

/**
 * Hardware axe's data.
 */
public class HeadAxe extends AAxe {

    public HeadAxe(float iMinAngle, float iMaxAngle, float iMaxSpeed) {
        super(iMinAngle, iMaxAngle, iMaxSpeed);
    }
}
