/*
 * Shared integer codes for the command types, priorities and result codes that Command and
 * CommunicationScheduler use. A new Command starts as NOT_SENDED with LOW_PRIORITY. The scheduler
 * sends only NOT_SENDED commands and marks them SENDED_BUT_NOT_ACK. It then stores the error byte
 * the Arduino echoes back.
 */
package com.solritor.serialport.communication.android;

/**
 * Constants for commands
 */
public class CommandConstants {

    public static final int HISTORY_SIZE = 10; // Limit of history size
    public static final int RECEIVER_SIZE = 100; // Limit of receiver size

    // ----------------------------------- COMMAND TYPES -------------------------------------

    public static final int SET_RIGHT_WHEEL_SPEED = 0;
    /**
     * sendCommand casts a type to one byte, and checkCurrentCommandExecution compares the echoed
     * signed type byte with getType, so a type above 127 would never match its reply.
     */
    public static final int SET_LEFT_WHEEL_SPEED = 1;
    public static final int SET_WHEEL_SPEED = 2;
    public static final int SET_WHEEL_SPEED_TIMEOUT = 26;
    public static final int SET_YES_AXE_ANGLE = 3;
    public static final int SET_NO_AXE_ANGLE = 4;
    public static final int SET_YES_AXE_SPEED = 5;
    public static final int SET_NO_AXE_SPEED = 6;
    public static final int SET_COMMAND_SPEED = 7;
    public static final int SET_ODOMETRY = 25;
    public static final int SET_XY_TOLERANCE = 28;
    public static final int GO_TO_POSITION = 8;
    public static final int MOVE_DISTANCE = 9;
    public static final int SET_ROTATE_SPEED = 10;
    public static final int SET_ROTATE_TOLERANCE = 27;
    public static final int ROTATE = 11;
    public static final int SET_LEFT_ARM_SPEED = 12;
    public static final int SET_RIGHT_ARM_SPEED = 13;
    public static final int SET_LEFT_ARM_ANGLE = 14;
    public static final int SET_RIGHT_ARM_ANGLE = 15;
    public static final int SET_HSV_LED = 16;
    public static final int SHUTDOWN_ARDUINO = 17;
    public static final int START_ARDUINO = 18;
    public static final int RESET_ARDUINO = 19;
    public static final int STOP_RECEIVE_DATA = 20;
    public static final int START_RECEIVE_DATA = 21;
    /**
     * This type is completed by any constants frame, and GET_ROBOT_ERROR by any state frame, not
     * by the ID and type echo check.
     */
    public static final int GET_ROBOT_CONSTANTS = 22;
    public static final int GET_ROBOT_ERROR = 23;
    public static final int STOP_RECEIVE_ERROR = 24;
    public static final int RANDOM_WALK = 29;
    public static final int STOP_RANDOM_WALK = 30;

    // ----------------------------------- PRIORITIES --------------------------------------

    public static final int LOW_PRIORITY = 5;
    /**
     * Command uses LOW_PRIORITY when it is built without a priority.
     */
    public static final int MEDIUM_PRIORITY = 4;
    public static final int HIGH_PRIORITY = 3;
    public static final int ULTRA_PRIORITY = 0;

    // --------------------------------- EXECUTION RETURNS ------------------------------------

    public static final int SENDED_AND_EXECUTED = 0;
    /**
     * handleCommandSending sends only commands still holding this code.
     */
    public static final int NOT_SENDED = 1;
    /**
     * checkCurrentCommandExecution stores the raw reply byte as the error code, so Arduino results
     * share this code space, and only SENDED_AND_EXECUTED counts as done.
     */
    public static final int SENDED_BUT_NOT_ACK = 3;
    public static final int SENDED_BUT_NOT_EXECUTED = 4;
    public static final int SENDED_BUT_BAD_CRC = 5;
}
