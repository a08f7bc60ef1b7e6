/*
 * Reads fields from the shared Hardware model and scales them into the units handed back to the
 * caller. Each public getter takes a component from a Hardware list by index, or a single Hardware
 * object, and reads one field. Some getters then pass it through a private divide-by-constant
 * conversion, and some also through Utils.radToDegrees. Nothing here writes to Hardware, so a
 * getter returns whatever the last Hardware.updateHardwareVarData or updateHardwareConstData call
 * stored, or 0 before any update. An index outside a list's size makes ArrayList.get throw
 * IndexOutOfBoundsException.
 */
package com.solritor.serialport.communication.unity;

import com.solritor.serialport.hardware.Hardware;
import com.solritor.serialport.tools.Utils;

/**
 * It gets the values of hardware's variables. May handle also value conversions.
 */
public class HardwareVarGetter {

    /**
     * Taken once when the class loads; Hardware.getInstance never replaces its instance, so this
     * stays the same object the update methods write into.
     */
    private static Hardware sHardware = Hardware.getInstance();

    /*==========================
     *    GETTERS FOR UNITY
     *==========================*/

    public float getIRDistanceAskFromUnity(int iID) {
        // The IR distance is not a plain scale: convertToIR divides a constant by the raw reading,
        // so a bigger raw value gives a smaller distance, e.g. raw 255 gives 127.55102 / 255 ≈
        // 0.5002.
        return convertToIR(sHardware.getInfraredSensors().get(iID).getValue());
    }

    public float getIRAngleAskFromUnity(int iID) {
        return sHardware.getInfraredSensors().get(iID).getAngle();
    }

    public float getIRMinDistanceAskFromUnity(int iID) {
        // Min and max distances come back unconverted, as set in the Hardware constructor (0.05 to
        // 0.80 for every IR sensor).
        return sHardware.getInfraredSensors().get(iID).getMinDistance();
    }

    public float getIRMaxDistanceAskFromUnity(int iID) {
        return sHardware.getInfraredSensors().get(iID).getMaxDistance();
    }

    public float getIRValueAskFromUnity(int iID) {
        // Same stored field as getIRDistanceAskFromUnity, but returned raw without the inverse
        // conversion.
        return sHardware.getInfraredSensors().get(iID).getValue();
    }

    public float getUSValueAskFromUnity(int iID) {
        // The raw ultrasound value is divided by 100, e.g. 80 becomes 0.8.
        return convertToUS(sHardware.getUltrasoundSensors().get(iID).getValue());
    }

    public float getUSAngleAskFromUnity(int iID) {
        return sHardware.getUltrasoundSensors().get(iID).getAngle();
    }

    public float getUSMinDistanceAskFromUnity(int iID) {
        return sHardware.getUltrasoundSensors().get(iID).getMinDistance();
    }

    public float getUSMaxDistanceAskFromUnity(int iID) {
        return sHardware.getUltrasoundSensors().get(iID).getMaxDistance();
    }

    public float getCliffValueAskFromUnity(int iID) {
        // Cliff readings are scaled the same way as ultrasound, raw / 100.
        return convertToCliff(sHardware.getCliffSensors().get(iID).getValue());
    }

    public float getCliffAngleAskFromUnity(int iID) {
        return sHardware.getCliffSensors().get(iID).getAngle();
    }

    public float getCliffMinDistanceAskFromUnity(int iID) {
        return sHardware.getCliffSensors().get(iID).getMinDistance();
    }

    public float getCliffMaxDistanceAskFromUnity(int iID) {
        return sHardware.getCliffSensors().get(iID).getMaxDistance();
    }

    public int[] getThermalMatrixAskFromUnity() {
        // Each call builds a new array with every element divided by 5 (integer division).
        return convertToThermal(sHardware.getThermalMatrix().getThermalMatrix());
    }

    public int[] getRGBValueLEDAskFromUnity() {
        // Returns the LED's own three-element array, so writing into the result changes the stored
        // colour for every reader.
        return sHardware.getLED().getRGBValueLED();
    }

    public int getRedValueLEDAskFromUnity() {
        // Indexes 0, 1 and 2 match the three consecutive bytes Hardware reads starting at
        // VAR_LED_INDEX.
        return sHardware.getLED().getRGBValueLED()[0];
    }

    public int getGreenValueLEDAskFromUnity() {
        return sHardware.getLED().getRGBValueLED()[1];
    }

    public int getBlueValueLEDAskFromUnity() {
        return sHardware.getLED().getRGBValueLED()[2];
    }

    public boolean getWaterSensorAskFromUnity() {
        return sHardware.getWaterSensor().getWaterSensor();
    }

    public float getGasSensorAskFromUnity() {
        // Gas reading is raw / 100.
        return convertToGas(sHardware.getGasSensor().getGasSensor());
    }

    public float getWheelSpeedAskFromUnity(int iID) {
        // Raw wheel speed is divided by 100, then passed through Utils.radToDegrees.
        return Utils.radToDegrees(convertToSpeed(sHardware.getMotion().getWheels().get(iID).getSpeed()));
    }

    public float getWheelAngleAskFromUnity(int iID) {
        return sHardware.getMotion().getWheels().get(iID).getAngle();
    }

    public float getWheelDeltaAngleAskFromUnity(int iID) {
        return sHardware.getMotion().getWheels().get(iID).getDeltaAngle();
    }

    public float getWheelCurrentAskFromUnity(int iID) {
        // Wheel current is raw / 100.
        return convertToCurrent(sHardware.getMotion().getWheels().get(iID).getCurrent());
    }

    public float getMaxWheelSpeedAskFromUnity() {
        // Uses the same /100 conversion as wheel current, so the configured max speed of 1200
        // comes back as 12.
        return convertToCurrent(sHardware.getMotion().getMaxSpeed());
    }

