import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single image centred over a colour or an animated scene. Any key hands the screen back to
 * the MIDlet, which decides what follows.
 */
public final class ImageScreen extends Canvas implements Runnable {

  /** Background color */
  private int backgroundColor = 0xffffff;

  /** Scene background */
  private Scene background = null;

  /** Main MIDlet */
  private MobilePet app = null;

  /** The image shown */
  private Image image;

  /** Application refresh thread */
  public Thread refreshThread = null;


  /********** Construction **********************************************************************/

  /** 
   * Constructor, which loads the image at once
   */
  public ImageScreen(String imagePath, MobilePet app, boolean fullScreen) { 

    // Initialize members
    setFullScreenMode(fullScreen);
    this.app = app;
    image = ResourceManager.loadImage(imagePath);
  }


  public final void setBackgroundColor(int color) { backgroundColor = color; }

  public final void setPanel(Scene panel) { background = panel; }


  /********** Drawing ***************************************************************************/

  /**
   * Unload the image
   */
  public final void purgeResources() {

    image = null;
  }


  /**
   * Paint the image
   */
  public final void paint(Graphics g) {

    // Clear background
    if(background != null)
      background.draw(g);
    else {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
    }

    if(image != null)
      g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
  }


  /** 
   * Any key moves on
   */
  public final void keyPressed(int code) {

    app.onCanvasHidden(this);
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
