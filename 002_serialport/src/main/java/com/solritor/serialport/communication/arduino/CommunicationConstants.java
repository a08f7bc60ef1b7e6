/*
 * Fixes the byte layout of the serial frames exchanged with the board: each field's offset is the
 * previous field's offset plus its size, so inserting or resizing one field shifts every later
 * offset and the total. Input frames run from a begin byte at offset 0 through sensor, wheel, pose
 * and status fields to a two-byte CRC and an end byte, 79 bytes in all, while command frames are
 * 12 bytes. Separate begin and end bytes mark constant and state frames, and three timer values
 * close the file.
 */
package com.solritor.serialport.communication.arduino;

public class CommunicationConstants {
	public static final String TAG = "ANDROID";

	//INPUT size
	public static final int INPUT_BEGIN_BYTE_SIZE = 1;
	public static final int INPUT_ID_TRAME_SIZE = 1;
	public static final int INPUT_CRC_SIZE = 2;
	public static final int INPUT_END_BYTE_SIZE = 1;

	//INPUT index
	public static final int INPUT_BEGIN_BYTE_INDEX = 0;
	/**
	 * The frame id follows the begin byte, so it sits at offset 1, and both input and constant
	 * frames start their payload at offset 2.
	 */
	public static final int INPUT_ID_TRAME_INDEX = INPUT_BEGIN_BYTE_INDEX + INPUT_BEGIN_BYTE_SIZE;

	//INPUT variables
	//==============================================================
	//INPUT constants
	public static final byte VAR_BEGIN_BYTE = 0x2A;
	/**
	 * CMD_BEGIN_BYTE and CMD_END_BYTE below carry these same two values, so input and command
	 * frames share their delimiters.
	 */
	public static final byte VAR_END_BYTE = 0x2B;

	//INPUT variables size
	public static final int VAR_IR_SIZE = 2;
	public static final int VAR_US_SIZE = 2;
	public static final int VAR_CLIFF_SIZE = 2;
	/**
	 * Sixteen bytes, the largest single field, so it pushes LED and every later offset 16 bytes
	 * further.
	 */
	public static final int VAR_THERMAL_MATRIX_SIZE = 16;
	public static final int VAR_LED_SIZE = 3;
	public static final int VAR_WATER_SIZE = 1;
	public static final int VAR_GAS_SIZE = 2;
	public static final int VAR_WHEEL_SPEED_SIZE = 2;
	public static final int VAR_WHEEL_ANGLE_SIZE = 2;
	public static final int VAR_WHEEL_CURRENT_SIZE = 1;
	public static final int VAR_COORDINATE_SIZE = 2;
	public static final int VAR_YES_AXE_ANGLE_SIZE = 2;
	public static final int VAR_NO_AXE_ANGLE_SIZE = 1;
	/**
	 * Four bytes per arm, twice the size of the yes-axis angle and four times the no-axis angle.
	 */
	public static final int VAR_ARM_ANGLE_SIZE = 4;
	public static final int VAR_BATTERY_VOLTAGE_SIZE = 1;
	public static final int VAR_OBJECTIVE_SIZE = 1;
	public static final int VAR_ID_COMMAND_TRAME_SIZE = 1;
	public static final int VAR_ID_COMMAND_SIZE = 1;
	public static final int VAR_ERROR_CODE_SIZE = 1;

	//INPUT variables index
	public static final int VAR_LEFT_IR_INDEX = INPUT_ID_TRAME_INDEX + INPUT_ID_TRAME_SIZE;
	public static final int VAR_FRONT_IR_INDEX = VAR_LEFT_IR_INDEX + VAR_IR_SIZE;
	public static final int VAR_RIGHT_IR_INDEX = VAR_FRONT_IR_INDEX + VAR_IR_SIZE;

	public static final int VAR_LEFT_US_INDEX = VAR_RIGHT_IR_INDEX + VAR_IR_SIZE;
	public static final int VAR_RIGHT_US_INDEX = VAR_LEFT_US_INDEX + VAR_US_SIZE;
	public static final int VAR_BACK_US_INDEX = VAR_RIGHT_US_INDEX + VAR_US_SIZE;

