package com.solritor.serialport.communication.arduino;

import java.util.Arrays;

/**
 * Frames' integrity check (CRC-16/CCITT-FALSE) and the link to the board through the bridge.
 */
public class BFProtocol {

    private final CommunicationBridge mBridge;

    public BFProtocol(CommunicationBridge iBridge) {
        mBridge = iBridge;
    }

    public boolean isOpen() {
        return mBridge.isOpen();
    }

    public byte[] read() {
        return mBridge.read();
    }

    public void flush() {
        mBridge.flush();
    }

    public void send(byte[] iBytes) {
        mBridge.send(iBytes);
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF) of the given bytes.
     *
     * @return The CRC, high byte first
     */
    public byte[] createCRC(byte[] iBytes) {
        int lCRC = 0xFFFF;
        for (byte lByte : iBytes) {
            lCRC ^= (lByte & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                lCRC = (lCRC & 0x8000) != 0 ? (lCRC << 1) ^ 0x1021 : lCRC << 1;
            }
        }
        return new byte[]{(byte) (lCRC >> 8), (byte) lCRC};
    }

    /**
     * Checks a board frame: the CRC of its frame ID to its error code against its two CRC bytes.
     */
    public boolean checkCRC(byte[] iFrame) {
        byte[] lCRC = createCRC(Arrays.copyOfRange(iFrame, CommunicationConstants.INPUT_ID_TRAME_INDEX,
                CommunicationConstants.VAR_ERROR_CODE_INDEX + 1));
        return lCRC[0] == iFrame[CommunicationConstants.INPUT_CRC_INDEX] && lCRC[1] == iFrame[CommunicationConstants.INPUT_CRC_INDEX + 1];
    }
}
