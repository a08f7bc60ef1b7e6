/*
 * Runs as a bound Android service that finds attached USB devices, asks the user for permission on
 * each in turn, and opens a serial port to the board at 115200 baud, 8 data bits, one stop bit, no
 * parity and RTS/CTS flow control. Devices are queued in mDeviceToConnect by vendor ID; permission
 * is requested for the head of the queue, and mUsbReceiver removes that head on a grant and
 * requests the next. A granted board is opened through ConnectionThread and gets a fresh
 * CommunicationScheduler, while a granted depth camera is handed the connection's file descriptor
 * instead. Incoming serial data lands in mReceivedBytes, which callers poll with read and clear
 * with flush.
 */
package com.solritor.serialport.communication.arduino;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.solritor.serialport.communication.android.CommunicationScheduler;
import com.solritor.serialport.communication.depthcam.DepthCam;
import com.felhr.usbserial.CDCSerialDevice;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunicationBridge extends Service {
	//Service's variables
	private IBinder mBinder = new UsbBinder();
	/**
	 * Set to the service itself in onCreate; the receiver later casts it back to
	 * CommunicationBridge to build the scheduler, so it must stay this instance.
	 */
	public Context mContext;

	//USB variables
	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private UsbDeviceConnection mConnection;
	/**
	 * Null until ConnectionThread creates it, and also null when no driver matched the device;
	 * every writer, reset and close checks for null first.
	 */
	private UsbSerialDevice mSerialPort;

	//listening variables
	private boolean mSerialPortConnected;
	/**
	 * Holds only the most recent chunk delivered by the read callback, replaced rather than
	 * appended; volatile makes the callback's write visible to threads that call read.
	 */
	private volatile byte[] mReceivedBytes;

	//connection variables
	private List<UsbDevice> mDeviceToConnect;
	private CommunicationScheduler mScheduler;
	/**
	 * True from requestUserPermission until the permission broadcast arrives; findSerialPortDevice
	 * checks it so a rescan while a dialog is open does not issue a second request.
	 */
	private boolean mPermissionPending;

	//Constants
	private static final int BAUD_RATE = 115200; // BaudRate

	public static final String ACTION_USB_READY = "USB_READY";
	public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
	public static final String ACTION_NO_USB = "NO_USB";
	public static final String ACTION_USB_PERMISSION_GRANTED = "USB_PERMISSION_GRANTED";
	public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "USB_PERMISSION_NOT_GRANTED";
	public static final String ACTION_USB_DISCONNECTED = "USB_DISCONNECTED";
	public static final String ACTION_USB_NOT_SUPPORTED = "USB_NOT_SUPPORTED";
	public static final String ACTION_USB_PERMISSION = "USB_PERMISSION";
	public static final String ACTION_CDC_DRIVER_NOT_WORKING = "ACTION_CDC_DRIVER_NOT_WORKING";
	public static final String ACTION_USB_DEVICE_NOT_WORKING = "ACTION_USB_DEVICE_NOT_WORKING";
	/**
	 * Static flag, true between onCreate and onDestroy, readable by other code without binding.
	 */
	public static boolean SERVICE_CONNECTED = false;

	//SERVICE METHODS
	//==============================================================
	public class UsbBinder extends Binder {
		/**
		 * Lets a bound client call the public methods below directly on this service instance.
		 */
		public CommunicationBridge getService() {
			return CommunicationBridge.this;
		}
	}
	@Override
	public void onCreate() {
		this.mContext = this;
		mSerialPortConnected = false;
		mDeviceToConnect = new ArrayList<>();
		// setFilter registers the receiver before the scan below, because the scan can broadcast
		// ACTION_NO_USB or start the permission request whose answer the receiver handles.
		SERVICE_CONNECTED = true; setFilter();
		mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

		if(!mSerialPortConnected){
			findSerialPortDevice();
		}
	}

	@Override
	public IBinder onBind(Intent intent){ return mBinder; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { return START_NOT_STICKY; }

	@Override
	public void onDestroy() {
		SERVICE_CONNECTED = false;
		// The receiver is removed before the port and scheduler are torn down, so no USB broadcast
		// reaches it midway.
		unregisterReceiver(mUsbReceiver);
		close();
		if(mScheduler != null){
			mScheduler.stopThread();
		}
		super.onDestroy();
	}

	//PUBLIC INTERFACE METHODS
	//==============================================================

	public void send(byte[] data) { write(data); }

	public byte[] read(){
		// Returns the last received chunk, or null when nothing has arrived since the last flush;
		// repeated calls return the same array until new data replaces it.
		return mReceivedBytes;
	}

	public void flush(){
		mReceivedBytes = null;
	}

	public boolean isOpen(){ return mSerialPortConnected; }

	/**
	 * The port is marked connected before opening; ConnectionThread sets the flag back to false if
	 * no driver matches or the port fails to open.
	 */
	public void open(UsbDevice device, UsbDeviceConnection connection){
		mDevice = device;
		mConnection = connection;
		mSerialPortConnected = true;
		// Calling run() directly executes the connection steps on the caller's thread, so the port
		// is configured, or has failed, by the time open returns.
		new ConnectionThread().run();
	}

	public void close(){
		mSerialPortConnected = false;
		if(mSerialPort != null){
			mSerialPort.close();
		}
	}

	//==============================================================

	public void write(byte[] data) {
		if (mSerialPort != null){
			mSerialPort.write(data);
		}
	}

	/**
	 * Blocking write bounded by timeout; does nothing when no port exists.
	 */
	public void syncWrite(byte[] data, int timeout){
		if (mSerialPort != null){
			mSerialPort.syncWrite(data, timeout);
		}
	}

	/**
	 * Drives DTR low then high again in back-to-back calls; nothing happens without a port.
	 */
	public void reset(){
		if (mSerialPort != null){
			mSerialPort.setDTR(false);
			mSerialPort.setDTR(true);
		}
	}

	//USB METHODS
	//==============================================================
	private void findSerialPortDevice() {
		// Queue every connected Arduino and depth camera, then ask permission for the first one
		Map<String, UsbDevice> usbDevices = mUsbManager.getDeviceList();
		if (!usbDevices.isEmpty()) {
			for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
				UsbDevice device = entry.getValue();
				int deviceVID = device.getVendorId();

				// Vendor IDs 9025 and 10755 are queued as Arduino boards and 7208 as the depth
				// camera. The contains check keeps a rescan after an attach event from queuing the
				// same device twice, and no Arduino is queued while the serial port is open.
				if ((deviceVID == 9025 || deviceVID == 10755) && !mDeviceToConnect.contains(device) && !mSerialPortConnected) {
					// Arduino vendor found
					Toast.makeText(mContext, "Arduino Found with product ID " + device.getProductId(), Toast.LENGTH_SHORT).show();
					if (!mDeviceToConnect.contains(device)) {
						mDeviceToConnect.add(device);
					}
				}

				if (deviceVID == 7208 && !mDeviceToConnect.contains(device)) {
					Toast.makeText(mContext, "Camera3D Found", Toast.LENGTH_SHORT).show();
					if (!mDeviceToConnect.contains(device)) {
						mDeviceToConnect.add(device);
					}
				}
			}

			// Only the first queued device is asked for here, and not while a request is pending;
			// mUsbReceiver asks for the rest after each grant.
			if (!mDeviceToConnect.isEmpty() && !mPermissionPending) {
				// mDevice is the target of both this permission request and the later openDevice
				// call in the receiver, so it must point at the queue head here.
				mDevice = mDeviceToConnect.get(0);
				requestUserPermission();
			}
		} else {
			// There are no USB devices connected
			Intent intent = new Intent(ACTION_NO_USB);
			sendBroadcast(intent);
		}
	}

	//UsbService methods
	//==============================================================
	private void setFilter() {
		// Listens to the system attach and detach actions as well as to this service's own status
		// broadcasts, which the receiver turns into toasts.
		IntentFilter filter = new IntentFilter();

		filter.addAction(ACTION_USB_PERMISSION_GRANTED);
		filter.addAction(DepthCam.ACTION_USB_DEPTH_PERMISSION_GRANTED);

		filter.addAction(ACTION_USB_READY);
		filter.addAction(ACTION_NO_USB);
		filter.addAction(ACTION_USB_DISCONNECTED);
		filter.addAction(ACTION_USB_NOT_SUPPORTED);
		filter.addAction(ACTION_USB_PERMISSION_NOT_GRANTED);
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(ACTION_USB_DETACHED);
		filter.addAction(ACTION_USB_ATTACHED);

		registerReceiver(mUsbReceiver, filter);
	}

	private void requestUserPermission() {
		Toast.makeText(mContext, "Request : " + mDevice.getVendorId(), Toast.LENGTH_SHORT).show();
		// Request code 0 and the same action are used for every device, so the answer always
		// arrives as ACTION_USB_PERMISSION carrying EXTRA_PERMISSION_GRANTED.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
		mPermissionPending = true;
		mUsbManager.requestPermission(mDevice, pendingIntent);
	}

	//LISTENING METHODS
	//==============================================================
	private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback() { //Defining a Callback which triggers whenever data is read.
		@Override
		public void onReceivedData(byte[] receivedBytes) {
			// Replaces the previous chunk, so a caller that reads less often than data arrives
			// sees only the newest one.
			mReceivedBytes = receivedBytes;
		}
	};

	private UsbSerialInterface.UsbCTSCallback mCtsCallback = new UsbSerialInterface.UsbCTSCallback() {
		@Override
		public void onCTSChanged(boolean b) {
			Toast.makeText(mContext, "CTS_CHANGE", Toast.LENGTH_LONG).show();
		}
	};

	private UsbSerialInterface.UsbDSRCallback mDsrCallback = new UsbSerialInterface.UsbDSRCallback() {
		@Override
		public void onDSRChanged(boolean b) {
			Toast.makeText(mContext, "DSR_CHANGE", Toast.LENGTH_LONG).show();
		}
	};

	//BROADCAST RECEIVER
	//==============================================================
	public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			switch (intent.getAction()) {
				case ACTION_USB_PERMISSION:
					mPermissionPending = false;
					// The pending flag is cleared first, so the next request below or a later scan
					// can proceed whether or not access was granted.
					boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
					if (granted) { // User accepted our USB connection. Try to open the device
						// The branch is chosen by the vendor ID of the queue head, which is the
						// device mDevice was set to when this request was made.
						mConnection = mUsbManager.openDevice(mDevice);

						if(mDeviceToConnect.get(0).getVendorId() == 9025 || mDeviceToConnect.get(0).getVendorId() == 10755){
							Intent grantedIntent = new Intent(ACTION_USB_PERMISSION_GRANTED);
							context.sendBroadcast(grantedIntent);
							// A scheduler of a board opened before is stopped, not left running.
							if(mScheduler != null){
								mScheduler.stopThread();
							}
							// The flag is set before ConnectionThread runs, which resets it when
							// the driver is missing or the port fails to open.
							mSerialPortConnected = true;
							new ConnectionThread().run();
							mDeviceToConnect.remove(0);
							// The scheduler is built after the head is removed and the port setup
							// has run; the mContext cast holds because onCreate set it to this
							// service.
							mScheduler = new CommunicationScheduler((CommunicationBridge) mContext);
							mScheduler.start();
						} else if(mDeviceToConnect.get(0).getVendorId() == 7208){
							Intent grantedIntent = new Intent(DepthCam.ACTION_USB_DEPTH_PERMISSION_GRANTED);
							context.sendBroadcast(grantedIntent);
							// The camera receives the raw file descriptor of this connection
							// rather than a serial port.
							DepthCam.instance().setAndroidFileDescriptor(mConnection.getFileDescriptor());
							mDeviceToConnect.remove(0);
						}
						// Chains the next request, so three queued devices produce three dialogs
						// in sequence, one after each grant.
						if(mDeviceToConnect.size() > 0){
							mDevice = mDeviceToConnect.get(0);
							requestUserPermission();
						}
					} else { // User did not accept our USB connection
						// On denial the head stays in the queue and no further request is made
						// until another scan reaches it.
						Intent notGrantedIntent = new Intent(ACTION_USB_PERMISSION_NOT_GRANTED);
						context.sendBroadcast(notGrantedIntent);
					}
					break;

				case ACTION_USB_ATTACHED:
					Toast.makeText(mContext, "Usb Attached", Toast.LENGTH_SHORT).show();
					// A rescan on attach also queues a depth camera plugged in after the board.
					findSerialPortDevice();
					break;

				case ACTION_USB_DETACHED: // Usb device was disconnected
					Toast.makeText(mContext, "Usb Detached", Toast.LENGTH_SHORT).show();
					Intent disconnectedIntent = new Intent(ACTION_USB_DISCONNECTED);
					context.sendBroadcast(disconnectedIntent);
					// Only an Arduino's detach closes the serial port and stops the scheduler.
					UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// Any other device's detach, such as the camera's, still sends
					// ACTION_USB_DISCONNECTED above but leaves the serial port open.
					if(detachedDevice.getVendorId() != 9025 && detachedDevice.getVendorId() != 10755){
						break;
					}
					// A granted board was removed from the queue, so with this flag now false a
					// later attach rescans and queues it again.
					mSerialPortConnected = false;
					if(mSerialPort != null){
						mSerialPort.close();
					}
					if(mScheduler != null){
						mScheduler.stopThread();
					}
					break;
				case ACTION_USB_READY:
					Toast.makeText(context, "USB Ready", Toast.LENGTH_SHORT).show();
					break;
				case ACTION_USB_PERMISSION_GRANTED:
					Toast.makeText(context, "Arduino Granted", Toast.LENGTH_SHORT).show();
					break;
				case DepthCam.ACTION_USB_DEPTH_PERMISSION_GRANTED:
					Toast.makeText(context, "DepthCam Granted", Toast.LENGTH_SHORT).show();
					break;
				case ACTION_USB_PERMISSION_NOT_GRANTED:
					Toast.makeText(context, "USB Permission not granted", Toast.LENGTH_SHORT).show();
					break;
				case ACTION_NO_USB:
					Toast.makeText(context, "No USB connected", Toast.LENGTH_SHORT).show();
					break;
				case ACTION_USB_DISCONNECTED:
					Toast.makeText(context, "USB disconnected", Toast.LENGTH_SHORT).show();
					break;
				case ACTION_USB_NOT_SUPPORTED:
					Toast.makeText(context, "USB device not supported", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	//ASYNCHRONOUS OPERATIONS
	//==============================================================
	private class ConnectionThread extends Thread {
		@Override
		public void run() {
			// A null result means no serial driver matches the device, which is reported as
			// ACTION_USB_NOT_SUPPORTED. A port opened before is closed rather than overwritten.
			if (mSerialPort != null) {
				mSerialPort.close();
			}
			mSerialPort = UsbSerialDevice.createUsbSerialDevice(mDevice, mConnection);

			if (mSerialPort != null) {
				// A matching driver can still fail to open; that case is reported by driver type
				// as ACTION_CDC_DRIVER_NOT_WORKING or ACTION_USB_DEVICE_NOT_WORKING.
				if (mSerialPort.open()) {
					//Setting the same parameters as the Arduino Serial Port
					mSerialPort.setBaudRate(BAUD_RATE);
					mSerialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
					mSerialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
					mSerialPort.setParity(UsbSerialInterface.PARITY_NONE);
					mSerialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_RTS_CTS);

					//starting reading thread
					mSerialPort.read(mCallback);

					//Getting the callbacks
					mSerialPort.getCTS(mCtsCallback);
					mSerialPort.getDSR(mDsrCallback);
					// USB_READY is sent only after the port is open, configured and reading.
					Intent intent = new Intent(ACTION_USB_READY);
					mContext.sendBroadcast(intent);
				} else {
					mSerialPortConnected = false;
					Toast.makeText(mContext, "Fail open", Toast.LENGTH_LONG).show();
					if (mSerialPort instanceof CDCSerialDevice) {
						Intent intent = new Intent(ACTION_CDC_DRIVER_NOT_WORKING);
						mContext.sendBroadcast(intent);
					} else {
						Intent intent = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
						mContext.sendBroadcast(intent);
					}
				}
			} else {
				mSerialPortConnected = false;
				Toast.makeText(mContext, "Serial is null", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(ACTION_USB_NOT_SUPPORTED);
				mContext.sendBroadcast(intent);
			}
		}
	}
}
