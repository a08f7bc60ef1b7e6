/*
 * Runs the bridge's command scheduler against the simulated board. Before each test the queue is
 * drained, a fresh board is attached, the bridge is created and permission is granted, so the port
 * is open. Commands queued through CommandReceiver reach the board as 12-byte packets. The board's
 * answer frames are checked by CRC, acknowledge the head command, and are decoded into what
 * HardwareVarGetter and HardwareStateGetter return. The tests show an acknowledged command making
 * way for the next one, a command sent again when its only acknowledgment had a bad CRC, and how
 * bytes in the three frame kinds turn into readings.
 */
package com.solritor.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solritor.serialport.communication.android.CommandConstants;
import com.solritor.serialport.communication.arduino.CommunicationBridge;
import com.solritor.serialport.communication.unity.CommandReceiver;
import com.solritor.serialport.communication.unity.HardwareStateGetter;
import com.solritor.serialport.communication.unity.HardwareVarGetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArduinoBoard.RecordingUsbManager.class)
public class CommunicationSchedulerTest {

    private final CommandReceiver mReceiver = CommandReceiver.getInstance();
    private final HardwareVarGetter mVarGetter = new HardwareVarGetter();
    private CommunicationBridge mBridge;
    private ArduinoBoard mBoard;

    /**
     * The queue is drained before the board exists, so no earlier test's command is sent as soon
     * as the port opens.
     */
    @Before
    public void connectBoard() throws Exception {
        while (mReceiver.getCurrentCommand() != null) {
            mReceiver.commandProcessed();
        }
        ArduinoBoard.reset();
        mBoard = new ArduinoBoard();
        mBridge = Robolectric.buildService(CommunicationBridge.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArduinoBoard.answerPermission(true);
    }

    @After
    public void closePort() {
        mBridge.close();
    }

    @Test
    public void acknowledgedCommandLeavesTheQueueAndTheNextIsSent() throws Exception {
        mReceiver.setWheelSpeedCommandFromUnity(100, 100);
        mReceiver.setHeadAngleCommandFromUnity(10, 0);

        byte[] lFirst = mBoard.readPacket();
        // Wheel speed, type 2, goes out first. The head angle, type 4, follows only after that
        // acknowledgment and stays at the head of the queue until answered.
        assertEquals(2, lFirst[2]);
        mBoard.answer(lFirst);

        assertEquals(4, mBoard.readPacket()[2]);
        assertEquals(4, mReceiver.getCurrentCommand().getType());
    }

    @Test
    public void commandIsSentAgainWhenOnlyABadCrcFrameAcknowledgedIt() throws Exception {
        mReceiver.setWheelSpeedCommandFromUnity(100, 100);
        byte[] lPacket = mBoard.readPacket();
        // Waiting for SENDED_BUT_NOT_ACK makes sure the packet is marked as awaiting an answer
        // before any frame arrives.
        assertTrue(ArduinoBoard.waitFor(() ->
                mReceiver.getCurrentCommand().getErrorCode() == CommandConstants.SENDED_BUT_NOT_ACK));

        byte[] lBadAcknowledgment = ArduinoBoard.frame(42, 43, mBoard.mSensors, lPacket[1], lPacket[2]);
        // Bumping a CRC byte makes checkCRC fail, so this frame must not count as the
        // acknowledgment.
        lBadAcknowledgment[77]++;
        mBoard.send(lBadAcknowledgment);
        // Waits until the bridge has no bytes left to read, so the bad frame has been taken before
        // the clock moves.
        assertTrue(ArduinoBoard.waitFor(() -> mBridge.read() == null));
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        // This frame's CRC is good, but it carries the next ID, so it acknowledges a different
        // command; the next packet must be the original, byte for byte.
        mBoard.send(ArduinoBoard.frame(42, 43, mBoard.mSensors, lPacket[1] + 1, lPacket[2]));

        assertArrayEquals(lPacket, mBoard.readPacket());
    }

    @Test
    public void variableAndStateFramesAreDecoded() throws Exception {
        // Raw 150 for ultrasound 0 reads back as 1.5, and battery 117 as 11.7.
        mBoard.mSensors[9] = (byte) 150;   // ultrasound 0
        mBoard.mSensors[38] = 7;           // LED red
        mBoard.mSensors[71] = 117;         // battery
        mBoard.mStates[8] = 3;             // ultrasound 0's state
        mReceiver.startReceiveDataCommandFromUnity();
        mReceiver.robotStateCommandFromUnity();

        // Two packets, start-data and then robot-state; answer picks the variable frame for the
        // first and the state frame for the second.
        mBoard.answer(mBoard.readPacket());
        mBoard.answer(mBoard.readPacket());

        HardwareStateGetter lStateGetter = new HardwareStateGetter();
        // Waits for the state frame, the later of the two, before reading the values decoded from
        // the first.
        assertTrue(ArduinoBoard.waitFor(() -> lStateGetter.getUSStateAskFromUnity(0) == 3));
        assertEquals(1.5f, mVarGetter.getUSValueAskFromUnity(0), 1e-6f);
        assertEquals(7, mVarGetter.getRedValueLEDAskFromUnity());
        assertEquals(11.7f, mVarGetter.getBatteryVoltageAskFromUnity(), 1e-6f);
    }

    @Test
    public void constantsFrameAnswersGetRobotConstants() throws Exception {
        // The version is read as is; 250 and 40 in thousandths come back as 0.25 and 0.04.
        mBoard.mConstants[2] = 3;          // version
        mBoard.mConstants[4] = (byte) 250; // entrax, thousandths
        mBoard.mConstants[6] = 40;         // radius, thousandths
        mReceiver.robotConstantsCommandFromUnity();

        mBoard.answer(mBoard.readPacket());

        // The radius is stored last, after the command has left the queue.
        assertTrue(ArduinoBoard.waitFor(() -> mVarGetter.getWheelRadiusAskFromUnity() == 0.04f));
        // The constants command has already left the queue by the time the radius shows.
        assertNull(mReceiver.getCurrentCommand());
        assertEquals(3, mVarGetter.getRobotVersionAskFromUnity());
        assertEquals(0.25f, mVarGetter.getWheelEntraxAskFromUnity(), 1e-6f);
        assertEquals(0.04f, mVarGetter.getWheelRadiusAskFromUnity(), 1e-6f);
    }
}
