/*
 * Paints the start and exit screens around a ring of icon frames, builds the settings menu tree,
 * and turns menu choices and keys into posted events or Application calls. update() is the
 * per-tick driver. It starts the first StartupTask, raises periodic save flags, starts at most one
 * StoreWriter from the static pendingSaves flags, quits at loadState 5 and hands the next
 * pendingTasks entry to netRequest. stepNetRequest() then moves that request through its ttl
 * states. update() and loadLogoutResources() use the flag arrays and netRequest that activate()
 * allocates, so activate() has to run first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 登录动画
 * (login screen with a rotating icon animation)
 */
public final class OtherLoginScreen extends Control {

	private Image imageUpU;
	private Image imageUpD;
	private Image imageCLogin;
	private Image imageLogin;

	/**
	 * Public and static, so one value colours both layouts in paint(), which lays it over the
	 * white fill.
	 */
	public static int backgroundColor = 0xffffff;

	/**
	 * A one-shot request: the next update() clears it and starts a StartupTask(100).
	 */
	public boolean startPending;

	private static Font font = GraphicsUtil.hintFont;


	/**
	 * The task that stepNetRequest() drives; update() sets a new one each time it hands out a
	 * pendingTasks entry.
	 */
	private StartupTask task;
	/**
	 * update() starts a new writer only while this is null, and the quit check at loadState 5 also
	 * tests it.
	 */
	public StoreWriter storeWriter;
	/**
	 * Zero means no tick has been seen yet; after that it marks the start of the current 64-second
	 * save window.
	 */
	private long lastTickTime;
	private boolean enabled;

	/**
	 * Static flags that any code can raise. update() consumes them in index order, one per call,
	 * and only while netRequest.ttl is 0.
	 */
	public static boolean[] pendingTasks;
	public static boolean[] pendingSaves;
	private boolean visible;
	private int originX;
	private int originY;
	private int width;
	private int height;
	/**
	 * Twelve (x, y) offsets in 24 ints, built lazily by drawRotatingIcon(); setting it to null
	 * forces a rebuild.
	 */
	private int[] wavePoints;
	/**
	 * Always even, from 0 to 22: the offset of the first point used in the current frame.
	 */
	private int wavePhase;

    public final void activate() {
        // A failing load is swallowed and leaves that image and the ones after it null; paint()
        // then skips the layouts that need them.
        try {
            this.imageUpU = Image.createImage("/OtherLoginUpU.png");
            this.imageUpD = Image.createImage("/OtherLoginUpD.png");
            this.imageCLogin = Image.createImage("/OtherCLogin.png");
            this.imageLogin = Image.createImage("/OtherLogin.png");
        } catch (Exception e) {}
        
        // The slot counts match the index switches in update(): two pending tasks and nine
        // pending save slots.
        OtherLoginScreen.pendingTasks = new boolean[2];
        OtherLoginScreen.pendingSaves = new boolean[9];
        this.targetEvent = new Message2();
        this.netRequest = new Message2();
        this.wavePhase = 0;
    }

