/*
 * Runs the MIDlet lifecycle for the game. The constructor builds the shared AppState, takes the
 * Display, initialises GameCanvas and creates the canvas. startApp sets the demo flag from the
 * config and shows the canvas full screen. Its first pass initialises and starts the game, and
 * later passes resume the canvas when it asks for it. pauseApp and destroyApp forward to the
 * canvas's pause and shutdown.
 */
package com.ea.sims3;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppState;
import unnamed.GameCanvas;
import unnamed.ScreenConfig;

public final class MonkeyApp extends MIDlet {
	private boolean initialized = false;

	private GameCanvas canvas;
	private Display display;

	public static AppState config;
	
	public boolean started;	

	public MonkeyApp() {
		config = new AppState(this);
		initialized = false;
	    this.display = Display.getDisplay(this);	    
	    GameCanvas.init(this);
	    canvas = GameCanvas.create();
	}

	public final void startApp() {
		if(this.started) {
			return;
		}
		
		try {
			// If checkDemo throws, isDemo keeps its earlier value, and the same message is printed
			// either way.
			GameCanvas.isDemo = config.checkDemo();
			System.out.println("isDemo= "+GameCanvas.isDemo);
		} catch (Exception e) {
			System.out.println("isDemo= "+GameCanvas.isDemo);
		}		
		canvas.setFullScreenMode(true);

		display.setCurrent(canvas);
			
		canvas.setFullScreenMode(true);

		// initGame and startGame run only once; later calls to startApp, such as after a pause,
		// only resume the canvas when needsResume is set.
		if (!initialized) {
			canvas.initGame();
			initialized = true;
			canvas.startGame();
		}
		if (canvas.needsResume) {
			canvas.resume();
		}
		
		try {
			config.start(); 
		} catch (Exception e) {}		
	}

	public final void pauseApp() {
		GameCanvas.pausedAt = System.currentTimeMillis();
		if (canvas != null) {
		    canvas.pause();
		}		
	}

	public final void destroyApp(boolean unconditional) {
		if (canvas != null) {
		    canvas.shutdown();
		}
		this.notifyDestroyed();
	}
	
	public final void initScreenConfig()
	{
		// Writes fixed screen geometry into ScreenConfig's static fields; nothing here reads the
		// real display size.
		ScreenConfig.width = 240;
		ScreenConfig.height = 432;
		ScreenConfig.offsetX = -6;
		ScreenConfig.offsetY = -7;
		ScreenConfig.fullScreen = true;		
	}
	
	public final String getLocale() {
		return "en";
	}


	public final void restart() {
		// The demo flag is cleared, the canvas's hide and show notifications are cycled, and then
		// startApp runs again, where checkDemo sets isDemo afresh.
		GameCanvas.isDemo = false;
		
		try {
			this.canvas.hideNotify();
			this.canvas.showNotify();
			
			this.startApp();
			
		} catch (Exception e) {
			System.out.println("Exception when restarting the game: "+e);
		}
	}
	
	public final String getProperty(String name)
	{
		return this.getAppProperty(name);
	}	
	
	
	public final Display getDisplay() {
		return Display.getDisplay(this);
	}	
	
	public final void quit() {

		try {
			this.destroyApp(true);
			this.notifyDestroyed();
		} catch(Exception e) {}
	}	
	
	public final boolean isDemoBuild() {
		return false;
	}	
	
	public final boolean openUrl(String s) {
		try {
			this.platformRequest(s);
		} catch (Exception e) {}
		
		return true;
	}
}
