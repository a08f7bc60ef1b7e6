package com.solritor.serialport.communication.android;

import com.solritor.serialport.communication.arduino.CommunicationConstants;
import com.solritor.serialport.tools.Utils;

import java.util.Arrays;

/**
 * Represents a command
 */
public class Command {

    /**
     * Shared by every Command; each constructor call takes the next value, so priority IDs follow
     * creation order.
     */
    private static int sID = 0;

    private int mPriorityID;
    private byte mCommandID;
    private int mType;
    private byte[] mParameters;
    private int mErrorCode;
    private int mPriority;
    private int mAttempts;

    /**
     * Create a new command
     *
     * @param iType Type of the command
     */
    public Command(int iType) {
        mPriorityID = sID++;
        // The one-byte ID wraps every 256 commands: priority ID 256 gives 0 and 300 gives 44.
        // Values from 128 to 255 become negative bytes, so 200 gives -56.
        mCommandID = (byte) (mPriorityID % 256);
        mType = iType;
        mErrorCode = CommandConstants.NOT_SENDED;
        // Must stay exactly CMD_PARAMETERS_SIZE bytes, because sendCommand copies it into the
        // packet's parameter bytes.
        mParameters = new byte[CommunicationConstants.CMD_PARAMETERS_SIZE];
        mPriority = CommandConstants.LOW_PRIORITY;
    }

    /**
     * Create a new command
     *
     * @param iType     Type of the command
     * @param iPriority Priority of the command
     */
    public Command(int iType, int iPriority) {
        this(iType);
        // Replaces the LOW_PRIORITY default set by the one-argument constructor.
        mPriority = iPriority;
    }

    /**
     * Set the error code of this command
     *
     * @param iCode Error Code
     */
    public void setErrorCode(int iCode) {
        mErrorCode = iCode;
    }

    /**
     * Get the error code of this command, return CommandConstants.SENDED_AND_EXECUTED if the
     * command is sended and executed successfully
     *
     * @return Error code of this command
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Get the id of this command
     *
     * @return the command ID
     */
    public byte getCommandID() {
        return mCommandID;
    }

    /**
     * Get the type of this command
     *
     * @return The type of this command
     */
    public int getType() {
        return mType;
    }

    /**
     * Get the parameters of this command
     *
     * @return The array of parameters of this command
     */
    public byte[] getParameters() {
        // Returns the internal array, so callers set parameters by writing into it.
        return mParameters;
    }

    /**
     * Increase the attempt of this command
     */
    public void updateAttempts() {
        mAttempts++;
    }

    /**
     * Get the priority of this command
     *
     * @return The priority of this command
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Get the priority id of this command
     *
     * @return The priority id of this command
     */
    public int getPriorityID() {
        return mPriorityID;
    }

    @Override
    public String toString() {
        String lParameters = "[ ";
        for (byte lParameter : mParameters) {
            lParameters += Utils.unsignedByte(lParameter) + " ";
        }
        lParameters += "]";

        return "ID : " + mCommandID + " - Type : " + mType + " - Priority : " + mPriority + " - SParams : " + Arrays.toString(mParameters) + " - UParams : " + lParameters + " - Error code : " + mErrorCode + " - Attempts : " + mAttempts;
    }
}
