/*
 * A dress-up minigame screen where the player cycles through hair, glasses, face, neck and jacket
 * pieces drawn over a panda base image, then ends the round for a money reward. It moves through
 * three states in order: instructions, then playing on the first ordinary key, then game over via
 * the left soft key. A second press of that soft key on the game-over screen pays the pet and
 * returns to the pet menu. loadResources must run before the canvas is painted, since paint reads
 * the loaded images and offsets. startUpdates resets the state and starts a thread that sways the
 * hands and repaints about every 50 ms until t is cleared.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayGameCanvas extends Canvas implements Runnable {

	private MobilePet container = null;
	private ResourceManager context = null;
	private PetSimulation pet = null;
	
	private Image stage;
	private Image upArrowImage;
	private Image moneyImage;
	private Image pointsPanel;
	private Image hairImage;
	private Image glassesImage;
	private Image jacketImage;
	private Image faceImage;
	private Image neckImage;
	private Image base;
	
	private int baseXOffset;
	private int baseYOffset;
	
	private int hairIndex = -1;
	private int glassesIndex = -1;
	private int neckIndex = -1;
	private int faceIndex = -1;
	private int jacketIndex = -1;
	
	/**
	 * Only the lengths of these arrays are read here, as cycling bounds; the chosen piece is
	 * loaded on demand into the single image field of its category.
	 */
	private Image[] hairs = new Image[7];
	private Image[] glasses = new Image[7];
	private Image[] necks = new Image[8];
	private Image[] faces = new Image[5];
	private Image[] jackets = new Image[7];
	
	private Image rightHand;
	private Image leftHand;
	
	/**
	 * Vertical offsets below the top of the base image, one per hair index, so hairsY[i] pairs
	 * with hairNames[i] and the image file with the same index; the other Y tables follow the same
	 * rule.
	 */
	private int[] hairsY = new int[] {
		20,
		48,
		0,
		20,
		30,
		60,
		45
	};
	
	private int[] glassesY = new int[] {
		90,
		95,
		97,
		100,
		95,
		97,
		95
	};
	
	private int[] facesY = new int[] {
		125,
		113,
		132,
		120,
		127
	};
	
	private int[] necksY = new int[] {
		160,
		160,
		145,
		160,
		150,
		163,
		160,
		145
	};
	
	private int[] jacketsY = new int[] {
		154,
		156,
		156,
		156,
		156,
		156,
		156	
	};
	
	/**
	 * Shown as the label while playing, indexed by the same value as the Y table and image file of
	 * the category.
	 */
	private String[] hairNames = new String[] {
		"Funky Afro",
		"50s Throwback",
		"Wizard",
		"Top Hat",
		"Mexican Bandit",
		"Prince of Darkness",
		"Jolly Roger"		
	};
	
	private String[] glassesNames = new String[] {
		"Elton",
		"Edna",
		"Monocle",
		"Zollo",
		"Elvis",
		"Pirate",
		"Rose Tinted Shades"
	};
	
	private String[] neckNames = new String[] {
		"Smart Tie",
		"Scarf",
		"Trendy Bow Tie",
		"Bling!",
		"Diamond Dog",
		"School Tie",
		"Stylish Chain",
		"Pokadot Bow Tie"
	};
	
	private String[] faceNames = new String[] {
		"Lips!",
		"Clown",
		"Vampire",
		"Moustache",
		"Goatie"
	};
	
	private String[] jacketNames = new String[] {
		"Priest",
		"Flouncy Shirt",
		"Hells Angel",
		"Admiral",
		"Glam Rock",
		"Camouflage",
		"Spacesuit"
	};
	
	/**
	 * Each flag lets the last entry of its category (Jolly Roger, Rose Tinted Shades, Spacesuit)
	 * be reached while cycling; when false, cycling stops one entry short.
	 */
	private boolean spaceSuitUnlocked = false;
	private boolean pirateHatUnlocked = false;
	private boolean tintedShadesUnlocked = false;
	private int quoteIndex = 0;
	/**
	 * Money rolled when the round ends and added to the pet only when the game-over screen is
	 * left.
	 */
	private int reward = 0;
	
	private String[] quotes = new String[] {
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
		"I'm the most stylish panda in the world"
	};
	
	private String instructionText = "Choose a look for your panda, by choosing what to wear on its hair, face and shoulders. " +
	 		"You will be rewarded with points and money depending on how well your panda is dressed.\n" +
	 		"Press Any Key";
	
	/**
	 * Categories are 0 hair, 1 glasses, 2 face, 3 neck, 4 jacket; currentCategory stays within
	 * 0..categoryCount-1 and also indexes handsY.
	 */
	private int categoryCount = 5;
	private int currentCategory = 0;
	
	/**
	 * Hand heights, relative to baseYOffset, one per category, so the hands point at the row being
	 * edited.
	 */
	private int[] handsY = new int[] {
		80,
		100,
		130,
		150,
		180
	};
	
	private int handXOffset = 10;
	/**
	 * Oscillates 0, 2, 4, 6, 8 and back down, moving both hands inward by this many pixels; a full
	 * sway takes 8 frames.
	 */
	private int handSway = 0;
	private boolean swayingRight = true;
	
	/**
	 * One of the three state constants below; set to INS_STATE by resetState.
	 */
	private int state = 0;
	private final static int INS_STATE = 2;
	private final static int GAME_OVER_STATE = 1;
	private final static int PLAYING_STATE = 0;
	
	private long startTime = 0;
	
	//screen dimension attributes
	private int screenWidth;
	private int screenHeight;
	
	private Thread t = null;
	private int frameCount = 0;
	
	/**
	 Constructor
	 @param container
	 @param pet
	 @param context
	 @param screenWidth
	 @param screenHeight
	 */
	public PlayGameCanvas(MobilePet container, PetSimulation pet,
			ResourceManager context, int screenWidth, int screenHeight) {
		setFullScreenMode(true);
		
		this.container = container;
		this.context = context;
		
		this.pet = pet;
		
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public final void loadResources() {
		if (this.context.debug)
			this.context.log("PlayGameCanvas.loadResources()", true);

		//stock images
		this.stage = ResourceManager.loadImage("/game_panel.png");		
		this.upArrowImage = ResourceManager.loadImage("/games/green_up.png");
		ResourceManager.loadImage("/games/green_down.png");
		ResourceManager.loadImage("/games/red_up.png");
		ResourceManager.loadImage("/games/red_down.png");
		this.moneyImage = ResourceManager.loadImage("/money.png");
		this.base = ResourceManager.loadImage("/games/play/base.png");
		this.rightHand = ResourceManager.loadImage("/games/play/hand_r.png");
		this.leftHand = ResourceManager.loadImage("/games/play/hand_l.png");
		
		// Centers the base on the screen, e.g. a 240 wide screen and a 176 wide base gives
		// baseXOffset 32; every clothing and hand position is measured from these offsets.
		this.baseXOffset = (this.screenWidth-this.base.getWidth()) /2;
		System.out.println("baseXOffset calc"+ " w:"+this.screenWidth + " base.getWidth():"+this.base.getWidth());
		this.baseYOffset = (this.screenHeight-this.base.getHeight()) /2;
		System.out.println("baseYOffset calc"+ " h:"+this.screenHeight + " base.getHeight():"+this.base.getHeight());
		
		this.pointsPanel = ResourceManager.loadImage("/panel_small.png");
		
		
		this.context.cacheSound("click");
				

		if (this.context.debug)
			this.context.log("PlayGameCanvas.loadResources(): Resources loaded.", true);
	}

	public final void purgeResources() {
		if (this.context.debug)
			this.context.log("PlayGameCanvas.purgeResources()", true);

		// Clearing t makes the running loop exit at its next check, before the images it paints
		// are dropped.
		this.t = null;
		
		this.stage = null;
		this.upArrowImage = null;
		this.moneyImage = null;
		this.base = null;
		this.hairImage = null;
		this.glassesImage = null;
		this.neckImage = null;
		this.faceImage = null;
		this.jacketImage = null;
		this.pointsPanel = null;
		this.rightHand = null;
		this.leftHand = null;
		
		this.context.startPlayer();
		
		if (this.context.enabled)
			System.gc();
		
		if (this.context.debug)
			this.context.log("PlayGameCanvas.purgeResources(): Resources purged.", true);
	
	}
	
	private void loadHairImage(int index){
		this.hairImage = ResourceManager.loadImage("/games/play/hair" + index + ".png");	
	}
	
	private void loadGlassesImage(int index){
		this.glassesImage = ResourceManager.loadImage("/games/play/glasses" + index + ".png");	
	}
	
	private void loadNeckImage(int index){
		this.neckImage = ResourceManager.loadImage("/games/play/neck" + index + ".png");	
	}
	
	private void loadFaceImage(int index){
		this.faceImage = ResourceManager.loadImage("/games/play/face" + index + ".png");
	}
	
	private void loadJacketImage(int index){
		this.jacketImage = ResourceManager.loadImage("/games/play/jacket" + index + ".png");	
	}

	/**
	 * Uses stage as the marker because loadResources sets it and purgeResources clears it.
	 */
	public final boolean  isPurged() {
		if (this.stage == null)
			return true;

		return false;
	}

	/**
	 Main loop
	 */
	public final void run() {
		long loopStart;
		Thread thisThread = Thread.currentThread();

		// The loop runs only while t still refers to this thread, so setting t to null or to a new
		// thread ends it.
		while (this.t == thisThread) {
			/**
			 *  Update the hands.
			 */
			if(swayingRight){
				// The sway reverses on reaching exactly 8 or 0, which holds because it always
				// moves by 2 from 0.
				handSway+=2;
				if(handSway == 8)
					swayingRight = false;
			} else {
				handSway-=2;
				if(handSway == 0)
					swayingRight = true;
			}

			// start frame timer
			loopStart = System.currentTimeMillis();

			this.repaint();
			this.serviceRepaints();

			// check if we need to sleep (not wasting cpu cycles)
			long loopEnd = System.currentTimeMillis();
			// Only the paint time is measured, and the sleep tops the frame up to 50 ms, e.g. a 20
			// ms paint sleeps 30 ms; a paint of 50 ms or more runs the next frame at once.
			long timeDiff = loopEnd - loopStart;
			if (timeDiff < 50)
				try {
					Thread.sleep(50 - timeDiff);
				} catch (Exception e) {}

			this.frameCount++;
		}
	}
	
	/**
	 Starts the update thread.
	 */
	public final void startUpdates() {
		// reset the screen state
		this.resetState();
		
		// start the game loop
		if (this.t == null) {
			// resetState has just set t to null, so a new thread is always started here and any
			// earlier loop stops on its next check.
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
	 Resets to the initial state.
	 */
	public final void resetState() {		
		// Nulling t stops any running loop, which is why startUpdates must call this before it
		// creates its thread.
		this.t = null;
		this.frameCount = 0;
		this.startTime = System.currentTimeMillis();
		this.state = INS_STATE;
		
		this.hairIndex = -1;
		this.glassesIndex = -1;
		this.neckIndex = -1;
		this.faceIndex = -1;
		this.jacketIndex = -1;
		// The unlock flags below are re-read from the pet's items on each reset, so an item gained
		// between rounds shows at the next start.
		this.currentCategory = 0;
		
		//check for additional clothing unlocks
		this.spaceSuitUnlocked = pet.findItemCount("space suit") > 0;
		this.tintedShadesUnlocked = pet.findItemCount("tinted shades") > 0;
		this.pirateHatUnlocked = pet.findItemCount("pirate hat") > 0;
	}

	/**
	 Draws the elements on the screen.
	 */
	public final void paint(Graphics g) {

		// Clears the whole screen to white, since the base image need not cover it.
		g.setColor(0xffffff);
		g.fillRect(0 , 0, screenWidth, screenHeight);
		
		//draw base
		g.drawImage(this.base, baseXOffset, baseYOffset, Graphics.TOP | Graphics.LEFT);
		
		//draw clothes accordingly
		if(this.faceIndex >= 0)
			g.drawImage(this.faceImage, screenWidth/2 - this.faceImage.getWidth()/2,  baseYOffset + facesY[this.faceIndex],Graphics.TOP | Graphics.LEFT);
		
		//draw torso
		if(this.jacketIndex >= 0)
			g.drawImage(this.jacketImage, screenWidth/2 - this.jacketImage.getWidth()/2,  baseYOffset + jacketsY[this.jacketIndex],Graphics.TOP | Graphics.LEFT);
		
		//draw clothes accordingly
		if(this.hairIndex >= 0)
			g.drawImage(this.hairImage, screenWidth/2 - this.hairImage.getWidth()/2,  baseYOffset+hairsY[this.hairIndex],Graphics.TOP | Graphics.LEFT);

		//draw clothes accordingly
		if(this.glassesIndex >= 0)
			g.drawImage(this.glassesImage, screenWidth/2 - this.glassesImage.getWidth()/2,  baseYOffset+glassesY[this.glassesIndex],Graphics.TOP | Graphics.LEFT);
		
		// Neck pieces are drawn last, over face, jacket, hair and glasses; every layer is centered
		// on screenWidth/2 at baseYOffset plus its table entry, e.g. neck index 2 at
		// baseYOffset+145.
		if(this.neckIndex >= 0)
			g.drawImage(this.neckImage, screenWidth/2 - this.neckImage.getWidth()/2,  baseYOffset+necksY[this.neckIndex],Graphics.TOP | Graphics.LEFT);
		
		/**
		 * Score Panel
		 */

		
		
		g.drawImage(this.pointsPanel,
				(this.screenWidth - this.pointsPanel.getWidth()) / 2,
				2,
				Graphics.TOP | Graphics.LEFT);
		
		// Hands are drawn only while playing, at the height of the current category.
		if (this.state == PLAYING_STATE) {
			/**
			 * Draw Hands
			 */
			g.drawImage(this.leftHand, handXOffset+handSway, baseYOffset + this.handsY[this.currentCategory], Graphics.TOP | Graphics.LEFT);
			// The right hand mirrors the left, e.g. with handSway 4 the left hand is at x 14 and
			// the right hand's right edge is at screenWidth-14.
			g.drawImage(this.rightHand, screenWidth-handXOffset-this.rightHand.getWidth()-handSway, baseYOffset + this.handsY[this.currentCategory], Graphics.TOP | Graphics.LEFT);
						
			g.drawImage(this.pointsPanel,
					(this.screenWidth - this.pointsPanel.getWidth()) / 2,
					2,
					Graphics.TOP | Graphics.LEFT);
						
			// The label names the piece worn in the current category, or prompts for a choice
			// while that category is at -1.
			String equipedItem = "Select a Style";
			if(this.currentCategory == 0){
				if(this.hairIndex >= 0)
					equipedItem = this.hairNames[this.hairIndex];
			}else if(this.currentCategory == 1){
				if(this.glassesIndex >= 0)
					equipedItem = this.glassesNames[this.glassesIndex];
			} else if(this.currentCategory == 2){
				if(this.faceIndex >= 0)
					equipedItem = this.faceNames[this.faceIndex];
			} else if (this.currentCategory == 3){
				if(this.neckIndex >= 0)
					equipedItem = this.neckNames[this.neckIndex];
			} else if (this.currentCategory == 4){
				if(this.jacketIndex >= 0)
					equipedItem = this.jacketNames[this.jacketIndex];
			}
			
			this.context.outlineFont.drawText(g, equipedItem, (this.screenWidth - this.context.outlineFont.stringWidth(equipedItem)) / 2, 14);	
			
			// draw ok button
			this.context.drawBottomLeft(g, this, "Continue");	
		} 
		else if(this.state == GAME_OVER_STATE) {
			
			g.drawImage(this.pointsPanel,
					(this.screenWidth - this.pointsPanel.getWidth()) / 2,
					2,
					Graphics.TOP | Graphics.LEFT);
			
			int x = 0;
			int y = 0;
			
			// draw game over background
			x = (this.screenWidth-this.stage.getWidth())/2;
			// The dialog background starts 3 pixels below the small panel, which itself starts at
			// y 2.
			y = 2+(this.context.panelSmallImage.getHeight()+3);
			g.drawImage(this.stage, x, y, Graphics.TOP | Graphics.LEFT);
			x += 15;
			y += 15;
			
			this.context.outlineFont.drawText(g, "Dress Up Over!", (this.screenWidth - this.context.outlineFont.stringWidth("Dress Up Over!")) >> 1, 13);

			// draw ok button
			this.context.drawBottomLeft(g, this, "Continue");
			
			// The quote is wrapped to 130 pixels and split on the line breaks that wrap inserts,
			// then each line is centered.
			String[] splitQuote = StringUtil.split("\n", this.context.outlineFont.wrap("\"" + quotes[quoteIndex] + "\"", 130));	
			for(int i=0; i<splitQuote.length; i++){
				this.context.outlineFont.drawText(g, splitQuote[i], (this.getWidth() - this.context.outlineFont.stringWidth(splitQuote[i])) / 2, y);
				y += this.context.outlineFont.lineHeight+3;
			}
			// Adds an extra line of space between the quote and the reward rows.
			y += this.context.outlineFont.lineHeight+2;
			//draw happiness reward
			this.context.outlineFont.drawText(g, "Happiness", x, y);
			// Icons sit 60 pixels right of each label's left edge, so the three rows line up in a
			// column.
			g.drawImage(this.upArrowImage, x+60, y, Graphics.TOP | Graphics.LEFT);
			y += this.context.outlineFont.lineHeight+5;
			//draw grooming reward
			this.context.outlineFont.drawText(g, "Grooming", x, y);
			g.drawImage(this.upArrowImage, x+60, y, Graphics.TOP | Graphics.LEFT);
			y += this.context.outlineFont.lineHeight+5;
			//draw money reward
			this.context.outlineFont.drawText(g, "Money", x, y);
			g.drawImage(this.moneyImage, x+60, y, Graphics.TOP | Graphics.LEFT);
			this.context.outlineFont.drawText(g, Integer.toString(this.reward), 
					x+60+this.moneyImage.getWidth()+3, 
					y);
			
			// Returns so none of the later branches draw over the game-over screen.
			return;
		} else if(this.state == INS_STATE) {
			
			int x = 0;
			int y = 0;
			
			// draw instructions background
			x = (this.screenWidth-this.stage.getWidth()) >> 1;
			// Same dialog placement as the game-over screen, below the small panel.
			y = 2+(this.context.panelSmallImage.getHeight()+3);
			g.drawImage(this.stage, x, y, Graphics.TOP | Graphics.LEFT);
			y += 15;
			
			// The instruction text has its own line break before the key prompt, so splitting
			// yields that break as well as those from wrapping.
			String[] splitText = StringUtil.split("\n", this.context.outlineFont.wrap(this.instructionText, 130));
			this.context.outlineFont.drawText(g, "Dress Up!", (this.screenWidth - this.context.outlineFont.stringWidth("Dress Up!")) >> 1, 13);
			
			if (splitText != null) {
				for(int i=0; i<splitText.length; i++){
					this.context.outlineFont.drawText(g, splitText[i], (this.screenWidth - this.context.outlineFont.stringWidth(splitText[i])) >> 1, y);
					y += this.context.outlineFont.lineHeight+2;
				}
			}
			
		}
		
	}

	/**
	 Used when a key has been pressed.
	 */
	public final void keyPressed(int keyCode) {
		
		// Left soft key. On the game over screen it pays the rolled money plus 100 points and
		// returns to the pet menu. Otherwise it ends the round at once, even from the instructions,
		// rolling reward = 50 + random(100) and a random quote.
		if (!this.context.touchKeys && keyCode == -6 || this.context.touchKeys && (keyCode == -21 || keyCode == 21)) {
			// Pays the reward rolled when the round ended, then stops the loop before leaving for
			// the pet menu.
			if(this.state == GAME_OVER_STATE){
				this.pet.addMoney(this.reward);	
				this.pet.applyFood(100);
			
				this.stopUpdates();
				this.container.showPetMenu();
			} else {
				// The reward and quote are rolled once here, so the game-over screen shows the
				// same values on every repaint.
				this.state = GAME_OVER_STATE;
				this.reward = 50 + this.context.randomInt(100);
				this.quoteIndex = this.context.randomInt(quotes.length);
				this.context.playSound("fanfare");
			}
			return;
		} else if (!this.context.touchKeys && keyCode == -7 || this.context.touchKeys && (keyCode == -22 || keyCode == 22)) {
			// The right soft key does nothing in any state, and returning keeps it from being read
			// as a game action below.
			return;
		}
		
		// leave the instructions; the key is still handled below
		if(this.state == INS_STATE)
			this.state = PLAYING_STATE;
		
		// Keys 52, 54, 50 and 56 are the keypad digits 4, 6, 2 and 8, which act as left, right, up
		// and down next to the game actions.
		int gameAction = this.getGameAction(keyCode);

		if(gameAction == Canvas.LEFT || keyCode == 52){
			if(this.currentCategory == 0) {
				// From no piece, stepping back goes to the last selectable piece: index 5 while
				// the pirate hat is locked, 6 once it is unlocked.
				if(this.hairIndex == -1) 
					this.hairIndex = !pirateHatUnlocked ? hairs.length-2 : hairs.length-1;
				else
					this.hairIndex-=1;
				
				this.loadHairImage(this.hairIndex);
			} else if(this.currentCategory == 1) {
				if(this.glassesIndex == -1) 
					this.glassesIndex = !tintedShadesUnlocked ? glasses.length-2 : glasses.length-1;
				else
					this.glassesIndex-=1;
				
				this.loadGlassesImage(this.glassesIndex);
			} else if(this.currentCategory == 2) {
				// Faces and necks have no locked entry, so stepping back from none goes straight
				// to the last index.
				if(this.faceIndex == -1) 
					this.faceIndex = faces.length;
				
				this.faceIndex = this.faceIndex - 1;
				
				this.loadFaceImage(this.faceIndex);
			} else if(this.currentCategory == 3) {
				if(this.neckIndex == -1) 
					this.neckIndex = necks.length;
				
				this.neckIndex = this.neckIndex - 1;
				
				this.loadNeckImage(this.neckIndex);
			} else if(this.currentCategory == 4) {
				if(this.jacketIndex == -1) 
					this.jacketIndex = !spaceSuitUnlocked ? jackets.length-2 : jackets.length-1;
				else
					this.jacketIndex = this.jacketIndex - 1;
				
				this.loadJacketImage(this.jacketIndex);
			}
		} else if(gameAction == Canvas.RIGHT || keyCode == 54){
			if(this.currentCategory == 0) {
				// Stepping past the last selectable piece returns to no piece (-1), skipping the
				// locked last entry.
				if(!pirateHatUnlocked && this.hairIndex == hairs.length-2)
					this.hairIndex = -1;
				else if(this.hairIndex == hairs.length-1)
					this.hairIndex = -1;
				else
					this.hairIndex++;
				
				this.loadHairImage(this.hairIndex);
			} else if(this.currentCategory == 1) {
				if(!tintedShadesUnlocked && this.glassesIndex == glasses.length-2)
					this.glassesIndex = -1;
				else if(this.glassesIndex == glasses.length-1)
					this.glassesIndex = -1;
				else
					this.glassesIndex++;
				
				this.loadGlassesImage(this.glassesIndex);
			}  else if(this.currentCategory == 2) {
				if(this.faceIndex == faces.length-1)
					this.faceIndex = -1;
				else
					this.faceIndex++;
				
				this.loadFaceImage(this.faceIndex);
			} else if(this.currentCategory == 3) {
				if(this.neckIndex == necks.length-1)
					this.neckIndex = -1;
				else
					this.neckIndex++;
				
				this.loadNeckImage(this.neckIndex);
			} else if(this.currentCategory == 4) {
				if(!spaceSuitUnlocked && this.jacketIndex == jackets.length-2)
					this.jacketIndex = -1;
				else if(this.jacketIndex == jackets.length-1)
					this.jacketIndex = -1;
				else
					this.jacketIndex++;
				
				this.loadJacketImage(this.jacketIndex);
			}
		} else if(gameAction == Canvas.UP || keyCode == 50){
			// Category moves clamp at the first and last rows instead of wrapping.
			if(this.currentCategory > 0)
				this.currentCategory--;
			System.out.println("baseYoffset "+baseYOffset);
		} else if(gameAction == Canvas.DOWN || keyCode == 56){
			if(this.currentCategory < categoryCount-1)
				this.currentCategory++;
			System.out.println("baseYoffset "+baseYOffset);
			
		}
	}

	/**
	 @see javax.microedition.lcdui.Canvas#keyReleased()
	 */
	public final void keyReleased(int keyCode) {

	}

}
