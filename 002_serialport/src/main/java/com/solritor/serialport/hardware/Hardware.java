/*
 * In-memory model of the robot, created lazily as a single shared instance that owns one object or
 * list for each sensor, joint, wheel and system part. Three update methods decode a received byte
 * array at offsets from CommunicationConstants, using Utils decoders, and write the results into
 * those objects. The getters return the live objects themselves, not copies, and HardwareVarGetter
 * reads and rescales them. The list sizes set in the constructor must cover every index the update
 * methods use, e.g. three infrared sensors and four cliff sensors.
 */
package com.solritor.serialport.hardware;

import com.solritor.serialport.communication.arduino.CommunicationConstants;
import com.solritor.serialport.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class Hardware {

    /**
     * Stays null until the first getInstance call.
     */
    private static Hardware sInstance;

    // FIELDS

    private List<ArmAxe> mArmAxes = new ArrayList<>();
    private List<Cliff> mCliffSensors;
    private List<HeadAxe> mHeadAxes;
    private List<Infrared> mInfraredSensors;
    private List<Ultrasound> mUltrasoundSensors;
    private LED mLED;
    private Motion mMotion;
    private Odometry mOdometry;
    private RobotInfo mRobotInfo;
    private GasSensor mGasSensor;
    private ThermalMatrix mThermalMatrix;
    private WaterSensor mWaterSensor;
    private Battery mBattery;


    /**
     * The constructor is private, so this is the only way to get a Hardware; the first call
     * creates it and every later call returns the same object.
     */
    public static Hardware getInstance() {
        if (sInstance == null) {
            sInstance = new Hardware();
        }
        return sInstance;
    }

    /**
     * The position of each object in its list is the id the update methods and HardwareVarGetter
     * agree on, e.g. infrared 0 is the one read from VAR_LEFT_IR_INDEX.
     */
    private Hardware() {    // Singleton: Initialize fields

        // Both arm axes get zero limits and zero max speed.
        mArmAxes.add(new ArmAxe(0, 0, 0));
        mArmAxes.add(new ArmAxe(0, 0, 0));

        mHeadAxes = new ArrayList<>();
        // Head axis 0 ranges from -76 to 76 and axis 1 from -30 to 60, both with max speed 200.
        mHeadAxes.add(new HeadAxe(-76, 76, 200));
        mHeadAxes.add(new HeadAxe(-30, 60, 200));

        mCliffSensors = new ArrayList<>();
        // The four cliffs are filled in update order: front-left, front-right, back-right,
        // back-left.
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));

        mInfraredSensors = new ArrayList<>();
        // Angles 50, 0 and -50 correspond to the left, front and right sensors the update methods
        // read into indexes 0 to 2.
        mInfraredSensors.add(new Infrared(0.05f, 0.80f, 50f));
        mInfraredSensors.add(new Infrared(0.05f, 0.80f, 0f));
        mInfraredSensors.add(new Infrared(0.05f, 0.80f, -50f));

        mUltrasoundSensors = new ArrayList<>();
        // Angles 29, -29 and 180 correspond to the left, right and back ultrasound sensors.
        mUltrasoundSensors.add(new Ultrasound(0.05f, 0.8f, 29f));
        mUltrasoundSensors.add(new Ultrasound(0.05f, 0.8f, -29f));
        mUltrasoundSensors.add(new Ultrasound(0.05f, 0.8f, 180f));

        mGasSensor = new GasSensor();
        mLED = new LED();
        // Motion creates two wheels; index 0 is filled from the left-wheel offsets and index 1
        // from the right-wheel offsets.
        mMotion = new Motion(1200, 2);
        mOdometry = new Odometry();
        mRobotInfo = new RobotInfo();
        mThermalMatrix = new ThermalMatrix();
        mWaterSensor = new WaterSensor();

        // Three cells in series give the pack bounds: 3 × 3.5 = 10.5 and 3 × 4.2 = 12.6.
        mBattery = new Battery(10.5f, 12.6f);   // Low 3.5 V, Full: 4.2 V, Per battery
    }

    // ------------------------ UPDATE DATA METHODS ------------------------

    public void updateHardwareStateData(byte[] iBytes) {
        // Each state byte is read at the same offset where that component's value starts in the
        // variable frame, so only the first byte of a multi-byte field is used. The array must be
        // longer than the largest offset, or indexing throws ArrayIndexOutOfBoundsException.
        mInfraredSensors.get(0).setState(iBytes[CommunicationConstants.VAR_LEFT_IR_INDEX]);
        mInfraredSensors.get(1).setState(iBytes[CommunicationConstants.VAR_FRONT_IR_INDEX]);
        mInfraredSensors.get(2).setState(iBytes[CommunicationConstants.VAR_RIGHT_IR_INDEX]);
        mUltrasoundSensors.get(0).setState(iBytes[CommunicationConstants.VAR_LEFT_US_INDEX]);
        mUltrasoundSensors.get(1).setState(iBytes[CommunicationConstants.VAR_RIGHT_US_INDEX]);
        mUltrasoundSensors.get(2).setState(iBytes[CommunicationConstants.VAR_BACK_US_INDEX]);
        mCliffSensors.get(0).setState(iBytes[CommunicationConstants.VAR_FRONT_LEFT_CLIFF_INDEX]);
        mCliffSensors.get(1).setState(iBytes[CommunicationConstants.VAR_FRONT_RIGHT_CLIFF_INDEX]);
        mCliffSensors.get(2).setState(iBytes[CommunicationConstants.VAR_BACK_RIGHT_CLIFF_INDEX]);
        mCliffSensors.get(3).setState(iBytes[CommunicationConstants.VAR_BACK_LEFT_CLIFF_INDEX]);
        mThermalMatrix.setState(iBytes[CommunicationConstants.VAR_THERMAL_MATRIX_INDEX]);
        mLED.setState(iBytes[CommunicationConstants.VAR_LED_INDEX]);
        mWaterSensor.setState(iBytes[CommunicationConstants.VAR_WATER_INDEX]);
        mGasSensor.setState(iBytes[CommunicationConstants.VAR_GAS_INDEX]);
        mMotion.getWheels().get(0).setState(iBytes[CommunicationConstants.VAR_LEFT_WHEEL_SPEED_INDEX]);
        mMotion.getWheels().get(1).setState(iBytes[CommunicationConstants.VAR_RIGHT_WHEEL_SPEED_INDEX]);
        // Odometry has one state, taken from the X coordinate offset only.
        mOdometry.setState(iBytes[CommunicationConstants.VAR_X_COORDINATE_INDEX]);
        mHeadAxes.get(0).setState(iBytes[CommunicationConstants.VAR_NO_AXE_ANGLE_INDEX]);
        mHeadAxes.get(1).setState(iBytes[CommunicationConstants.VAR_YES_AXE_ANGLE_INDEX]);
        mArmAxes.get(0).setState(iBytes[CommunicationConstants.VAR_LEFT_ARM_ANGLE_INDEX]);
        mArmAxes.get(1).setState(iBytes[CommunicationConstants.VAR_RIGHT_ARM_ANGLE_INDEX]);
        mBattery.setState(iBytes[CommunicationConstants.VAR_BATTERY_VOLTAGE_INDEX]);
    }

    public void updateHardwareConstData(byte[] iBytes) {
        // The three constants are stored raw: the version as one unsigned byte, and entrax and
        // radius as two bytes each. HardwareVarGetter later divides entrax and radius by 1000.
        mRobotInfo.setRobotVersion(Utils.decompile1ByteToUnsignedInt(iBytes, CommunicationConstants.CONST_ROBOT_VERSION_INDEX));
        mRobotInfo.setWheelEntrax(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.CONST_WHEEL_ENTRAX_INDEX));
        mRobotInfo.setWheelRadius(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.CONST_WHEEL_RADIUS_INDEX));
    }

    public void updateHardwareVarData(byte[] iBytes) {
        // Infrared values are decoded as two-byte integers and stored widened to float, while
        // ultrasound and cliff values use the two-byte float decoder.
        mInfraredSensors.get(0).setValue(Utils.decompile2BytesToInt(iBytes, CommunicationConstants.VAR_LEFT_IR_INDEX));
        mInfraredSensors.get(1).setValue(Utils.decompile2BytesToInt(iBytes, CommunicationConstants.VAR_FRONT_IR_INDEX));
        mInfraredSensors.get(2).setValue(Utils.decompile2BytesToInt(iBytes, CommunicationConstants.VAR_RIGHT_IR_INDEX));
        mUltrasoundSensors.get(0).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_LEFT_US_INDEX));
        mUltrasoundSensors.get(1).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_RIGHT_US_INDEX));
        mUltrasoundSensors.get(2).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_BACK_US_INDEX));
        mCliffSensors.get(0).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_FRONT_LEFT_CLIFF_INDEX));
        mCliffSensors.get(1).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_FRONT_RIGHT_CLIFF_INDEX));
        mCliffSensors.get(2).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_BACK_RIGHT_CLIFF_INDEX));
        mCliffSensors.get(3).setValue(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_BACK_LEFT_CLIFF_INDEX));

        // i walks the frame from VAR_THERMAL_MATRIX_INDEX while j walks the matrix from 0, copying
        // VAR_THERMAL_MATRIX_SIZE unsigned bytes in place. The stored matrix array must have at
        // least that many slots.
        for (int i = CommunicationConstants.VAR_THERMAL_MATRIX_INDEX, j = 0; i < CommunicationConstants.VAR_THERMAL_MATRIX_INDEX + CommunicationConstants.VAR_THERMAL_MATRIX_SIZE; i++, j++) {
            mThermalMatrix.getThermalMatrix()[j] = Utils.decompile1ByteToUnsignedInt(iBytes, i);
        }

        // Red, green and blue are three consecutive bytes, written into the LED's own array rather
        // than a new one.
        mLED.getRGBValueLED()[0] = Utils.decompile1ByteToUnsignedInt(iBytes, CommunicationConstants.VAR_LED_INDEX);
        mLED.getRGBValueLED()[1] = Utils.decompile1ByteToUnsignedInt(iBytes, CommunicationConstants.VAR_LED_INDEX + 1);
        mLED.getRGBValueLED()[2] = Utils.decompile1ByteToUnsignedInt(iBytes, CommunicationConstants.VAR_LED_INDEX + 2);

        mWaterSensor.setWaterSensor(Utils.decompile1ByteToBool(iBytes, CommunicationConstants.VAR_WATER_INDEX));
        mGasSensor.setGasSensor(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_GAS_INDEX));

        // For each wheel, speed is a two-byte float, angle is a two-byte integer and current is a
        // one-byte float; index 0 is left and index 1 is right.
        mMotion.getWheels().get(0).setSpeed(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_LEFT_WHEEL_SPEED_INDEX));
        mMotion.getWheels().get(1).setSpeed(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_RIGHT_WHEEL_SPEED_INDEX));
        mMotion.getWheels().get(0).setAngle(Utils.decompile2BytesToInt(iBytes, CommunicationConstants.VAR_LEFT_WHEEL_ANGLE_INDEX));
        mMotion.getWheels().get(1).setAngle(Utils.decompile2BytesToInt(iBytes, CommunicationConstants.VAR_RIGHT_WHEEL_ANGLE_INDEX));
        mMotion.getWheels().get(0).setCurrent(Utils.decompile1ByteToFloat(iBytes, CommunicationConstants.VAR_LEFT_WHEEL_CURRENT_INDEX));
        mMotion.getWheels().get(1).setCurrent(Utils.decompile1ByteToFloat(iBytes, CommunicationConstants.VAR_RIGHT_WHEEL_CURRENT_INDEX));

        mOdometry.setXCoordinate(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_X_COORDINATE_INDEX));
        mOdometry.setYCoordinate(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_Y_COORDINATE_INDEX));
        mOdometry.setThetaCoordinate(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_THETA_COORDINATE_INDEX));

        // Head axis 0 comes from one signed byte and axis 1 from two bytes. This matches
        // HardwareVarGetter, which rescales only indexes other than 0.
        mHeadAxes.get(0).setAngle(Utils.decompile1ByteToSignedInt(iBytes, CommunicationConstants.VAR_NO_AXE_ANGLE_INDEX));
        mHeadAxes.get(1).setAngle(Utils.decompile2BytesToFloat(iBytes, CommunicationConstants.VAR_YES_AXE_ANGLE_INDEX));

        // Arm angles are four-byte floats, the widest fields in this frame.
        mArmAxes.get(0).setAngle(Utils.decompile4BytesToFloat(iBytes, CommunicationConstants.VAR_LEFT_ARM_ANGLE_INDEX));
        mArmAxes.get(1).setAngle(Utils.decompile4BytesToFloat(iBytes, CommunicationConstants.VAR_RIGHT_ARM_ANGLE_INDEX));

        // Voltage is a single byte, so HardwareVarGetter's divide by 10 gives a resolution of 0.1,
        // e.g. 126 becomes 12.6.
        mBattery.setBatteryVoltage(Utils.decompile1ByteToFloat(iBytes, CommunicationConstants.VAR_BATTERY_VOLTAGE_INDEX));
        // The motion status is read from the VAR_OBJECTIVE_INDEX offset.
        mMotion.setStatus(Utils.decompile1ByteToUnsignedInt(iBytes, CommunicationConstants.VAR_OBJECTIVE_INDEX));
    }

    // ------------------------------------------------------------------

    public List<ArmAxe> getArmAxes() {
        // Returns the internal list itself, so changes a caller makes are seen by every other user
        // of the shared instance.
        return mArmAxes;
    }

    public List<Cliff> getCliffSensors() {
        return mCliffSensors;
    }

    public GasSensor getGasSensor() {
        return mGasSensor;
    }

    public List<HeadAxe> getHeadAxes() {
        return mHeadAxes;
    }

    public List<Infrared> getInfraredSensors() {
        return mInfraredSensors;
    }

    public LED getLED() {
        return mLED;
    }

    public Motion getMotion() {
        return mMotion;
    }

    public Odometry getOdometry() {
        return mOdometry;
    }

    public RobotInfo getRobotInfo() {
        return mRobotInfo;
    }

    public ThermalMatrix getThermalMatrix() {
        return mThermalMatrix;
    }

    public List<Ultrasound> getUltrasoundSensors() {
        return mUltrasoundSensors;
    }

    public WaterSensor getWaterSensor() {
        return mWaterSensor;
    }

    public Battery getBattery() {
        return mBattery;
    }
}