    public int getMotionStatusAskFromUnity() {
        // Status is the unsigned byte Hardware reads at VAR_OBJECTIVE_INDEX, returned as is.
        return sHardware.getMotion().getStatus();
    }

    public float getXCoordinateAskFromUnity() {
        return convertToCoordinate(sHardware.getOdometry().getXCoordinate());
    }

    public float getYCoordinateAskFromUnity() {
        return convertToCoordinate(sHardware.getOdometry().getYCoordinate());
    }

    public float getThetaCoordinateAskFromUnity() {
        // Only theta goes through radToDegrees; X and Y above are just raw / 100.
        return Utils.radToDegrees(convertToCoordinate(sHardware.getOdometry().getThetaCoordinate()));
    }

    public float getHeadAngleAskFromUnity(int iID) {
        float lValue = sHardware.getHeadAxes().get(iID).getAngle();
        // Axis 0 is stored from one signed byte and returned as is, e.g. -20 stays -20. Any other
        // index is divided by 100 and then passed through radToDegrees.
        return (iID == 0) ? lValue : Utils.radToDegrees(convertToYesAxe(lValue));
    }

    public float getHeadMinAngleAskFromUnity(int iID) {
        // Limits are returned as configured in the Hardware constructor: -76 to 76 for axis 0 and
        // -30 to 60 for axis 1.
        return sHardware.getHeadAxes().get(iID).getMinAngle();
    }

    public float getHeadMaxAngleAskFromUnity(int iID) {
        return sHardware.getHeadAxes().get(iID).getMaxAngle();
    }

    public float getHeadMaxSpeedAskFromUnity(int iID) {
        return sHardware.getHeadAxes().get(iID).getMaxSpeed();
    }

    public float getHeadTargetAngleFromUnity(int iID) {
        // Target values are only changed through the AAxe setters. Hardware's update methods never
        // write them, so they read 0 from the AAxe constructor until something sets them.
        return sHardware.getHeadAxes().get(iID).getTargetAngle();
    }

    public float getHeadTargetSpeedFromUnity(int iID) {
        return sHardware.getHeadAxes().get(iID).getTargetSpeed();
    }

    public float getArmAngleAskFromUnity(int iID) {
        // The arm angle is not divided first. The stored 4-byte float goes straight through
        // radToDegrees.
        return Utils.radToDegrees(sHardware.getArmAxes().get(iID).getAngle());
    }

    public float getArmMaxAngleAskFromUnity(int iID) {
        return sHardware.getArmAxes().get(iID).getMaxAngle();
    }

    public float getArmMinAngleAskFromUnity(int iID) {
        return sHardware.getArmAxes().get(iID).getMinAngle();
    }

    public float getAxeTargetAngleFromUnity(int iID) {
        // Despite the generic name, this reads from the arm axis list, not the head axis list.
        return sHardware.getArmAxes().get(iID).getTargetAngle();
    }

    public float getAxeTargetSpeedFromUnity(int iID) {
        return sHardware.getArmAxes().get(iID).getTargetSpeed();
    }

    public float getBatteryVoltageAskFromUnity() {
        // Voltage is raw / 10, e.g. a byte of 126 gives 12.6. The min and max getters below use
        // the same conversion.
        return convertToBattery(sHardware.getBattery().getBatteryVoltage());
    }

    public float getBatteryMinVoltageAskFromUnity() {
        return convertToBattery(sHardware.getBattery().getMinVoltage());
    }

    public float getBatteryMaxVoltageAskFromUnity() {
        return convertToBattery(sHardware.getBattery().getMaxVoltage());
    }

    public int getRobotVersionAskFromUnity() {
        return sHardware.getRobotInfo().getRobotVersion();
    }

    public float getWheelEntraxAskFromUnity() {
        // Entrax and radius are the two-byte constants divided by 1000, e.g. 150 becomes 0.15.
        return convertToEntrax(sHardware.getRobotInfo().getWheelEntrax());
    }

    public float getWheelRadiusAskFromUnity() {
        return convertToRadius(sHardware.getRobotInfo().getWheelRadius());
    }

    /*-----------------------------------
     *    PRIVATE METHODS: CONVERSIONS
     * ----------------------------------*/

    private float convertToUS(float iValue) {
        return iValue / 100f;
    }

    private float convertToIR(float iValue) {
        // The zero check returns 0 instead of dividing by zero, which for floats would give
        // Infinity.
        return (iValue != 0) ? 127.55102f / iValue : 0;
    }

    private float convertToCliff(float iValue) {
        return iValue / 100f;
    }

    private float convertToSpeed(float iValue) {
        return iValue / 100f;
    }

    private float convertToBattery(float iValue) {
        return iValue / 10f;
    }

    private float convertToCoordinate(float iValue) {
        return iValue / 100f;
    }

    private float convertToGas(float iValue) {
        return iValue / 100f;
    }

    private float convertToCurrent(float iValue) {
        return iValue / 100f;
    }

    private float convertToYesAxe(float iValue) {
        return iValue / 100f;
    }

    private float convertToEntrax(float iValue) {
        return iValue / 1000f;
    }

    private float convertToRadius(float iValue) {
        return iValue / 1000f;
    }

    // Works on a copy so the stored raw matrix is not divided again on every call
    private int[] convertToThermal(int[] iValues) {
        // The result has the same length as the input, so an empty matrix yields an empty array.
        int[] lValues = new int[iValues.length];
        for (int i = 0; i < iValues.length; i++) {
            // Integer division truncates toward zero, e.g. 37 / 5 gives 7.
            lValues[i] = iValues[i] / 5;
        }
        return lValues;
    }
}
