/*
 * Static helpers for logging, elapsed time, angle conversion, and packing numbers into or out of
 * big-endian byte buffers. Float encoders scale by 100 and truncate to int before writing bytes,
 * while the decoders return the raw signed value without dividing, so 1.5 packs to 0x00 0x96 and
 * reads back as 150.0. Index arguments are not checked, so an offset past the buffer end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.solritor.serialport.tools;

import android.os.SystemClock;
import android.util.Log;

import com.solritor.serialport.communication.arduino.CommunicationConstants;

public class Utils {
    public static void Log(String iString) {
        // Logs every message at error level.
        Log.e(CommunicationConstants.TAG, iString);
    }

    public static float getTimeMillis() {
        // Milliseconds since boot, including deep sleep, so the value keeps rising when the wall
        // clock is changed.
        return SystemClock.elapsedRealtime();
    }

    public static int unsignedByte(byte iByte) {
        // Masking stops sign extension, e.g. (byte) 0xF0 gives 240 instead of -16.
        return iByte & 0xFF;
    }

    public static byte[] compileIntTo2Bytes(int iInt) {
        byte[] oVal = new byte[2];
        // High byte first, and bits above 16 are dropped, e.g. 300 gives 0x01 0x2C.
        oVal[0] = (byte) (iInt >> 8);
        oVal[1] = (byte) (iInt);
        return oVal;
    }

    public static byte[] compileFloatTo2Bytes(float iFloat) {
        // Keeps two decimals by scaling and truncating toward zero, e.g. 1.239f gives 123.
        int lInt = (int) (iFloat * 100);
        byte[] oVal = new byte[2];
        if (lInt < 0) {
            // Flipping every bit here and then flipping each byte back yields the same
            // two's-complement bytes, e.g. -1.5 gives 0xFF 0x6A.
            lInt ^= 0xFFFFFFFF;
            oVal[0] = (byte) (~((lInt >> 8) & 0xFF));
            oVal[1] = (byte) (~(lInt & 0xFF));
        } else {
            oVal[0] = (byte) ((lInt >> 8) & 0xFF);
            oVal[1] = (byte) (lInt & 0xFF);
        }
        return oVal;
    }

    public static byte[] compileFloatTo4Bytes(float iFloat) {
        // Same scaling as the 2-byte version, spread over four bytes with the high byte first.
        int lInt = (int) (iFloat * 100);
        byte[] oVal = new byte[4];
        if (lInt < 0) {
            lInt ^= 0xFFFFFFFF;
            oVal[0] = (byte) (~((lInt >> 24) & 0xFF));
            oVal[1] = (byte) (~((lInt >> 16) & 0xFF));
            oVal[2] = (byte) (~((lInt >> 8) & 0xFF));
            oVal[3] = (byte) (~(lInt & 0xFF));
        } else {
            oVal[0] = (byte) ((lInt >> 24) & 0xFF);
            oVal[1] = (byte) ((lInt >> 16) & 0xFF);
            oVal[2] = (byte) ((lInt >> 8) & 0xFF);
            oVal[3] = (byte) (lInt & 0xFF);
        }
        return oVal;
    }


    public static float decompile1ByteToFloat(byte iBuff[], int iIndex) {
        return iBuff[iIndex];
    }

    public static int decompile1ByteToSignedInt(byte iBuff[], int iIndex) {
        return iBuff[iIndex];
    }


    public static float decompile2BytesToFloat(byte iBuff[], int iIndex)
    {
        // The sign comes from the first byte alone because the second is masked, e.g. 0xFF 0x6A
        // gives -150.0.
        return (iBuff[iIndex] << 8) | (iBuff[iIndex + 1] & 0xff);
    }

    public static float decompile4BytesToFloat(byte iBuff[], int iIndex) {
        // Signed big-endian value with no scaling applied, e.g. 0xFF 0xFF 0xFF 0x6A gives -150.0.
        return (iBuff[iIndex] << 24) | ((iBuff[iIndex + 1] & 0xff) << 16) | ((iBuff[iIndex + 2] & 0xff) << 8) | (iBuff[iIndex + 3] & 0xff);
    }

    public static int decompile1ByteToUnsignedInt(byte iBuff[], int iIndex) {
        return unsignedByte(iBuff[iIndex]);
    }

    public static int decompile2BytesToInt(byte iBuff[], int iIndex) {
        return (iBuff[iIndex] << 8) | (iBuff[iIndex + 1] & 0xff);
    }

    public static boolean decompile1ByteToBool(byte iBuff[], int iIndex) {
        // Only bit 0 counts, so a byte of 2 reads as false.
        return (iBuff[iIndex] & 0x1) != 0;
    }

    public static boolean decompile1BitToBool(byte iBuff[], int iIndexByte, int iIndexBit) {
        // Bit 0 is the least significant, e.g. bit 3 of 0x08 gives true.
        return (iBuff[iIndexByte] >>> iIndexBit & 0x1) != 0;
    }

    public static float radToDegrees (float iRadValue){
        // Multiplies by 180/π.
        return iRadValue * 57.29578F;
    }
    public static float degreesToRad(float iDegreesValue){
        return iDegreesValue * 0.017453F;
    }
}
