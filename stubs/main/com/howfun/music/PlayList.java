/*
 * Stand-in for the outside music player's play list, which no registry serves: only the members
 * this app calls. The app's menus restore and save it themselves.
 */
package com.howfun.music;

import java.util.ArrayList;

public class PlayList {
	public static final PlayList instance = new PlayList();

	public final ArrayList<AudioFile> files = new ArrayList<AudioFile>();
}
