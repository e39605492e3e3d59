/*
 * Shows help pages over the shared animated Scene, one page for each entry of the parallel titles
 * and pages arrays. paint draws a numbered heading from titles and the page text wrapped to the
 * panel width. keyPressed turns the page with LEFT and RIGHT, wrapping at both ends, or returns to
 * the pet menu. showNotify starts a thread that updates the panel and repaints every 50 ms, and
 * hideNotify ends it. loadResources must run first so that the title image is there.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help: a page for each item of the main menu, turned with LEFT and RIGHT.
 */
public final class PlayScreen extends Canvas implements Runnable {

	private MobilePet container = null;
	private ResourceManager context = null;
	private Scene panel = null;
	
	private Image titleImage = null;
	
	/** The page shown; LEFT and RIGHT wrap around the ends */
	private int page = 0;
	
	/**
	 * Must keep the same length and order as pages, since paint indexes both arrays with page but
	 * bounds page by pages.length only.
	 */
	private String[] titles = {"Pet Info", "Biorhythms", "Kiss Chase", "Bath Time", "Dress Up", "Tickle", "Shop", "Help", "Exit"};
	
	private String[] pages = {
		"Shows your pet's name, age and money, how happy, groomed, cuddly, lovely and healthy it is, and the items it owns. Select an item and choose 'Use' to give it to your pet.",
		"Enter your date of birth and your pet reads your biorhythms: an overview for today, the emotional, physical and intellectual graphs, and your next power days.",
		"Chase your girlfriend through the maze and give her a kiss. Eat the dots to clear a level. The more kisses, the more money you get.",
		"Give your pet a bath. The longer it soaks, the more money you get, and your pet comes out well groomed.",
		"Choose your pet's hair, glasses, face, neck and jacket with the arrow keys. Some styles need items from the shop.",
		"Press the numbers as they pass through the box to tickle your pet. Tickling calms a naughty pet down.",
		"Spend your pet's money on food, treats and clothes. Some items can only be bought once.",
		"Turn the pages with left and right.",
		"Saves your pet and closes the game. Your pet will be waiting for you next time."
	};
	
	// update thread
	public Thread t = null;
	
	/**
	 Constructor
	 @param container
	 @param pet
	 @param context
	 */
	public PlayScreen(MobilePet container, PetSimulation pet, ResourceManager context) {
		setFullScreenMode(true);
		
		this.container = container;
		this.context = context;
	}
	
	public final void loadResources() {
		this.titleImage = ResourceManager.loadImage("/help_title.png");
	}

	public final void purgeResources() {
		this.titleImage = null;
		
		if (this.context.enabled)
			System.gc();
	}
	
	public final boolean isPurged() {
		return this.titleImage == null;
	}
	
	/**
	 @param panel
	 */
	public final void setPanel(Scene panel) {
		this.panel = panel;
	}

	/**
	 Draws the page over the menu panel.
	 */
	public final void paint(Graphics g) {
		if (this.panel != null)
			panel.draw(g);
		
		int y = this.context.drawPanel(g, this, this.titleImage);
		// On page index 2 of nine, this reads 3/9 Kiss Chase.
		String title = (this.page + 1) + "/" + this.pages.length + " " + this.titles[this.page];
		this.context.cartoonFont.drawText(g, title, (this.getWidth() - this.context.cartoonFont.stringWidth(title)) / 2, y - 2);
		y += 13;
		
		// Wrapping to the panel width less 16 leaves 8 px on each side, and each line is then
		// centred on the screen.
		String[] lines = StringUtil.split("\n", this.context.outlineFont.wrap(this.pages[this.page], this.context.panelImage.getWidth() - 16));
		for (int i = 0; i < lines.length; i++) {
			this.context.outlineFont.drawText(g, lines[i], (this.getWidth() - this.context.outlineFont.stringWidth(lines[i])) / 2, y);
			y += this.context.outlineFont.lineHeight;
		}
		
		this.context.drawBottomLeft(g, this, "Back");
	}

	/**
	 @see javax.microedition.lcdui.Canvas#keyPressed()
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		
		if (!this.context.touchKeys && keyCode == -6 || this.context.touchKeys && (keyCode == -21 || keyCode == 21)) {
			this.container.showPetMenu();
		} else if (gameAction == Canvas.LEFT) {
			// LEFT on the first page goes to the last, so page 0 becomes 8.
			this.page = (this.page == 0 ? this.pages.length : this.page) - 1;
		} else if (gameAction == Canvas.RIGHT) {
			// RIGHT on the last page, index 8, goes back to 0.
			this.page = this.page == this.pages.length - 1 ? 0 : this.page + 1;
		}
		// Repaints after any key, handled or not, so a new page shows without waiting for the
		// update thread.
		this.repaint();
	}

	
	/***************************************************************************
	 * MULTITHREADED
	 **************************************************************************/
	private void startUpdates() {
		if (this.t == null) {
			this.t = new Thread(this);
			this.t.start();
		}
	}

	/**
	 Stops the update thread.
	 */
	public final void stopUpdates() {
		// Only clears the reference. The running thread notices at its next loop check and ends,
		// so a later showNotify can start a fresh one.
		this.t = null;
	}

	/**
	 Updates the panel and repaints about every 50 ms.
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		// A thread keeps running only while it is the one held in t.
		while (this.t == thisThread) {
			if (this.panel != null)
				this.panel.update();
			
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (Exception e) {}
		}
	}

	public final void showNotify() {
		this.startUpdates();
	}

	public final void hideNotify() {
		this.stopUpdates();
	}
}
