/*
 * Exercises the CommandReceiver singleton as Unity would call it. A START_RECEIVE_DATA command
 * goes to the head, ahead of commands queued earlier. A second command of a type already waiting
 * behind the head replaces that entry's parameters and does not add an entry. The head and arm
 * angle and speed setters store per-axis targets that HardwareVarGetter reads back. The receiver
 * is shared by every test, so each test first drains it.
 */
package com.solritor.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solritor.serialport.communication.android.CommandConstants;
import com.solritor.serialport.communication.unity.CommandReceiver;
import com.solritor.serialport.communication.unity.HardwareVarGetter;

import org.junit.Before;
import org.junit.Test;

public class CommandReceiverTest {

    private final CommandReceiver mReceiver = CommandReceiver.getInstance();

    /**
     * getInstance returns the same receiver in every test, so commands left by earlier tests are
     * processed away until the head is null.
     */
    @Before
    public void emptyQueue() {
        while (mReceiver.getCurrentCommand() != null) {
            mReceiver.commandProcessed();
        }
    }

    @Test
    public void startReceiveDataGoesBeforeEarlierCommands() {
        mReceiver.setWheelSpeedCommandFromUnity(100, 100);
        mReceiver.robotConstantsCommandFromUnity();
        mReceiver.startReceiveDataCommandFromUnity();

        assertEquals(CommandConstants.START_RECEIVE_DATA, mReceiver.getCurrentCommand().getType());
        mReceiver.commandProcessed();
        assertEquals(CommandConstants.SET_WHEEL_SPEED, mReceiver.getCurrentCommand().getType());
    }

    @Test
    public void repeatedTypeBehindTheHeadTakesTheNewParameters() {
        mReceiver.startReceiveDataCommandFromUnity();
        mReceiver.setWheelSpeedCommandFromUnity(100, 100);
        mReceiver.setWheelSpeedCommandFromUnity(-600, 600);

        // The start command stays at the head until it is processed; only then does the single,
        // updated wheel-speed entry come up.
        mReceiver.commandProcessed();
        // -600 deg/s packs as -49 (0xFF 0xCF) and 600 as 49, hundredths of the full speed.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xCF, 0x00, 0x31, 0, 0}, mReceiver.getCurrentCommand().getParameters());
        // Both wheel-speed calls made one entry, so the queue is now empty.
        mReceiver.commandProcessed();
        assertNull(mReceiver.getCurrentCommand());
    }

    @Test
    public void axisCommandsSetTheTargetsUnityReads() {
        HardwareVarGetter lGetter = new HardwareVarGetter();

        // The second argument picks the axis, and each getter below reads the same index back.
        mReceiver.setHeadAngleCommandFromUnity(30, 1);
        mReceiver.setHeadSpeedCommandFromUnity(20, 0);
        mReceiver.setArmAngleCommandFromUnity(45, 0);
        mReceiver.setArmSpeedCommandFromUnity(15, 1);

        assertEquals(30, lGetter.getHeadTargetAngleFromUnity(1), 0);
        assertEquals(20, lGetter.getHeadTargetSpeedFromUnity(0), 0);
        assertEquals(45, lGetter.getAxeTargetAngleFromUnity(0), 0);
        assertEquals(15, lGetter.getAxeTargetSpeedFromUnity(1), 0);
    }
}
