package com.solritor.serialport.hardware;

import com.solritor.serialport.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest decoded state of every robot part. The update methods overwrite fields in
 * place, and the getters hand out the live objects and lists.
 */
public class Hardware {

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
     * Created on the first call, and every later caller shares that one instance.
     */
    public static Hardware getInstance() {
        if (sInstance == null) {
            sInstance = new Hardware();
        }
        return sInstance;
    }

    private Hardware() {    // Singleton: Initialize fields

        // List order fixes the IDs the getters use. Both arm axes have min angle, max angle and
        // max speed of 0.
        mArmAxes.add(new ArmAxe(0, 0, 0));
        mArmAxes.add(new ArmAxe(0, 0, 0));

        mHeadAxes = new ArrayList<>();
        // Axis 0 spans -76 to 76 and axis 1 spans -30 to 60. Both have max speed 200.
        mHeadAxes.add(new HeadAxe(-76, 76, 200));
        mHeadAxes.add(new HeadAxe(-30, 60, 200));

        mCliffSensors = new ArrayList<>();
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));
        mCliffSensors.add(new Cliff(0.01f, 0.2f, 0));

        mInfraredSensors = new ArrayList<>();
        // Mounting angles are 50, 0 and -50 for IDs 0, 1 and 2. All three share the 0.05 to 0.80
        // range.
        mInfraredSensors.add(new Infrared(0.05f, 0.80f, 50f));
        mInfraredSensors.add(new Infrared(0.05f, 0.80f, 0f));
        mInfraredSensors.add(new Infrared(0.05f, 0.80f, -50f));

        mUltrasoundSensors = new ArrayList<>();
        // ID 2 sits at 180, opposite the two at 29 and -29.
        mUltrasoundSensors.add(new Ultrasound(0.05f, 0.8f, 29f));
        mUltrasoundSensors.add(new Ultrasound(0.05f, 0.8f, -29f));
        mUltrasoundSensors.add(new Ultrasound(0.05f, 0.8f, 180f));

        mGasSensor = new GasSensor();
        mLED = new LED();
        // Max speed is 1200 and there are two wheels, so wheel IDs are 0 and 1.
        mMotion = new Motion(1200, 2);
        mOdometry = new Odometry();
        mRobotInfo = new RobotInfo();
        mThermalMatrix = new ThermalMatrix();
        mWaterSensor = new WaterSensor();

        // 10.5 = 3 × 3.5 and 12.6 = 3 × 4.2, so the pack limits are three times the per-cell
        // values.
        mBattery = new Battery(10.5f, 12.6f);   // Low 3.5 V, Full: 4.2 V, Per battery
    }

    // ------------------------ UPDATE DATA METHODS ------------------------

    public void updateHardwareStateData(byte[] iBytes) {
        // Each part's state is read from the same offset its value has in the variable frame. The
        // highest index is 71, so the array needs at least 72 bytes.
        mInfraredSensors.get(0).setState(iBytes[2]);
        mInfraredSensors.get(1).setState(iBytes[4]);
        mInfraredSensors.get(2).setState(iBytes[6]);
        mUltrasoundSensors.get(0).setState(iBytes[8]);
        mUltrasoundSensors.get(1).setState(iBytes[10]);
        mUltrasoundSensors.get(2).setState(iBytes[12]);
        mCliffSensors.get(0).setState(iBytes[14]);
        mCliffSensors.get(1).setState(iBytes[16]);
        mCliffSensors.get(2).setState(iBytes[18]);
        mCliffSensors.get(3).setState(iBytes[20]);
        mThermalMatrix.setState(iBytes[22]);
        mLED.setState(iBytes[38]);
        mWaterSensor.setState(iBytes[41]);
        mGasSensor.setState(iBytes[42]);
        mMotion.getWheels().get(0).setState(iBytes[44]);
        mMotion.getWheels().get(1).setState(iBytes[46]);
        mOdometry.setState(iBytes[54]);
        // Head axis 0 uses byte 62 and axis 1 uses byte 60, matching the value offsets below.
        mHeadAxes.get(0).setState(iBytes[62]);
        mHeadAxes.get(1).setState(iBytes[60]);
        // Arm axis 0 uses byte 63 and axis 1 uses byte 67, matching the value offsets below.
        mArmAxes.get(0).setState(iBytes[63]);
        mArmAxes.get(1).setState(iBytes[67]);
        mBattery.setState(iBytes[71]);
    }

    public void updateHardwareConstData(byte[] iBytes) {
        // Needs at least 7 bytes: version at 2, entrax at 3 and 4, radius at 5 and 6.
        mRobotInfo.setRobotVersion(Utils.decompile1ByteToUnsignedInt(iBytes, 2));
        mRobotInfo.setWheelEntrax(Utils.decompile2BytesToFloat(iBytes, 3));
        mRobotInfo.setWheelRadius(Utils.decompile2BytesToFloat(iBytes, 5));
    }

    public void updateHardwareVarData(byte[] iBytes) {
        // Bytes 0 and 1 are not read. The frame needs at least 73 bytes, since status is read at
        // 72. Values are stored raw, and HardwareVarGetter does the scaling.
        mInfraredSensors.get(0).setValue(Utils.decompile2BytesToInt(iBytes, 2));
        mInfraredSensors.get(1).setValue(Utils.decompile2BytesToInt(iBytes, 4));
        mInfraredSensors.get(2).setValue(Utils.decompile2BytesToInt(iBytes, 6));
        mUltrasoundSensors.get(0).setValue(Utils.decompile2BytesToFloat(iBytes, 8));
        mUltrasoundSensors.get(1).setValue(Utils.decompile2BytesToFloat(iBytes, 10));
        mUltrasoundSensors.get(2).setValue(Utils.decompile2BytesToFloat(iBytes, 12));
        mCliffSensors.get(0).setValue(Utils.decompile2BytesToFloat(iBytes, 14));
        mCliffSensors.get(1).setValue(Utils.decompile2BytesToFloat(iBytes, 16));
        mCliffSensors.get(2).setValue(Utils.decompile2BytesToFloat(iBytes, 18));
        mCliffSensors.get(3).setValue(Utils.decompile2BytesToFloat(iBytes, 20));

        // Bytes 22 to 37 fill thermal cells 0 to 15, so the matrix must hold at least 16 entries.
        for (int i = 22, j = 0; i < 38; i++, j++) {
            mThermalMatrix.getThermalMatrix()[j] = Utils.decompile1ByteToUnsignedInt(iBytes, i);
        }

        // Written into the LED's own array, which is the same one getRGBValueLED hands out.
        mLED.getRGBValueLED()[0] = Utils.decompile1ByteToUnsignedInt(iBytes, 38);
        mLED.getRGBValueLED()[1] = Utils.decompile1ByteToUnsignedInt(iBytes, 39);
        mLED.getRGBValueLED()[2] = Utils.decompile1ByteToUnsignedInt(iBytes, 40);

        mWaterSensor.setWaterSensor(Utils.decompile1ByteToBool(iBytes, 41));
        mGasSensor.setGasSensor(Utils.decompile2BytesToFloat(iBytes, 42));

        mMotion.getWheels().get(0).setSpeed(Utils.decompile2BytesToFloat(iBytes, 44));
        mMotion.getWheels().get(1).setSpeed(Utils.decompile2BytesToFloat(iBytes, 46));
        mMotion.getWheels().get(0).setAngle(Utils.decompile2BytesToInt(iBytes, 48));
        mMotion.getWheels().get(1).setAngle(Utils.decompile2BytesToInt(iBytes, 50));
        mMotion.getWheels().get(0).setCurrent(Utils.decompile1ByteToFloat(iBytes, 52));
        mMotion.getWheels().get(1).setCurrent(Utils.decompile1ByteToFloat(iBytes, 53));

        mOdometry.setXCoordinate(Utils.decompile2BytesToFloat(iBytes, 54));
        mOdometry.setYCoordinate(Utils.decompile2BytesToFloat(iBytes, 56));
        mOdometry.setThetaCoordinate(Utils.decompile2BytesToFloat(iBytes, 58));

        // Axis 0 is a single signed byte at 62. Axis 1 is two bytes at 60 and 61.
        mHeadAxes.get(0).setAngle(Utils.decompile1ByteToSignedInt(iBytes, 62));
        mHeadAxes.get(1).setAngle(Utils.decompile2BytesToFloat(iBytes, 60));

        // Four bytes each: axis 0 uses 63 to 66 and axis 1 uses 67 to 70.
        mArmAxes.get(0).setAngle(Utils.decompile4BytesToFloat(iBytes, 63));
        mArmAxes.get(1).setAngle(Utils.decompile4BytesToFloat(iBytes, 67));

        mBattery.setBatteryVoltage(Utils.decompile1ByteToFloat(iBytes, 71));
        mMotion.setStatus(Utils.decompile1ByteToUnsignedInt(iBytes, 72));
    }

    // ------------------------------------------------------------------

    public List<ArmAxe> getArmAxes() {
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
