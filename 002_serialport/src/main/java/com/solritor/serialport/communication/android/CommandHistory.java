package com.solritor.serialport.communication.android;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Represents command history
 */
public class CommandHistory {

    private final Queue<Command> mQueue;
    private int mLimitSize;

    /**
     * Create a new command history
     *
     * @param iSize The size of this history
     */
    public CommandHistory(int iSize) {
        mLimitSize = iSize;
        mQueue = new LinkedList<>();
    }

    /**
     * Add a command in this history
     *
     * @param iCommand The command to add in this history
     */
    public void addCommand(Command iCommand) {
        // Drops the oldest entry once full. With a limit of 0 or less, one command is still kept.
        if (mQueue.size() >= mLimitSize) {
            mQueue.poll();
        }

        mQueue.add(iCommand);
    }

    @Override
    public String toString() {
        StringBuilder lStringBuilder = new StringBuilder();

        lStringBuilder.append("Command history : ");
        lStringBuilder.append(System.getProperty("line.separator"));
        for (Command lCommand : mQueue) {
            lStringBuilder.append(lCommand.toString());
            lStringBuilder.append(System.getProperty("line.separator"));
        }

        return lStringBuilder.toString();
    }
}
