/*
 * Finds attached USB devices whose vendor ID marks them as an Arduino (0x2341 or 0x2A03) or a
 * depth camera (0x1c28), queues them, and asks the user for USB permission one device at a time.
 * The constructor registers mUsbReceiver and then scans. The receiver rescans on each attach. On
 * each permission answer it opens the head device, hands an Arduino to the CommunicationBridge or
 * a camera's file descriptor to the DepthCam singleton, drops that device from the queue and
 * requests the next one. The receiver also turns the class's own status broadcasts into toasts,
 * and mPermissionPending and mSerialPortConnected, shared by the scan and the receiver, keep
 * requests and Arduino connections from being started twice.
 */
package com.solritor.serialport.communication.arduino;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.solritor.serialport.communication.depthcam.DepthCam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class USBDevicesConnection 
{
	/**
	 * Action of the PendingIntent given to requestPermission; the system broadcasts it back with
	 * EXTRA_PERMISSION_GRANTED, and mUsbReceiver handles it.
	 */
	public static final String ACTION_USB_PERMISSION = "USB_PERMISSION";   
    
	private final Context mContext;
	
	private UsbManager mUsbManager;  
	
	/**
	 * Device whose permission is being asked for; it is set from the head of mDeviceToConnect
	 * before each request and opened when the answer is yes.
	 */
	private UsbDevice mDevice;
	
	/**
	 * Connection opened for mDevice by the latest granted request; each new grant replaces it.
	 */
	private UsbDeviceConnection mConnection;
    
	/**
	 * Devices still waiting for permission, in the order found; while a request runs, the head is
	 * the device mDevice was set from.
	 */
	private ArrayList<UsbDevice> mDeviceToConnect = new ArrayList<>();
	
	/**
	 * Set from the permission request until its answer; while it is set, a scan asks for no device.
	 */
	private boolean mPermissionPending = false;
	
	/**
	 * Set when the Arduino is opened and cleared when an Arduino is detached; while it is set, a
	 * scan queues no Arduino.
	 */
	private boolean mSerialPortConnected = false;  
	
	/**
	 * Receives the opened Arduino in open, is asked isOpen right after, and is closed when an
	 * Arduino detaches.
	 */
	private CommunicationBridge mCommunicationBridge;
    
    public static final String ACTION_USB_READY = "USB_READY";  
    
	/**
	 * These are the platform's UsbManager attach and detach action strings, so those system
	 * broadcasts reach mUsbReceiver through setFilters.
	 */
	public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";  
	
	public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";	
	
    /**
     * This and the actions below are app-defined; the receiver shows a toast for those added in
     * setFilters.
     */
    public static final String ACTION_USB_NOT_SUPPORTED = "USB_NOT_SUPPORTED";  
    
    public static final String ACTION_NO_USB = "NO_USB";  
    
    public static final String ACTION_USB_PERMISSION_GRANTED = "USB_PERMISSION_GRANTED";  
    
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "USB_PERMISSION_NOT_GRANTED";  
    
    public static final String ACTION_USB_DISCONNECTED = "USB_DISCONNECTED";  
    
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "ACTION_CDC_DRIVER_NOT_WORKING";  
    
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "ACTION_USB_DEVICE_NOT_WORKING"; 
    
    public USBDevicesConnection(Context iContext, CommunicationBridge iCommunicationBridge)
    {
    	mContext = iContext;
	    
	    mCommunicationBridge = iCommunicationBridge;
	    
	    mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE); 
	    
	    // The receiver is registered before the scan so that the ACTION_NO_USB broadcast the scan
	    // may send, and the permission answer, are caught.
	    setFilters(); 
	    
	    if(!mSerialPortConnected)
        {
            findSerialPortDevice();
        }
    }
        
    
    /**
     * Queues every attached device with an Arduino or depth-camera vendor ID, skipping ones
     * already queued so a rescan on attach does not add them twice, then requests permission for
     * the head of the queue only, unless a request is pending.
     */
    private void findSerialPortDevice()
    {    	  
        HashMap<String, UsbDevice> lUsbDevices = mUsbManager.getDeviceList();
      
        if(!lUsbDevices.isEmpty())
        { 
            for(Map.Entry<String, UsbDevice> lEntry : lUsbDevices.entrySet())
            { 
                UsbDevice lDevice = lEntry.getValue();
                
                int deviceVID = lDevice.getVendorId();
                
                // Both vendor IDs count as Arduino; once an Arduino is connected, no further
                // Arduino is queued.
                if((deviceVID == 0x2341 || deviceVID == 0x2A03) 
                		&& !mDeviceToConnect.contains(lDevice) && !mSerialPortConnected)					//Arduino Vendor ID
                {  
                	Toast.makeText(mContext, "Arduino Found with product ID " + lDevice.getProductId(), Toast.LENGTH_SHORT).show();
                	if(!mDeviceToConnect.contains(lDevice))
                		mDeviceToConnect.add(lDevice);
                }  
                
                // Depth cameras are queued whatever mSerialPortConnected holds, so a camera
                // attached after the Arduino still gets a request.
                if(deviceVID == 0x1c28 
                		&& !mDeviceToConnect.contains(lDevice)) //3D Cam
                {  
                	Toast.makeText(mContext, "Camera3D Found", Toast.LENGTH_SHORT).show();
                	if(!mDeviceToConnect.contains(lDevice))
                		mDeviceToConnect.add(lDevice);
                }              
            }	
            
            if(!mDeviceToConnect.isEmpty() && !mPermissionPending)
            {
                mDevice = mDeviceToConnect.get(0);
                requestUserPermission();
            }
        }
        else
        {
            // Sent when the platform lists no USB device at all; the receiver shows it as a toast.
            Intent lIntent = new Intent(ACTION_NO_USB);
            
            mContext.sendBroadcast(lIntent);
        }
    }

    private void requestUserPermission()
    {
    	Toast.makeText(mContext, "Request : " + mDevice.getVendorId(), Toast.LENGTH_SHORT).show();

        PendingIntent lPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        // Set before the request so that a scan triggered while the permission dialog is open does
        // not start a second request.
        mPermissionPending = true;
        mUsbManager.requestPermission(mDevice, lPendingIntent); 
    }
  
    public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {  
        @Override  
        public void onReceive(Context iContext, Intent iIntent)
        {   
            switch(iIntent.getAction())
            {    
            case ACTION_USB_ATTACHED: 
                // A rescan also queues a depth camera plugged in after the Arduino.
                findSerialPortDevice(); 
                break;
                
            case ACTION_USB_DETACHED: 
                // Only an Arduino's detach closes the bridge and lets a scan queue an Arduino again.
                Intent lIntent = new Intent(ACTION_USB_DISCONNECTED);
                
                // This is sent for every detach before the vendor check, so a camera detach also
                // shows the disconnect toast.
                iContext.sendBroadcast(lIntent);
                
                UsbDevice lDetachedDevice = iIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                
                // A non-Arduino detach stops here, leaving the bridge open and
                // mSerialPortConnected unchanged.
                if(lDetachedDevice.getVendorId() != 0x2341 && lDetachedDevice.getVendorId() != 0x2A03)
                {
                    break;
                }
                
                mCommunicationBridge.close(); 
                
                mSerialPortConnected = false;
                break;
                
            case ACTION_USB_PERMISSION: 
            	// Cleared first, whatever the answer, so that later scans may request again.
            	mPermissionPending = false;
            	
            	boolean lGranted = iIntent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                
            	if(lGranted) // User accepted our USB connection. Try to open the device
                {
                    // Opened from mDevice, which requestUserPermission set from the same queue
                    // head that the vendor checks below read.
                    mConnection = mUsbManager.openDevice(mDevice);              

                    if(mDeviceToConnect.get(0).getVendorId() == 0x2341 || mDeviceToConnect.get(0).getVendorId() == 0x2A03) //Arduino Vendor ID                 
                    {
                    	 Intent lArduinoIntent = new Intent(ACTION_USB_PERMISSION_GRANTED); 

                        iContext.sendBroadcast(lArduinoIntent);
                        
                        mCommunicationBridge.open(mDevice, mConnection);
                        
                        // If the bridge fails to open, the flag stays false, so the next scan can
                        // queue the removed Arduino again.
                        mSerialPortConnected = mCommunicationBridge.isOpen();
                        
                        mDeviceToConnect.remove(0);
                    }
                    else if (mDeviceToConnect.get(0).getVendorId() == 0x1c28) //DEPTH CAM
                    {
                    	Intent lDepthCamIntent = new Intent(DepthCam.ACTION_USB_DEPTH_PERMISSION_GRANTED);
                    	
                    	iContext.sendBroadcast(lDepthCamIntent);
                    	
                    	// The camera gets only the file descriptor number; the UsbDeviceConnection
                    	// object itself stays in mConnection until a later grant replaces it.
                    	DepthCam.instance().setAndroidFileDescriptor(mConnection.getFileDescriptor());
                    	           
                    	mDeviceToConnect.remove(0);
                    }

                    // Ask permission for the next pending device
                    if(mDeviceToConnect.size() > 0)
                    {
                        mDevice = mDeviceToConnect.get(0);
                        requestUserPermission();
                    }
                }
                else // User not accepted our USB connection.
                {
                    // Nothing is removed or requested on refusal; the refused device stays at the
                    // head until the next scan asks for it again.
                    Intent lUserNotAcceptedIntent = new Intent(ACTION_USB_PERMISSION_NOT_GRANTED); 

                    iContext.sendBroadcast(lUserNotAcceptedIntent); 
                }
            	break;
                
            // The cases below only report the app's own status broadcasts to the user.
            case ACTION_USB_NOT_SUPPORTED:
                Toast.makeText(iContext, "USB device not supported", Toast.LENGTH_SHORT).show();
                break;
                
            case ACTION_USB_PERMISSION_NOT_GRANTED:
                Toast.makeText(iContext, "USB Permission not granted", Toast.LENGTH_SHORT).show();
                break; 
            case ACTION_NO_USB: // NO USB Connected
                Toast.makeText(iContext, "No USB connected", Toast.LENGTH_SHORT).show();
                break; 
            case ACTION_USB_DISCONNECTED: // USB DISCONNECTED
                Toast.makeText(iContext, "USB disconnected", Toast.LENGTH_SHORT).show();
                break;
            case ACTION_USB_READY:
                Toast.makeText(iContext, "USB Ready", Toast.LENGTH_SHORT).show();
                break;
            case ACTION_USB_PERMISSION_GRANTED:
                Toast.makeText(iContext, "Arduino Granted", Toast.LENGTH_SHORT).show();
                break;
            case DepthCam.ACTION_USB_DEPTH_PERMISSION_GRANTED:
                Toast.makeText(iContext, "DepthCam Granted", Toast.LENGTH_SHORT).show();
                break;

            }
        }  
    };
    
    // Filters for Intent coming from serial connection management
    private void setFilters()
    {  
        // One filter combines the platform attach and detach actions, the permission callback
        // action and the app's status actions, so a single receiver handles all of them.
        IntentFilter lFilter = new IntentFilter();
        
        lFilter.addAction(ACTION_USB_PERMISSION_GRANTED);
        lFilter.addAction(DepthCam.ACTION_USB_DEPTH_PERMISSION_GRANTED); 
        lFilter.addAction(ACTION_USB_READY);
        lFilter.addAction(ACTION_NO_USB); 
        lFilter.addAction(ACTION_USB_DISCONNECTED);
        lFilter.addAction(ACTION_USB_NOT_SUPPORTED);
        lFilter.addAction(ACTION_USB_PERMISSION_NOT_GRANTED);
        lFilter.addAction(ACTION_USB_PERMISSION);
        lFilter.addAction(ACTION_USB_DETACHED);
        lFilter.addAction(ACTION_USB_ATTACHED);
        
        mContext.registerReceiver(mUsbReceiver, lFilter);
    }
}
