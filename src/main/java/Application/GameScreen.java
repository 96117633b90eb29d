/*
 * Runs the application's main loop: it builds nine UI components, keeps them in one indexed array,
 * and on each frame drains queued events into them, applies the stack operations they request,
 * arbitrates their network requests and soft keys, and paints them in a fixed back-to-front order.
 * A stack of array indices tracks which component has focus, with the value 1000 marking a pushed
 * blocking entry, while a separate boolean stack remembers footer visibility. Layout is redone in
 * render whenever the canvas size changes or requestLayout was called. While a key-setup overlay
 * is present it takes all painting and the press input instead of the components.
 */
package Application;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.BookmarkScreen;
import unnamed.BrowserScreen;
import unnamed.CardView;
import unnamed.Control;
import unnamed.GameLoop;
import unnamed.GraphicsUtil;
import unnamed.HeaderBar;
import unnamed.KeyVerifyScreen;
import unnamed.ListScreen;
import unnamed.Message2;
import unnamed.OtherLoginScreen;
import unnamed.ScrollScreen;
import unnamed.ScrollingListScreen;
import unnamed.SiteLoader;
import unnamed.SoftKeyBar;

public final class GameScreen extends GameLoop {
	public OtherLoginScreen loginScreen;
	public HeaderBar header;
	public SoftKeyBar footer;
	public ScrollingListScreen ticker;
	private ListScreen menuScreen;
	private ScrollScreen dialogScreen;
	public BookmarkScreen bookmarkScreen;
	public BrowserScreen browser;
	private SiteLoader siteLoader;
	/**
	 * Every per-frame loop walks this array, so its order sets the update, stepping and input
	 * delivery order; events use 1-based screen numbers, so index k is addressed as x = k + 1.
	 */
	private Control[] screens;
	public KeyVerifyScreen activeOverlay;
	/**
	 * Indices into screens, top last; starts as [6] (the browser), and the base entry is never
	 * removed, since pops need two entries or a pushed 1000.
	 */
	public int[] screenStack;
	/**
	 * Cycle of screen indices that pickScreen moves focus through: browser, then ticker.
	 */
	private int[] focusOrder;
	/**
	 * Saved footer visibility, top last; null until loadState 1 is handled in updateState.
	 */
	private boolean[] footerStack;
	/**
	 * The request currently allowed to run; updatePhysics replaces it only when it is idle (ttl 0
	 * or 500) or outranked by a higher type.
	 */
	public Message2 activeNetRequest = new Message2();
	/**
	 * Set by requestReload, which SkinLoader calls after a skin loads; handled in updatePhysics
	 * only once loadState is 4, so an earlier request waits.
	 */
	private boolean needsReload;
	/**
	 * Forces a relayout on the next render even if the canvas size is unchanged.
	 */
	private boolean needsLayout;
	/**
	 * Canvas size used by the last layout; render compares it with the current size to detect a
	 * change.
	 */
	private int viewWidth;
	private int viewHeight;

