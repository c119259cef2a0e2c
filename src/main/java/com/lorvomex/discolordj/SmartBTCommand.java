package com.lorvomex.discolordj;

/**
 * Splits a 16-bit command or value into the bytes a frame carries.
 */
public class SmartBTCommand {

	public static int COMMAND_HI(int command) {
		return (command >> 8) & 0xff;
	}

	public static int COMMAND_LO(int command) {
		return command & 0xff;
	}
}
