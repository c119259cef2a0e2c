/*
 * Stand-in for the outside music player's service interface: the one call the menus make.
 */
package com.howfun.music.control;

import android.os.RemoteException;

public interface IMusicService {
	void stop() throws RemoteException;
}
