/*
 * Application entry point: it creates the game screen, shows its canvas, starts the loop once and
 * runs a frame on start and pause; on exit it saves unsaved data and stops the loop.
 */
package Application;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameLoop;
import unnamed.StoreWriter;

public class Main extends MIDlet {
	private boolean started;

	public Main() {
		a.midlet = this;
		a.screen = new GameScreen();
	}

	public final void quit() {
		try {
			this.destroyApp(true);
		} catch (Exception e) {
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (a.saved == false) {
			new StoreWriter().startSave();
		}
		GameLoop.stopped = true;
		this.notifyDestroyed();
	}

	protected void pauseApp() {
		if (a.screen != null) {
			a.screen.runFrame();
		}
	}

	protected void startApp() {
		Display display = Display.getDisplay(this);
		if (display.getCurrent() != null) {
			display.setCurrent(display.getCurrent());
		} else {
			display.setCurrent(GameLoop.getCanvas());
		}

		// start runs only on the first startApp; later resumes just run a frame.
		if (!this.started) {
			this.started = true;
			a.screen.start();
		}

		a.screen.runFrame();
	}
}
