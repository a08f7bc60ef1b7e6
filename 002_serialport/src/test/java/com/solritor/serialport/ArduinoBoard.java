/*
 * A plain stand-in for the robot's Arduino board, a device that can't be had here. It plugs into
 * Robolectric's USB shadows as a CDC serial device and answers each 12-byte command packet with a
 * 79-byte frame, as the firmware does. Its helpers attach devices and answer permission requests
 * as the system would.
 */
package com.solritor.serialport;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.solritor.serialport.communication.android.CommandConstants;
import com.solritor.serialport.communication.arduino.BFProtocol;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class ArduinoBoard {

    public static final int ARDUINO_VENDOR_ID = 9025;
    public static final int DEPTH_CAM_VENDOR_ID = 7208;
    private static final int FRAME_SIZE = 79;

    /**
     * Records what the code opens and asks permission for, which Robolectric's USB manager keeps
     * to itself.
     */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        static final Map<String, UsbDeviceConnection> sConnections = new HashMap<>();
        static final List<UsbDevice> sRequested = new ArrayList<>();
        static PendingIntent sPermissionIntent;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice iDevice) {
            UsbDeviceConnection lConnection = super.openDevice(iDevice);
            sConnections.put(iDevice.getDeviceName(), lConnection);
            return lConnection;
        }

        @Implementation
        protected void requestPermission(UsbDevice iDevice, PendingIntent iIntent) {
            sRequested.add(iDevice);
            sPermissionIntent = iIntent;
        }
    }

    /** Bytes 2 to 72 of the variable (42/43), constant (69/70) and state (23/24) frames. */
    public final byte[] mSensors = new byte[FRAME_SIZE];
    public final byte[] mConstants = new byte[FRAME_SIZE];
    public final byte[] mStates = new byte[FRAME_SIZE];

    public final UsbDevice mDevice;

    /** The board: a CDC control interface and a CDC data interface with two bulk endpoints. */
    public ArduinoBoard() {
        UsbInterface lControl = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        lControl.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 255)});
        UsbInterface lData = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        lData.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_BULK, FRAME_SIZE, 0),
                new UsbEndpoint(0x04, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        mDevice = attach("/dev/bus/usb/001/002", ARDUINO_VENDOR_ID, lControl, lData);
    }

    /** Detaches every device and forgets what the code opened and asked for. */
    public static void reset() {
        ShadowUsbManager.reset();
        RecordingUsbManager.sConnections.clear();
        RecordingUsbManager.sRequested.clear();
        RecordingUsbManager.sPermissionIntent = null;
    }

    /** Attaches a device with the given interfaces, as plugging it in would. */
    public static UsbDevice attach(String iName, int iVendorId, UsbInterface... iInterfaces) {
        UsbConfiguration lConfiguration = new UsbConfiguration(1, "config", 0, 50);
        lConfiguration.setInterfaces(iInterfaces);
        UsbDevice lDevice = new UsbDevice.Builder(iName, iVendorId, 67, 2, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{lConfiguration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(lDevice, false);
        return lDevice;
    }

    /** Answers the last permission request as the system does once the user has chosen. */
    public static void answerPermission(boolean iGranted) throws PendingIntent.CanceledException {
        RecordingUsbManager.sPermissionIntent.send(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, iGranted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<UsbDevice> requested() {
        return RecordingUsbManager.sRequested;
    }

    public static UsbDeviceConnection connection(UsbDevice iDevice) {
        return RecordingUsbManager.sConnections.get(iDevice.getDeviceName());
    }

    /** Polls the condition for up to five seconds. */
    public static boolean waitFor(BooleanSupplier iCondition) {
        long lEnd = System.currentTimeMillis() + 5000;
        while (!iCondition.getAsBoolean()) {
            if (System.currentTimeMillis() > lEnd) {
                return false;
            }
            Thread.yield();
        }
        return true;
    }

    /** The next iSize bytes the code wrote to the board, or null if they don't come. */
    public byte[] read(int iSize) throws IOException {
        InputStream lInput = shadowOf(connection(mDevice)).getOutgoingDataStream();
        if (!waitFor(() -> available(lInput) >= iSize)) {
            return null;
        }
        byte[] lBytes = new byte[iSize];
        lInput.read(lBytes);
        return lBytes;
    }

    private static int available(InputStream iInput) {
        try {
            return iInput.available();
        } catch (IOException e) {
            return 0;
        }
    }

    public byte[] readPacket() throws IOException {
        return read(12);
    }

    /** Answers a command packet as the firmware does, acknowledging it as executed. */
    public void answer(byte[] iPacket) throws IOException {
        if (iPacket[2] == CommandConstants.GET_ROBOT_CONSTANTS) {
            send(frame(69, 70, mConstants, iPacket[1], iPacket[2]));
        } else if (iPacket[2] == CommandConstants.GET_ROBOT_ERROR) {
            send(frame(23, 24, mStates, iPacket[1], iPacket[2]));
        } else {
            send(frame(42, 43, mSensors, iPacket[1], iPacket[2]));
        }
    }

    /** A frame with the payload's bytes 2 to 72, an executed acknowledgment at 73 to 75 and its CRC. */
    public static byte[] frame(int iHeader, int iFooter, byte[] iPayload, int iID, int iType) {
        byte[] lFrame = Arrays.copyOf(iPayload, FRAME_SIZE);
        lFrame[0] = (byte) iHeader;
        lFrame[1] = 1;
        lFrame[73] = (byte) iID;
        lFrame[74] = (byte) iType;
        lFrame[75] = 0;
        byte[] lCRC = new BFProtocol(null).createCRC(Arrays.copyOfRange(lFrame, 1, 76));
        lFrame[76] = lCRC[0];
        lFrame[77] = lCRC[1];
        lFrame[78] = (byte) iFooter;
        return lFrame;
    }

    /** Sends bytes to the code's read request, in one USB packet. */
    public void send(byte[] iFrame) throws IOException {
        ShadowUsbDeviceConnection lShadowConnection = shadowOf(connection(mDevice));
        lShadowConnection.writeIncomingData(iFrame);
        // The pipe wakes its reader only on flush; without it a frame waits about a second.
        Object lListener = ReflectionHelpers.getField(lShadowConnection, "dataListener");
        Object lShadowRequest = ReflectionHelpers.getField(lListener, "this$0");
        ((OutputStream) ReflectionHelpers.getField(lShadowRequest, "incomingDataPipedOutputStream")).flush();
    }
}
