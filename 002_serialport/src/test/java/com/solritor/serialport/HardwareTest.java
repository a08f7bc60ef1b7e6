/*
 * Feeds hand-built 79-byte frames straight into the Hardware singleton and reads the results
 * through HardwareVarGetter and HardwareStateGetter, with no USB involved. The tests fix which
 * bytes each reading comes from and how raw values convert. Arm angles come from signed four-byte
 * fields, head angles and battery voltage from single bytes, and the infrared, thermal and water
 * readings are covered too. CommandHistory is checked to keep only as many commands as its
 * capacity.
 */
package com.solritor.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solritor.serialport.communication.android.Command;
import com.solritor.serialport.communication.android.CommandHistory;
import com.solritor.serialport.communication.unity.HardwareStateGetter;
import com.solritor.serialport.communication.unity.HardwareVarGetter;
import com.solritor.serialport.hardware.Hardware;

import org.junit.Test;

public class HardwareTest {

    private final HardwareVarGetter mVarGetter = new HardwareVarGetter();
    private final HardwareStateGetter mStateGetter = new HardwareStateGetter();

    @Test
    public void armAnglesAreReadFromTheirFourBytes() {
        byte[] lFrame = new byte[79];
        // Arm 0 takes bytes 63 to 66 and arm 1 bytes 67 to 70, high byte first and signed.
        // 0x0000012C gives 300 and 0xFFFFFF6A gives -150, each multiplied by 57.29578 as radians
        // to degrees.
        lFrame[65] = 0x01;
        lFrame[66] = 0x2C;
        lFrame[67] = (byte) 0xFF;
        lFrame[68] = (byte) 0xFF;
        lFrame[69] = (byte) 0xFF;
        lFrame[70] = 0x6A;

        Hardware.getInstance().updateHardwareVarData(lFrame);

        assertEquals(300 * 57.29578f, mVarGetter.getArmAngleAskFromUnity(0), 0.01f);
        assertEquals(-150 * 57.29578f, mVarGetter.getArmAngleAskFromUnity(1), 0.01f);
    }

    @Test
    public void armStatesAreReadWhereTheirValuesAre() {
        byte[] lFrame = new byte[79];
        // Each arm's state sits in the first byte of that arm's angle field, 63 and 67.
        lFrame[63] = 4;
        lFrame[67] = 9;

        Hardware.getInstance().updateHardwareStateData(lFrame);

        assertEquals(4, mStateGetter.getArmAngleStateAskFromUnity(0));
        assertEquals(9, mStateGetter.getArmAngleStateAskFromUnity(1));
    }

    @Test
    public void gettersConvertTheRawValues() {
        byte[] lFrame = new byte[79];
        lFrame[5] = 100;               // infrared 1; infrared 0 stays 0
        lFrame[22] = 100;              // thermal cell 0
        lFrame[41] = 0x02;             // water: bit 0 clear
        lFrame[60] = 0;                // head axis 1: 157 hundredths of a radian
        lFrame[61] = (byte) 157;
        lFrame[62] = -20;              // head axis 0
        lFrame[71] = 117;              // battery

        Hardware.getInstance().updateHardwareVarData(lFrame);

        // Raw 0 gives distance 0 and raw 100 about 1.2755. Thermal 100 reads as 20. Head axis 1's
        // 157 becomes 1.57 radians in degrees, head axis 0's -20 is returned as is, and battery
        // 117 reads as 11.7.
        assertEquals(0, mVarGetter.getIRDistanceAskFromUnity(0), 0);
        assertEquals(1.2755102f, mVarGetter.getIRDistanceAskFromUnity(1), 1e-6f);
        assertEquals(20, mVarGetter.getThermalMatrixAskFromUnity()[0]);
        // Two calls return arrays with equal contents.
        assertArrayEquals(mVarGetter.getThermalMatrixAskFromUnity(), mVarGetter.getThermalMatrixAskFromUnity());
        assertFalse(mVarGetter.getWaterSensorAskFromUnity());
        assertEquals(-20, mVarGetter.getHeadAngleAskFromUnity(0), 0);
        assertEquals(1.57f * 57.29578f, mVarGetter.getHeadAngleAskFromUnity(1), 1e-3f);
        assertEquals(11.7f, mVarGetter.getBatteryVoltageAskFromUnity(), 1e-6f);
    }

    @Test
    public void commandHistoryKeepsTheLastCommands() {
        // With capacity 2, the third add pushes out the first command. toString lists the other
        // two oldest first, each followed by a line separator.
        CommandHistory lHistory = new CommandHistory(2);
        Command lFirst = new Command(1);
        Command lSecond = new Command(2);
        Command lThird = new Command(3);

        lHistory.addCommand(lFirst);
        lHistory.addCommand(lSecond);
        lHistory.addCommand(lThird);

        String lSeparator = System.lineSeparator();
        assertEquals("Command history : " + lSeparator + lSecond + lSeparator + lThird + lSeparator, lHistory.toString());
    }
}
