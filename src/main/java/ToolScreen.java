/*
 * Shows the shop over the shared animated Scene: the pet's money, a scrolling window of shop items
 * with price and owned count, and the selected item's description. keyPressed moves selectedIndex
 * with wrap-around and buys on FIRE or the right-hand key codes. A refused purchase sets message
 * and showingMessage; paint then draws the message over a panel, and the next key only dismisses
 * it. showNotify starts a thread that updates the panel and repaints every 50 ms, and hideNotify
 * ends it. loadResources must run first, since paint draws its images without null checks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shop: the items of ResourceManager.shopItems with their prices and owned counts, the
 * selected one's description and the pet's money. "Buy" takes the price and adds the item.
 */
public final class ToolScreen extends Canvas implements Runnable {

	private MobilePet container = null;
	private PetSimulation pet = null;
	private ResourceManager context = null;
	private Scene panel = null;
	
	private Image titleImage = null;
	private Image moneyImage = null;
	/**
	 * Backdrop of the refusal message, centred on the screen.
	 */
	private Image messagePanel = null;
	
	/** Index into the shop items */
	private int selectedIndex = 0;
	
	/** How many items show at once */
	private int visibleItems = 5;
	
	/**
	 While true, the next key press only closes the message.
	 */
	private boolean showingMessage = false;
	private String message = "";
	
	// update thread
	public Thread t = null;
	
	/**
	 Constructor
	 @param container
	 @param pet
	 @param context
	 */
	public ToolScreen(MobilePet container, PetSimulation pet, ResourceManager context) {
		setFullScreenMode(true);
		
		this.container = container;
		this.pet = pet;
		this.context = context;
	}
	
	public final void loadResources() {
		this.titleImage = ResourceManager.loadImage("/shop_title.png");
		this.moneyImage = ResourceManager.loadImage("/money.png");
		this.messagePanel = ResourceManager.loadImage("/game_panel.png");
	}

	public final void purgeResources() {
		this.titleImage = null;
		this.moneyImage = null;
		this.messagePanel = null;
		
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
	 Draws the items over the menu panel.
	 */
	public final void paint(Graphics g) {
		if (this.panel != null)
			panel.draw(g);
		
		// x starts at the panel's left edge so that right can be taken from it. Both are then
		// moved 8 px inside the panel.
		int x = (this.getWidth()-this.context.panelImage.getWidth()) / 2;
		int y = this.context.drawPanel(g, this, this.titleImage);
		int right = x + this.context.panelImage.getWidth() - 8;
		x += 8;
		StringUtil font = this.context.outlineFont;
		
		// money
		g.drawImage(this.moneyImage, x, y, Graphics.TOP | Graphics.LEFT);
		font.drawText(g, Integer.toString(this.pet.money), x + this.moneyImage.getWidth() + 3, y);
		y += 13;
		
		// a window of items around the selected one
		int count = this.context.shopItems.size();
		// Centres the window on the selection but keeps it inside the list. With 10 items and 5
		// visible, index 7 gives first 5 (items 5 to 9) and index 1 gives first 0. With fewer
		// items than visible, the max keeps first at 0.
		int first = Math.max(0, Math.min(this.selectedIndex - this.visibleItems / 2, count - this.visibleItems));
		for (int i = first; i < count && i < first + this.visibleItems; i++) {
			ShopItem item = (ShopItem) this.context.shopItems.elementAt(i);
			StringUtil itemFont = (i == this.selectedIndex) ? this.context.cartoonFont : font;
			// The price is followed by the owned count, looked up by the shop index, and
			// right-aligned at right.
			String price = item.price + " (" + this.pet.getItemCount(i) + ")";
			itemFont.drawText(g, item.name, x, y);
			itemFont.drawText(g, price, right - itemFont.stringWidth(price), y);
			y += 13;
		}
		
		// the selected item's description
		if (count > 0) {
			ShopItem selected = (ShopItem) this.context.shopItems.elementAt(this.selectedIndex);
			String[] lines = StringUtil.split("\n", font.wrap(selected.description, right - x));
			for (int i = 0; i < lines.length; i++) {
				font.drawText(g, lines[i], x, y);
				y += font.lineHeight;
			}
		}
		
		if (this.showingMessage) {
			x = (this.getWidth() - this.messagePanel.getWidth()) / 2;
			y = (this.getHeight() - this.messagePanel.getHeight()) / 2;
			g.drawImage(this.messagePanel, x, y, Graphics.TOP | Graphics.LEFT);
			
			String[] lines = StringUtil.split("\n", font.wrap(this.message, 130));
			// Centres the block of lines vertically, each line taking the font's line height plus
			// 3 px.
			y = (this.getHeight() - (lines.length * (font.lineHeight + 3))) / 2;
			for (int i = 0; i < lines.length; i++) {
				font.drawText(g, lines[i], (this.getWidth() - font.stringWidth(lines[i])) / 2, y);
				y += font.lineHeight + 3;
			}
		} else {
			// Back and Buy are hidden while a message covers the screen.
			this.context.drawBottomLeft(g, this, "Back");
			this.context.drawBottomRight(g, this, "Buy");
		}
	}
	
	/**
	 Buys the selected item, unless the money is short or a single item is already owned.
	 */
	private void buySelected() {
		ShopItem item = (ShopItem) this.context.shopItems.elementAt(this.selectedIndex);
		
		// The money check comes first, so an item that is both unaffordable and already owned
		// reports the money, not the ownership.
		if (this.pet.money < item.price) {
			this.message = "Sorry, you don't have enough money for " + item.name + ".\n\nPress Any Key";
			this.showingMessage = true;
		} else if (!item.multiple && this.pet.getItemCount(this.selectedIndex) > 0) {
			this.message = "You already have " + item.name + ".\n\nPress Any Key";
			this.showingMessage = true;
		} else {
			// buyItem receives the shop index and the price to take.
			this.pet.buyItem(this.selectedIndex, item.price);
			this.context.playSound("cashreg");
		}
	}

	/**
	 @see javax.microedition.lcdui.Canvas#keyPressed()
	 */
	public final void keyPressed(int keyCode) {
		int count = this.context.shopItems.size();
		int gameAction = this.getGameAction(keyCode);
		
		// While a message shows, any key only closes it, so that press never also navigates or
		// buys.
		if (this.showingMessage) {
			this.showingMessage = false;
		} else if (!this.context.touchKeys && keyCode == -6 || this.context.touchKeys && (keyCode == -21 || keyCode == 21)) {
			this.container.showPetMenu();
		} else if (!this.context.touchKeys && keyCode == -7 || this.context.touchKeys && (keyCode == -22 || keyCode == 22)
				|| gameAction == Canvas.FIRE) {
			if (count > 0)
				this.buySelected();
		} else if (count > 0 && gameAction == Canvas.UP) {
			this.selectedIndex = (this.selectedIndex == 0 ? count : this.selectedIndex) - 1;
		} else if (count > 0 && gameAction == Canvas.DOWN) {
			// DOWN on the last item goes back to the first, so with 4 items, index 3 becomes 0.
			this.selectedIndex = this.selectedIndex == count - 1 ? 0 : this.selectedIndex + 1;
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
		// A thread keeps running only while it is the one held in t, so stopUpdates ends it after
		// at most one more sleep.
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
