import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sound prompt over an optional animated scene. Either soft key records the choice and moves on to
 * the splash screen.
 */
public final class LoadingScreen extends Canvas implements Runnable {

  /** Background color */
  public int backgroundColor = 0xffffff;

  /** Scene background */
  public Scene background = null;

  /** UI for load modal */
  private ResourceManager ui = null;

  /** Main MIDlet */
  private MobilePet app = null;

  /** Background panel image */
  private Image panelImage;

  /** Application refresh thread */
  public Thread refreshThread = null;


  /********** Construction **********************************************************************/

  /** 
   * Constructor 
   */
  public LoadingScreen(MobilePet app, ResourceManager ui) { 

    // Initialize members
    setFullScreenMode(true);
    this.ui = ui;
    this.app = app;
  }


  /********** Drawing ***************************************************************************/

  /**
   * Load panel image
   */
  public final void loadPanel() {

    panelImage = ResourceManager.loadImage("/panel.png");
  }


  /**
   * Unload panel image
   */
  public final void releasePanel() {

    panelImage = null;
    // Garbage collection is requested only when ui.enabled is set.
    if(ui.enabled) System.gc();
  }


  /**
   * Paint the sound prompt
   */
  public final void paint(Graphics g) {

    // Clear background
    if(background != null)
      background.draw(g);
    else {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
    }


    // Draw panel
    int x = (getWidth() - panelImage.getWidth()) / 2;
    int y = (getHeight() - panelImage.getHeight()) / 2;
    // loadPanel must run before paint, since panelImage is used unchecked when centering.
    g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

    // Key commands
    ui.drawBottomLeft(g, this, "No");
    ui.drawBottomRight(g, this, "Yes");

    // Draw the question
    String message = "Would you like to enable in-game sounds?";
    // The message is wrapped to 130 pixels, then split into separate lines.
    String lines[] = StringUtil.split("\n", ui.outlineFont.wrap(message, 130));

    // The text block is centred vertically with 3 pixels between lines. Three 12-pixel lines on a
    // 320-pixel screen start at (320 - 45) / 2 = 137.
    int lineY = (getHeight() - lines.length * (ui.outlineFont.lineHeight + 3)) / 2;

    for(int j = 0; j < lines.length; j++) {
      ui.outlineFont.drawText(g, lines[j], (getWidth() - ui.outlineFont.stringWidth(lines[j])) / 2, 
          lineY);
      lineY += ui.outlineFont.lineHeight + 3;
    }
  }


  /** 
   * Process device keys
   */
  public final void keyPressed(int code) {

    // Accept and apply configuration
    if(!ui.touchKeys && (code == -6) || ui.touchKeys && ((code == -21) ||
        (code == 21))) {
      // Left soft key (-6, or 21/-21 with touch keys) means "No".
      ui.soundEnabled = false;
      app.showSplash();
    }
    else if(!ui.touchKeys && (code == -7) || ui.touchKeys && ((code == -22) ||
        (code == 22))) {
      ui.soundEnabled = true;
      app.showSplash();
    } 
  }


  /********** Threading *************************************************************************/

  /** 
   * Start the refresh thread 
   */
  private void startThread() {

    // A thread starts only if none is running and there is a scene to animate.
    if(refreshThread == null && background != null) {
      refreshThread = new Thread(this);
      refreshThread.start();
    }
  }


  /** 
   * Stop the refresh thread 
   */
  private void stopThread() { refreshThread = null; }


  /** 
   * Animate the background scene using a background thread 
   */
  public final void run() {

    Thread thisThread = Thread.currentThread();

    // hideNotify nulls refreshThread to end this loop; a later showNotify can start a fresh
    // thread.
    while(refreshThread == thisThread) {

      if(background != null)
        background.update();

      repaint();
      serviceRepaints();

      // Sleep for 50 msec
      try { Thread.sleep(50); } catch(Exception e) { }
    }
  }


  public final void showNotify() { startThread(); }

  public final void hideNotify() { stopThread(); }
}
