/*
 * A dress-up minigame screen. It draws a panda base image with optional hair, glasses, face and
 * jacket layers. Left and right cycle items in the current slot, up and down move between slots,
 * and the results panel shows a random quote and a money reward. startGame resets state and starts
 * a thread whose run loop animates the pointing hands and repaints about every 50 ms until the
 * thread field is cleared. The state field drives both paint and keyPressed: 2 is the instruction
 * panel, 0 is dressing and 1 is results. loadResources must run before the first paint, because
 * paint dereferences panelSmallImage on every frame and panelImage in states 2 and 1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayGameCanvas2 extends Canvas implements Runnable {
	private MobilePet midlet = null;
	private ResourceManager helper = null;
	private PetSimulation playerData = null;

	// Resources
	private Image panelImage = null;
	private Image greenUpImage = null;
	private Image moneyImage = null;
	private Image panelSmallImage = null;
	
	private Image hairImage = null;
	private Image glassesImage = null;
	private Image jacketImage = null;
	private Image faceImage = null;
	
	private Image baseImage = null;
	/**
	 * Set in loadResources to half the spare height, e.g. height 240 with a 200-pixel base gives
	 * 20; the shown code only prints it, since paint anchors the base image to the screen bottom
	 * instead.
	 */
	private int baseYOffset = 0;
	/**
	 * -1 means nothing is worn in that slot; otherwise the index picks the image file number and
	 * the entry in the matching Y and name arrays.
	 */
	private int hairIndex = -1;
	private int glassesIndex = -1;
	private int faceIndex = -1;
	private int jacketIndex = -1;
	
	/**
	 * Only the lengths of these arrays are read, and they set how many items each slot cycles
	 * through in keyPressed.
	 */
	private Image[] hairItems = new Image[6];
	private Image[] glassesItems = new Image[5];
	private Image[] faceItems = new Image[4];
	private Image[] jacketItems = new Image[6];
	
	private Image handRightImage = null;
	private Image handLeftImage = null;
	/**
	 * Top y of each item image on a tall screen, indexed like the item index; on small screens
	 * paint lifts every layer by 15 pixels.
	 */
	private int[] hairY = {20,48,0,20,30,45};
	private int[] glassesY = {95,100,95,97,95};
	private int[] faceY = {125,132,120,127};
	private int[] jacketY = {154,156,156,156,156,156};
	
	private String[] hairNames = {
		"Funky Afro", "50s Throwback", "Wizard", "Top Hat", "Mexican Bandit", "Jolly Roger"
	};
	private String[] glassesNames = {
		"Edna", "Zollo", "Elvis", "Pirate", "Rose Tinted Shades"
	};
	private String[] faceNames = {
		"Lips!", "Vampire", "Moustache", "Goatie"
	};
	private String[] jacketNames = {
		"Priest", "Flouncy Shirt", "Hells Angel", "Admiral", "Glam Rock", "Camouflage"
	};
	
	/**
	 * While a flag is false, keyPressed stops its slot one item short, so the last item stays out
	 * of reach; jacketUnlocked starts false and is not changed here.
	 */
	private boolean jacketUnlocked = false;
	private boolean pirateHatOwned = false;
	private boolean tintedShadesOwned = false;
	
	/**
	 * Both are chosen when the player ends dressing; reward is paid into playerData only when the
	 * results screen is left.
	 */
	private int messageIndex = 0;
	private int reward = 0;
	
	private String[] quotes = {
		"Great, that's a good look",
		"I look stupid!",
		"I look like a freak!",
		"Just the style I'm looking for!",
		"Now that's just silly!",
		"Panda style!",
		"Great choice!",
		"Top style!",
		"Nice look",
		"I look stupid!",
		"Not really what im after today",
		"That's perfect for my mood today",
		"What a lovely outfit",
		"Perfect! I Love It!",
		"I'm the most stylish panda in the world",
	};

	private String instructionText = "Choose a look for your panda, by choosing what to wear on its hair, face and shoulders. You will be rewarded with points and money depending on how well your panda is dressed.\nPress Any Key";

	/**
	 * Rows 0, 1, 2 and 4 select hair, glasses, face and jacket, and up/down skip row 3; handY
	 * gives the pointer height for each row.
	 */
	private int optionCount = 5;
	private int menuIndex = 0;
	private int handY[] = {80,100,130,150,180};
	private int handX = 10;
	/**
	 * Offset of the hands from the screen edges, stepped by run between 0 and 8.
	 */
	private int handSwing = 0;
	private boolean swingUp = true;

	/**
	 * 2 shows instructions, 0 is dressing, 1 shows results; resetGame starts at 2.
	 */
	private int state = 0;
	private long startTime = 0L;
	
	private int width = 0;
	private int height = 0;

	// Timing and repaint thread
	private Thread thread = null;
	/**
	 * Counts run loop frames since resetGame set it to 0; it is not read elsewhere here.
	 */
	private int frameCount = 0;
	
	// Screen size flag
	private boolean smallScreen = false;

	/**
	 * Only stores references and sizes; images come later from loadResources.
	 */
	public PlayGameCanvas2(MobilePet midlet, PetSimulation playerData, ResourceManager helper, int w, int h) {
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.helper = helper;
		this.playerData = playerData;
		this.width = w;
		this.height = h;
		if (this.height < 220) {
			smallScreen = true;
		}
	}

	/**
	 * Loads the instruction panel, result icons, base, hands and banner; paint draws the banner
	 * unconditionally, so it must be loaded before the canvas is shown.
	 */
	public final void loadResources() {
		if (this.helper.debug) {
			this.helper.log("PlayGameCanvas.loadResources()", true);
		}
		// Load graphic resources
		panelImage = ResourceManager.loadImage("/game_panel.png");
		greenUpImage = ResourceManager.loadImage("/games/green_up.png");
		moneyImage = ResourceManager.loadImage("/money.png");
		baseImage = ResourceManager.loadImage("/games/play/base.png");
		
		handRightImage = ResourceManager.loadImage("/games/play/hand_r.png");
		handLeftImage = ResourceManager.loadImage("/games/play/hand_l.png");
		
		System.out.println("baseXOffset calc w:"+ width+ " base.getWidth():" +baseImage.getWidth());
		baseYOffset = (height - baseImage.getHeight()) / 2;
		System.out.println("baseYOffset calc h:"+ height+ " base.getHeight():" +baseImage.getHeight());
		panelSmallImage = ResourceManager.loadImage("/panel_small.png");
		if (this.helper.debug) {
			this.helper.log("PlayGameCanvas.loadResources(): Resources loaded.", true);
		}
	}

	// Method to unload resources when returning to menu and save memory
	public final void purgeResources() {
		if (this.helper.debug) {
			this.helper.log("PlayGameCanvas.purgeResources()", true);
		}
		// Clearing the thread field makes the run loop exit after its current frame.
		thread = null;

		panelImage = null;
		greenUpImage = null;
		moneyImage = null;
		baseImage = null;
		glassesImage = null;
		faceImage = null;
		hairImage = null;
		jacketImage = null;
		panelSmallImage = null;
		
		handRightImage = null;
		handLeftImage = null;
			
		// Garbage collection is requested only when helper.enabled is set.
		if (this.helper.enabled) {
			System.gc();
		}
		if (this.helper.debug) {
			this.helper.log("PlayGameCanvas.purgeResources(): Resources purged.", true);
		}
	}
	/**
	 * The null check means only the first key press after the instructions triggers a collection.
	 */
	private void purgeInstructionPanel(){ // called when user presses a key to remove the instructions panel in preparation for loading the panda
		if (panelImage != null) {
			panelImage = null;
			System.gc();
			System.out.println("purged instruction panel");
		}
	}
	
	/**
	 * paint calls this on every results frame, and the baseImage guard makes the clearing and
	 * collection happen only once.
	 */
	private void purgePanda(){// only call when user has pressed a key to exit dressup app
		if (baseImage != null){
		baseImage = null;
		glassesImage = null;
		faceImage = null;
		hairImage = null;
		jacketImage = null;
		System.gc();
		System.out.println("panda purged");
		}
	}
	
	/**
	 * Reloads the panel and icons freed when dressing began, again only once thanks to the null
	 * check.
	 */
	private void loadResultItems(){
		if (panelImage == null){
			panelImage = ResourceManager.loadImage("/game_panel.png");
			greenUpImage = ResourceManager.loadImage("/games/green_up.png");
			moneyImage = ResourceManager.loadImage("/money.png");
			System.gc();
			System.out.println("loaded results items");
		}
	}
	
	// Load player selected clothes on to base image
	private void loadHair(int index) {
		// Builds the file name from the index, e.g. index 2 gives /games/play/hair2.png; the other
		// loaders follow the same pattern.
		hairImage = ResourceManager.loadImage("/games/play/hair" + index + ".png");
	}
	private void loadGlasses(int index) {
		glassesImage = ResourceManager.loadImage("/games/play/glasses" + index + ".png");
	}
	private void loadFace(int index) {
		faceImage = ResourceManager.loadImage("/games/play/face" + index + ".png");
	}
	private void loadJacket(int index) {
		jacketImage = ResourceManager.loadImage("/games/play/jacket" + index + ".png");
	}
	
	/**
	 * True once the first key press has left the instructions, or after the resources are purged.
	 */
	public final boolean isInstructionPanelPurged() {
		if (this.panelImage == null) { return true; }
		return false;
	}

	public final void run() {
		Thread running = Thread.currentThread();
		// The loop ends as soon as thread stops referring to this thread, which happens through
		// stopGame, purgeResources or a restart.
		while (running == this.thread) {
			// Swing the hands back and forth between 0 and 8 pixels
			if (swingUp) {
				handSwing = handSwing + 2;
				if (handSwing == 8) {
					swingUp = false;
				}
			} else {
				handSwing = handSwing - 2;
				if (handSwing == 0) {
					swingUp = true;
				}
			}
		
			// Draw UI
			long loopStart = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long loopEnd = System.currentTimeMillis();
			// Pads each frame to about 50 ms, e.g. a 20 ms repaint sleeps 30 ms; slower frames do
			// not sleep at all.
			if ((loopEnd - loopStart) < 50) {
				try {
					Thread.sleep(50 - (loopEnd - loopStart));
				} catch (Exception e) { }
			}
			frameCount++;
		}
	}

	public final void startGame() {
		// resetGame clears thread first, so a new thread is always started and any old loop sees
		// the mismatch and exits.
		this.resetGame();
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public final void stopGame() {
		this.thread = null;
	}

	private void resetGame() {
		this.thread = null;
		frameCount = 0;
		startTime = System.currentTimeMillis();
		state = 2;
		hairIndex = -1;
		glassesIndex = -1;
		faceIndex = -1;
		jacketIndex = -1;
		menuIndex = 0;
		
		// Ownership is read from the player's inventory at each start and decides whether the last
		// glasses and hair items can be chosen.
		tintedShadesOwned = (playerData.findItemCount("tinted shades") > 0);
		pirateHatOwned = (playerData.findItemCount("pirate hat") > 0);
	}

	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		// Layers are drawn face, jacket, hair, then glasses, so later items cover earlier ones;
		// each image is centred horizontally, e.g. width 240 and a 60-pixel face give x 90.
		if (baseImage != null) {
			// The base image is anchored to the bottom-left corner, so it sits on the screen
			// bottom whatever the height.
			g.drawImage(baseImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
			
			if (faceIndex >=0 && faceImage !=null) { //only render if player has selected a face
			//middle the face on the base image
				if (!smallScreen) {
					g.drawImage(faceImage, (width/2)-(faceImage.getWidth()/2), faceY[faceIndex], Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(faceImage, (width/2)-(faceImage.getWidth()/2), faceY[faceIndex]-15, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			if (jacketIndex >=0 && jacketImage !=null) { //only render if player has selected a jacket
			//middle the jacket on the base image
				if (!smallScreen) {
					g.drawImage(jacketImage, (width/2)-(jacketImage.getWidth()/2), jacketY[jacketIndex], Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(jacketImage, (width/2)-(jacketImage.getWidth()/2), jacketY[jacketIndex]-15, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			if (hairIndex >=0 && hairImage !=null) {// only render if player has selected hair
			//middle the hair on the head
				if (!smallScreen) {
					g.drawImage(hairImage, (width/2)-(hairImage.getWidth()/2), hairY[hairIndex], Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(hairImage, (width/2)-(hairImage.getWidth()/2), hairY[hairIndex]-15, Graphics.TOP | Graphics.LEFT);
				}
			}
			
			if (glassesIndex >= 0 && glassesImage !=null){ //only render if player has selected glasses
			//middle the glasses on the face
				if (!smallScreen) {
					g.drawImage(glassesImage, (width/2)-(glassesImage.getWidth()/2), glassesY[glassesIndex], Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(glassesImage, (width/2)-(glassesImage.getWidth()/2), glassesY[glassesIndex]-15, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		
		// Banner
		int px = (this.width - panelSmallImage.getWidth()) / 2;
		int py = 2;
		g.drawImage(panelSmallImage, px, py, Graphics.TOP|Graphics.LEFT);

		if (state == 2) {// instructions screen
			// Instructions panel
			px = (this.width - panelImage.getWidth()) >> 1;
			// Spacing uses the helper's own panelSmallImage height, not this canvas's copy.
			py = py + (helper.panelSmallImage.getHeight() + 3);
			g.drawImage(panelImage, px, py, Graphics.TOP|Graphics.LEFT);
		
			// Message
			py = py + 15;
		
			// Wraps the text to 130 pixels and splits on newlines, so the explicit \n before
			// "Press Any Key" forces a separate line.
			String[] lines = StringUtil.split("\n", this.helper.outlineFont.wrap(this.instructionText, 130));
			this.helper.outlineFont.drawText(g, "Dress Up!", (this.width - this.helper.outlineFont.stringWidth("Dress Up!")) >> 1, 13);
			
			if (lines != null) {
				for (int i = 0 ; i < lines.length ; i++) {
					this.helper.outlineFont.drawText(g, lines[i], (this.width - this.helper.outlineFont.stringWidth(lines[i])) >> 1, py);
					py += this.helper.outlineFont.lineHeight + 2;
				}
			}
		} else if (state != 1) {
			
			if (!smallScreen) {
				g.drawImage(handLeftImage, handX+handSwing, handY[menuIndex], Graphics.TOP|Graphics.LEFT);
				// The right hand mirrors the left, moving inward by the same swing from the right
				// edge.
				g.drawImage(handRightImage, this.width-handX-handRightImage.getWidth()-handSwing, handY[menuIndex], Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawImage(handLeftImage, handX+handSwing, handY[menuIndex]-15, Graphics.TOP|Graphics.LEFT);
				g.drawImage(handRightImage, this.width-handX-handRightImage.getWidth()-handSwing, handY[menuIndex]-15, Graphics.TOP|Graphics.LEFT);
			}
			
			g.drawImage(panelSmallImage, (this.width - panelSmallImage.getWidth()) / 2, 2, Graphics.TOP|Graphics.LEFT);

			// The default text shows when the current slot has nothing selected.
			String styleName = "Select a Style";

			if (menuIndex == 0){
				if (hairIndex >= 0){
					styleName = hairNames[hairIndex];
				}
			} else if (menuIndex == 1){
				if (glassesIndex >= 0){
					styleName = glassesNames[glassesIndex];
				}
			} else if (menuIndex == 2){
				if (faceIndex >= 0){
					styleName = faceNames[faceIndex];
				}
			}  else if (menuIndex == 4){
				if (jacketIndex >= 0){
					styleName = jacketNames[jacketIndex];
				}
			}
			this.helper.outlineFont.drawText(g, styleName, (this.width - this.helper.outlineFont.stringWidth(styleName)) / 2, 14);
			
			this.helper.drawBottomLeft(g, this, "Continue");
		} else {
			// The results screen frees the panda layers and reloads the panel, so the outfit
			// itself is not shown here.
			purgePanda();
			loadResultItems();
			
			g.drawImage(panelSmallImage, (this.width - panelSmallImage.getWidth()) / 2, 2, Graphics.TOP|Graphics.LEFT);
			
			px = (this.width - panelImage.getWidth()) / 2;
			py = py + (helper.panelSmallImage.getHeight() + 3);
			g.drawImage(panelImage, px, py, Graphics.TOP | Graphics.LEFT);

			// The vertical shift places the quote, and the horizontal shift indents the reward
			// rows.
			py += 15; px += 15; // shift margins inside the panel

			this.helper.outlineFont.drawText(g, "Dress Up Over!", (this.width - this.helper.outlineFont.stringWidth("Dress Up Over!")) >> 1, 13);

			this.helper.drawBottomLeft(g, this, "Continue");
			// Panda's comment on the outfit
			String comment = "\"" + this.quotes[this.messageIndex] + "\"";
			String[] lines = StringUtil.split("\n", this.helper.outlineFont.wrap(comment, 130));
			for (int i = 0 ; i < lines.length ; i++) {
				this.helper.outlineFont.drawText(g, lines[i], (this.getWidth() - this.helper.outlineFont.stringWidth(lines[i])) / 2, py);
				py = py + (this.helper.outlineFont.lineHeight + 3);
			}

			// Show rewards
			py = py + (this.helper.outlineFont.lineHeight + 2);
			this.helper.outlineFont.drawText(g, "Happiness", px, py);
			g.drawImage(greenUpImage, px + 60, py, Graphics.TOP|Graphics.LEFT);
			py = py + (this.helper.outlineFont.lineHeight + 5);
			this.helper.outlineFont.drawText(g, "Grooming", px, py);
			g.drawImage(greenUpImage, px + 60, py, Graphics.TOP|Graphics.LEFT);
			py = py + (this.helper.outlineFont.lineHeight + 5);
			this.helper.outlineFont.drawText(g, "Money", px, py);
			g.drawImage(moneyImage, px + 60, py, Graphics.TOP|Graphics.LEFT);
			this.helper.outlineFont.drawText(g, Integer.toString(reward), px + 60 + moneyImage.getWidth() + 3, py);
		}
	}

	public final void keyPressed(int keyCode) {
		// On touch based phones you need to use the command buttons for e.g. back, ok etc.
            if ((!this.helper.touchKeys && keyCode == -6) || (this.helper.touchKeys && (keyCode == -21 || keyCode == 21))) {
				if (state == 1) {
					// The reward and food are applied before the thread stops and the images are
					// freed, then control returns to the pet menu.
					playerData.addMoney(reward);
					playerData.applyFood(100);
					this.stopGame();
					this.purgeResources();
					midlet.showPetMenu();
				} else {
					state = 1;
					// Chosen once on entry to results, so repaints keep showing the same quote and
					// amount.
					reward = 50 + helper.randomInt(100);
					messageIndex = helper.randomInt(quotes.length);
					this.helper.playSound("fanfare");
				}
				return;
            }
			// The right soft key is ignored so that it does not fall through to item or row
			// movement.
			if ((!this.helper.touchKeys && keyCode == -7) || (this.helper.touchKeys && (keyCode == -22 || keyCode == 22))) {
				return;
            }
			// The key that leaves the instructions is also handled below as a normal move.
			if (state == 2) {
				state = 0;
				// leave the instructions and free the instruction panel
				this.purgeInstructionPanel();
			}

			int gameAction = this.getGameAction(keyCode);
			if (gameAction == Canvas.LEFT || keyCode == 52) {
				
				if (menuIndex == 0) {
					// Stepping left from -1 wraps to the last allowed item, e.g. hair with no
					// pirate hat gives 6 - 1 - 1 = 4, and 5 when the hat is owned.
					hairIndex = hairIndex == -1 ? (pirateHatOwned?hairItems.length:hairItems.length-1) - 1 : hairIndex - 1;
					loadHair(hairIndex);	
				} else if (menuIndex == 1) {
					glassesIndex = glassesIndex == -1 ? (tintedShadesOwned?glassesItems.length:glassesItems.length-1) - 1 : glassesIndex - 1;
					loadGlasses(glassesIndex);
				} else if (menuIndex == 2) {
					faceIndex = faceIndex == -1 ? faceItems.length - 1 : faceIndex - 1;
					loadFace(faceIndex);
				} else if (menuIndex == 4) {
					jacketIndex = jacketIndex == -1 ? (jacketUnlocked?jacketItems.length:jacketItems.length-1) - 1 : jacketIndex - 1;
					loadJacket(jacketIndex);
				}
				
			} else if (gameAction == Canvas.RIGHT || keyCode == 54) {
				
				if (menuIndex == 0) {
					// Stepping right past the last allowed item returns to -1, e.g. hair index 4
					// without the pirate hat, or 5 with it.
					hairIndex = (!pirateHatOwned && hairIndex == hairItems.length - 2) || hairIndex == hairItems.length - 1 ? -1 : hairIndex + 1;
					loadHair(hairIndex);	
				} else if (menuIndex == 1) {
					glassesIndex = (!tintedShadesOwned && glassesIndex == glassesItems.length - 2) || glassesIndex == glassesItems.length - 1 ? -1 : glassesIndex + 1;
					loadGlasses(glassesIndex);
				} else if (menuIndex == 2) {
					faceIndex = faceIndex == faceItems.length - 1 ? -1 : faceIndex + 1;
					loadFace(faceIndex);
				} else if (menuIndex == 4) {
					jacketIndex = (!jacketUnlocked && jacketIndex == jacketItems.length - 2) || jacketIndex == jacketItems.length - 1 ? -1 : jacketIndex + 1;
					loadJacket(jacketIndex);
				}
				
			} else if (gameAction == Canvas.UP || keyCode == 50) {
				
				if (menuIndex > 0) {
					menuIndex--;
				} 
				// Moving up from row 4 lands on 3 and is pushed on to 2.
				if(menuIndex == 3) { menuIndex--; } // there is no menuitem for index 3
				System.out.println("baseYoffset "+baseYOffset);
			} else if (gameAction == Canvas.DOWN || keyCode == 56) {
				
				if (menuIndex < optionCount - 1) {
					menuIndex++;
				}
				// Moving down from row 2 lands on 3 and is pushed on to 4; at row 4 the limit
				// check stops any further movement.
				if(menuIndex == 3) { menuIndex++; } // there is no menuitem for index 3
				System.out.println("baseYoffset "+baseYOffset);
			}
	}

	public final void keyReleased(int key) {}
}
