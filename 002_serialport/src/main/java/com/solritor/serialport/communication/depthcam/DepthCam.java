/*
 * Lazily created singleton holding the file descriptor of the depth camera's opened USB
 * connection; the USB permission handler sets it, and getAndroidFileDescriptor reads it back, 0
 * until set.
 */
package com.solritor.serialport.communication.depthcam;

public class DepthCam 
{
	private int mAndroidFileDescriptor;
	
	private static DepthCam sInstance;
    
	public static final String ACTION_USB_DEPTH_PERMISSION_GRANTED = "USB_DEPTH_PERMISSION_GRANTED";	
	
	public static DepthCam instance()
    {
        if(sInstance == null)
        {
            sInstance = new DepthCam();
        }
        return sInstance;
    }
   
    public int getAndroidFileDescriptor()
    {
		return mAndroidFileDescriptor;
	}

	public void setAndroidFileDescriptor(int iAndroidFileDescriptor)
	{	
		this.mAndroidFileDescriptor = iAndroidFileDescriptor;
	}
}
