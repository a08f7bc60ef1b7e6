/*
 * An ASensor with no extra behaviour. Hardware keeps three of them: left, front and right.
 */
package com.solritor.serialport.hardware;

public class Infrared extends ASensor {

    public Infrared(float iMinDistance, float iMaxDistance, float iAngle) {
        super(iMinDistance, iMaxDistance, iAngle);
    }
}
