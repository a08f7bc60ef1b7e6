package com.solritor.serialport.communication.android;

import android.os.SystemClock;

import com.solritor.serialport.communication.arduino.BFProtocol;
import com.solritor.serialport.communication.arduino.CommunicationBridge;
import com.solritor.serialport.communication.arduino.CommunicationConstants;
import com.solritor.serialport.communication.unity.CommandReceiver;
import com.solritor.serialport.hardware.Hardware;
import com.solritor.serialport.tools.Utils;

/**
 * Thread that manage command sending and receiving
 */
public class CommunicationScheduler extends Thread {

    private final BFProtocol mProtocol;
    private final CommandReceiver mReceiver;
    private final Hardware mHardware;

    /**
     * Time of the last send, from Utils.getTimeMillis().
     */
    private float mLastSendTime;
    private volatile boolean mRunning;

    /**
     * Create a new communication scheduler
     *
     * @param iConnection The current communication bridge between Android and Arduino
     */
    public CommunicationScheduler(CommunicationBridge iConnection) {
        mProtocol = new BFProtocol(iConnection);
        mReceiver = CommandReceiver.getInstance();
        mHardware = Hardware.getInstance();
        mLastSendTime = 0;
        // Set here rather than in run, so that a stopThread call made before run begins holds.
        mRunning = true;
    }

    @Override
    public void run() {
        boolean lBeganReceive = false;
        int lIndex = 0;
        // Received packets are INPUT_TOTAL_SIZE bytes long, framed by the begin and end bytes of
        // variable, constant or state data
        byte[] lCompleteReceivedData = new byte[CommunicationConstants.INPUT_TOTAL_SIZE];

        while (mRunning && mProtocol.isOpen()) {
            handleCommandSending();

            byte[] lReadData = mProtocol.read();

            if(lReadData != null) {
                byte[] lReadDataClone = lReadData.clone();
                mProtocol.flush();

                int lReadDataSize = lReadDataClone.length;

                // A new frame starts only when a chunk's first byte is a header and no frame is in
                // progress. It also restarts when the chunk would push past a whole frame, which
                // discards the partial frame.
                if (((lReadDataSize > 0) && (lReadDataClone[0] == CommunicationConstants.VAR_BEGIN_BYTE
                        || lReadDataClone[0] == CommunicationConstants.CONST_BEGIN_BYTE
                        || lReadDataClone[0] == CommunicationConstants.STATE_BEGIN_BYTE) && !lBeganReceive)
                        || lIndex + lReadDataSize > CommunicationConstants.INPUT_TOTAL_SIZE) {
                    lCompleteReceivedData = new byte[CommunicationConstants.INPUT_TOTAL_SIZE];
                    lBeganReceive = true;
                    lIndex = 0;
                }

                if (lBeganReceive) {
                    for (int i = 0; i < lReadDataSize; i++) {
                        if (lIndex == CommunicationConstants.INPUT_TOTAL_SIZE) {
                            lBeganReceive = false;
                            break;
                        }

                        lCompleteReceivedData[lIndex] = lReadDataClone[i];

                        // A footer byte counts only at INPUT_END_BYTE_INDEX; anywhere else it is
                        // kept as data. lIndex is not incremented here, so a complete frame leaves
                        // it at INPUT_END_BYTE_INDEX.
                        if ((lReadDataClone[i] == CommunicationConstants.VAR_END_BYTE
                                || lReadDataClone[i] == CommunicationConstants.CONST_END_BYTE
                                || lReadDataClone[i] == CommunicationConstants.STATE_END_BYTE)
                                && lIndex == CommunicationConstants.INPUT_END_BYTE_INDEX) {
                            lBeganReceive = false;
                            break;
                        }

                        lIndex++;
                    }
                }

                // lIndex is also INPUT_END_BYTE_INDEX when that many bytes are stored and no footer
                // has arrived yet. The frame is still being received then, and is checked once its
                // footer arrives.
                if (lIndex == CommunicationConstants.INPUT_END_BYTE_INDEX && !lBeganReceive && mProtocol.checkCRC(lCompleteReceivedData)) {
                    if (lCompleteReceivedData[CommunicationConstants.INPUT_BEGIN_BYTE_INDEX] == CommunicationConstants.VAR_BEGIN_BYTE
                            && lCompleteReceivedData[CommunicationConstants.INPUT_END_BYTE_INDEX] == CommunicationConstants.VAR_END_BYTE) {
                        handleCommandAcknowledgment(lCompleteReceivedData);
                        mHardware.updateHardwareVarData(lCompleteReceivedData);
                    } else if (lCompleteReceivedData[CommunicationConstants.INPUT_BEGIN_BYTE_INDEX] == CommunicationConstants.CONST_BEGIN_BYTE
                            && lCompleteReceivedData[CommunicationConstants.INPUT_END_BYTE_INDEX] == CommunicationConstants.CONST_END_BYTE) {
                        handleCommandAcknowledgment(lCompleteReceivedData);
                        mHardware.updateHardwareConstData(lCompleteReceivedData);
                    } else if (lCompleteReceivedData[CommunicationConstants.INPUT_BEGIN_BYTE_INDEX] == CommunicationConstants.STATE_BEGIN_BYTE
                            && lCompleteReceivedData[CommunicationConstants.INPUT_END_BYTE_INDEX] == CommunicationConstants.STATE_END_BYTE) {
                        handleCommandAcknowledgment(lCompleteReceivedData);
                        mHardware.updateHardwareStateData(lCompleteReceivedData);
                    }

                    lCompleteReceivedData = new byte[CommunicationConstants.INPUT_TOTAL_SIZE];
                }
            }
        }
    }

