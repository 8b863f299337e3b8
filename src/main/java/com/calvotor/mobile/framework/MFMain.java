/*
 * Abstract MIDlet base that keeps the first started instance as a static singleton and passes the
 * platform's start, pause and destroy calls on to SaveStore.
 */
package com.calvotor.mobile.framework;

import game.main.GameMain;

import javax.microedition.midlet.MIDlet;

import unnamed.SaveStore;

public abstract class MFMain extends MIDlet {

	private static MFMain pSelf;

	public static final MFMain getInstance() {
		return MFMain.pSelf;
	}

	public abstract GameMain createGame();

	public final void destroyApp(final boolean unconditional) {
		SaveStore.requestQuit();
		System.gc();
	}

	public final void pauseApp() {
		SaveStore.pauseGame();
	}

	public final void startApp() {
		// Only the first startApp registers this instance and starts the canvas, so a resume after
		// pauseApp does nothing here.
		if (MFMain.pSelf == null) {
			MFMain.pSelf = this;
			SaveStore.startCanvas();
		}
	}
}
