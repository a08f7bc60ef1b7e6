package com.solritor.serialport.communication.unity;

import com.solritor.serialport.hardware.ArmAxe;
import com.solritor.serialport.hardware.Cliff;
import com.solritor.serialport.hardware.Hardware;
import com.solritor.serialport.hardware.HeadAxe;
import com.solritor.serialport.hardware.Infrared;
import com.solritor.serialport.hardware.Ultrasound;
import com.solritor.serialport.hardware.Wheel;

/**
 * Read-only access for Unity to the state byte of each sensor and actuator in the shared Hardware
 * model. Indexed getters cast the selected element to its concrete type, so iID must point at an
 * element of that kind.
 */
public class HardwareStateGetter
{
    /**
     * Fetched once when the class loads and shared by all instances.
     */
    private static Hardware sHardware = Hardware.getInstance();
    
    public byte getIRStateAskFromUnity(int iID)
    {
        return ((Infrared)sHardware.getInfraredSensors().get(iID)).getState();
    }
    
    public byte getUSStateAskFromUnity(int iID)
    {
        return ((Ultrasound)sHardware.getUltrasoundSensors().get(iID)).getState();
    }
    
    public byte getCliffStateAskFromUnity(int iID)
    {
        return ((Cliff)sHardware.getCliffSensors().get(iID)).getState();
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
        return ((Wheel)sHardware.getMotion().getWheels().get(iID)).getState();
    }
    
    public byte getOdometryStateAskFromUnity() 
    {
        return sHardware.getOdometry().getState();
    }
    
    /**
     * Reads the head axes, the same list the head angle and speed commands update.
     */
    public byte getAxeAngleStateAskFromUnity(int iID)
    {
        return ((HeadAxe)sHardware.getHeadAxes().get(iID)).getState();
    }
    
    public byte getArmAngleStateAskFromUnity(int iID)
    {
        return ((ArmAxe)sHardware.getArmAxes().get(iID)).getState();
    }
    
    public byte getBatteryVoltageStateAskFromUnity() 
    {
        return sHardware.getBattery().getState();
    }
}