	public static final int VAR_FRONT_LEFT_CLIFF_INDEX = VAR_BACK_US_INDEX + VAR_US_SIZE;
	public static final int VAR_FRONT_RIGHT_CLIFF_INDEX = VAR_FRONT_LEFT_CLIFF_INDEX + VAR_CLIFF_SIZE;
	public static final int VAR_BACK_RIGHT_CLIFF_INDEX = VAR_FRONT_RIGHT_CLIFF_INDEX + VAR_CLIFF_SIZE;
	public static final int VAR_BACK_LEFT_CLIFF_INDEX = VAR_BACK_RIGHT_CLIFF_INDEX + VAR_CLIFF_SIZE;

	public static final int VAR_THERMAL_MATRIX_INDEX = VAR_BACK_LEFT_CLIFF_INDEX + VAR_CLIFF_SIZE;
	/**
	 * LED at 38 over three bytes, water at 41, gas at 42 and 43.
	 */
	public static final int VAR_LED_INDEX = VAR_THERMAL_MATRIX_INDEX + VAR_THERMAL_MATRIX_SIZE;
	public static final int VAR_WATER_INDEX = VAR_LED_INDEX + VAR_LED_SIZE;
	public static final int VAR_GAS_INDEX = VAR_WATER_INDEX + VAR_WATER_SIZE;

	/**
	 * Wheel speeds at 44 and 46, angles at 48 and 50, single-byte currents at 52 and 53.
	 */
	public static final int VAR_LEFT_WHEEL_SPEED_INDEX = VAR_GAS_INDEX + VAR_GAS_SIZE;
	public static final int VAR_RIGHT_WHEEL_SPEED_INDEX = VAR_LEFT_WHEEL_SPEED_INDEX + VAR_WHEEL_SPEED_SIZE;
	public static final int VAR_LEFT_WHEEL_ANGLE_INDEX = VAR_RIGHT_WHEEL_SPEED_INDEX + VAR_WHEEL_SPEED_SIZE;
	public static final int VAR_RIGHT_WHEEL_ANGLE_INDEX = VAR_LEFT_WHEEL_ANGLE_INDEX + VAR_WHEEL_ANGLE_SIZE;
	public static final int VAR_LEFT_WHEEL_CURRENT_INDEX = VAR_RIGHT_WHEEL_ANGLE_INDEX + VAR_WHEEL_ANGLE_SIZE;
	public static final int VAR_RIGHT_WHEEL_CURRENT_INDEX = VAR_LEFT_WHEEL_CURRENT_INDEX + VAR_WHEEL_CURRENT_SIZE;

	/**
	 * Pose fields X, Y and theta at 54, 56 and 58, two bytes each.
	 */
	public static final int VAR_X_COORDINATE_INDEX = VAR_RIGHT_WHEEL_CURRENT_INDEX + VAR_WHEEL_CURRENT_SIZE;
	public static final int VAR_Y_COORDINATE_INDEX = VAR_X_COORDINATE_INDEX + VAR_COORDINATE_SIZE;
	public static final int VAR_THETA_COORDINATE_INDEX = VAR_Y_COORDINATE_INDEX + VAR_COORDINATE_SIZE;

	/**
	 * Yes-axis angle at 60 over two bytes, no-axis angle at 62 over one, left arm at 63 and right
	 * arm at 67.
	 */
	public static final int VAR_YES_AXE_ANGLE_INDEX = VAR_THETA_COORDINATE_INDEX + VAR_COORDINATE_SIZE;
	public static final int VAR_NO_AXE_ANGLE_INDEX = VAR_YES_AXE_ANGLE_INDEX + VAR_YES_AXE_ANGLE_SIZE;
	public static final int VAR_LEFT_ARM_ANGLE_INDEX = VAR_NO_AXE_ANGLE_INDEX + VAR_NO_AXE_ANGLE_SIZE;
	public static final int VAR_RIGHT_ARM_ANGLE_INDEX = VAR_LEFT_ARM_ANGLE_INDEX + VAR_ARM_ANGLE_SIZE;

	/**
	 * Battery voltage at 71 and objective at 72, one byte each.
	 */
	public static final int VAR_BATTERY_VOLTAGE_INDEX = VAR_RIGHT_ARM_ANGLE_INDEX + VAR_ARM_ANGLE_SIZE;
	public static final int VAR_OBJECTIVE_INDEX = VAR_BATTERY_VOLTAGE_INDEX + VAR_BATTERY_VOLTAGE_SIZE;

