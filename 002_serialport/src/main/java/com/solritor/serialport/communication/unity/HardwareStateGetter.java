/*
 * Each method returns the state byte of one component in the Hardware singleton; where there are
 * several of a kind, iID picks one from the matching list.
 */
package com.solritor.serialport.communication.unity;

import com.solritor.serialport.hardware.Hardware;

/**
 * Read-only access for Unity to the state byte of each sensor and actuator in the shared Hardware
 * model.
 */
public class HardwareStateGetter
{
    /**
     * Fetched once when the class is loaded and shared by every instance, so all getters read the
     * same Hardware object.
     */
    private static Hardware sHardware = Hardware.getInstance();
    
    public byte getIRStateAskFromUnity(int iID)
    {
        return sHardware.getInfraredSensors().get(iID).getState();
    }
    
    public byte getUSStateAskFromUnity(int iID)
    {
        return sHardware.getUltrasoundSensors().get(iID).getState();
    }
    
    public byte getCliffStateAskFromUnity(int iID)
    {
        return sHardware.getCliffSensors().get(iID).getState();
    }

    public byte getThermalMatrixStateAskFromUnity() 
    {
        return sHardware.getThermalMatrix().getState();
    }
    
    public byte getRGBValueLEDStateAskFromUnity()
    {
        return sHardware.getLED().getState();
    }
    
    public byte getWaterSensorStateAskFromUnity() 
    {
        return sHardware.getWaterSensor().getState();
    }
    
    public byte getGasSensorStateAskFromUnity() 
    {
        return sHardware.getGasSensor().getState();
    }
    
    public byte getWheelStateAskFromUnity(int iID)
    {
        // Wheels are reached through the motion object, not directly from Hardware.
        return sHardware.getMotion().getWheels().get(iID).getState();
    }
    
    public byte getOdometryStateAskFromUnity() 
    {
        return sHardware.getOdometry().getState();
    }
    
    public byte getAxeAngleStateAskFromUnity(int iID)
    {
        // The index is the same iID that CommandReceiver uses for head commands, where 0 selects
        // the no axis.
        return sHardware.getHeadAxes().get(iID).getState();
    }
    
    public byte getArmAngleStateAskFromUnity(int iID)
    {
        return sHardware.getArmAxes().get(iID).getState();
    }
    
    public byte getBatteryVoltageStateAskFromUnity() 
    {
        return sHardware.getBattery().getState();
    }
}
