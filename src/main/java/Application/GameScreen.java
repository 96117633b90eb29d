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
	public OtherLoginScreen background;
	public HeaderBar header;
	public SoftKeyBar footer;
	public ScrollingListScreen statusBar;
	private ListScreen detailPanel;
	private ScrollScreen previewPanel;
	public BookmarkScreen contentPanel;
	public BrowserScreen listPanel;
	private SiteLoader popupPanel;
	private Control[] screens;
	public KeyVerifyScreen activeOverlay;
	public int[] screenStack;
	private int[] focusOrder;
	private boolean[] visibilityStack;
	public Message2 currentEvent = new Message2();
	private boolean needsReload;
	private boolean needsLayout;
	private int viewWidth;
	private int viewHeight;

	protected final void onStart() {
		a.loadConfig();
		int fontSize = GameLoop.initialized ? 2 : 3;
		if (GraphicsUtil.defaultFont == null) {
			try {
				GraphicsUtil.defaultFont = Font.getFont(0, 0, 16);
			} catch (Exception e) {
				GraphicsUtil.defaultFont = Font.getDefaultFont();
			}
		}

		if (GraphicsUtil.titleFont == null) {
			try {
				GraphicsUtil.titleFont = Font.getFont(0, 0, 0);
			} catch (Exception e) {
				GraphicsUtil.titleFont = Font.getDefaultFont();
			}
		}

		if (GraphicsUtil.bodyFont == null) {
			try {
				GraphicsUtil.bodyFont = Font.getFont(0, 0, 8);
			} catch (Exception e) {
				GraphicsUtil.bodyFont = Font.getDefaultFont();
			}
		}

		switch (fontSize) {
			case 1:
				GraphicsUtil.hintFont = GraphicsUtil.defaultFont;
				break;
			case 2:
				GraphicsUtil.hintFont = GraphicsUtil.titleFont;
				break;
			case 3:
				GraphicsUtil.hintFont = GraphicsUtil.bodyFont;
		}

		if (GraphicsUtil.hintFont == null) {
			GraphicsUtil.hintFont = Font.getDefaultFont();
		}

		this.screens = new Control[9];
		this.background = new OtherLoginScreen();
		this.header = new HeaderBar();
		this.footer = new SoftKeyBar();
		this.statusBar = new ScrollingListScreen();
		this.listPanel = new BrowserScreen();
		this.detailPanel = new ListScreen();
		this.contentPanel = new BookmarkScreen();
		this.previewPanel = new ScrollScreen();
		this.popupPanel = new SiteLoader();
		this.screens[1 - 1] = this.background;
		this.screens[2 - 1] = this.detailPanel;
		this.screens[3 - 1] = this.previewPanel;
		this.screens[4 - 1] = this.contentPanel;
		this.screens[5 - 1] = this.footer;
		this.screens[6 - 1] = this.header;
		this.screens[7 - 1] = this.listPanel;
		this.screens[8 - 1] = this.statusBar;
		this.screens[9 - 1] = this.popupPanel;
		this.focusOrder = new int[2];
		this.focusOrder[0] = 7 - 1;
		this.focusOrder[1] = 8 - 1;

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].activate();
		}

		this.screenStack = new int[1];
		this.screenStack[0] = 7 - 1;
		this.background.startPending = true;
		this.background.setVisible(true);
	}

	public final CardView[] presentIfEnabled() {
		if (this.screenStack[this.screenStack.length - 1] == 3) {
			return this.contentPanel.getMenuItems();
		}

		CardView[] settingsItems = OtherLoginScreen.buildSettingsMenu();
		CardView[] menuArr = this.listPanel.buildMenus();
		CardView[] combined = new CardView[settingsItems.length + menuArr.length];
		System.arraycopy(menuArr, 0, combined, 0, menuArr.length);
		System.arraycopy(settingsItems, 0, combined, menuArr.length, settingsItems.length);
		return combined;
	}

	protected final void processInput() {
		if (a.loadState == 0) {
			return;
		}

		Message2 event = null;
		while ((event = Message2.obtain()) != null && event.ttl == 100) {
			this.screens[event.x - 1].handleEvent(event);
			event.reset();
		}

		GameScreen screen = this;

		for (int screenIndex = 0; screenIndex < screen.screens.length; ++screenIndex) {
			if (screen.screens[screenIndex].kind != 0) {
				int op = screen.screens[screenIndex].kind;
				screen.screens[screenIndex].kind = 0;
				int target = screenIndex;
				int action = op;
				GameScreen self = screen;
				Object value = null;
				int idx = 0;
				// Screen stack operation requested by the screen
				switch (action) {
					case 1:
						if (self.screenStack[self.screenStack.length - 1] != target) {
							self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);

							int[] pushed = new int[self.screenStack.length + 1];
							System.arraycopy(self.screenStack, 0, pushed, 0, self.screenStack.length);
							self.screenStack = pushed;
							self.screenStack[self.screenStack.length - 1] = target;
						}

						self.screens[self.screenStack[self.screenStack.length - 1]].setVisible(true);
						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true);
						break;
					case 2:
						if (self.screenStack.length < 2) {
							break;
						}

						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);
						self.screens[self.screenStack[self.screenStack.length - 1]].setVisible(false);

						int[] popped = new int[self.screenStack.length - 1];
						System.arraycopy(self.screenStack, 0, popped, 0, self.screenStack.length - 1);
						self.screenStack = popped;
						if (!self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true) && self.screenStack.length == 1) {
							int z = self.pickScreen(true, -1);
							self.screenStack[self.screenStack.length - 1] = z;
							self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true);
						}
						break;
					case 3:
						if (self.screenStack[self.screenStack.length - 1] != 1000) {
							self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);
							int[] pushed = new int[self.screenStack.length + 1];
							System.arraycopy(self.screenStack, 0, pushed, 0, self.screenStack.length);
							self.screenStack = pushed;
							self.screenStack[self.screenStack.length - 1] = 1000;
						}
						break;
					case 4:
						if (self.screenStack[self.screenStack.length - 1] != 1000) {
							break;
						}

						int[] shortened = new int[self.screenStack.length - 1];
						System.arraycopy(self.screenStack, 0, shortened, 0, self.screenStack.length - 1);
						self.screenStack = shortened;
						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true);
						break;
					case 5:
						if (self.screenStack.length == 1) {
							int z = self.pickScreen(true, -1);
							self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);
							self.screenStack[self.screenStack.length - 1] = z;
							self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true);
							break;
						}
						break;
					case 6:
						int z = self.pickScreen(false, target);
						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);
						self.screenStack[self.screenStack.length - 1] = z;
						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true);
						break;
					case 7:
						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);
						self.screenStack[self.screenStack.length - 1] = self.pickScreen(true, target);
						self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(true);
						break;
					case 8:
						self.screens[target].kind = 0;
						if (self.screenStack.length <= 1 || self.screenStack[self.screenStack.length - 1] == target) {
							self.screens[self.screenStack[self.screenStack.length - 1]].setEnabled(false);
							self.screenStack[self.screenStack.length - 1] = target;
							self.screens[target].setEnabled(true);
						}
				}

				screen.background.setEnabled(screen.screenStack.length == 1);
			}
		}
	}

	// Finds the next screen in focus order that accepts being enabled
	private int pickScreen(boolean forward, int here) {
		int startIndex = 0;

		int i;
		for (i = 0; i < this.focusOrder.length; ++i) {
			if (here == -1) {
				if (this.screens[this.focusOrder[i]].isVisible()) {
					startIndex = 1;
					break;
				}
			} else if (this.focusOrder[i] == here) {
				startIndex = 1;
				break;
			}
		}

		if (startIndex == 0) {
			if (here == -1) {
				return this.focusOrder[1];
			} else {
				return here;
			}
		} else {
			boolean searching = here == -1;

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
		a.loadState = 5;
		this.listPanel.refresh();
		this.popupPanel.cancelLoad();

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].setEnabled(false);
			this.screens[i].setVisible(false);
		}

		this.background.setVisible(true);
		this.background.loadLogoutResources();
	}

	protected final void updateState() {
		if (a.loadState == 1) {
			a.showKeyGuide(false);
			a.loadState = 4;
			this.background.setVisible(false);
			this.background.setEnabled(true);
			this.header.setVisible(true);
			this.listPanel.setVisible(true);
			this.listPanel.setEnabled(true);
			this.footer.setVisible(true);
			this.footer.setEnabled(true);
			this.statusBar.setVisible(true);
			this.visibilityStack = new boolean[1];
			this.visibilityStack[0] = true;
		}

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].update();
		}

		if (this.activeOverlay != null) {
			paused = true;
			this.activeOverlay.tick();
			if (this.activeOverlay.isFinished()) {
				paused = false;
				a.setKeyMap(this.activeOverlay.getKeyCodes());
				OtherLoginScreen.pendingThreads[4] = true;
				this.activeOverlay.reset();
				repaintCanvas();
				this.activeOverlay = null;
				this.listPanel.layoutScroll();
			}
		}
	}

	protected final void updatePhysics() {
		for (int i = 0; i < this.screens.length; ++i) {
			if (this.screens[i].sourceEvent != null && this.screens[i].sourceEvent.ttl == 100) {
				if (this.currentEvent.ttl != 0 && this.currentEvent.ttl != 500) {
					if (this.currentEvent.type < this.screens[i].sourceEvent.type) {
						this.currentEvent.ttl = 400;
						this.currentEvent = this.screens[i].sourceEvent;
					}
				}
				else {
					this.currentEvent = this.screens[i].sourceEvent;
				}
			}
		}

		if (this.currentEvent.ttl == 100) {
			this.currentEvent.ttl = 200;
		}

		boolean hasVisible = false;

		for (int i = 0; i < this.screens.length; ++i) {
			this.screens[i].deactivate();
			if (this.screens[i].isFocusable()) {
				hasVisible = true;
			}

			int action = this.screens[i].getState();
			if (action != 0) {
				boolean state = false;
				boolean[] tmpArr;
				switch (action) {
					case -2:
						this.visibilityStack = null;
						this.visibilityStack = new boolean[1];
						this.visibilityStack[0] = true;
						state = true;
						break;
					case -1:
						tmpArr = new boolean[this.visibilityStack.length + 1];
						System.arraycopy(this.visibilityStack, 0, tmpArr, 0, this.visibilityStack.length);
						tmpArr[tmpArr.length - 1] = this.footer.isVisible2();
						this.visibilityStack = tmpArr;
						state = true;
						break;
					case 0:
					default:
						break;
					case 1:
						state = this.visibilityStack[this.visibilityStack.length - 1];
						if (this.visibilityStack.length > 1) {
							tmpArr = new boolean[this.visibilityStack.length - 1];
							System.arraycopy(this.visibilityStack, 0, tmpArr, 0, tmpArr.length);
							this.visibilityStack = tmpArr;
						}
						break;
					case 2:
						this.visibilityStack = null;
						this.visibilityStack = new boolean[1];
						this.visibilityStack[0] = false;
				}

				this.footer.setVisible(state);
				this.statusBar.setVisible(state);
			}
		}

		if (hasVisible) {
			Object value = null;
			if (this.screenStack.length > 1) {
				value = this.screens[this.screenStack[this.screenStack.length - 1]].getValue();
			} else {
				value = this.listPanel.getValue();
			}

			if (value != null) {
				this.footer.targetEvent.x = 5;
				this.footer.targetEvent.y = 1;
				this.footer.targetEvent.ttl = 100;
				this.footer.targetEvent.data = value;
				this.footer.handleEvent(this.footer.targetEvent);
			}
		}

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

	public final void onFrameEnd() {
		this.needsLayout = true;
	}

	protected final void render(Graphics graphics) {
		if (this.activeOverlay != null) {
			this.activeOverlay.paint(graphics);
		} else {
			graphics.setClip(0, 0, GameLoop.getCanvasSize(true), GameLoop.getCanvasSize(false));
			GameScreen self = this;
			if (this.viewWidth != GameLoop.getCanvasSize(true) || self.viewHeight != GameLoop.getCanvasSize(false)) {
				self.needsLayout = true;
			}

			if (self.needsLayout) {
				self.needsLayout = false;
				self.viewWidth = GameLoop.getCanvasSize(true);
				self.viewHeight = GameLoop.getCanvasSize(false);
				self.background.setSize(self.viewWidth, self.viewHeight);
				self.background.resetOrigin(0, 0);
				self.header.setVisible(!a.busy);
				self.header.setHeight(self.viewWidth);
				self.header.layout(0, 0);
				self.footer.setCharWidth(self.viewWidth);
				self.footer.setSize(0, 0 + self.viewHeight - self.footer.getExtent(false));
				self.statusBar.setSize(self.footer.getExtent(true) - (self.footer.getButtonWidth() << 1), self.footer.getExtent(false));
				self.statusBar.setPosition(self.footer.getPosition(true) + self.footer.getButtonWidth(), self.footer.getPosition(false));
				self.listPanel.setSize(self.viewWidth, self.viewHeight - self.header.getVisibleHeight() - (!a.busy ? self.footer.getExtent(false) : 0));
				self.listPanel.setPosition(0, 0 + self.header.getVisibleHeight());
				self.listPanel.setCursor(0, self.viewHeight - self.footer.getExtent(false));
				self.listPanel.layoutScroll();
				self.detailPanel.setSize(self.viewWidth, self.viewHeight - self.header.getVisibleHeight() - self.footer.getExtent(false));
				self.detailPanel.setPosition(self.listPanel.getX(true), 0 + self.header.getVisibleHeight());
				self.contentPanel.setSize(self.viewWidth, self.viewHeight - self.header.getVisibleHeight() - self.footer.getExtent(false));
				self.contentPanel.setPosition(0, self.header.getVisibleHeight());
				self.previewPanel.setViewSize(self.listPanel.getWidth(true), self.viewHeight - self.header.getVisibleHeight() - self.footer.getExtent(false));
				self.previewPanel.setViewPosition(self.listPanel.getX(true), 0 + self.header.getVisibleHeight());
			}

			this.listPanel.paint(graphics);
			this.header.paint(graphics);
			this.statusBar.paint(graphics);
			this.footer.paint(graphics);
			this.contentPanel.paint(graphics);
			this.detailPanel.paint(graphics);
			this.previewPanel.paint(graphics);
			this.background.paint(graphics);
		}
	}

	protected final void handleKeyPressed(int keyCode) {
		if (this.activeOverlay != null) {
			this.activeOverlay.handleKey(keyCode);
		} else {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].handleAction(keyCode);
			}
		}
	}

	protected final void handleKeyRepeated(int keyCode) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].handleSelect(keyCode);
			}
		}
	}

	protected final void handleKeyReleased(int keyCode) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].handleKey(keyCode);
			}
		}
	}

	protected final void handlePointerPressed(int x, int y) {
		if (this.activeOverlay != null) {
			this.activeOverlay.handlePointer(x, y);
		} else {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].handlePointerMove(x, y);
			}
		}
	}

	protected final void handlePointerReleased(int x, int y) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].handlePointerDown(x, y);
			}
		}
	}

	protected final void handlePointerDragged(int x, int y) {
		if (this.activeOverlay == null) {
			for (int i = 0; i < this.screens.length; ++i) {
				this.screens[i].handlePointerUp(x, y);
			}
		}
	}
}
