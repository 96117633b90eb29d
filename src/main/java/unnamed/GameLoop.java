/*
 * Runs a game as a thread that owns one shared canvas and drives subclass hooks in a fixed
 * per-frame order. Constructing a subclass stores it in the static instance and creates the
 * canvas. The static accessors dereference that canvas, so a subclass must be constructed before
 * they are called.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameLoop extends Thread {
    public static boolean passRawKeys;
    /**
     * Checked between every frame step, so setting it ends the loop mid-frame; run never clears
     * it, so a later run exits right after its setup calls.
     */
    public static boolean stopped;
    public static int keyLeftSoft;
    public static int keyRightSoft;
    public static int keyUp;
    public static int keyDown;
    public static int keyLeft;
    public static int keyRight;
    public static int keyFire;
    public static boolean mediumFontDefault;
    static GameLoop instance;
    private static GameCanvas canvas;
    
  protected GameLoop() {
    instance = this;
    canvas = new GameCanvas();
  } 

  public static int getCanvasSize(boolean width) {
    return width ? canvas.getWidth() : canvas.getHeight();
  }

  public static Canvas getCanvas() {
    return canvas;
  } 

  public static void resetInput() {
    canvas.resetInput();
  } 

  /**
   * Clears pending input and repeats the full-screen request before handing layout to the
   * subclass.
   */
  public final void runFrame() {
    canvas.resetInput();
    requestFullScreen();
    requestLayout();
  }

    abstract protected void onStart();

    abstract protected void updateState();

    abstract protected void updatePhysics();

    abstract protected void render(Graphics g);

    abstract protected void requestLayout();

    abstract protected void handleKeyPressed(int key);
    abstract protected void handleKeyReleased(int key);
    abstract protected void handleKeyRepeated(int key);
    abstract protected void handlePointerPressed(int x, int y);
    abstract protected void handlePointerDragged(int x, int y);
    abstract protected void handlePointerReleased(int x, int y);

    abstract protected void processInput();

    private static void requestFullScreen() {
        if (!Application.a.isMidp2) {
            return;
        }
        canvas.requestFullScreen();
    }

  public final void run() {
    onStart();
    canvas.setReady(true);
    requestFullScreen();
    while (!stopped) {
      canvas.dispatchInput();
      if (stopped) return;
      processInput();
      if (stopped) return;
      updateState();
      if (stopped) return;
      updatePhysics();
      if (stopped) return;
      canvas.repaintNow();
      try {
        // Each frame sleeps 20 ms on top of its own work, which caps the rate at 50 frames per
        // second; an interrupted sleep is ignored and the loop goes on.
        Thread.sleep(20L);
      } catch (Exception localException) {}
    } 
  }

  
}
