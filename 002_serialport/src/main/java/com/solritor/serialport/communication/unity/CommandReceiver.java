/*
 * Turns calls from Unity into Command objects for the robot and keeps them in a priority queue,
 * which a consumer drains by calling getCurrentCommand and then commandProcessed. Each public
 * method fills the command's parameter bytes. Floats and ints are packed into two bytes each
 * through Utils, and degrees are first converted to radians or wheel speeds to a scaled value. The
 * head and arm methods also store the target in the shared Hardware model. addCommand merges a new
 * command into a waiting one of the same type instead of queueing a duplicate, and
 * CommandComparator orders the queue by priority, then by priority ID.
 */
package com.solritor.serialport.communication.unity;

import com.solritor.serialport.communication.android.Command;
import com.solritor.serialport.communication.android.CommandConstants;
import com.solritor.serialport.communication.arduino.CommunicationConstants;
import com.solritor.serialport.hardware.Hardware;
import com.solritor.serialport.tools.Utils;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

public class CommandReceiver
{
    /**
     * Ordered by CommandComparator; the head is the command handed out next.
     */
    private final Queue<Command> mQueue;
    
    private final Hardware mHardware;
    
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CommandReceiver sInstance;   
    
    private CommandReceiver()
    {
        // RECEIVER_SIZE is only the initial capacity; the queue grows past it.
        mQueue = new PriorityQueue<>(CommandConstants.RECEIVER_SIZE, new CommandComparator());
        
        mHardware = Hardware.getInstance();
    }
    
