/*
 * Shows the pet's details over the shared animated Scene and lets the player use an owned item.
 * paint reads the pet's name, age, money and five stats scaled to the bar width, then the item at
 * selectedIndex. keyPressed moves selectedIndex through the owned items with wrap-around and
 * consumes the selected one. showNotify starts a thread that updates the panel and repaints every
 * 50 ms, and hideNotify lets it end. loadResources must run before the screen is painted, since
 * paint draws moneyImage without a null check.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pet Info: the pet's name, age, money and stats, and the items it owns. A selected item is used
 * with "Use".
 */
public final class OverviewScreen extends Canvas implements Runnable {

	private MobilePet container = null;
	private PetSimulation pet = null;
	private ResourceManager context = null;
	private Scene panel = null;
	
	private Image titleImage = null;
	private Image moneyImage = null;
	
	/** Index among the owned items */
	private int selectedIndex = 0;
	
	/**
	 * Labels in the same order as the bars array in paint, so entry i captions bars[i].
	 */
	private String[] statNames = {"Happiness", "Grooming", "Cuddliness", "Loveliness", "Health"};
	
	/** Width of a full stat bar */
	private int barWidth = 60;
	
	// update thread
	public Thread t = null;
	
	/**
	 Constructor
	 @param container
	 @param pet
	 @param context
	 */
	public OverviewScreen(MobilePet container, PetSimulation pet, ResourceManager context) {
		setFullScreenMode(true);
		
		this.container = container;
		this.pet = pet;
		this.context = context;
	}
	
	public final void loadResources() {
		this.titleImage = ResourceManager.loadImage("/info_title.png");
		this.moneyImage = ResourceManager.loadImage("/money.png");
	}

	public final void purgeResources() {
		this.titleImage = null;
		this.moneyImage = null;
		
		if (this.context.enabled)
			System.gc();
	}
	
	/**
	 * Both images are loaded and cleared together, so testing one of them is enough.
	 */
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
	 @param selectedIndex
	 */
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 Draws the pet's details over the menu panel.
	 */
	public final void paint(Graphics g) {
		if (this.panel != null)
			panel.draw(g);
		
		// Left edge of the text column: the panel is centred and the text sits 8 px inside it, so
		// with a 240 px screen and a 200 px panel, x is 28.
		int x = (this.getWidth()-this.context.panelImage.getWidth()) / 2 + 8;
		// nine 13 px rows, as in the menu
		int y = this.context.drawPanel(g, this, this.titleImage);
		StringUtil font = this.context.outlineFont;
		
		this.context.cartoonFont.drawText(g, this.pet.name, (this.getWidth() - this.context.cartoonFont.stringWidth(this.pet.name)) / 2, y - 2);
		y += 13;
		font.drawText(g, "Age: " + this.pet.getAgeText(), x, y);
		y += 13;
		g.drawImage(this.moneyImage, x, y, Graphics.TOP | Graphics.LEFT);
		font.drawText(g, Integer.toString(this.pet.money), x + this.moneyImage.getWidth() + 3, y);
		y += 13;
		
		int[] bars = {
			this.pet.scaleHappiness(this.barWidth),
			this.pet.scaleGrooming(this.barWidth),
			this.pet.scaleCuddliness(this.barWidth),
			this.pet.scaleHunger(this.barWidth),
			this.pet.scaleHealth(this.barWidth)
		};
		for (int i = 0; i < bars.length; i++) {
			font.drawText(g, this.statNames[i], x, y);
			g.setColor(0xffffff);
			// Each bar starts 80 px right of the column to clear the stat name. The white box
			// spans the full 60 px, the green fill is the scaled value, and the black outline is
			// drawn last so it stays on top of the fill.
			g.fillRect(x + 80, y + 2, this.barWidth, 8);
			g.setColor(0x019067);
			g.fillRect(x + 80, y + 2, bars[i], 8);
			g.setColor(0x000000);
			g.drawRect(x + 80, y + 2, this.barWidth, 8);
			y += 13;
		}
		
		// the selected item with its count
		String item = "No items";
		// Use is offered only when an item is owned; with none, the text reads No items and FIRE
		// does nothing.
		if (this.pet.countOwnedItems() > 0) {
			ShopItem owned = this.pet.getItemAt(this.selectedIndex);
			item = owned.name + " x" + this.pet.getItemCount(this.pet.getItemSlotAt(this.selectedIndex));
			this.context.drawBottomRight(g, this, "Use");
		}
		this.context.cartoonFont.drawText(g, item, (this.getWidth() - this.context.cartoonFont.stringWidth(item)) / 2, y - 2);
		
		this.context.drawBottomLeft(g, this, "Back");
	}

	/**
	 @see javax.microedition.lcdui.Canvas#keyPressed()
	 */
	public final void keyPressed(int keyCode) {
		int count = this.pet.countOwnedItems();
		int gameAction = this.getGameAction(keyCode);
		
		if (!this.context.touchKeys && keyCode == -6 || this.context.touchKeys && (keyCode == -21 || keyCode == 21)) {
			this.container.showPetMenu();
		} else if (!this.context.touchKeys && keyCode == -7 || this.context.touchKeys && (keyCode == -22 || keyCode == 22)
				|| gameAction == Canvas.FIRE) {
			if (count > 0) {
				// consumeItem takes the index among owned items, and using up the last of a kind
				// shrinks the list. Using the only copy of the third of three items leaves two, so
				// selectedIndex 2 is reset to 0.
				this.pet.consumeItem(this.selectedIndex);
				this.context.playSound("chime_up");
				// an item used up leaves the list
				if (this.selectedIndex >= this.pet.countOwnedItems())
					this.selectedIndex = 0;
			}
		} else if (count > 0 && gameAction == Canvas.UP) {
			// UP wraps from the first item to the last: with three items, index 0 becomes 2.
			this.selectedIndex = (this.selectedIndex == 0 ? count : this.selectedIndex) - 1;
		} else if (count > 0 && gameAction == Canvas.DOWN) {
			// Testing >= rather than == also sends an index left past the end back to 0.
			this.selectedIndex = this.selectedIndex >= count - 1 ? 0 : this.selectedIndex + 1;
		}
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
		this.t = null;
	}

	/**
	 Updates the panel and repaints about every 50 ms.
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		// The loop ends when stopUpdates clears t or a newer thread replaces it, at most one 50 ms
		// sleep later.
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