	/**
	 * Command frame id at 73, command id at 74, error code at 75.
	 */
	public static final int VAR_ID_COMMAND_TRAME_INDEX = VAR_OBJECTIVE_INDEX + VAR_OBJECTIVE_SIZE;
	public static final int VAR_ID_COMMAND_INDEX = VAR_ID_COMMAND_TRAME_INDEX + VAR_ID_COMMAND_TRAME_SIZE;
	public static final int VAR_ERROR_CODE_INDEX = VAR_ID_COMMAND_INDEX + VAR_ID_COMMAND_SIZE;

	/**
	 * CRC at 76 and 77, end byte at 78, so INPUT_TOTAL_SIZE is 79; a received buffer shorter than
	 * that cannot hold a full input frame.
	 */
	public static final int INPUT_CRC_INDEX = VAR_ERROR_CODE_INDEX + VAR_ERROR_CODE_SIZE;
	public static final int INPUT_END_BYTE_INDEX = INPUT_CRC_INDEX + INPUT_CRC_SIZE;
	public static final int INPUT_TOTAL_SIZE = INPUT_END_BYTE_INDEX + INPUT_END_BYTE_SIZE;

	//CONSTANTS
	//==============================================================
	//CONSTANT constants
	public static final byte CONST_BEGIN_BYTE = 0x45;
	public static final byte CONST_END_BYTE = 0x46;

	//CONSTANT variables size
	public static final int CONST_ROBOT_VERSION_SIZE = 1;
	public static final int CONST_WHEEL_ENTRAX_SIZE = 2;

	//BUILD index
	public static final int CONST_ROBOT_VERSION_INDEX = INPUT_ID_TRAME_INDEX + INPUT_ID_TRAME_SIZE;
	public static final int CONST_WHEEL_ENTRAX_INDEX = CONST_ROBOT_VERSION_INDEX + CONST_ROBOT_VERSION_SIZE;
	public static final int CONST_WHEEL_RADIUS_INDEX = CONST_WHEEL_ENTRAX_INDEX + CONST_WHEEL_ENTRAX_SIZE;

	//STATES
	//==============================================================
	//Constants
	public static final byte STATE_BEGIN_BYTE = 0x17;
	public static final byte STATE_END_BYTE = 0x18;

	//COMMANDS
	//==============================================================
	//Constants
	public static final byte CMD_BEGIN_BYTE = (byte) 0x2A;
	public static final byte CMD_END_BYTE = (byte) 0x2B;

	//Size
	public static final int CMD_BEGIN_BYTE_SIZE = 1;
	public static final int CMD_ID_TRAME_SIZE = 1;
	public static final int CMD_ID_COMMAND_SIZE = 1;
	public static final int CMD_PARAMETERS_SIZE = 6;
	public static final int CMD_CRC_SIZE = 2;
	public static final int CMD_END_BYTE_SIZE = 1;

	//Index
	public static final int CMD_BEGIN_BYTE_INDEX = 0;
	/**
	 * Command layout: begin 0, frame id 1, command id 2, six parameter bytes 3 to 8, CRC 9 and 10,
	 * end byte 11, total 12.
	 */
	public static final int CMD_ID_TRAME_INDEX = CMD_BEGIN_BYTE_INDEX + CMD_BEGIN_BYTE_SIZE;
	public static final int CMD_ID_COMMAND_INDEX = CMD_ID_TRAME_INDEX + CMD_ID_TRAME_SIZE;
	public static final int CMD_PARAMETERS_INDEX = CMD_ID_COMMAND_INDEX + CMD_ID_COMMAND_SIZE;
	public static final int CMD_CRC_INDEX = CMD_PARAMETERS_INDEX + CMD_PARAMETERS_SIZE;
	public static final int CMD_END_BYTE_INDEX = CMD_CRC_INDEX + CMD_CRC_SIZE;
	public static final int CMD_TOTAL_SIZE = CMD_END_BYTE_INDEX + CMD_END_BYTE_SIZE;

	//SERIAL PORT communication timers
	//==============================================================
	public static final float NO_DATA_RECEIVE_TIME_OUT = 1000f;
	public static final float RESEND_TIME_OUT = 200f;
	public static final float CHECK_TIMER = 100f;
}
