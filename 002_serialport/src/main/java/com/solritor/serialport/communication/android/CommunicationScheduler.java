package com.solritor.serialport.communication.android;

import android.os.SystemClock;

import com.solritor.serialport.communication.arduino.BFProtocol;
import com.solritor.serialport.communication.arduino.CommunicationBridge;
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
     * Holds the time of the last send from Utils.getTimeMillis(), not an elapsed time.
     */
    private float mTimeSinceLastSend;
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
        mTimeSinceLastSend = 0;
        // Set here rather than in run, so that a stopThread call made before run begins holds.
        mRunning = true;
    }

    @Override
    public void run() {
        boolean lBeganReceive = false;
        int lIndex = 0;
        // Received packets are 79 bytes long, framed by header/footer 42/43 (variable data),
        // 69/70 (constant data) or 23/24 (state data)
        byte[] lCompleteReceivedData = new byte[79];

        while (mRunning && mProtocol.isOpen()) {
            handleCommandSending();

            byte[] lReadData = mProtocol.read();

            if(lReadData != null) {
                byte[] lReadDataClone = lReadData.clone();
                mProtocol.flush();

                int lReadDataSize = lReadDataClone.length;

                // A new frame starts only when a chunk's first byte is a header and no frame is in
                // progress. It also restarts when the chunk would push past 79 bytes, which
                // discards the partial frame.
                if (((lReadDataSize > 0) && (lReadDataClone[0] == 42 || lReadDataClone[0] == 69 || lReadDataClone[0] == 23) && !lBeganReceive) || lIndex + lReadDataSize > 79) {
                    lCompleteReceivedData = new byte[79];
                    lBeganReceive = true;
                    lIndex = 0;
                }

                if (lBeganReceive) {
                    for (int i = 0; i < lReadDataSize; i++) {
                        if (lIndex == 79) {
                            lBeganReceive = false;
                            break;
                        }

                        lCompleteReceivedData[lIndex] = lReadDataClone[i];

                        // A footer byte counts only at position 78; anywhere else it is kept as
                        // data. lIndex is not incremented here, so a complete frame leaves it at
                        // 78.
                        if ((lReadDataClone[i] == 43 || lReadDataClone[i] == 70 || lReadDataClone[i] == 24) && lIndex == 78) {
                            lBeganReceive = false;
                            break;
                        }

                        lIndex++;
                    }
                }

                // lIndex is also 78 when 78 bytes are stored and no footer has arrived yet. The
                // frame is still being received then, and is checked once its footer arrives.
                if (lIndex == 78 && !lBeganReceive && mProtocol.checkCRC(lCompleteReceivedData)) {
                    if (lCompleteReceivedData[0] == 42 && lCompleteReceivedData[78] == 43) {
                        handleCommandAcknowledgment(lCompleteReceivedData);
                        mHardware.updateHardwareVarData(lCompleteReceivedData);
                    } else if (lCompleteReceivedData[0] == 69 && lCompleteReceivedData[78] == 70) {
                        handleCommandAcknowledgment(lCompleteReceivedData);
                        mHardware.updateHardwareConstData(lCompleteReceivedData);
                    } else if (lCompleteReceivedData[0] == 23 && lCompleteReceivedData[78] == 24) {
                        handleCommandAcknowledgment(lCompleteReceivedData);
                        mHardware.updateHardwareStateData(lCompleteReceivedData);
                    }

                    lCompleteReceivedData = new byte[79];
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
            float lTimeEllapse = Utils.getTimeMillis() - mTimeSinceLastSend;

            // Constants and state replies complete these two request types without any ID or type
            // match.
            if (iBytes[0] == 69 && lCurrentCommand.getType() == CommandConstants.GET_ROBOT_CONSTANTS) {
                mReceiver.commandProcessed();
            } else if (iBytes[0] == 23 && lCurrentCommand.getType() == CommandConstants.GET_ROBOT_ERROR) {
                mReceiver.commandProcessed();
            } else if (checkCurrentCommandExecution(iBytes, lCurrentCommand)) {
                mReceiver.commandProcessed();
            } else if ((!checkCurrentCommandExecution(iBytes, lCurrentCommand) && lTimeEllapse >= 100) || lTimeEllapse >= 200) {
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
        byte[] lCommandBytes = new byte[12];
        // Packet layout: header, ID, type, 6 parameters, 2 CRC bytes, footer.
        byte[] lCommandDataBytes = new byte[8];

        byte[] lParameters = iCommand.getParameters();

        lCommandBytes[0] = 42;
        lCommandBytes[1] = iCommand.getCommandID();
        lCommandBytes[2] = (byte) iCommand.getType();

        System.arraycopy(lParameters, 0, lCommandBytes, 3, lParameters.length);

        // CRC is computed over the ID, type and parameters
        for (int i = 1, j = 0; i < 9; i++, j++) {
            lCommandDataBytes[j] = lCommandBytes[i];
        }

        byte[] lCRC = mProtocol.createCRC(lCommandDataBytes);

        lCommandBytes[9] = lCRC[0];
        lCommandBytes[10] = lCRC[1];
        lCommandBytes[11] = 43;

        mProtocol.send(lCommandBytes);

        // The resend timing in handleCommandAcknowledgment measures from this time.
        mTimeSinceLastSend = Utils.getTimeMillis();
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
        // Reply bytes 73 to 75 echo the ID, type and result code of the acknowledged command.
        byte lErrorCode = iBytes[75];
        byte lIDCommandTrame = iBytes[73];
        byte lTypeCommand = iBytes[74];

        if (iCommand != null && lIDCommandTrame == iCommand.getCommandID() && lTypeCommand == iCommand.getType()) {
            // Any code from a matching reply is stored, including codes other than
            // SENDED_AND_EXECUTED.
            iCommand.setErrorCode(lErrorCode);
            return lErrorCode == CommandConstants.SENDED_AND_EXECUTED;
        }

        return false;
    }
}