	protected final void onStart() {
		a.loadConfig();
		// Only medium (2) or small (3) is chosen here; the switch below maps the value to the hint
		// font.
		int fontSize = GameLoop.mediumFontDefault ? 2 : 3;
		// Each font is created once; if the system font can't be created, the default font stands
		// in.
		if (GraphicsUtil.largeFont == null) {
			try {
				GraphicsUtil.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			} catch (Exception e) {
				GraphicsUtil.largeFont = Font.getDefaultFont();
			}
		}

		if (GraphicsUtil.mediumFont == null) {
			try {
				GraphicsUtil.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			} catch (Exception e) {
				GraphicsUtil.mediumFont = Font.getDefaultFont();
			}
		}

		if (GraphicsUtil.smallFont == null) {
			try {
				GraphicsUtil.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			} catch (Exception e) {
				GraphicsUtil.smallFont = Font.getDefaultFont();
			}
		}

		switch (fontSize) {
			case 1:
				GraphicsUtil.hintFont = GraphicsUtil.largeFont;
				break;
			case 2:
				GraphicsUtil.hintFont = GraphicsUtil.mediumFont;
				break;
			case 3:
				GraphicsUtil.hintFont = GraphicsUtil.smallFont;
		}

		// Keeps hintFont non-null whatever value fontSize holds.
		if (GraphicsUtil.hintFont == null) {
			GraphicsUtil.hintFont = Font.getDefaultFont();
		}

		// Slots are filled as a 1-based number minus one, matching the numbers used in events:
		// index 3 is the bookmark screen, 4 the footer, 6 the browser.
		this.screens = new Control[9];
		this.loginScreen = new OtherLoginScreen();
		this.header = new HeaderBar();
		this.footer = new SoftKeyBar();
		this.ticker = new ScrollingListScreen();
		this.browser = new BrowserScreen();
		this.menuScreen = new ListScreen();
		this.bookmarkScreen = new BookmarkScreen();
		this.dialogScreen = new ScrollScreen();
		this.siteLoader = new SiteLoader();
		this.screens[1 - 1] = this.loginScreen;
		this.screens[2 - 1] = this.menuScreen;
		this.screens[3 - 1] = this.dialogScreen;
		this.screens[4 - 1] = this.bookmarkScreen;
		this.screens[5 - 1] = this.footer;
		this.screens[6 - 1] = this.header;
		this.screens[7 - 1] = this.browser;
		this.screens[8 - 1] = this.ticker;
		this.screens[9 - 1] = this.siteLoader;
		this.focusOrder = new int[2];
		this.focusOrder[0] = 7 - 1;
		this.focusOrder[1] = 8 - 1;

		// activate runs on each component only after all nine exist.
		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].activate();
		}

		// The browser is the base of the focus stack; the login screen is shown over it and marked
		// to start.
		this.screenStack = new int[1];
		this.screenStack[0] = 7 - 1;
		this.loginScreen.startPending = true;
		this.loginScreen.setVisible(true);
	}

	public final CardView[] getMenuItems() {
		// Index 3 is the bookmark screen; when it has focus its own items replace the combined
		// menu.
		if (this.screenStack[this.screenStack.length - 1] == 3) {
			return this.bookmarkScreen.getMenuItems();
		}

		CardView[] settingsItems = OtherLoginScreen.buildSettingsMenu();
		CardView[] menuArr = this.browser.buildMenus();
		// Browser items come first, then settings: e.g. 2 browser and 3 settings items give 5
		// entries, with settings at positions 2 to 4.
		CardView[] combined = new CardView[settingsItems.length + menuArr.length];
		System.arraycopy(menuArr, 0, combined, 0, menuArr.length);
		System.arraycopy(settingsItems, 0, combined, menuArr.length, settingsItems.length);
		return combined;
	}

	protected final void processInput() {
		// Nothing runs while loadState is 0.
		if (a.loadState == 0) {
			return;
		}

		Message2 event = null;
		// Drains queued events addressed by 1-based x (x = 1 goes to the login screen); the loop
		// ends at the first null event or one whose ttl isn't 100, and that event is neither
		// handled nor reset.
		while ((event = Message2.obtain()) != null && event.ttl == 100) {
			this.screens[event.x - 1].handleEvent(event);
			event.reset();
		}

		// Each pending stackOp is read and cleared before it is applied, so a request runs once;
		// screens are served in array order, so later requests in the same frame act on the stack
		// earlier ones left.
		for (int target = 0; target < this.screens.length; ++target) {
			if (this.screens[target].stackOp != 0) {
				int op = this.screens[target].stackOp;
				this.screens[target].stackOp = 0;
				// Screen stack operation requested by the screen
				switch (op) {
					// Push: the target goes on top unless it is already there, the old top is
					// disabled, and the top is shown and enabled either way.
					case 1:
						if (this.screenStack[this.screenStack.length - 1] != target) {
							this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);

							int[] pushed = new int[this.screenStack.length + 1];
							System.arraycopy(this.screenStack, 0, pushed, 0, this.screenStack.length);
							this.screenStack = pushed;
							this.screenStack[this.screenStack.length - 1] = target;
						}

						this.screens[this.screenStack[this.screenStack.length - 1]].setVisible(true);
						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true);
						break;
					// Pop: ignored with one entry. If the newly exposed base refuses to be
					// enabled, focus moves to the next screen in focusOrder that accepts.
					case 2:
						if (this.screenStack.length < 2) {
							break;
						}

						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);
						this.screens[this.screenStack[this.screenStack.length - 1]].setVisible(false);

						int[] popped = new int[this.screenStack.length - 1];
						System.arraycopy(this.screenStack, 0, popped, 0, this.screenStack.length - 1);
						this.screenStack = popped;
						if (!this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true) && this.screenStack.length == 1) {
							int z = this.pickScreen(true, -1);
							this.screenStack[this.screenStack.length - 1] = z;
							this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true);
						}
						break;
					// Pushes 1000, which is not a screen index, above the focused screen and
					// disables that screen; a second push while 1000 is on top adds nothing.
					case 3:
						if (this.screenStack[this.screenStack.length - 1] != 1000) {
							this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);
							int[] pushed = new int[this.screenStack.length + 1];
							System.arraycopy(this.screenStack, 0, pushed, 0, this.screenStack.length);
							this.screenStack = pushed;
							this.screenStack[this.screenStack.length - 1] = 1000;
						}
						break;
					// Removes the 1000 entry only when it is on top and re-enables the screen
					// beneath.
					case 4:
						if (this.screenStack[this.screenStack.length - 1] != 1000) {
							break;
						}

						int[] shortened = new int[this.screenStack.length - 1];
						System.arraycopy(this.screenStack, 0, shortened, 0, this.screenStack.length - 1);
						this.screenStack = shortened;
						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true);
						break;
					// Cycles focus on the base entry; ignored while anything is stacked above it.
					case 5:
						if (this.screenStack.length == 1) {
							int z = this.pickScreen(true, -1);
							this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);
							this.screenStack[this.screenStack.length - 1] = z;
							this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true);
							break;
						}
						break;
					// Moves focus backward in focusOrder from the requesting screen; case 7 does
					// the same forward.
					case 6:
						int z = this.pickScreen(false, target);
						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);
						this.screenStack[this.screenStack.length - 1] = z;
						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true);
						break;
					case 7:
						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);
						this.screenStack[this.screenStack.length - 1] = this.pickScreen(true, target);
						this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(true);
						break;
					// Replaces the top with the requester only when the stack has one entry or the
					// requester already has focus.
					case 8:
						this.screens[target].stackOp = 0;
						if (this.screenStack.length <= 1 || this.screenStack[this.screenStack.length - 1] == target) {
							this.screens[this.screenStack[this.screenStack.length - 1]].setEnabled(false);
							this.screenStack[this.screenStack.length - 1] = target;
							this.screens[target].setEnabled(true);
						}
				}

				// The login screen is enabled only when nothing is stacked above the base.
				this.loginScreen.setEnabled(this.screenStack.length == 1);
			}
		}
	}

	// Finds the next screen in focus order that accepts being enabled
	private int pickScreen(boolean forward, int here) {
		int startIndex = 0;

		int i;
		// Finds the start position: with here = -1, the first focusOrder screen that is currently
		// enabled; otherwise here's own position.
		for (i = 0; i < this.focusOrder.length; ++i) {
			if (here == -1) {
				if (this.screens[this.focusOrder[i]].isEnabled()) {
					startIndex = 1;
					break;
				}
			} else if (this.focusOrder[i] == here) {
				startIndex = 1;
				break;
			}
		}

		// No start found: a search returns the ticker (focusOrder[1]); a directed move returns
		// here unchanged.
		if (startIndex == 0) {
			if (here == -1) {
				return this.focusOrder[1];
			} else {
				return here;
			}
		} else {
			boolean searching = here == -1;

			// A search (here = -1) wraps around until a screen accepts; a directed move stops at
			// the list end and returns here if none accepts. E.g. focusOrder {6, 7}, here = 6,
			// forward: i goes from 0 to 1 and 7 is returned if screen 7 accepts; from 7 forward
			// the loop doesn't run and 7 is returned.
			while (searching || forward && i < this.focusOrder.length - 1 || !forward && i > 0) {
				if (searching) {
					if (i < this.focusOrder.length - 1) {
						++i;
					} else {
						i = 0;
					}
				} else if (forward) {
					++i;
				} else {
					--i;
				}

				// setEnabled(true) is a probe: every probed screen is disabled again, and the
				// caller enables the one returned.
				if (this.screens[this.focusOrder[i]].setEnabled(true)) {
					this.screens[this.focusOrder[i]].setEnabled(false);
					here = this.focusOrder[i];
					break;
				}

				this.screens[this.focusOrder[i]].setEnabled(false);
			}

			return here;
		}
	}

	public final void resetToStart() {
		// Disables and hides every component, cancels loading and brings back the login screen;
		// the focus stack is left as it is.
		a.loadState = 5;
		this.browser.refresh();
		this.siteLoader.cancelLoad();

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].setEnabled(false);
			this.screens[i].setVisible(false);
		}

		this.loginScreen.setVisible(true);
		this.loginScreen.loadLogoutResources();
	}

	protected final void updateState() {
		// loadState 1 is handled once: it becomes 4 and the login view is swapped for the main
		// views. The login screen stays enabled while hidden, and the footer stack starts as
		// [true].
		if (a.loadState == 1) {
			a.showKeyGuide(false);
			a.loadState = 4;
			this.loginScreen.setVisible(false);
			this.loginScreen.setEnabled(true);
			this.header.setVisible(true);
			this.browser.setVisible(true);
			this.browser.setEnabled(true);
			this.footer.setVisible(true);
			this.footer.setEnabled(true);
			this.ticker.setVisible(true);
			this.footerStack = new boolean[1];
			this.footerStack[0] = true;
		}

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].update();
		}

		// While the overlay lives, raw key codes are passed through; when it finishes, its codes
		// become the key map, pendingSaves[4] is flagged, input is reset and the browser lays out
		// its scroll again.
		if (this.activeOverlay != null) {
			passRawKeys = true;
			this.activeOverlay.tick();
			if (this.activeOverlay.isFinished()) {
				passRawKeys = false;
				a.setKeyMap(this.activeOverlay.getKeyCodes());
				OtherLoginScreen.pendingSaves[4] = true;
				this.activeOverlay.reset();
				resetInput();
				this.activeOverlay = null;
				this.browser.layoutScroll();
			}
		}
	}

	protected final void updatePhysics() {
		// Arbitrates offered requests (ttl 100): an idle active request (ttl 0 or 500) is simply
		// replaced, while a busy one yields only to a higher type and is set to 400. E.g. active
		// type 2 at ttl 200, offer type 3 at ttl 100: the old one goes to 400 and the new one
		// becomes active. Screens are checked in array order, so a later higher type can displace
		// an earlier winner.
		for (int i = 0; i < this.screens.length; ++i) {
			if (this.screens[i].netRequest != null && this.screens[i].netRequest.ttl == 100) {
				if (this.activeNetRequest.ttl != 0 && this.activeNetRequest.ttl != 500) {
					if (this.activeNetRequest.type < this.screens[i].netRequest.type) {
						this.activeNetRequest.ttl = 400;
						this.activeNetRequest = this.screens[i].netRequest;
					}
				}
				else {
					this.activeNetRequest = this.screens[i].netRequest;
				}
			}
		}

		// Moves the winner from 100 to 200 before any screen steps its request, so it is not
		// offered again.
		if (this.activeNetRequest.ttl == 100) {
			this.activeNetRequest.ttl = 200;
		}

		boolean softKeysChanged = false;

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].stepNetRequest();
			if (this.screens[i].softKeysChanged()) {
				softKeysChanged = true;
			}

			// getState drives the footer-visibility stack: -2 resets it to [true] and shows, -1
			// saves the current visibility and shows, 1 restores the saved value (keeping the last
			// entry), 2 resets it to [false] and hides. E.g. [true] with the footer hidden, then
			// -1 gives [true, false] and shows; 1 then hides it and leaves [true].
			int action = this.screens[i].getState();
			if (action != 0) {
				boolean show = false;
				boolean[] tmpArr;
				switch (action) {
					case -2:
						this.footerStack = null;
						this.footerStack = new boolean[1];
						this.footerStack[0] = true;
						show = true;
						break;
					case -1:
						tmpArr = new boolean[this.footerStack.length + 1];
						System.arraycopy(this.footerStack, 0, tmpArr, 0, this.footerStack.length);
						tmpArr[tmpArr.length - 1] = this.footer.isVisible();
						this.footerStack = tmpArr;
						show = true;
						break;
					case 0:
					default:
						break;
					case 1:
						show = this.footerStack[this.footerStack.length - 1];
						if (this.footerStack.length > 1) {
							tmpArr = new boolean[this.footerStack.length - 1];
							System.arraycopy(this.footerStack, 0, tmpArr, 0, tmpArr.length);
							this.footerStack = tmpArr;
						}
						break;
					case 2:
						this.footerStack = null;
						this.footerStack = new boolean[1];
						this.footerStack[0] = false;
				}

				// Footer and ticker share one visibility value here.
				this.footer.setVisible(show);
				this.ticker.setVisible(show);
			}
		}

		// When any screen changed its soft keys, those of the focused stacked screen, or the
		// browser's when only the base is on the stack, go straight to the footer as event x = 5,
		// its 1-based number.
		if (softKeysChanged) {
			Object softKeys = null;
			if (this.screenStack.length > 1) {
				softKeys = this.screens[this.screenStack[this.screenStack.length - 1]].getSoftKeys();
			} else {
				softKeys = this.browser.getSoftKeys();
			}

			if (softKeys != null) {
				this.footer.targetEvent.x = 5;
				this.footer.targetEvent.y = 1;
				this.footer.targetEvent.ttl = 100;
				this.footer.targetEvent.data = softKeys;
				this.footer.handleEvent(this.footer.targetEvent);
			}
		}

		// A reload resets every screen once and waits until loadState is 4.
		if (this.needsReload && a.loadState == 4) {
			this.needsReload = false;

			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].reset();
			}

		}
	}

	public final void requestReload() {
		this.needsReload = true;
	}

	public final void requestLayout() {
		this.needsLayout = true;
	}

	protected final void render(Graphics graphics) {
		// The overlay, when present, is the only thing drawn.
		if (this.activeOverlay != null) {
			this.activeOverlay.paint(graphics);
		} else {
			graphics.setClip(0, 0, GameLoop.getCanvasSize(true), GameLoop.getCanvasSize(false));
			// A size change or requestLayout triggers a full relayout before painting.
			if (this.viewWidth != GameLoop.getCanvasSize(true) || this.viewHeight != GameLoop.getCanvasSize(false)) {
				this.needsLayout = true;
			}

			if (this.needsLayout) {
				this.needsLayout = false;
				this.viewWidth = GameLoop.getCanvasSize(true);
				this.viewHeight = GameLoop.getCanvasSize(false);
				this.loginScreen.setSize(this.viewWidth, this.viewHeight);
				this.loginScreen.resetOrigin(0, 0);
				this.header.setVisible(!a.fullScreen);
				this.header.setWidth(this.viewWidth);
				this.header.layout(0, 0);
				this.footer.setWidth(this.viewWidth);
				this.footer.setPosition(0, this.viewHeight - this.footer.getExtent(false));
				// The ticker sits between the footer's two buttons: e.g. footer width 240 and
				// button width 40 give a 160-wide ticker starting 40 past the footer's x.
				this.ticker.setSize(this.footer.getExtent(true) - (this.footer.getButtonWidth() << 1), this.footer.getExtent(false));
				this.ticker.setPosition(this.footer.getPosition(true) + this.footer.getButtonWidth(), this.footer.getPosition(false));
				// In full screen the browser's height isn't reduced by the footer, so the footer
				// overlaps it; otherwise e.g. height 320, header 20 and footer 30 leave 270.
				this.browser.setSize(this.viewWidth, this.viewHeight - this.header.getVisibleHeight() - (!a.fullScreen ? this.footer.getExtent(false) : 0));
				this.browser.setPosition(0, 0 + this.header.getVisibleHeight());
				this.browser.setGaugePosition(0, this.viewHeight - this.footer.getExtent(false));
				this.browser.layoutScroll();
				this.menuScreen.setSize(this.viewWidth, this.viewHeight - this.header.getVisibleHeight() - this.footer.getExtent(false));
				this.menuScreen.setPosition(this.browser.getX(true), 0 + this.header.getVisibleHeight());
				this.bookmarkScreen.setSize(this.viewWidth, this.viewHeight - this.header.getVisibleHeight() - this.footer.getExtent(false));
				this.bookmarkScreen.setPosition(0, this.header.getVisibleHeight());
				this.dialogScreen.setViewSize(this.browser.getWidth(true), this.viewHeight - this.header.getVisibleHeight() - this.footer.getExtent(false));
				this.dialogScreen.setViewPosition(this.browser.getX(true), 0 + this.header.getVisibleHeight());
			}

			// Painted back to front: later components, ending with the login screen, draw over
			// earlier ones.
			this.browser.paint(graphics);
			this.header.paint(graphics);
			this.ticker.paint(graphics);
			this.footer.paint(graphics);
			this.bookmarkScreen.paint(graphics);
			this.menuScreen.paint(graphics);
			this.dialogScreen.paint(graphics);
			this.loginScreen.paint(graphics);
		}
	}

	protected final void handleKeyPressed(int keyCode) {
		// The overlay receives presses; the repeat and release handlers below drop keys while it
		// is active.
		if (this.activeOverlay != null) {
			this.activeOverlay.handleKey(keyCode);
		} else {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].keyPressed(keyCode);
			}
		}
	}

	protected final void handleKeyRepeated(int keyCode) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].keyRepeated(keyCode);
			}
		}
	}

	protected final void handleKeyReleased(int keyCode) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].keyReleased(keyCode);
			}
		}
	}

	protected final void handlePointerPressed(int x, int y) {
		// Only presses reach the overlay; releases and drags are dropped while it is active.
		if (this.activeOverlay != null) {
			this.activeOverlay.handlePointer(x, y);
		} else {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].pointerPressed(x, y);
			}
		}
	}

	protected final void handlePointerReleased(int x, int y) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].pointerReleased(x, y);
			}
		}
	}

	protected final void handlePointerDragged(int x, int y) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].pointerDragged(x, y);
			}
		}
	}
}