    /**
     * 创建设置菜单数据数组
     * 包含：设置、主题选择、帮助等选项
     *
     * @return CardView[] 菜单项数组
     */
    public static CardView[] buildSettingsMenu() {
        // Holds a fourth entry only when hasKeyImages is true; that entry carries 1, 9, the
        // numbers of handleEvent's case 9, which shows the key guide.
        CardView[] settingsMenu = new CardView[Application.a.hasKeyImages ? 4 : 3];

        settingsMenu[0] = CascadeMenu.createItem("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",                4, 4);
        settingsMenu[1] = CascadeMenu.createItem("\u0422\u0435\u043c\u044b \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441\u0430",     0, 0);
        settingsMenu[2] = CascadeMenu.createItem("\u0412\u043e\u0441\u0441\u0442. \u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e",         1, 2);
        if (Application.a.hasKeyImages) {
            settingsMenu[3] = CascadeMenu.createItem("\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043a\u043d\u043e\u043f\u043a\u0438", 1, 9);
        }

        // Each theme is checked when skinId equals the number that handleEvent passes to
        // loadSkin for that theme (4→2, 5→3, 6→1).
        CardView[] themeOptions = new CardView[3];
        themeOptions[0] = CascadeMenu.createItem("Night mode",   1, 4, Application.a.skinId == 2, false);
        themeOptions[1] = CascadeMenu.createItem("Pink Charm", 1, 5, Application.a.skinId == 3, false);
        themeOptions[2] = CascadeMenu.createItem("Classic Blue",   1, 6, Application.a.skinId == 1, false);
        CascadeMenu.setSubItems(settingsMenu[1], themeOptions);

        CardView[] helpOptions = new CardView[3];
        helpOptions[0] = CascadeMenu.createItem("\u042f\u0440\u043b\u044b\u043a\u0438",     1, 8);
        helpOptions[1] = CascadeMenu.createItem("\u0420\u0430\u0441\u0441\u043c\u043e\u0442\u0440\u0435\u043d\u0438\u0435", 1, 1);
        helpOptions[2] = CascadeMenu.createItem("\u0421\u043f\u0440\u0430\u0432\u043a\u0430",     1, 7);

        CardView[] mainMenu = new CardView[4];
        mainMenu[0] = CascadeMenu.createItem("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 0, 0);
        CascadeMenu.setSubItems(mainMenu[0], settingsMenu);

        // The fifth argument is true only while Application.a.sessionId is null.
        mainMenu[1] = CascadeMenu.createItem("\u041f\u043e\u043c\u043e\u0449\u044c", 0, 0, false, Application.a.sessionId == null);
        CascadeMenu.setSubItems(mainMenu[1], helpOptions);

        mainMenu[2] = CascadeMenu.createItem("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c", 4, 5);
        // Uses 1, 10, the numbers of handleEvent's case 10, which opens the confirm dialog through
        // showDialog(10).
        mainMenu[3] = CascadeMenu.createItem("\u0412\u044b\u0439\u0442\u0438", 1, 10);

        return mainMenu;
    }

	/**
	 * Handles only events with ttl 100 and x 1. Every y in that branch, including values that no
	 * case matches, ends with reset() and returns true, so the event counts as handled either way.
	 */
	public final boolean handleEvent(Message2 event) {
		if (event.ttl == 100 && event.x == 1) {
			switch (event.y) {
			case 1:
				// Cases 1, 7 and 8 share the form (7, 4, url) and differ only in which Application
				// URL they send.
				this.postEvent(7, 4, Application.a.reviewUrl);
				break;
			case 2: //恢复默认设置
				Application.a.restoreDefaults();
				break;
			case 3:
				Application.a.screen.resetToStart();
				break;
			case 4: //Night mode
				Application.a.loadSkin(2);
				break;
			case 5: //Pink Charm
				Application.a.loadSkin(3);
				break;
			case 6: //Classic Blue
				Application.a.loadSkin(1);
				break;
			case 7:
				this.postEvent(7, 4, Application.a.referenceUrl);
				break;
			case 8:
				this.postEvent(7, 4, Application.a.shortcutsUrl);
				break;
			case 9: //检测按键
				Application.a.showKeyGuide(true);
				break;
			case 10: //退出
			case 11:
				showDialog(event.y);
				break;
			}
			event.reset();
			return true;
		}
		return false;
	}

	/**
	 * Mode 10 posts a two-button confirm dialog. Mode 11 posts the four traffic totals with a
	 * single active button. The left label (0, 0) has y 0, so SoftKeyBar.fireItem ignores it.
	 */
	private void showDialog(int mode) {
		MenuLabel[] buttons = new MenuLabel[2];
		String title;
		TextBoxItem[] items;
		// A mode other than 10 or 11 builds the button array and posts nothing.
		switch (mode) {
		case 10: //退出确认
			title = "\u0421\u043e\u0432\u0435\u0442\u044b";
			buttons[0] = createLabelItem(1, 3, "\u0414\u0430");
			buttons[1] = createLabelItem(3, 1, "\u041d\u0435\u0442");
			items = new TextBoxItem[1];
			items[0] = new TextBoxItem();
			// The prompt embeds formatTraffic(2), the bytes received so far.
			items[0].showText(new StringBuffer("\u041f\u043e\u0442\u0440\u0430\u0447\u0435\u043d\u043e \u0442\u0440\u0430\u0444\u0438\u043a\u0430 \u044d\u0442\u043e\u0439 \u0441\u0435\u0441\u0441\u0438\u0438 ")
			.append(formatTraffic(2)).append(", \u0445\u043e\u0442\u0438\u0442\u0435 \u0437\u0430\u043a\u0440\u044b\u0442\u044c \u044d\u0442\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435?").toString(), ScrollScreen.colorItemText);
			this.postEvent(3, 2, new Object[] { buttons, title, items });
			break;
		case 11: //流量统计
			title = "\u0421\u043e\u0432\u0435\u0442\u044b";
			buttons[0] = createLabelItem(0, 0, "");
			buttons[1] = createLabelItem(3, 1, "OK");
			items = new TextBoxItem[4];
			items[0] = new TextBoxItem();
			items[0].showText(new StringBuffer("\u0417\u0430\u0433\u0440\u0443\u0436\u0435\u043d \u0442\u0440\u0430\u0444\u0438\u043a: ")
			.append(formatTraffic(1)).toString(), ScrollScreen.colorItemText);
			items[1] = new TextBoxItem();
			items[1].showText(new StringBuffer("\u0421\u043a\u0430\u0447\u0435\u043d \u043f\u043e\u0442\u043e\u043a: ")
			.append(formatTraffic(2)).toString(), ScrollScreen.colorItemText);
			items[2] = new TextBoxItem();
			items[2].showText(new StringBuffer("\u041e\u0431\u0449\u0438\u0439 \u043f\u043e\u0442\u043e\u043a: ")
			.append(formatTraffic(3)).toString(), ScrollScreen.colorItemText);
			items[3] = new TextBoxItem();
			items[3].showText(new StringBuffer("\u041e\u0431\u0449\u0438\u0439 \u043f\u043e\u0442\u043e\u043a \u043c\u0435\u0441\u044f\u0446\u0430: ")
			.append(formatTraffic(4)).toString(), ScrollScreen.colorItemText);
			// Carries the same buttons/title/items triple that mode 10 posts directly with (3, 2).
			// Here it is wrapped in a (7, 11) event next to Integers 3 and 2.
			this.postEvent(7, 11, new Object[] {
				new Integer(3), new Integer(2),
				new Object[] { buttons, title, items }
			});
			break;
		}
	}

	private static MenuLabel createLabelItem(int x, int y, String text) {
		MenuLabel label = new MenuLabel(x, y);
		label.addTextItem(text);
		return label;
	}

	/**
	 * Units are decimal (1000, not 1024). Mode 3 sums modes 1 and 2; mode 4 also adds monthBytes.
	 * Any other mode yields "0b".
	 */
	private static String formatTraffic(int mode) {
		StringBuffer buffer = new StringBuffer();
		long total = 0L;
		switch (mode) {
		case 1:
			total = Application.a.bytesSent;
			break;
		case 2:
			total = Application.a.bytesReceived;
			break;
		case 3:
			total = Application.a.bytesSent + Application.a.bytesReceived;
			break;
		case 4:
			total = Application.a.monthBytes + Application.a.bytesSent
			+ Application.a.bytesReceived;
			break;
		}
		long fraction = 0L;
		long part = 0L;
		// Splits the total into decimal groups. For example, 2,345,678 gives megabytes 2,
		// kilobytes 345 and bytes 678.
		long megabytes = total / 1000000L;
		long kilobytes = total % 1000000L / 1000L;
		long bytes = total % 1000L;
		if (megabytes > 0L) {
			buffer.append(megabytes);
			fraction = total % 1000000L;
			if (fraction == 0L) {
				buffer.append("Mb");
				return buffer.toString();
			}
			buffer.append('.');
			// Takes two truncated decimal digits of the megabyte remainder: 2,345,678 → fraction
			// 345,678 → part 34 → "2.34Mb". For 1,050,000, part 5 is padded to "1.05Mb".
			part = fraction / 10000L;
			if (part < 10L) {
				buffer.append("0");
			}
			buffer.append(part);
			buffer.append("Mb");
		} else if (kilobytes > 0L) {
			buffer.append(kilobytes);
			if (bytes == 0L) {
				buffer.append("Kb");
				return buffer.toString();
			}
			// A remainder of 1 to 4 bytes drops the decimals, so 12,003 shows as "12Kb".
			if (bytes < 5L) {
				buffer.append("Kb");
				return buffer.toString();
			}
			part = 0L;
			buffer.append('.');
			// The hundredths come from bytes / 10 and round up only when the last digit exceeds 5.
			// So 12,346 → 34 + 1 → "12.35Kb", 12,345 → "12.34Kb" and 12,007 → 0 + 1 → "12.01Kb".
			long tmp = bytes % 1000L;
			fraction = tmp / 10L;
			if (tmp % 10L > 5L) {
				part = 1L;
			}
			fraction = fraction + part;
			if (fraction < 10L) {
				buffer.append("0");
			}
			buffer.append(fraction);
			buffer.append("Kb");
		} else {
			// Totals under 1000 print as raw bytes, for example "678b"; a zero total prints "0b".
			buffer.append(bytes).append("b");
		}
		return buffer.toString();
	}

	/**
	 * Swaps in the logout artwork (imageLogin is kept) and flags save slot 1, which update()
	 * turns into a StoreWriter(…, 500).
	 */
	public final void loadLogoutResources() {
		try {
			this.imageUpU = Image.createImage("/OtherCLogout.png");
			this.imageUpD = Image.createImage("/OtherLogoutUd.png");
			this.imageCLogin = Image.createImage("/OtherLogin.png");
		} catch (Exception e) {}
		Application.a.statUrl = null;
		OtherLoginScreen.pendingSaves[1] = true;
	}

	/**
	 * Steps a state machine on netRequest.ttl. At 200 the task starts and ttl moves to 300. At
	 * 400 the task is stopped and replaced by a fresh one with the same taskId, and ttl returns to
	 * 100. At 300, once a stop is requested, ttl drops to 0 and the task is released, so
	 * update() may queue the next action.
	 */
	public final void stepNetRequest() {
		if (this.netRequest.ttl == 200) {
			this.netRequest.ttl = 300;
			this.task.start();
		} else if (this.netRequest.ttl == 400) {
			this.task.requestStop();
			this.task = new StartupTask(this.task.taskId);
			this.netRequest.ttl = 100;
		} else if (this.netRequest.ttl == 300 && this.task.isStopRequested()) {
			this.netRequest.ttl = 0;
			this.task.requestStop();
			this.task = null;
		}
	}

	public final void update() {
		if (this.startPending) {
			this.startPending = false;
			this.task = new StartupTask(100);
			this.task.start();
		}
		// The first call only records the time. After that, every 64,000 ms or more, the window
		// restarts from now and slots 6, 7 and 8 are flagged. They start as writers 700, 800 and
		// 900, one per update(), each once storeWriter is null again.
		if (this.lastTickTime == 0L) {
			this.lastTickTime = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - this.lastTickTime >= 64000L) {
			this.lastTickTime = System.currentTimeMillis();
			OtherLoginScreen.pendingSaves[7] = true;
			OtherLoginScreen.pendingSaves[8] = true;
			OtherLoginScreen.pendingSaves[6] = true;
		}
		// Only one StoreWriter runs at a time. The lowest flagged index wins, and the break leaves
		// the other flags set for a later update. Slot 5 is cleared without starting anything.
		if (this.storeWriter == null) {
			for (int i = 0; i < OtherLoginScreen.pendingSaves.length; i++) {
				if (OtherLoginScreen.pendingSaves[i]) {
					boolean started = true;
					OtherLoginScreen.pendingSaves[i] = false;
					// Slots 0, 2, 3 and 4 map to codes 100, 200, 300 and 400; slot 1 maps to 500;
					// slots 6, 7 and 8 map to 700, 800 and 900.
					switch (i) {
					case 0:
						this.storeWriter = new StoreWriter(this, 100);
						break;
					case 1:
						this.storeWriter = new StoreWriter(this, 500);
						break;
					case 2:
						this.storeWriter = new StoreWriter(this, 200);
						break;
                    default:
						started = false;
						break;
					case 3:
						this.storeWriter = new StoreWriter(this, 300);
						break;
					case 4:
						this.storeWriter = new StoreWriter(this, 400);
						break;
					case 6:
						this.storeWriter = new StoreWriter(this, 700);
						break;
					case 7:
						this.storeWriter = new StoreWriter(this, 800);
						break;
					case 8:
						this.storeWriter = new StoreWriter(this, 900);
						break;
					}
					if (started) {
						this.storeWriter.start();
						break;
					}
				}
			}
		}
		// At loadState 5 the midlet quits once Application.a.saved is set or no writer is pending.
		if (Application.a.loadState == 5
				&& (Application.a.saved || this.storeWriter == null)) {
			Application.a.midlet.quit();
		}
		// Testing imageUpU makes this a one-time release. After it, both paint() layouts fail
		// their null checks and draw only the white fill, and a later drawRotatingIcon() would
		// rebuild wavePoints.
		if (Application.a.loadState == 4 && this.imageUpU != null) {
			this.wavePoints = null;
			this.imageUpU = null;
			this.imageUpD = null;
			this.imageCLogin = null;
			this.imageLogin = null;
		}
		// A non-zero ttl means a task is still being stepped by stepNetRequest(). Only one pending
		// action is taken per call.
		if (this.netRequest.ttl != 0) {
			return;
		}
		for (int i = 0; i < OtherLoginScreen.pendingTasks.length; i++) {
			if (OtherLoginScreen.pendingTasks[i]) {
				OtherLoginScreen.pendingTasks[i] = false;
				// The task is only created here, not started; stepNetRequest() starts it once ttl
				// reaches 200.
				this.netRequest.ttl = 100;
				switch (i) {
				case 0:
					this.task = new StartupTask(500);
					this.netRequest.type = 2000;
					return;
				case 1:
					this.task = new StartupTask(600);
					this.netRequest.type = 4000;
					return;
				}
				return;
			}
		}
	}

	public final boolean softKeysChanged() {
		return false;
	}

	public final Object getSoftKeys() {
		return null;
	}

	public final int getState() {
		return 0;
	}

	public final void reset() {}

	public final boolean setEnabled(boolean enabled) {
		this.enabled = enabled;
		return true;
	}

	public final boolean pointerReleased(int x, int y) {
		return false;
	}

	/**
	 * The method returns false even when it acts.
	 */
	public final boolean keyPressed(int keyCode) {
		if (!this.enabled) {
			return false;
		}
		// Star opens the traffic dialog directly through showDialog(11), the same dialog
		// handleEvent opens for y 11. Zero and pound post (7, 10) and (7, 8).
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			this.postEvent(7, 10, null);
			break;
		case Canvas.KEY_STAR:
			showDialog(11);
			break;
		case Canvas.KEY_POUND:
			this.postEvent(7, 8, null);
			break;
		}
		return false;
	}

