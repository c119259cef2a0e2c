/*
 * Stand-in for the outside music player's audio file entry: the fields its stand-in screen shows.
 * The menus save it with Gson.
 */
package com.howfun.music;

public class AudioFile {
	public String title;
	public String path;
}
