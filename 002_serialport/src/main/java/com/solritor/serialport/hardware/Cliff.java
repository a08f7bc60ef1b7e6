/*
 * An ASensor with no extra behaviour. Hardware creates four of them, each with a range of 0.01 to
 * 0.2.
 */
package com.solritor.serialport.hardware;

/**
 * Hardware Cliff's data.
 */
public class Cliff extends ASensor {

    public Cliff(float iMinDistance, float iMaxDistance, float iAngle) {
        super(iMinDistance, iMaxDistance, iAngle);
    }
}