    /**
     * Stop the execution of this thread
     */
    public void stopThread() {
        mRunning = false;
    }

    /**
     * Send a command from the receiver
     */
    private void handleCommandSending() {
        Command lCurrentCommand = mReceiver.getCurrentCommand();

        if (lCurrentCommand != null && lCurrentCommand.getErrorCode() == CommandConstants.NOT_SENDED) {
            sendCommand(lCurrentCommand);
            // Pauses 5 ms after a send before reading again.
            SystemClock.sleep(5);
        }
    }

    /**
     * Handle the command acknowledgment received from Arduino or relance command if waiting too long
     *
     * @param iBytes The byte array received from Arduino
     */
    private void handleCommandAcknowledgment(byte[] iBytes) {
        Command lCurrentCommand = mReceiver.getCurrentCommand();

        if (lCurrentCommand != null) {
            float lTimeEllapse = Utils.getTimeMillis() - mLastSendTime;

            // Constants and state replies complete these two request types without any ID or type
            // match.
            if (iBytes[CommunicationConstants.INPUT_BEGIN_BYTE_INDEX] == CommunicationConstants.CONST_BEGIN_BYTE && lCurrentCommand.getType() == CommandConstants.GET_ROBOT_CONSTANTS) {
                mReceiver.commandProcessed();
            } else if (iBytes[CommunicationConstants.INPUT_BEGIN_BYTE_INDEX] == CommunicationConstants.STATE_BEGIN_BYTE && lCurrentCommand.getType() == CommandConstants.GET_ROBOT_ERROR) {
                mReceiver.commandProcessed();
            } else if (checkCurrentCommandExecution(iBytes, lCurrentCommand)) {
                mReceiver.commandProcessed();
            } else if ((!checkCurrentCommandExecution(iBytes, lCurrentCommand) && lTimeEllapse >= CommunicationConstants.CHECK_TIMER) || lTimeEllapse >= CommunicationConstants.RESEND_TIME_OUT) {
                sendCommand(lCurrentCommand);
            }
        }
    }

    /**
     * Send a command to Arduino
     *
     * @param iCommand Command to send to Arduino
     */
    private void sendCommand(Command iCommand) {
        // Packet layout: header, ID, type, 6 parameters, 2 CRC bytes, footer
        byte[] lCommandBytes = new byte[CommunicationConstants.CMD_TOTAL_SIZE];
        // The ID, type and 6 parameters that the CRC covers
        byte[] lCommandDataBytes = new byte[8];

        byte[] lParameters = iCommand.getParameters();

        lCommandBytes[CommunicationConstants.CMD_BEGIN_BYTE_INDEX] = CommunicationConstants.CMD_BEGIN_BYTE;
        lCommandBytes[CommunicationConstants.CMD_ID_TRAME_INDEX] = iCommand.getCommandID();
        lCommandBytes[CommunicationConstants.CMD_ID_COMMAND_INDEX] = (byte) iCommand.getType();

        System.arraycopy(lParameters, 0, lCommandBytes, CommunicationConstants.CMD_PARAMETERS_INDEX, lParameters.length);

        // CRC is computed over the ID, type and parameters
        for (int i = CommunicationConstants.CMD_ID_TRAME_INDEX, j = 0; i < CommunicationConstants.CMD_CRC_INDEX; i++, j++) {
            lCommandDataBytes[j] = lCommandBytes[i];
        }

        byte[] lCRC = mProtocol.createCRC(lCommandDataBytes);

        lCommandBytes[CommunicationConstants.CMD_CRC_INDEX] = lCRC[0];
        lCommandBytes[CommunicationConstants.CMD_CRC_INDEX + 1] = lCRC[1];
        lCommandBytes[CommunicationConstants.CMD_END_BYTE_INDEX] = CommunicationConstants.CMD_END_BYTE;

        mProtocol.send(lCommandBytes);

        // The resend timing in handleCommandAcknowledgment measures from this time.
        mLastSendTime = Utils.getTimeMillis();
        iCommand.updateAttempts();
        // Leaving NOT_SENDED stops handleCommandSending from sending this command again.
        iCommand.setErrorCode(CommandConstants.SENDED_BUT_NOT_ACK);
    }

    /**
     * This method check if a command is executed by Arduino
     *
     * @param iBytes   received byte array from Arduino
     * @param iCommand Command to check
     * @return true if the command has been executed by Arduino
     */
    private boolean checkCurrentCommandExecution(byte[] iBytes, Command iCommand) {
        // The reply echoes the ID, type and result code of the acknowledged command.
        byte lErrorCode = iBytes[CommunicationConstants.VAR_ERROR_CODE_INDEX];
        byte lIDCommandTrame = iBytes[CommunicationConstants.VAR_ID_COMMAND_TRAME_INDEX];
        byte lTypeCommand = iBytes[CommunicationConstants.VAR_ID_COMMAND_INDEX];

        if (iCommand != null && lIDCommandTrame == iCommand.getCommandID() && lTypeCommand == iCommand.getType()) {
            // Any code from a matching reply is stored, including codes other than
            // SENDED_AND_EXECUTED.
            iCommand.setErrorCode(lErrorCode);
            return lErrorCode == CommandConstants.SENDED_AND_EXECUTED;
        }

        return false;
    }
}
