/*
 * Checks BFProtocol's CRC against the usual CRC-16/CCITT-FALSE check value. It also shows that
 * checkCRC covers frame bytes 1 to 75, with the CRC stored at 76 and 77. The protocol is built
 * with no bridge because neither call uses it.
 */
package com.solritor.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritor.serialport.communication.arduino.BFProtocol;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BFProtocolTest {

    private final BFProtocol mProtocol = new BFProtocol(null);

    @Test
    public void crcIsCcittFalse() {
        // The ASCII digits 1 to 9 are the standard check input; 0x29B1 is the result, high byte
        // first.
        assertArrayEquals(new byte[]{0x29, (byte) 0xB1}, mProtocol.createCRC("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void frameCheckCoversBytesOneToSeventyFive() {
        byte[] lFrame = new byte[79];
        for (int i = 0; i < 79; i++) {
            lFrame[i] = (byte) (i * 7);
        }
        byte[] lCRC = mProtocol.createCRC(Arrays.copyOfRange(lFrame, 1, 76));
        lFrame[76] = lCRC[0];
        lFrame[77] = lCRC[1];
        assertTrue(mProtocol.checkCRC(lFrame));

        // Bumping any single byte from 1 to 75 must fail the check; bytes 0 and 78 lie outside the
        // covered range and are not tried.
        for (int i = 1; i <= 75; i++) {
            byte[] lChanged = lFrame.clone();
            lChanged[i]++;
            assertFalse("byte " + i, mProtocol.checkCRC(lChanged));
        }
    }
}
