package com.lorvomex.discolordj;

/**
 * A file on the device's TF card: its name, its number in its folder and the folder's index.
 */
public class TfFileInfo {
	public String name;
	public int numInFolder;
	public int folderIndex;
}
