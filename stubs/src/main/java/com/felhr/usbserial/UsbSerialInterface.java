/*
 * Stand-in for the USB serial library's UsbSerialInterface, which no reachable registry serves.
 * It holds only the line settings and callbacks that CommunicationBridge uses.
 */
package com.felhr.usbserial;

public interface UsbSerialInterface
{
    // Data bits, stop bits and parity are the values of the CDC line coding itself.
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 0;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_RTS_CTS = 1;

    boolean open();
    void close();
    void write(byte[] buffer);
    int syncWrite(byte[] buffer, int timeout);
    void setBaudRate(int baudRate);
    void setDataBits(int dataBits);
    void setStopBits(int stopBits);
    void setParity(int parity);
    void setFlowControl(int flowControl);
    void setDTR(boolean state);
    boolean read(UsbReadCallback callback);
    void getCTS(UsbCTSCallback callback);
    void getDSR(UsbDSRCallback callback);

    interface UsbReadCallback
    {
        void onReceivedData(byte[] data);
    }

    interface UsbCTSCallback
    {
        void onCTSChanged(boolean state);
    }

    interface UsbDSRCallback
    {
        void onDSRChanged(boolean state);
    }
}