    public static CommandReceiver getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new CommandReceiver();
        }
        return sInstance;
    }
    
    /**
     * Returns the head without removing it, or null when the queue is empty; the same command
     * keeps coming back until commandProcessed is called.
     */
    public Command getCurrentCommand()
    {
        return mQueue.peek();
    }
    
    public void commandProcessed()
    {
    	// Removes the head; call it once after handling the command from getCurrentCommand. On an
    	// empty queue it does nothing.
    	mQueue.poll();
    }
    
    /**
     * Queues iCommand unless a command of the same type is waiting anywhere except at the first
     * position the queue's iterator returns. In that case the new parameters are copied over the
     * waiting command's and the new object is dropped, so the waiting one keeps its place and
     * priority. With zero or one command queued, the new one is always offered. Example: the queue
     * holds A and a left wheel speed command for 0.2, and a new one for 0.5 arrives. The waiting
     * command's bytes become those of 0.5, and the size stays 2.
     */
    private void addCommand(Command iCommand)
    {        
        if(mQueue.size()> 1)
        {            
            int lIndex = 0;
            
            boolean lFind = false;
            for(Command lCommand : mQueue)
            {                
                // The first element is never merged into, so a new command of its type is queued
                // as a separate entry.
                if(lIndex > 0)
                {
                    if(lCommand.getType() == iCommand.getType())
                    {
                        // Copies the first CMD_PARAMETERS_SIZE bytes, so every byte of the new
                        // parameter block replaces the old one, not only the bytes its setter
                        // wrote.
                        System.arraycopy(iCommand.getParameters(), 0, 
                                         lCommand.getParameters(), 0, CommunicationConstants.CMD_PARAMETERS_SIZE);
                        lFind = true;
                        break;
                    }
                }
                lIndex++;
            }  
            if(!lFind)
            {
            	mQueue.offer(iCommand);
            }
        }
        else
        {
            mQueue.offer(iCommand);
        }
    }
    
    /*************** Commands from Unity ********************/
    
    public void setLeftWheelSpeedCommandFromUnity(float iValue)
    {
        Command lCommand = new Command(CommandConstants.SET_LEFT_WHEEL_SPEED);
        
        // The speed is clamped and scaled by wheelDegSecondToSpeed before being packed into two
        // bytes.
        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iValue));
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        
        addCommand(lCommand);
    }
    
    public void setRightWheelSpeedCommandFromUnity(float iValue)
    {
        Command lCommand = new Command(CommandConstants.SET_RIGHT_WHEEL_SPEED);
        
        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iValue));
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        
        addCommand(lCommand);
    }
    
    public void setWheelSpeedCommandFromUnity(float iLeftValue, float iRightValue)
    {
        // Layout: left speed in bytes 0-1, right speed in bytes 2-3.
        Command lCommand = new Command(CommandConstants.SET_WHEEL_SPEED);
        
        byte[] lLeftValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iLeftValue));
        byte[] lRightValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iRightValue));
        
        lCommand.getParameters()[0] = lLeftValueInBytes[0];
        lCommand.getParameters()[1] = lLeftValueInBytes[1];
        lCommand.getParameters()[2] = lRightValueInBytes[0];
        lCommand.getParameters()[3] = lRightValueInBytes[1];
        
        addCommand(lCommand);
    }

    public void setWheelSpeedWithTimeOutCommandFromUnity(float iLeftValue, float iRightValue, int iTimeOut)
    {
        Command lCommand = new Command(CommandConstants.SET_WHEEL_SPEED_TIMEOUT);

        byte[] lLeftValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iLeftValue));
        byte[] lRightValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iRightValue));
        // The timeout is an int, packed by compileIntTo2Bytes into bytes 4-5 after the two wheel
        // speeds.
        byte[] lTimeOutValueInBytes = Utils.compileIntTo2Bytes(iTimeOut);

        lCommand.getParameters()[0] = lLeftValueInBytes[0];
        lCommand.getParameters()[1] = lLeftValueInBytes[1];
        lCommand.getParameters()[2] = lRightValueInBytes[0];
        lCommand.getParameters()[3] = lRightValueInBytes[1];
        lCommand.getParameters()[4] = lTimeOutValueInBytes[0];
        lCommand.getParameters()[5] = lTimeOutValueInBytes[1];


        addCommand(lCommand);
    }
    
    public void setHeadAngleCommandFromUnity(float iValue, int iID)
    {
        // An iID of 0 selects the no axis and any other value the yes axis; iID also indexes the
        // Hardware head axes list below.
        Command lCommand = new Command(iID == 0 ? CommandConstants.SET_NO_AXE_ANGLE : CommandConstants.SET_YES_AXE_ANGLE);
        
        // The command carries radians, while the Hardware model below keeps the angle in degrees.
        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(Utils.degreesToRad(iValue));
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        
        addCommand(lCommand);
        
        mHardware.getHeadAxes().get(iID).setTargetAngle(iValue);  
    }
    
    public void setHeadSpeedCommandFromUnity(float iValue, int iID)
    {
        Command lCommand = new Command(iID == 0 ? CommandConstants.SET_NO_AXE_SPEED : CommandConstants.SET_YES_AXE_SPEED);
        
        // Each axis has its own scale, and the cast to byte keeps only the low eight bits. For
        // example, 90 deg/s on the yes axis gives 126, while 100 deg/s gives 140, stored as -116.
        lCommand.getParameters()[0] = (byte)(iID == 0 ? axeNoDegSecondToSpeed(iValue) : axeYesDegSecondToSpeed(iValue));
        
        addCommand(lCommand);
        
        mHardware.getHeadAxes().get(iID).setTargetSpeed(iValue);  
    }

    public void setCommandSpeedCommandFromUnity(float iXValue, float iYValue, float iThetaValue)
    {
        Command lCommand = new Command(CommandConstants.SET_COMMAND_SPEED);

        // x and y are sent as given; only theta goes from degrees to radians.
        byte[] lXValueInBytes = Utils.compileFloatTo2Bytes(iXValue);
        byte[] lYValueInBytes = Utils.compileFloatTo2Bytes(iYValue);
        byte[] lThetaValueInBytes = Utils.compileFloatTo2Bytes(Utils.degreesToRad(iThetaValue));

        lCommand.getParameters()[0] = lXValueInBytes[0];
        lCommand.getParameters()[1] = lXValueInBytes[1];
        lCommand.getParameters()[2] = lYValueInBytes[0];
        lCommand.getParameters()[3] = lYValueInBytes[1];
        lCommand.getParameters()[4] = lThetaValueInBytes[0];
        lCommand.getParameters()[5] = lThetaValueInBytes[1];
        
        addCommand(lCommand);
    }

    public void goToPositionCommandFromUnity(float iXValue, float iYValue, float iSpeed)
    {
        Command lCommand = new Command(CommandConstants.GO_TO_POSITION);

        byte[] lXValueInBytes = Utils.compileFloatTo2Bytes(iXValue);
        byte[] lYValueInBytes = Utils.compileFloatTo2Bytes(iYValue);
        // Unlike x and y, the speed goes through the wheel speed scale.
        byte[] lSpeedInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iSpeed));

        lCommand.getParameters()[0] = lXValueInBytes[0];
        lCommand.getParameters()[1] = lXValueInBytes[1];
        lCommand.getParameters()[2] = lYValueInBytes[0];
        lCommand.getParameters()[3] = lYValueInBytes[1];
        lCommand.getParameters()[4] = lSpeedInBytes[0];
        lCommand.getParameters()[5] = lSpeedInBytes[1];

        addCommand(lCommand);
    }

    public void moveDistanceCommandFromUnity(float iLeftValue, float iRightValue, float iDistance)
    {
        Command lCommand = new Command(CommandConstants.MOVE_DISTANCE);

        byte[] lLeftSpeedInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iLeftValue));
        byte[] lRightSpeedInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iRightValue));
        // The distance is packed unscaled after the two scaled wheel speeds.
        byte[] lDistanceInBytes = Utils.compileFloatTo2Bytes(iDistance);

        lCommand.getParameters()[0] = lLeftSpeedInBytes[0];
        lCommand.getParameters()[1] = lLeftSpeedInBytes[1];
        lCommand.getParameters()[2] = lRightSpeedInBytes[0];
        lCommand.getParameters()[3] = lRightSpeedInBytes[1];
        lCommand.getParameters()[4] = lDistanceInBytes[0];
        lCommand.getParameters()[5] = lDistanceInBytes[1];

        addCommand(lCommand);
    }

    public void setOdometryCommandFromUnity(float iXValue, float iYValue, float iThetaValue)
    {
        Command lCommand = new Command(CommandConstants.SET_ODOMETRY);

        byte[] lXValueInBytes = Utils.compileFloatTo2Bytes(iXValue);
        byte[] lYValueInBytes = Utils.compileFloatTo2Bytes(iYValue);
        byte[] lThetaValueInBytes = Utils.compileFloatTo2Bytes(Utils.degreesToRad(iThetaValue));

        lCommand.getParameters()[0] = lXValueInBytes[0];
        lCommand.getParameters()[1] = lXValueInBytes[1];
        lCommand.getParameters()[2] = lYValueInBytes[0];
        lCommand.getParameters()[3] = lYValueInBytes[1];
        lCommand.getParameters()[4] = lThetaValueInBytes[0];
        lCommand.getParameters()[5] = lThetaValueInBytes[1];

        addCommand(lCommand);
    }

    public void setRotateToleranceCommandFromUnity(float iValue)
    {
        Command lCommand = new Command(CommandConstants.SET_ROTATE_TOLERANCE);

        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(iValue);

        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];

        addCommand(lCommand);
    }

    public void setXYToleranceCommandFromUnity(float iValue)
    {
        Command lCommand = new Command(CommandConstants.SET_XY_TOLERANCE);

        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(iValue);

        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];

        addCommand(lCommand);
    }
    
    public void setRotateSpeedCommandFromUnity(float iValue)
    {
        Command lCommand = new Command(CommandConstants.SET_ROTATE_SPEED);

        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(wheelDegSecondToSpeed(iValue));
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        
        addCommand(lCommand);
    }
    
    public void rotateCommandFromUnity(float iValue, boolean iIs2CurrentAngle)
    {
        Command lCommand = new Command(CommandConstants.ROTATE);

        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(Utils.degreesToRad(iValue));
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        // The flag travels as byte 2: 1 for true and 0 for false.
        lCommand.getParameters()[2] = iIs2CurrentAngle ? (byte)1 : (byte)0;
        
        addCommand(lCommand);
    }
    
    public void setArmSpeedCommandFromUnity(float iValue, int iID)
    {
        // 0 picks the left arm and any other iID the right; iID also indexes the Hardware arm axes
        // list below.
        Command lCommand = new Command(iID == 0 ? CommandConstants.SET_LEFT_ARM_SPEED : CommandConstants.SET_RIGHT_ARM_SPEED);

        // The arm speed is packed as given, with none of the wheel or head scaling.
        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(iValue);
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        
        addCommand(lCommand);
        
        mHardware.getArmAxes().get(iID).setTargetSpeed(iValue);  
    }
    
    public void setArmAngleCommandFromUnity(float iValue, int iID)
    {
        Command lCommand = new Command(iID == 0 ? CommandConstants.SET_LEFT_ARM_ANGLE : CommandConstants.SET_RIGHT_ARM_ANGLE);

        byte[] lValueInBytes = Utils.compileFloatTo2Bytes(Utils.degreesToRad(iValue));
        lCommand.getParameters()[0] = lValueInBytes[0];
        lCommand.getParameters()[1] = lValueInBytes[1];
        
        addCommand(lCommand);
        
        mHardware.getArmAxes().get(iID).setTargetAngle(iValue);  
    }
    
    public void setLEDColorCommandFromUnity(int iH, int iS, int iV, float iA, float iF)
    {
        Command lCommand = new Command(CommandConstants.SET_HSV_LED);
        
        // Hue takes two bytes, while saturation and value are cast to one byte each, keeping their
        // low eight bits.
        byte[] lHValueInBytes = Utils.compileIntTo2Bytes(iH);
        lCommand.getParameters()[0] = lHValueInBytes[0];
        lCommand.getParameters()[1] = lHValueInBytes[1];
        
        lCommand.getParameters()[2] = (byte)iS;
        lCommand.getParameters()[3] = (byte)iV;
        
        // F and A are scaled and truncated to fit one byte each: iF 1.5 gives 15, and iA 0.8 gives
        // 80.
        lCommand.getParameters()[4] = (byte)(iF * 10.0F);
        lCommand.getParameters()[5] = (byte)(iA * 100.0F);
        
        addCommand(lCommand);
    }
    
    public void shutDownArduinoCommandFromUnity()
    {
        Command lCommand = new Command(CommandConstants.SHUTDOWN_ARDUINO);
        
        addCommand(lCommand);
    }
    
    public void launchArduinoCommandFromUnity()
    {
        Command lCommand = new Command(CommandConstants.START_ARDUINO);
        
        addCommand(lCommand);  
    }

    public void resetArduinoCommandFromUnity()
    {
        Command lCommand = new Command(CommandConstants.RESET_ARDUINO);

        addCommand(lCommand);
    }    
    
    public void startReceiveDataCommandFromUnity()
    {
        // This is the only command here built with an explicit priority; the others get whatever
        // the one-argument Command constructor sets.
        Command lCommand = new Command(CommandConstants.START_RECEIVE_DATA, CommandConstants.ULTRA_PRIORITY);
        
        addCommand(lCommand);  
    } 
    
    public void stopReceiveDataCommandFromUnity()
    {
        Command lCommand = new Command(CommandConstants.STOP_RECEIVE_DATA);
        
        addCommand(lCommand);  
    }    
    
    public void robotConstantsCommandFromUnity()
    { 
        Command lCommand = new Command(CommandConstants.GET_ROBOT_CONSTANTS);
        
        addCommand(lCommand);  
    }     

    public void robotStateCommandFromUnity()
    { 
        Command lCommand = new Command(CommandConstants.GET_ROBOT_ERROR);
        
        addCommand(lCommand);  
    } 
    
    public void stopReceiveErrorCommandFromUnity()
    { 
        Command lCommand = new Command(CommandConstants.STOP_RECEIVE_ERROR);
        
        addCommand(lCommand);  
    } 
    
    public void randomWalkCommandFromUnity()
    { 
        Command lCommand = new Command(CommandConstants.RANDOM_WALK);
        
        addCommand(lCommand);  
    } 
    
    public void stopRandomWalkCommandFromUnity()
    { 
        Command lCommand = new Command(CommandConstants.STOP_RANDOM_WALK);
        
        addCommand(lCommand);  
    }     
    
    
    /**
     * Clamps at 1200 and scales, so 1200 maps to about 1.0 (0.999996) and 600 to about 0.5;
     * negative values are not clamped.
     */
    private float wheelDegSecondToSpeed(float iValue)
    {   //Max Speed = 1200
        return Math.min(iValue, 1200) * 0.00083333F;
    }
    
    private int axeYesDegSecondToSpeed(float iValue)
    {
        // The result truncates toward zero: 90 gives 126.315, returned as 126.
        return (int)(iValue * 1.4035F);
    }
    
    private int axeNoDegSecondToSpeed(float iValue)
    {
        // 180 / 141.0f is about 1.2766, so 90 gives 114.89, returned as 114.
        return (int)(iValue * (180 / 141.0f));
    }
    
    /**
     * Orders by priority, smaller values first, and breaks ties by priority ID, so the head has
     * the lowest priority value and then the lowest ID.
     */
    private class CommandComparator implements Comparator<Command>
    {
        @Override
        public int compare(Command iFirstCommand, Command iSecondCommand) 
        {
            if(iFirstCommand.getPriority() != iSecondCommand.getPriority()) 
            {
                return iFirstCommand.getPriority() - iSecondCommand.getPriority();
                
            } 
            else 
            {
                return iFirstCommand.getPriorityID() - iSecondCommand.getPriorityID();
            }
        }
    }
}
