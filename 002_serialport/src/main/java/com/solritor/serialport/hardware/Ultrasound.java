package com.solritor.serialport.hardware;

/**
 * All state lives in ASensor. This class only passes on the working distance range and mounting
 * angle.
 */
public class Ultrasound extends ASensor {

    /**
     * Constructor of the ultrasound class
     * @param iMinDistance minimum distance for the ultrasound to be working 
     * @param iMaxDistance maximum distance for the ultrasound to be working
     * @param iAngle angle of the ultrasound on the robot
     */
    public Ultrasound( float iMinDistance, float iMaxDistance, float iAngle ){
        super(iMinDistance, iMaxDistance, iAngle);
    }
}
