/*
 * Stand-in for the USB serial library's CDCSerialDevice, which no reachable registry serves.
 * It drives a USB CDC ACM device through android.hardware.usb: bulk transfers for the data and
 * the class's control requests for the line settings.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

public class CDCSerialDevice extends UsbSerialDevice
{
    private static final int CDC_REQUEST_TYPE = 0x21; // Host to device, class, interface
    private static final int CDC_SET_LINE_CODING = 0x20;
    private static final int CDC_SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_DTR = 0x01;
    private static final int CONTROL_RTS = 0x02;

    private final UsbDeviceConnection mConnection;
    private final UsbInterface mDataInterface;
    private final UsbEndpoint mInEndpoint;
    private final UsbEndpoint mOutEndpoint;
    private final int mControlIndex;

    private int mBaudRate = 9600;
    private int mDataBits = DATA_BITS_8;
    private int mStopBits = STOP_BITS_1;
    private int mParity = PARITY_NONE;
    private int mControlLines;
    private volatile UsbRequest mRequest;

    CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection, UsbInterface dataInterface,
                    UsbEndpoint inEndpoint, UsbEndpoint outEndpoint)
    {
        mConnection = connection;
        mDataInterface = dataInterface;
        mInEndpoint = inEndpoint;
        mOutEndpoint = outEndpoint;
        // Control requests go to the communication interface, the first one if there is none.
        int controlIndex = 0;
        for (int i = 0; i < device.getInterfaceCount(); i++)
        {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
            {
                controlIndex = device.getInterface(i).getId();
            }
        }
        mControlIndex = controlIndex;
    }

    @Override
    public boolean open()
    {
        return mConnection.claimInterface(mDataInterface, true);
    }

    @Override
    public void close()
    {
        UsbRequest request = mRequest;
        mRequest = null;
        if (request != null)
        {
            request.close();
        }
        mConnection.releaseInterface(mDataInterface);
    }

    @Override
    public void write(byte[] buffer)
    {
        syncWrite(buffer, 0);
    }

    @Override
    public int syncWrite(byte[] buffer, int timeout)
    {
        return mConnection.bulkTransfer(mOutEndpoint, buffer, buffer.length, timeout);
    }

    @Override
    public void setBaudRate(int baudRate)
    {
        mBaudRate = baudRate;
        setLineCoding();
    }

    @Override
    public void setDataBits(int dataBits)
    {
        mDataBits = dataBits;
        setLineCoding();
    }

    @Override
    public void setStopBits(int stopBits)
    {
        mStopBits = stopBits;
        setLineCoding();
    }

    @Override
    public void setParity(int parity)
    {
        mParity = parity;
        setLineCoding();
    }

    @Override
    public void setFlowControl(int flowControl)
    {
        // CDC ACM has no flow control request: RTS/CTS is asserted RTS.
        setControlLine(CONTROL_RTS, flowControl == FLOW_CONTROL_RTS_CTS);
    }

    @Override
    public void setDTR(boolean state)
    {
        setControlLine(CONTROL_DTR, state);
    }

    /**
     * Reads the IN endpoint on a thread of its own and hands each chunk to the callback, until
     * close ends the request.
     */
    @Override
    public boolean read(final UsbReadCallback callback)
    {
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(mConnection, mInEndpoint))
        {
            return false;
        }
        mRequest = request;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ByteBuffer buffer = ByteBuffer.allocate(mInEndpoint.getMaxPacketSize());
                while (mRequest == request && request.queue(buffer) && mConnection.requestWait() == request)
                {
                    byte[] data = new byte[buffer.position()];
                    buffer.flip();
                    buffer.get(data);
                    buffer.clear();
                    callback.onReceivedData(data);
                }
            }
        }).start();
        return true;
    }

    /**
     * CDC ACM has no CTS line, so this callback is never called.
     */
    @Override
    public void getCTS(UsbCTSCallback callback)
    {
    }

    /**
     * DSR would come from the notification endpoint, which this stand-in does not read, so this
     * callback is never called.
     */
    @Override
    public void getDSR(UsbDSRCallback callback)
    {
    }

    private void setLineCoding()
    {
        byte[] lineCoding = {
                (byte) mBaudRate, (byte) (mBaudRate >> 8), (byte) (mBaudRate >> 16), (byte) (mBaudRate >> 24),
                (byte) mStopBits, (byte) mParity, (byte) mDataBits};
        mConnection.controlTransfer(CDC_REQUEST_TYPE, CDC_SET_LINE_CODING, 0, mControlIndex, lineCoding, lineCoding.length, 0);
    }

    private void setControlLine(int line, boolean state)
    {
        mControlLines = state ? (mControlLines | line) : (mControlLines & ~line);
        mConnection.controlTransfer(CDC_REQUEST_TYPE, CDC_SET_CONTROL_LINE_STATE, mControlLines, mControlIndex, null, 0, 0);
    }
}
