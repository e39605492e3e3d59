/*
 * Runs the bath mini-game, in which a thread loops a timed cycle. A snorkel sprite sways along two
 * offset tables, sinks toward the bath, a splash plays over the bath, and the snorkel rises again.
 * The first left soft key press sets the reward from the time elapsed since startGame and switches
 * to a results phase that freezes the animation. A second press applies full grooming and the
 * money, then returns to the menu. Call loadResources before startGame, because paint draws the
 * sprites without checking them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//
// BathGameCanvas
// Canvas subclass which handles the bath time game.
//
public final class BathGameCanvas extends Canvas implements Runnable
{
	// Swaying positions.
	private static final int[] swayX =
	{
		0, 4, 9, 13,
		17, 21, 25, 29,
		32, 35, 37, 40,
		42, 43, 44, 45,
		45, 45, 44, 43,
		42, 40, 37, 35,
		32, 29, 25, 21,
		17, 13, 9, 4,
		0, -4, -9, -13,
		-17, -21, -25, -29,
		-32, -35, -37, -40,
		-42, -43, -44, -45,
		-45, -45, -44, -43,
		-42, -40, -37, -35,
		-32, -29, -25, -21,
		-17, -13, -9, -4
	};
	/**
	 * Both index counters advance once per tick, so this 32-entry vertical table bobs twice during
	 * each pass of the 64-entry horizontal table; paint adds the values as pixel offsets.
	 */
	private static final int[] swayY =
	{
		0, 1, 2, 3, 4, 4, 5, 5,
		5, 5, 5, 4, 4, 3, 2, 1,
		0, -1, -2, -3,
		-4, -4, -5, -5,
		-5, -5, -5, -4,
		-4, -3, -2, -1
	};

	// Animation phases.
	private static final int PHASE_INIT = 0;
	/**
	 * In the results phase, run does nothing, so the sway and splash state stay frozen behind the
	 * results panel.
	 */
	private static final int PHASE_DONE = 1;

	// Instance members.
	private MobilePet midlet = null;
	private ResourceManager resources = null;
	private PetSimulation petStatus = null;
	private int phase = PHASE_INIT;

	// Graphic resources.
	private Image panelImage;
	/**
	 * Drawn beside both the Grooming and the Happiness rows of the results.
	 */
	private Image arrowImage;
	private Image coinImage;
	private Image bathImage;
	private Image bathFrame0;
	private Image bathFrame1;
	private Image bathFrame2;
	private Image snorkelImage;

	// Bath placement and animation state.
	private int baseWidth = 160;
	/**
	 * Used only to place the bath. baseY is the bath's bottom edge, because the bath is drawn with
	 * a BOTTOM anchor.
	 */
	private int baseHeight = 135;
	private int baseX;
	private int baseY;
	/**
	 * Time origin for run's timeline, reset when a cycle starts and when the game resets.
	 */
	private long lastStateChange = 0;
	/**
	 * -1 means no splash; 0 to 2 choose bathFrame0 to bathFrame2.
	 */
	private int splashFrame = -1;

	// Screen size variables.
	private int screenWidth;
	private int screenHeight;

	// Animation thread.
	private Thread thread = null;

	// Earned amount.
	private long betAmount = 0;
	/**
	 * Set only when startGame creates a thread; the reward is measured from it.
	 */
	private long startTime = 0;
	private int soakTicks = 0;
	private int swayIndexX = 0;
	private int swayIndexY = 0;
	/**
	 * How far the snorkel has sunk, in pixels, from 0 to 30.
	 */
	private int dropOffset = 0;

	// Splash phase timings.
	private int phase1Time = 2000;
	/**
	 * Timeline marks in milliseconds after lastStateChange.
	 */
	private int phase2Time = 4000;
	private int phase3Time = 6000;

	// Constructor.
	public BathGameCanvas(MobilePet midlet, PetSimulation petStatus, ResourceManager resources, int width, int height)
	{
		// Enable fullscreen mode.
		this.setFullScreenMode(true);

		// Save instance variables.
		this.midlet = midlet;
		this.resources = resources;
		this.petStatus = petStatus;

		// Use the passed width and height.
		this.screenWidth = width;
		this.screenHeight = height;
		baseX = (this.screenWidth - baseWidth) / 2;
		// Centres the bath and stores its bottom edge: a 208 px screen gives (208 - 135) / 2 + 135
		// = 36 + 135 = 171.
		baseY = ((this.screenHeight - baseHeight) / 2) + baseHeight;
	}

	// Loads graphical resources from resources.
	public final void loadResources()
	{
		if (resources.debug) resources.log("PlayGameCanvas.loadResources()", true);

		// Load sprites.
		bathImage = ResourceManager.loadImage("/games/feed/bath.png");
		snorkelImage = ResourceManager.loadImage("/games/feed/snorkel.png");
		bathFrame0 = ResourceManager.loadImage("/games/feed/bath_0.png");
		bathFrame1 = ResourceManager.loadImage("/games/feed/bath_1.png");
		bathFrame2 = ResourceManager.loadImage("/games/feed/bath_2.png");
		// The panel is also the image isPurged checks.
		panelImage = ResourceManager.loadImage("/game_panel.png");
		arrowImage = ResourceManager.loadImage("/games/green_up.png");
		ResourceManager.loadImage("/games/green_down.png");
		ResourceManager.loadImage("/games/red_up.png");
		ResourceManager.loadImage("/games/red_down.png");
		// Shown next to the earned amount on the results screen.
		coinImage = ResourceManager.loadImage("/money.png");

		// Load sounds.
		resources.cacheSound("bathtime");

		if (resources.debug) resources.log("PlayGameCanvas.loadResources(): Resources loaded.", true);
	}

	// Purges graphical resources loaded using loadResources().
	public final void purgeResources()
	{
		if (resources.debug) resources.log("PlayGameCanvas.purgeResources()", true);
		// Stops the run loop before the sprites it paints are cleared.
		thread = null;
		bathImage = null;
		snorkelImage = null;
		bathFrame0 = null;
		bathFrame1 = null;
		bathFrame2 = null;
		panelImage = null;
		arrowImage = null;
		coinImage = null;
		// Releases the bathtime sound that loadResources loaded.
		resources.startPlayer();
		if (resources.enabled) System.gc();
		if (resources.debug) resources.log("PlayGameCanvas.purgeResources(): Resources purged.", true);
	}

	// Checks if the canvas is in a purged state.
	public final boolean isPurged()
	{
		if (panelImage == null) return true;
		return false;
	}

	// Runs the animation thread.
	public final void run()
	{
		// Prepare for the loop.
		long initialTime = 0;
		// While inDelay is true, the snorkel only sways for 30 ticks (about 1.5 s); delayTicks
		// counts those ticks.
		boolean inDelay = true;
		long delayTicks = 0L;
		long afterRepaint = 0L;
		long elapsed = 0L;

		// Loop while appropriate.
		Thread current = Thread.currentThread();
		while (this.thread == current)
		{
			// Get the time.
			initialTime = System.currentTimeMillis();
			// Elapsed time is taken before the repaint and sleep, so the phase checks below use a
			// value about one tick old.
			elapsed = initialTime - lastStateChange;

			// Repaint.
			this.repaint();
			this.serviceRepaints();

			// Sleep.
			afterRepaint = System.currentTimeMillis();
			// Paces each loop to 50 ms: a 12 ms repaint leads to a 38 ms sleep, and a repaint of
			// 50 ms or more means no sleep.
			if (afterRepaint - initialTime < 50)
			{
				try
				{

					// Sleep until 50 milliseconds have elapsed since
					// the start of the iteration.
					Thread.sleep(50 - (afterRepaint - initialTime));
				} catch (Exception e)
				{
				}
			}

			// Animation phase.
			switch (phase)
			{
				// PHASE_INIT: Initial phase.
				case PHASE_INIT:

					// Check whether we're in the brief delay before the bath starts.
					if (inDelay == true)
					{
						delayTicks++;
						// On the 30th tick, the delay ends, the timeline restarts and the sound
						// plays, and this repeats at the start of every cycle.
						if (delayTicks == 30)
						{
							inDelay = false;
							lastStateChange = System.currentTimeMillis();

							// Play the bath time sound now the delay is complete.
							resources.playSound("bathtime");
						}

						// Increment the sway index.
						this.swayIndexX++;
						// The horizontal and vertical indexes wrap separately because the tables
						// differ in length.
						if (swayIndexX == swayX.length) this.swayIndexX = 0;
						this.swayIndexY++;
						if (swayIndexY == swayY.length) this.swayIndexY = 0;
						break;
					}

					// Increment the soak ticks.
					this.soakTicks++;

					// Sway the snorkel image.
					this.swayIndexX++;
					if (swayIndexX == swayX.length) this.swayIndexX = 0;
					this.swayIndexY++;
					if (swayIndexY == swayY.length) this.swayIndexY = 0;

					// From 0 to 2000 ms there is no splash. Until 4000 ms the snorkel sinks 1 px a
					// tick, capped at 30. Splash frames 0, 1, 2, 1 and 0 change at 4200, 4400,
					// 6000, 6200 and 6400 ms. After that the snorkel rises 1 px a tick.
					if (elapsed < phase1Time)
					{
						splashFrame = -1;
						this.dropOffset = 0;
					} else if (elapsed >= phase1Time && elapsed < phase2Time)
					{
						if (this.dropOffset < 30) this.dropOffset++;
					} else if (elapsed < phase2Time + 200)
					{
						splashFrame = 0;
					} else if (elapsed < phase2Time + 400)
					{
						splashFrame = 1;
					} else if (elapsed < phase3Time)
					{
						splashFrame = 2;
					} else if (elapsed < phase3Time + 200)
					{
						splashFrame = 1;
					} else if (elapsed < phase3Time + 400)
					{
						splashFrame = 0;
					} else
					{
						splashFrame = -1;
						if (this.dropOffset > 0) this.dropOffset--;
						if (this.dropOffset == 0)
						{
							// Once the snorkel is back up, the cycle returns to the swaying delay
							// and the timeline restarts.
							inDelay = true;
							delayTicks = 0;
							lastStateChange = System.currentTimeMillis();
						}
					}
					break;

				// Static body for the endgame phase.
				case PHASE_DONE:
					// Nothing advances here, so the scene stays still under the results.
					break;
			}
		}
	}

	// Starts or resets the game.
	public final void startGame()
	{
		// resetGame always clears the thread, so the check below always passes. Every call
		// therefore restarts the timer and starts a new loop, and any previous loop exits.
		this.resetGame();
		if (this.thread == null)
		{
			this.startTime = System.currentTimeMillis();
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	// Stops the animation thread.
	public final void stopThread()
	{
		this.thread = null;
	}

	// Resets the game variables for a new game.
	public final void resetGame()
	{
		this.thread = null;
		this.soakTicks = 0;
		this.phase = PHASE_INIT;
		this.swayIndexX = 0;
		this.splashFrame = -1;
		this.dropOffset = 0;
		this.lastStateChange = System.currentTimeMillis();
	}

	// Paints the game (running and results screens).
	public final void paint(Graphics g)
	{
		int top = 0;
		// Clears the whole screen each frame, because every element is redrawn.
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (this.splashFrame < 0)
		{
			// The snorkel is drawn before the bath so the bath covers it as it sinks. Its position
			// is the screen centre plus the sway, and 90 px above the bath bottom plus the bob and
			// the drop.
			g.drawImage(this.snorkelImage, (this.screenWidth / 2) + this.swayX[this.swayIndexX], this.baseY - 90 + this.swayY[this.swayIndexY] + this.dropOffset, Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.bathImage, this.baseX, this.baseY, Graphics.LEFT | Graphics.BOTTOM);
		} else
		{
			g.drawImage(this.bathImage, this.baseX, this.baseY, Graphics.LEFT | Graphics.BOTTOM);
			// The splash frames share the bath's anchor, so they overlay it exactly.
			if (this.splashFrame == 0)
			{
				g.drawImage(bathFrame0, this.baseX, this.baseY, Graphics.LEFT | Graphics.BOTTOM);
			} else if (this.splashFrame == 1)
			{
				g.drawImage(bathFrame1, this.baseX, this.baseY, Graphics.LEFT | Graphics.BOTTOM);
			} else
			{
				g.drawImage(bathFrame2, this.baseX, this.baseY, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		switch (phase)
		{
			case PHASE_INIT:
				break;

			case PHASE_DONE:

				// Display the results panel.
				int left = (this.screenWidth - panelImage.getWidth()) / 2;
				// The logo is drawn 3 px from the top, with the panel directly below it.
				top = 3;

				// Display the Mobile Pet logo!
				g.drawImage(resources.panelSmallImage, left, 3, Graphics.TOP | Graphics.LEFT);
				top += resources.panelSmallImage.getHeight() + 3;
				g.drawImage(panelImage, left, top, Graphics.TOP | Graphics.LEFT);
				resources.outlineFont.drawText(
					g,
					"Bath Time Over!",
					(this.screenWidth - resources.outlineFont.stringWidth("Bath Time Over!")) >> 1,
					13
				);
				top += 15;
				left += 15;

				// Build up the message.
				String message = this.petStatus.name + " is feeling great now that";
				// Gender 0 gives "he"; any other value gives "she".
				message += (this.petStatus.gender == 0 ? " he " : " she ");
				message += "has had a nice bath.";

				// Write the text to the canvas.
				String[] textLine = StringUtil.split("\n", resources.outlineFont.wrap(message, 130));

				// Display the message.
				for (int i = 0; i < textLine.length; i++)
				{
					resources.outlineFont.drawText(g, textLine[i], (this.getWidth() - resources.outlineFont.stringWidth(textLine[i])) / 2, top);
					top += resources.outlineFont.lineHeight + 3;
				}

				// Display the bath results.
				top += resources.outlineFont.lineHeight + 5;
				resources.outlineFont.drawText(g, "Grooming", left, top);
				g.drawImage(arrowImage, left + 60, top, Graphics.TOP | Graphics.LEFT);
				top += resources.outlineFont.lineHeight + 5;
				resources.outlineFont.drawText(g, "Happiness", left, top);
				g.drawImage(arrowImage, left + 60, top, Graphics.TOP | Graphics.LEFT);
				top += resources.outlineFont.lineHeight + 5;
				resources.outlineFont.drawText(g, "Money", left, top);
				g.drawImage(coinImage, left + 60, top, Graphics.TOP | Graphics.LEFT);
				// The amount is printed 3 px to the right of the coin.
				resources.outlineFont.drawText(
					g,
					Long.toString(betAmount),
					60 + left + coinImage.getWidth() + 3,
					top
				);

				// Display return button text.
				resources.drawBottomLeft(g, this, "Continue");
				// Returning here keeps the "Menu" label from being drawn over the results screen.
				return;

			default:
		}
		resources.drawBottomLeft(g, this, "Menu");
	}

	// Called when a key is released.
	public final void keyReleased(int code)
	{
		// Process key code.
		if ((!resources.touchKeys && code == -6) || (resources.touchKeys && (code == -21 || code == 21)))
		{
			// The left soft key acts in two steps: during play it ends the bath, and on the
			// results screen it leaves.
			if (phase == PHASE_DONE)
			{
				this.stopThread();
				midlet.showPetMenu();

				// Apply the bath results.
				petStatus.applyCare(100);
				petStatus.addMoney((int) betAmount);
			} else
			{

				// End the bath and work out the earned amount.
				this.betAmount = System.currentTimeMillis() - this.startTime;
				this.betAmount /= 100;

				// Show the results screen.
				this.phase = PHASE_DONE;
			}
			return;
		} else if ((!resources.touchKeys && code == -7) || (resources.touchKeys && (code == -22 || code == 22)))
		{
			// The right soft key is ignored, and other keys do nothing.
			return;
		}
	}
}

// -----------------------------------------------------------------------------------
//                                  End of Source
// -----------------------------------------------------------------------------------
