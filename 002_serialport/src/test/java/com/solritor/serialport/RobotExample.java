package com.solritor.serialport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solritor.serialport.communication.arduino.CommunicationBridge;
import com.solritor.serialport.communication.depthcam.DepthCam;
import com.solritor.serialport.communication.unity.CommandReceiver;
import com.solritor.serialport.communication.unity.HardwareStateGetter;
import com.solritor.serialport.communication.unity.HardwareVarGetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Does the Unity app's part with the board stand-in and a depth camera plugged in: starts the
 * bridge service, sends a few commands and reads back what the board reported. Run it with the
 * command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArduinoBoard.RecordingUsbManager.class)
public class RobotExample {

    @Test
    public void driveTheRobot() throws Exception {
        ArduinoBoard.reset();
        ArduinoBoard lBoard = new ArduinoBoard();
        ArduinoBoard.attach("/dev/bus/usb/001/003", ArduinoBoard.DEPTH_CAM_VENDOR_ID);
        lBoard.mSensors[9] = (byte) 150;   // ultrasound 0: 150 cm
        lBoard.mSensors[71] = 117;         // battery: 11.7 V
        lBoard.mStates[71] = 1;            // battery state
        lBoard.mConstants[2] = 3;          // robot version
        lBoard.mConstants[4] = (byte) 250; // wheel entrax: 0.25 m
        lBoard.mConstants[6] = 40;         // wheel radius: 0.04 m

        CommunicationBridge lBridge = Robolectric.buildService(CommunicationBridge.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge asks for one device at a time, and each grant brings the next request.
        for (int i = 0; i < ArduinoBoard.requested().size(); i++) {
            ArduinoBoard.answerPermission(true);
        }

        CommandReceiver lReceiver = CommandReceiver.getInstance();
        lReceiver.startReceiveDataCommandFromUnity();
        lReceiver.setWheelSpeedCommandFromUnity(600, -600);
        lReceiver.setHeadAngleCommandFromUnity(20, 1);
        lReceiver.robotConstantsCommandFromUnity();
        lReceiver.robotStateCommandFromUnity();
        for (int i = 0; i < 5; i++) {
            byte[] lPacket = lBoard.readPacket();
            System.out.println("Packet sent: " + Arrays.toString(lPacket));
            lBoard.answer(lPacket);
        }
        HardwareVarGetter lVarGetter = new HardwareVarGetter();
        HardwareStateGetter lStateGetter = new HardwareStateGetter();
        // The last frame, the state one, is stored after its command has left the queue.
        ArduinoBoard.waitFor(() -> lStateGetter.getBatteryVoltageStateAskFromUnity() != 0);
        System.out.println("Depth camera descriptor: " + DepthCam.instance().getAndroidFileDescriptor());
        System.out.println("Ultrasound 0: " + lVarGetter.getUSValueAskFromUnity(0) + " m");
        System.out.println("Battery: " + lVarGetter.getBatteryVoltageAskFromUnity() + " V, state " + lStateGetter.getBatteryVoltageStateAskFromUnity());
        System.out.println("Head axis 1 target: " + lVarGetter.getHeadTargetAngleFromUnity(1) + " deg");
        System.out.println("Robot version " + lVarGetter.getRobotVersionAskFromUnity() + ", wheel entrax "
                + lVarGetter.getWheelEntraxAskFromUnity() + " m, wheel radius " + lVarGetter.getWheelRadiusAskFromUnity() + " m");
        lBridge.close();
    }
}
