/*
 * Stand-in for the USB serial library's UsbSerialDevice, which no reachable registry serves.
 * It finds a driver for a device; only the USB CDC class is known here.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public abstract class UsbSerialDevice implements UsbSerialInterface
{
    /**
     * Returns a CDC driver when the device has a CDC data interface with a bulk IN and a bulk OUT
     * endpoint, else null.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection)
    {
        for (int i = 0; i < device.getInterfaceCount(); i++)
        {
            UsbInterface dataInterface = device.getInterface(i);
            if (dataInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA)
            {
                continue;
            }
            UsbEndpoint inEndpoint = null;
            UsbEndpoint outEndpoint = null;
            for (int j = 0; j < dataInterface.getEndpointCount(); j++)
            {
                UsbEndpoint endpoint = dataInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                    {
                        inEndpoint = endpoint;
                    }
                    else
                    {
                        outEndpoint = endpoint;
                    }
                }
            }
            if (inEndpoint != null && outEndpoint != null)
            {
                return new CDCSerialDevice(device, connection, dataInterface, inEndpoint, outEndpoint);
            }
        }
        return null;
    }
}
