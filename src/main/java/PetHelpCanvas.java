import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu canvas for the biorhythm screens. While shown, its own thread updates the overlay panel and
 * repaints about every 50 ms.
 */
public final class PetHelpCanvas extends Canvas implements
		Runnable  {

	private MobilePet container = null;
	private ResourceManager context = null;
	private Scene panel = null;
	private BiorhythmCanvas powerDaysScreen = null;
	private GraphCanvas graphScreen = null;
	
	private Image titleImage = null;
	private int selectedIndex = 0;
	
	private String items[] = new String[] {	
		"Overview",
		"Combined Graph",
		"Emotional Graph",
		"Physical Graph",
		"Intellectual Graph",
		"Power Days",
		"Settings"
	};
	
	// update thread
	public Thread t = null;
	
	/**
	 Constructor
	 @param container
	 @param pet
	 @param context
	 */
	public PetHelpCanvas(MobilePet container,
			PetSimulation pet, ResourceManager context) {
		setFullScreenMode(true);
		
		this.container = container;
		this.context = context;
	}
	
	public final void loadResources() {
		if (this.context.debug)
			this.context.log("PetHelpCanvas.loadResources()", true);
		
		this.titleImage = ResourceManager.loadImage("/bio_title.png");
		ResourceManager.loadImage("/game_panel.png");

		if (this.context.debug)
			this.context.log("PetHelpCanvas.loadResources(): Resources loaded", true);		
	}

	public final void purgeResources() {
		if (this.context.debug)
			this.context.log("PetHelpCanvas.purgeResources()", true);

		this.titleImage = null;
		
		if (this.context.enabled)
			System.gc();	
		
		if (this.context.debug)
			this.context.log("PetHelpCanvas.purgeResources(): Resources purged.", true);
	}
	
	/**
	 @param panel
	 */
	public final void setPanel(Scene panel) {
		this.panel = panel;
	}
	
	/**
	 @param powerDaysScreen
	 */
	public final void setPowerDaysScreen(BiorhythmCanvas powerDaysScreen) {
		this.powerDaysScreen = powerDaysScreen;
	}
	
	/**
	 @param graphScreen
	 */
	public final void setGraphScreen(GraphCanvas graphScreen) {
		this.graphScreen = graphScreen;
	}

	/**
	 Draws the biorhythm menu.
	 */
	public final void paint(Graphics g) {
		// draw the overlay panel first
		if (this.panel != null)
			panel.draw(g);
		
		// Centres the menu panel vertically. The title is drawn straddling the panel's top edge,
		// so half the title height sits above the panel.
		int y = (this.getHeight()-this.context.panelImage.getHeight())/2;
		// draw background panel
		g.drawImage(this.context.panelImage, (this.getWidth()-this.context.panelImage.getWidth()) / 2, y, Graphics.TOP | Graphics.LEFT);

		// draw title image, at least 2 pixels below the top
		int titleY = y - this.titleImage.getHeight() / 2;
		// On short screens the title would start above the screen, so it is clamped 2 px from the
		// top.
		if (titleY < 2)
			titleY = 2;
			
		g.drawImage(this.titleImage, (this.getWidth()-this.titleImage.getWidth()) / 2, titleY, Graphics.TOP|Graphics.LEFT);
		
		// draw menu items
		y += this.titleImage.getHeight() / 2 + 10;
		// Items start half a title height plus 10 px below the panel top and are 13 px apart. The
		// highlighted item is raised 2 px.
		for (int i = 0; i < this.items.length; i++) {
			// draw the selected item
			if (this.selectedIndex == i)
				this.context.cartoonFont.drawText(g, this.items[i], (this.getWidth() - this.context.cartoonFont.stringWidth(this.items[i])) / 2, y - 2);
			else
				this.context.outlineFont.drawText(g, this.items[i], (this.getWidth() - this.context.outlineFont.stringWidth(this.items[i])) / 2, y);
				
			y += 13;
		}
			
		// back & select
		this.context.drawBottomLeft(g, this, "Back");
		this.context.drawBottomRight(g, this, "Select");
	}

	/**
	 Used when the user makes a selection. Selections are handled
	 by this method.
	 */
	private void openSelected() {
		Canvas gotoScreen = null;

		System.out.println("selectedIndex="+this.selectedIndex);
		
		// overview screen
		if (this.selectedIndex == 0) {
			// Until the power days screen is set up, it opens that screen's settings with argument
			// 2 instead of the overview.
			if(this.powerDaysScreen.hasDob)
				this.powerDaysScreen.showSummary();
			else
				this.powerDaysScreen.setPendingMode(2);

			gotoScreen = this.powerDaysScreen;
		// graph screens
		} else if (this.selectedIndex >= 1 && this.selectedIndex <= 4) {
			// Menu indices 1..4 map to chartType 3..0 in reverse, so chartType = 4 -
			// selectedIndex. For example, "Emotional Graph" (2) gives 2 and "Physical Graph" (3)
			// gives 1.
			switch (this.selectedIndex) {
				case 1:
					this.graphScreen.chartType = 3;
					break;
	
				case 2:
					this.graphScreen.chartType = 2;
					break;
	
				case 3:
					this.graphScreen.chartType = 1;
					break;
	
				case 4:
					this.graphScreen.chartType = 0;
					break;
			}

			// prepare the graph screen
			this.graphScreen.setViewMode(0);
			
			// switch to next page
			if (this.powerDaysScreen.hasDob) {
				// start three days before today
				Date dateToday = new Date();
				
				// 259200000 ms = 3 × 24 × 60 × 60 × 1000, which is three days.
				this.graphScreen.setBaseDate(dateToday.getTime()-259200000);
				this.graphScreen.timeOffset = this.powerDaysScreen.dayDelta-3;

				this.graphScreen.setOffset(0);
				gotoScreen = this.graphScreen;
			} else {
				// Graphs need the power days setup, so the settings are shown instead.
				this.powerDaysScreen.resetMode();
				gotoScreen = this.powerDaysScreen;
			}
		// power days screen
		} else if (this.selectedIndex == 5) {
			if(this.powerDaysScreen.hasDob)
				this.powerDaysScreen.showPowerDays();
			else
				this.powerDaysScreen.setPendingMode(3);

			gotoScreen = this.powerDaysScreen;
		// settings screen
		} else {
			this.powerDaysScreen.resetMode();
			gotoScreen = this.powerDaysScreen;
		}

		// goto the screen
		this.context.display.setCurrent(gotoScreen);
	}
	
	/**
	 @see javax.microedition.lcdui.Canvas#keyPressed()
	 */
	public final void keyPressed(int keyCode) {
		// Left soft key is -6, or -21/21 when touchKeys is set. It is labelled "Back" and goes
		// to the pet menu. Right soft key is -7, or -22/22, and acts like FIRE.
		if (!this.context.touchKeys && keyCode == -6 || this.context.touchKeys && (keyCode == -21 || keyCode == 21)) {
			this.container.showPetMenu();
			return;
		} else if (!this.context.touchKeys && keyCode == -7 || this.context.touchKeys && (keyCode == -22 || keyCode == 22)) {
			openSelected();
			return;
		}

		int gameAction = this.getGameAction(keyCode);
		// UP from 0 wraps to the last item and DOWN from the last wraps to 0, so the index stays
		// in 0..items.length-1.
		if (gameAction == Canvas.UP)
			this.selectedIndex = (this.selectedIndex == 0 ? this.items.length
					: this.selectedIndex)
					- 1;

		else if (gameAction == Canvas.DOWN)
			this.selectedIndex = this.selectedIndex == this.items.length - 1 ? 0
					: this.selectedIndex + 1;

		else if (gameAction == Canvas.FIRE)
			openSelected();
	}

	
	/***************************************************************************
	 * MULTITHREADED
	 **************************************************************************/
	/**
	 Starts the update thread.
	 */
	private void startUpdates() {
		// Only one thread is started. If an old thread is still running, it exits once t no longer
		// refers to it.
		if (this.t == null) {
			this.t = new Thread(this);
			this.t.start();
		}
	}

	/**
	 Stops the update thread.
	 */
	private void stopUpdates() {
		// The thread is not interrupted. Clearing t makes run() exit after its current frame.
		this.t = null;
	}

	/**
	 Controls the updating and repainting of the selected screen. 
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		// The loop runs only while t is this thread, so clearing or replacing t stops it.
		while (this.t == thisThread) {
			// update the panel
			if (this.panel != null)
				this.panel.update();
			
			this.repaint();
			// This blocks until paint finishes, so each frame takes the paint time plus 50 ms.
			this.serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (Exception e) {}
		}
	}

	
	/***************************************************************************
	 * AUTO STARTING & SUSPENDING (MULTITHREADED CANVAS)
	 **************************************************************************/
	/**
	 Starts the update thread.
	 @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	public final void showNotify() {
		// The canvas animates only while visible and stops in hideNotify.
		this.startUpdates();
	}

	/**
	 Stops the update thread.
	 @see javax.microedition.lcdui.Canvas#hideNotify()
	 */
	public final void hideNotify() {
		this.stopUpdates();
	}
}
