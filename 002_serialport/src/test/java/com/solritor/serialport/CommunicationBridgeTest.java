/*
 * Drives the CommunicationBridge service against ArduinoBoard's simulated USB devices, with
 * RecordingUsbManager in place of UsbManager so tests can see opened connections and permission
 * requests. Each test attaches devices, creates the service and idles the main looper, then
 * answers the pending request through ArduinoBoard.answerPermission. The tests cover the order of
 * permission requests, refusal, unsupported boards, detach, binding, the depth camera's
 * descriptor, a second board, and teardown. They also show that USBDevicesConnection behaves like
 * the bridge's own receiver. Shared USB records and the command queue are cleared before each
 * test.
 */
package com.solritor.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.solritor.serialport.communication.arduino.BFProtocol;
import com.solritor.serialport.communication.arduino.CommunicationBridge;
import com.solritor.serialport.communication.arduino.USBDevicesConnection;
import com.solritor.serialport.communication.depthcam.DepthCam;
import com.solritor.serialport.communication.unity.CommandReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArduinoBoard.RecordingUsbManager.class)
public class CommunicationBridgeTest {

    private final Application mApplication = RuntimeEnvironment.getApplication();
    private ServiceController<CommunicationBridge> mController;
    private CommunicationBridge mBridge;

    /**
     * ArduinoBoard's static records and the CommandReceiver singleton outlive a single test, so
     * both are emptied before each one starts.
     */
    @Before
    public void setUp() {
        ArduinoBoard.reset();
        while (CommandReceiver.getInstance().getCurrentCommand() != null) {
            CommandReceiver.getInstance().commandProcessed();
        }
    }

    /**
     * mBridge is null in a test that never started the service, so the port is closed only when
     * one exists.
     */
    @After
    public void closePort() {
        if (mBridge != null) {
            mBridge.close();
        }
    }

    private void startBridge() {
        // create() runs onCreate. Idling the main looper afterwards handles what it queued on the
        // main thread before the test checks broadcasts or requests.
        mController = Robolectric.buildService(CommunicationBridge.class).create();
        mBridge = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts USBDevicesConnection on a bridge whose own USB handling is taken off. */
    private void startUsbDevicesConnection() {
        startBridge();
        // Unregistering the bridge's receiver leaves USBDevicesConnection as the only listener.
        // Clearing the recorded requests drops the bridge's own startup request, so later checks
        // count only the new object's requests.
        mBridge.unregisterReceiver(mBridge.mUsbReceiver);
        ArduinoBoard.requested().clear();
        new USBDevicesConnection(mApplication, mBridge);
    }

    /** Sends a system attach or detach broadcast for the device. */
    private void broadcast(String iAction, UsbDevice iDevice) {
        // Idling after the send lets the registered receivers handle the intent before the test
        // asserts anything.
        mApplication.sendBroadcast(new Intent(iAction).putExtra(UsbManager.EXTRA_DEVICE, iDevice));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        // Lists the action of every broadcast the application sent, including the bridge's status
        // broadcasts.
        return shadowOf(mApplication).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    private static UsbDevice depthCam() {
        // The camera is attached with no interfaces, so only its vendor ID tells it apart from the
        // board.
        return ArduinoBoard.attach("/dev/bus/usb/001/003", ArduinoBoard.DEPTH_CAM_VENDOR_ID);
    }

    @Test
    public void noUsbDeviceBroadcastsNoUsb() {
        startBridge();

        assertTrue(broadcasts().contains(CommunicationBridge.ACTION_NO_USB));
        assertTrue(ArduinoBoard.requested().isEmpty());
    }

    @Test
    public void permissionIsAskedForOneDeviceAfterTheOther() throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        UsbDevice lDepthCam = depthCam();
        startBridge();
        // Only one request is outstanding at a time; the second device is asked for only after the
        // first answer.
        assertEquals(1, ArduinoBoard.requested().size());

        ArduinoBoard.answerPermission(true);

        // A set is used because the test does not fix which of the two devices is asked for first.
        assertEquals(new HashSet<>(Arrays.asList(lBoard.mDevice, lDepthCam)), new HashSet<>(ArduinoBoard.requested()));
        assertEquals(2, ArduinoBoard.requested().size());
    }

    @Test
    public void refusalOpensNothing() throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        startBridge();

        ArduinoBoard.answerPermission(false);

        assertTrue(broadcasts().contains(CommunicationBridge.ACTION_USB_PERMISSION_NOT_GRANTED));
        // No connection was recorded, so the refused board was never opened.
        assertNull(ArduinoBoard.connection(lBoard.mDevice));
        assertFalse(mBridge.isOpen());
    }