	public final boolean keyRepeated(int keyCode) {
		return false;
	}

	public final boolean keyReleased(int keyCode) {
		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		return false;
	}

	public final boolean pointerDragged(int x, int y) {
		return false;
	}

	public final boolean isEnabled() {
		return false;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setSize(int width, int height) {
		// Refreshes the shared font so that a hintFont change takes effect at the next paint().
		font=GraphicsUtil.hintFont;
		this.width = width;
		this.height = height;
	}

	public final void resetOrigin(int x, int y) {
		this.originX = 0;
		this.originY = 0;
	}

	public final void paint(Graphics g) {
		if (!this.visible) {
			return;
		}
		// The white fill runs in every state. States other than 0 and 5, or missing images, leave
		// a blank area.
		g.setClip(this.originX, this.originY, this.width, this.height);
		g.setColor(0xffffff);
        g.fillRect(this.originX, this.originY, this.width, this.height);
		g.setFont(font);
		switch (Application.a.loadState) {
		case 0:
			if (this.imageUpU != null && this.imageUpD != null
					&& this.imageCLogin != null && this.imageLogin != null) {
				g.setColor(backgroundColor);
				g.fillRect(this.originX, this.originY, this.width, this.height);
				// Screens below 208 reserve half of imageUpD's height, and taller ones its full
				// height plus 5. At exactly 208, centerTop takes the tall form while rightHeight
				// takes the short one (+1), since one test is < 208 and the other > 208.
				int centerTop = this.height < 208 ? this.imageUpD.getHeight() / 2 : this.imageUpD
						.getHeight() + 5;
				int rightHeight = this.height > 208 ? (this.imageLogin.getHeight() + 3)
						: (this.imageLogin.getHeight() + 1);
				// Example with height 320, imageUpD 40, imageLogin 30 and imageUpU 50: centerTop =
				// 45, rightHeight = 33, deltaY = 320 − 33 − 45 − 24 = 218. That is over 155, so
				// segmentCount = (218 − 50) / 5 = 33. A deltaY below 120 fixes the gap at 1, and
				// 120 to 155 divides by 3.
				int deltaY = this.height - rightHeight - centerTop - 24;
				int segmentCount = 0;
				if (deltaY > 155) {
					segmentCount = (deltaY - this.imageUpU.getHeight()) / 5;
				} else if (deltaY < 120) {
					segmentCount = 1;
				} else {
					segmentCount = (deltaY - this.imageUpU.getHeight()) / 3;
				}
				int bottomY = this.originY + this.height - rightHeight;
				int rightX = this.originX + this.width / 2 - this.imageCLogin.getHeight() / 2;
				g.drawImage(this.imageLogin, this.originX
						+ (this.width - this.imageLogin.getWidth() >> 1), bottomY, 20);
				// The layout stacks upward from bottomY. The extra 12 matches the radius that
				// drawRotatingIcon() receives, leaving room for the ring above the icon.
				int topBoundary = bottomY - (segmentCount + 12 + this.imageCLogin.getHeight());
				// drawRotatingIcon() draws at offsets around (0, 0), so the origin is moved to the
				// ring position and restored right after.
				g.translate(rightX, topBoundary);
				drawRotatingIcon(g, 12, 6, 10, this.imageCLogin);
				g.translate(-rightX, -topBoundary);
				int frameY = topBoundary - (centerTop + segmentCount + 12);
				// drawFrame gets half of imageUpD's height with index 0 or 1 of 2. Short screens
				// draw only index 0; taller ones add index 1 five pixels lower.
				if (this.height < 208) {
					GraphicsUtil.drawFrame(g, this.imageUpD, this.originX
							+ (this.width - this.imageUpD.getWidth() >> 1), frameY,
							this.imageUpD.getWidth(), this.imageUpD.getHeight() / 2, 0, 2, false);
				} else {
					GraphicsUtil.drawFrame(g, this.imageUpD, this.originX
							+ (this.width - this.imageUpD.getWidth()) / 2, frameY,
							this.imageUpD.getWidth(), this.imageUpD.getHeight() / 2, 0, 2, false);
					GraphicsUtil.drawFrame(g, this.imageUpD, this.originX
							+ (this.width - this.imageUpD.getWidth()) / 2,
							frameY + 5 + this.imageUpD.getHeight() / 2, this.imageUpD
							.getWidth(),
							this.imageUpD.getHeight() / 2, 1, 2, false);
				}
				int topY = frameY - (this.imageUpU.getHeight() + segmentCount);
				g.drawImage(this.imageUpU, this.originX
						+ (this.width - this.imageUpU.getWidth() >> 1), topY, 0);
			}
			break;
		case 5:
			if (this.imageCLogin != null && this.imageUpD != null && this.imageUpU != null) {
				int availableHeight = 0;
				int spacing = 0;
				g.setColor(backgroundColor);
				g.fillRect(this.originX, this.originY, this.width, this.height);
				int centerOffset = 0;
				// Three height bands set the offsets. At 320, centerOffset = icon height + 46 and
				// spacing = 120. At 220, it is + 9 (1980 / 212) and spacing = 49. At 160, it is +
				// 5 and spacing = 45.
				if (this.height > 264) {
					centerOffset = this.imageCLogin.getHeight() + this.height * 23 / 160;
					spacing = this.height * 15 / 40;
				} else if (this.height > 184) {
					centerOffset = this.imageCLogin.getHeight() + this.height * 9 / 212;
					spacing = this.height * 12 / 53;
				} else {
					centerOffset = this.imageCLogin.getHeight() + 5;
					spacing = this.height * 9 / 32;
				}
				int frameHeight = spacing + (this.height < 208 ? this.imageUpD.getHeight() / 2
						: this.imageUpD.getHeight());
				g.drawImage(this.imageCLogin, this.originX
						+ (this.width - this.imageCLogin.getWidth()) / 2, this.originY
						+ this.height - centerOffset, 0);
				if (this.height < 208) {
					GraphicsUtil.drawFrame(g, this.imageUpD, this.originX
							+ (this.width - this.imageUpD.getWidth()) / 2, this.originY
							+ this.height - frameHeight + 6, this.imageUpD.getWidth(),
							this.imageUpD.getHeight() / 2, 0, 2, false);
				} else {
					g.drawImage(this.imageUpD, this.originX
							+ (this.width - this.imageUpD.getWidth()) / 2, this.originY
							+ this.height - frameHeight, 0);
				}
				int shadowX = this.originX + this.width / 2 - this.imageUpU.getHeight();
				int shadowY = this.originY + this.height - frameHeight - this.imageUpU.getHeight()
						- 20;
				// The ring is lifted 9 more pixels on screens under 144 high, and 22 on taller
				// ones.
				if (this.height < 144) {
					shadowY -= 9;
				} else {
					shadowY -= 22;
				}
				g.translate(shadowX, shadowY);
				drawRotatingIcon(g, 20, 10, 18, this.imageUpU);
				g.translate(-shadowX, -shadowY);
			}
			break;
		}
	}

	/**
	 * Builds the offset table once, from the first call's arguments: twelve points on a ring of
	 * the given radius, about 30 degrees apart. The 20/10/18 set of state 5 therefore only takes
	 * effect if the table was null, as after update() clears it at loadState 4. Each call draws
	 * one frame at every point, giving the point at position i frame 11 − i of 12. wavePhase then
	 * moves one point further, so the frame pattern turns by one step per paint.
	 */
	private void drawRotatingIcon(Graphics g, int radius, int shortLeg, int longLeg, Image image) {
		if (this.wavePoints == null) {
			this.wavePhase = 0;
			this.wavePoints = new int[24];
			this.wavePoints[0] = radius;
			this.wavePoints[1] = 0;
			this.wavePoints[2] = longLeg;
			this.wavePoints[3] = shortLeg;
			this.wavePoints[4] = shortLeg;
			this.wavePoints[5] = longLeg;
			this.wavePoints[6] = 0;
			this.wavePoints[7] = radius;
			this.wavePoints[8] = -shortLeg;
			this.wavePoints[9] = longLeg;
			this.wavePoints[10] = -longLeg;
			this.wavePoints[11] = shortLeg;
			// Points 6 to 11 are the negations of points 0 to 5, so each sits opposite its partner
			// through the centre.
			for (int i = 0; i < 12; i++) {
				this.wavePoints[i + 12] = -this.wavePoints[i];
			}
		}
		for(int i=0; i<12; i++) {
			// The highest index is 22 + 22 = 44, so a single subtraction of 24 always stays in
			// range. With phase 22 and i = 1, xIndex 24 wraps to 0.
			int xIndex = wavePhase + i * 2;
			int yIndex = wavePhase + 1 + i * 2;
			GraphicsUtil.drawFrame(g, image,
					this.wavePoints[xIndex < 24 ? xIndex : xIndex - 24],
					this.wavePoints[yIndex < 24 ? yIndex : (yIndex - 24)], 
							image.getHeight(),
							image.getHeight(), 11 - i, 12, true);
		}
		this.wavePhase += 2;
		if (this.wavePhase >= this.wavePoints.length) {
			this.wavePhase = 0;
		}
	}
}