    @Test
    public void grantedBoardReceivesQueuedCommands() throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        startBridge();
        ArduinoBoard.answerPermission(true);

        assertTrue(mBridge.isOpen());
        assertTrue(broadcasts().contains(CommunicationBridge.ACTION_USB_READY));

        CommandReceiver.getInstance().startReceiveDataCommandFromUnity();
        // Queuing the command is enough to get it sent; readPacket waits up to five seconds for
        // the 12 bytes.
        byte[] lPacket = lBoard.readPacket();

        // Bytes 0 and 11 frame the packet with 42 and 43, and byte 2 carries 21 for
        // START_RECEIVE_DATA. Bytes 9 and 10 hold the CRC of bytes 1 to 8.
        assertEquals(42, lPacket[0]);
        assertEquals(21, lPacket[2]);
        assertEquals(43, lPacket[11]);
        assertArrayEquals(new BFProtocol(null).createCRC(Arrays.copyOfRange(lPacket, 1, 9)), Arrays.copyOfRange(lPacket, 9, 11));
    }

    @Test
    public void arduinoWithoutCdcInterfaceIsNotSupported() throws Exception {
        // This device has the Arduino vendor ID but no interfaces; the bridge broadcasts
        // ACTION_USB_NOT_SUPPORTED rather than opening it.
        ArduinoBoard.attach("/dev/bus/usb/001/004", ArduinoBoard.ARDUINO_VENDOR_ID);
        startBridge();

        ArduinoBoard.answerPermission(true);

        assertTrue(broadcasts().contains(CommunicationBridge.ACTION_USB_NOT_SUPPORTED));
    }

    @Test
    public void detachClosesThePort() throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        startBridge();
        ArduinoBoard.answerPermission(true);

        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, lBoard.mDevice);

        assertFalse(mBridge.isOpen());
        assertTrue(broadcasts().contains(CommunicationBridge.ACTION_USB_DISCONNECTED));
    }

    @Test
    public void boundClientSendsToTheBoard() throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        startBridge();
        ArduinoBoard.answerPermission(true);

        // The binder hands back the running service, and bytes sent through it reach the board's
        // outgoing stream unchanged.
        CommunicationBridge.UsbBinder lBinder = (CommunicationBridge.UsbBinder) mBridge.onBind(new Intent());
        lBinder.getService().send(new byte[]{1, 2, 3});

        assertArrayEquals(new byte[]{1, 2, 3}, lBoard.read(3));
    }

    @Test
    public void depthCamGetsTheConnectionsDescriptor() throws Exception {
        UsbDevice lDepthCam = depthCam();
        // The descriptor is set to -1 first, so a value left by another test can't make the final
        // check pass.
        DepthCam.instance().setAndroidFileDescriptor(-1);
        startBridge();

        ArduinoBoard.answerPermission(true);

        assertEquals(ArduinoBoard.connection(lDepthCam).getFileDescriptor(), DepthCam.instance().getAndroidFileDescriptor());
        // A camera alone never opens the serial port.
        assertFalse(mBridge.isOpen());
    }

    @Test
    public void usbDevicesConnectionOpensTheBoardThroughTheBridge() throws Exception {
        new ArduinoBoard();
        startUsbDevicesConnection();
        ArduinoBoard.answerPermission(true);

        assertTrue(mBridge.isOpen());
        assertTrue(broadcasts().contains(CommunicationBridge.ACTION_USB_READY));
    }

    /**
     * The depth camera, plugged in while the board's request is pending, is asked for once, after
     * the board. Its detach leaves the board open, and plugged in again it is asked for again.
     */
    private void plugTheDepthCamInAndOut(Runnable iStart) throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        iStart.run();
        UsbDevice lDepthCam = depthCam();

        // The board's request is still pending here, so the camera's attach adds no request yet.
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, lDepthCam);
        assertEquals(Arrays.asList(lBoard.mDevice), ArduinoBoard.requested());
        // The first answer grants the board and leads to the camera's request; the second answer
        // grants the camera.
        ArduinoBoard.answerPermission(true);
        ArduinoBoard.answerPermission(true);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, lDepthCam);
        // Detaching the camera must not close the board's port.
        assertTrue(mBridge.isOpen());

        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, lDepthCam);
        // Re-attaching the camera makes the bridge ask for it again, and the board is not asked
        // for a second time.
        assertEquals(Arrays.asList(lBoard.mDevice, lDepthCam, lDepthCam), ArduinoBoard.requested());
    }

    @Test
    public void bridgeAsksForEachDeviceOnceAndKeepsTheBoardOpen() throws Exception {
        plugTheDepthCamInAndOut(this::startBridge);
    }

    @Test
    public void usbDevicesConnectionAsksForEachDeviceOnceAndKeepsTheBoardOpen() throws Exception {
        plugTheDepthCamInAndOut(this::startUsbDevicesConnection);
    }

    @Test
    public void secondBoardClosesTheFirstBoardsPortAndScheduler() throws Exception {
        ArduinoBoard lBoard = new ArduinoBoard();
        // The second board reuses the first board's two interfaces, so both count as CDC boards.
        ArduinoBoard.attach("/dev/bus/usb/001/005", ArduinoBoard.ARDUINO_VENDOR_ID,
                lBoard.mDevice.getInterface(0), lBoard.mDevice.getInterface(1));
        startBridge();
        ArduinoBoard.answerPermission(true);
        // The device asked for first is the one the first answer opened. Its scheduler thread is
        // read by reflection before the second answer replaces it.
        UsbDevice lFirst = ArduinoBoard.requested().get(0);
        Thread lFirstScheduler = ReflectionHelpers.getField(mBridge, "mScheduler");

        // Granting the second board must close the first board's port and end its scheduler, while
        // the bridge stays open on the new board.
        ArduinoBoard.answerPermission(true);

        // join waits up to five seconds, so a slow shutdown doesn't fail the test.
        lFirstScheduler.join(5000);
        assertFalse(lFirstScheduler.isAlive());
        // Closing the port ends its read request, which takes the connection's data listener off.
        assertNull(ReflectionHelpers.getField(shadowOf(ArduinoBoard.connection(lFirst)), "dataListener"));
        assertTrue(mBridge.isOpen());
    }

    @Test
    public void destroyReleasesTheReceiverThePortAndTheScheduler() throws Exception {
        new ArduinoBoard();
        startBridge();
        ArduinoBoard.answerPermission(true);
        Thread lScheduler = ReflectionHelpers.getField(mBridge, "mScheduler");

        // destroy() runs onDestroy, which must unregister mUsbReceiver, close the port and let the
        // scheduler thread end.
        mController.destroy();

        assertTrue(shadowOf(mApplication).getRegisteredReceivers().stream()
                .noneMatch(lWrapper -> lWrapper.getBroadcastReceiver() == mBridge.mUsbReceiver));
        assertFalse(mBridge.isOpen());
        lScheduler.join(5000);
        assertFalse(lScheduler.isAlive());
    }
}
