/*
 * Runs a timed key-press game on a full-screen canvas. An instructions screen waits for any key;
 * then a game thread counts 20 scrolling digit keys down toward a central bar, about 20 times a
 * second, until 45 seconds have passed. keyPressed compares the digit pressed with the key inside
 * the hit window, starts limb and hand animations, queues giggles, adds rising messages and sets
 * wrong-key penalties. paint reads the same fields from the UI thread to draw the panda, the keys
 * and then the results screen. loadResources must run before start and before any paint, because
 * run, paint and keyPressed rely on the images, the message Vector and the GiggleSound it creates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DisGameCanvas extends Canvas implements Runnable
{    
    //main game objects
    private MobilePet m;
    private PetSimulation p;
    private ResourceManager r;
    private int frames;
    private int width;
    private int height;
    private String instructions = "Your panda is being naughty, tickle him as a punishment! Press the numbers on the keypad as they pass through the box to tickle your panda.\n\n" + 
    		"Press Any Key To Start";
    private boolean instructionsDisplayed = true;

    //limb images
    private Image leftArms[] = new Image[4];
    private Image rightArms[] = new Image[4];
    private Image leftLegs[] = new Image[4];
    private Image rightLegs[] = new Image[4];
    private Image panel;
    private Image greenUp;
    private Image redDown;
    private Image keyBar;
    private Image cross;
    private Image tickleHands[] = new Image[3];
    /**
     * Pixel offsets of the tickle hand from the panda origin (x, 20) used in paint, indexed by
     * handPose; keyPressed chooses indices 0 to 8.
     */
    private int handPos[][] = {{48,108},
                               {101,115},
                               {57,47},
                               {105,47},
                               {80,47},
                               {57,80},
                               {101,80},
                               {80,110},
                               {80,80}
                               };
    private int handPose = 0;  //index of position in handPos
    private int handFrame = 0; //animation frame of the tickle hand
    /**
     * Equals the number of tickleHands frames, so handFrame reaches this value only for one
     * moment, in run, before being pulled back to 2.
     */
    private int handFrameMax = 3;
    private boolean tickling = false;
    private boolean handReturning = false;
    /**
     * Forward-and-back hand sweeps still to play; run decrements it each time the hand returns to
     * frame 0. At zero the hand stops moving but stays drawn while tickling is true.
     */
    private int tickleRounds = 0;
    private int tickleRoundsStart = 3;

    //variables for arm and leg animation
    private boolean armRightActive = false;
    private boolean armRightUp = true;
    private int rightArmFrame = 0;
    private int rightArmCount = 0;
    private boolean armLeftActive = false;
    private boolean armLeftUp = true;
    private int leftArmFrame = 0;   
    private int leftArmCount = 0;  
    private boolean legLeftActive = false;
    private boolean legLeftUp = true;
    private int legLeftFrame = 0; 
    private int legLeftCount = 0;  
    private boolean tickleExtraActive = false;
    private boolean tickleExtraUp = true;
    private int tickleExtraFrame = 0; 
    private int tickleExtraCount = 0;  
    
    //game logic
    private Thread gameThread = null;
    private boolean finished = false;
    private int delayRange = 30;         //random extra spacing between keys
    /**
     * Minimum gap in frames between consecutive keys. resetGame and the recycling step in run both
     * add a random amount from delayRange on top of it.
     */
    private int keySpacing = 20;
    private int keyDelays[][] = new int[20][2]; //20 keys, each with its key value and its delay before being pressed
    private int hitZone = 10;   //distance from the centre of the bar within which a key press counts
    /**
     * Displayed digit (stored value + 1) of the key currently inside the hit window, or -1 when
     * none is.
     */
    private int keyToPress = -1;
    /**
     * Frames left of the wrong-key penalty. While it is above zero, correct presses score nothing
     * and paint shows the cross.
     */
    private int wrongKeyCounter = 0;
    /**
     * At the 20 fps cap, 30 frames is at least 1.5 seconds of penalty.
     */
    private int wrongKeyPenalty = 30;
    
    //message system
    private Vector moves;
    private Image positiveMsgs;
    private Image negativeMsgs;
    private int msgX = 70;
    private int msgY = 150;
    /**
     * Starting lifetime of each message, and also the most pixels it rises. paint offsets it by
     * msgLift minus its remaining lifetime.
     */
    private int msgLift = 15;
    
    //accuracy
    private int successCount = 0;
    /**
     * Reset in resetGame and incremented in run; this code never displays it.
     */
    private int missCount = 0;
    
    //giggle sound thread
    private GiggleSound s;
    
    //miscellaneous
    private boolean debug = true;
    
    //game length in seconds
    private long time = 45;
    /**
     * Set again when the player leaves the instructions screen, so the 45-second countdown starts
     * from the first key press.
     */
    private long startTime = 0;
    
    //Constructor
    public DisGameCanvas(MobilePet mob, PetSimulation pet, ResourceManager res, int wid, int hei)
    {
        setFullScreenMode(true);
        
        m = mob;
        r = res;
        p = pet;
        width = wid;
        height = hei;
        // r must be assigned before this call, because resetGame uses r.randomInt to build the key
        // schedule.
        resetGame();
    }
    /**
     * Must be called before start. The game loop, paint and keyPressed use the images loaded here,
     * the moves Vector and the giggle player s.
     */
    public final void loadResources()
    {
        if (debug) r.log("DisGameCanvas.loadResources()",true);
        
        //Load images
        panel       = ResourceManager.loadImage("/game_panel.png");
        
        if (debug) r.log("game panel loaded: ",true);
        
        // Only indices 0 to 2 of the four-slot limb arrays are filled. The animations never select
        // a frame above 2.
        for (int i=0; i<3; i++)
        {
            rightArms[i]= ResourceManager.loadImage("/games/dis/right_arm_"+ i + ".png");
            leftArms[i] = ResourceManager.loadImage("/games/dis/left_arm_" + i + ".png");
            rightLegs[i]= ResourceManager.loadImage("/games/dis/right_leg_"+ i + ".png");
            leftLegs[i] = ResourceManager.loadImage("/games/dis/left_leg_" + i + ".png");
        }
        if (debug) r.log("all limb frames loaded",true);
        
        for (int i=0; i<3; i++)
        {
            tickleHands[i] = ResourceManager.loadImage("/games/dis/tickle_" + i + ".png");
        }
        if (debug) r.log("all tickle hands loaded",true);
        
        keyBar      = ResourceManager.loadImage("/games/dis/keybar.png");
        if (debug) r.log("keybar loaded",true);
        cross       = ResourceManager.loadImage("/games/dis/cross.png");                   
        if (debug) r.log("keymissed loaded",true);
        positiveMsgs = ResourceManager.loadImage("/games/dis/positive_msgs.png");
        if (debug) r.log("positive messages loaded",true);
        negativeMsgs = ResourceManager.loadImage("/games/dis/negative_msgs.png");
        if (debug) r.log("negative loaded",true);
            
        //create giggle sound player
        s = new GiggleSound(this,r);
        
        moves = new Vector();
        
        if (debug) r.log("DisGameCanvas.loadResources(): Resources loaded.",true);
    }

    /**
     * Tears the game down when the player leaves. It ends the run loop, stops the giggle thread,
     * drops all images and messages, then calls r.startPlayer and, if r.enabled, requests garbage
     * collection.
     */
    public final void purgeResources()
    {
    	if(r.debug)r.log("DisGameCanvas.purgeResources()", true);
        //release all resources
        
        gameThread = null;
        
        panel = null;

        if (s != null) s.stop();
        s=null;
        
        moves = null;
        
        for (int i=0; i<3; i++)
        {
            rightArms[i] = null;
            leftArms[i]  = null;
            rightLegs[i] = null;
            leftLegs[i]  = null;
        }
        for (int i=0; i<3; i++)
        {
            tickleHands[i]=null;
        }
        keyBar      = null;
        cross       = null;
        greenUp     = null;
        redDown     = null;
        moves       = null;
        negativeMsgs  = null;
        positiveMsgs   =null;
        
        r.startPlayer();
        
        //try and force garbage collection
        if (r.enabled)
        {
            System.gc();
        }

        if (r.debug) r.log("DisGameCanvas.purgeResources(): Resources purged.",true);
    }
    public final boolean isPanelPurged()
    {
        if (panel == null){return true;}
        else return false;
    }
    
    /**
     * Frees the panda and key-bar images once the results screen shows. keyBar being non-null acts
     * as the guard, so the work happens once, although paint calls this on every results repaint.
     */
    private void purgePanda()
    {
        if (keyBar != null)
        {
            for (int i=0; i<3; i++)
            {
                rightArms[i] = null;
                leftArms[i]  = null;
                rightLegs[i] = null;
                leftLegs[i]  = null;
            }
            for (int i=0; i<3; i++)
            {
                tickleHands[i]=null;
            }
            keyBar      = null;
            cross       = null;
            System.gc();
            System.out.println("panda purged");
        }
    }
    
    /**
     * Frees the instruction panel when play begins. loadResultsItems loads it again for the
     * results screen.
     */
    private void purgeInstructionPanel()
    {
    	if (panel != null)
    	{
    	    panel = null;
    	    System.gc();
    	    System.out.println("purged instruction panel");
    	}
    }
    
    /**
     * Runs only while panel is null. It reloads the panel and the arrow images that paint needs
     * for the results.
     */
    private void loadResultsItems()
    {
    	if (panel == null)
    	{
    	    panel = ResourceManager.loadImage("/game_panel.png");
    	    greenUp = ResourceManager.loadImage("/games/green_up.png");
    	    redDown = ResourceManager.loadImage("/games/red_down.png");
    	    ResourceManager.loadImage("/money.png");
    	    System.gc();
    	    System.out.println("loaded results items");
    	}
    }
    
    /**
     * The loop runs only while gameThread still refers to this thread. start, stop, resetGame,
     * purgeResources and the timeout all end it by replacing or clearing that field.
     */
    public final void run()
    {
        Thread thisThread = Thread.currentThread();
        
        //main games engine, runs in a thread
        
        while (gameThread == thisThread)
        {
            long currentTime = System.currentTimeMillis();
            if (!instructionsDisplayed)
            {
	            // With time = 45, the game ends once 45000 ms have passed since startTime. The
	            // rest of this iteration still runs, so one last repaint shows the results screen.
	            if (currentTime >= (startTime + (time*1000)))
	            {
	            	gameThread = null;
	            	finished = true;
	            	r.playSound("fanfare");
	            }
            }
            //update state
            if (!instructionsDisplayed)
            {
            	frames++;
            
            	//animation chain
            	//hands
            	if (tickling)
            	{
            		// The hand frame moves forward 1, 2, then touches 3 and turns back to 2. It
            		// then moves down 1, 0, touches -1 and goes back to 0, which ends one round.
            		// When tickleRounds is 0 the frame stays where it is.
            		if (handReturning)
            		{
            			if (tickleRounds > 0) handFrame--;
            			if (handFrame == -1)
            			{
            				handFrame = 0;
            				handReturning = false;
            				tickleRounds--;	
            			}
            		}
            		else
            		{
            			if (tickleRounds > 0) handFrame++;
            			if (handFrame == handFrameMax)
            			{
            				handFrame--;
            				handReturning = true;
            			}
            		}
            	}
            	//penalty timer
            	if (wrongKeyCounter > 0) wrongKeyCounter -= 1;
            	
            	//limbs
            	updateLimbs();
            	
            	//shift key times
            	//check each key and find out if time is in the middle of it
            	int inWindow = -1;
            	// Each key's delay drops by one per frame. A key is in the window while its delay
            	// is between -9 and 9 inclusive; if several are, the last one in the array wins.
            	for (int i = 0; i < keyDelays.length; i++)
            	{
            	//check if in hit zone
            		keyDelays[i][1] = keyDelays[i][1] - 1;
            
            		if (keyDelays[i][1] < hitZone && keyDelays[i][1] > -hitZone)
            		{
            			inWindow = keyDelays[i][0] + 1;
            		}
            	
            		// Because delays fall by exactly one, each key equals -hitZone on a single
            		// frame, so this counts once per pass of each key.
            		if (keyDelays[i][1] == -hitZone)
            		{
            			missCount += 1;
            		}
            	
            		//move the key behind the last one once it is off screen
            		if (keyDelays[i][1] <= -(getWidth()/2))
            		{ 
            			//work out maxDelay
            			int maxDelay = 0;
            			// Finds the largest delay among the other keys, starting from 0. The
            			// recycled key is then scheduled after the furthest key still queued.
            			for (int j = 0; j < keyDelays.length; j++)
            			{	
            				if (keyDelays[j][1] > maxDelay && j != i) {
            					maxDelay = keyDelays[j][1];
            				}
            			}

            		//find the maximum time in the collection and add delay to it
            		keyDelays[i][1] = maxDelay + keySpacing + r.randomInt(delayRange);
            		}
            	}
            	// Reset every frame, so keyToPress becomes -1 as soon as no key is in the window.
            	keyToPress = inWindow;


            	MovingMessage msg;

            	// Each message ages one frame per tick and is removed once its lifetime reaches 0.
            	// With msgLift = 15, a message is drawn for 14 frames.
            	for (int i = 0; i < moves.size(); i++)
            	{
            		msg = (MovingMessage)(moves.elementAt(i));
            		msg.tick();

            		if (msg.lifetime > 0)
            		{
            			System.out.println("Moving " + i);
            			moves.setElementAt(msg,i);
            		}
            		else
            		{
            			System.out.println("Removing " + i);
            			moves.removeElementAt(i);
            			i -= 1; //step back so the element shifted into this index is not skipped
            		}
            	}
            } //end if (!instructionsDisplayed)

        // Only the repaint is timed here, not the state update above.
        long frameStart = System.currentTimeMillis();
        repaint();        
        serviceRepaints();
        
        //Throttle back to cap at 20fps. If we were too
        //fast, sleep until the next frame.
        long timeNow = System.currentTimeMillis();
        	// 50 ms per frame caps the rate at 20 fps. For example, a repaint taking 30 ms leads
        	// to a 20 ms sleep, and one taking 60 ms leads to no sleep.
        	if (timeNow - frameStart < 50)
        	{
        		try
        		{
        			Thread.sleep(50-(timeNow-frameStart));
        		}
        		catch (Exception e)
        		{
        			//Interrupted during sleep.
        			//Do Nothing.
        		}
        	}
        }
    }
    /**
     * All four animations step one frame per call. For the arms and left leg, frames after each
     * call are 1, 2, 2, 1, 0 per cycle. tickleExtra resets to 1 at the top instead, giving 1, 2,
     * 1, 0, one frame shorter. Each Active flag clears after Count cycles; keyPressed always sets
     * Count to tickleRoundsStart.
     */
    private void updateLimbs()
    {
        if (armRightActive)
        {
            if (armRightUp)
            {
                rightArmFrame++;
                if (rightArmFrame == 3)
                {
                    rightArmFrame = 2; 
                    armRightUp = false;
                }
            }
            else
            {
                rightArmFrame--;
                if (rightArmFrame == 0)
                {
                    armRightUp = true;
                    rightArmCount--;
                    if (rightArmCount == 0)
                    {
                        armRightActive = false;
                    }
                }
            }
        }
        if (armLeftActive)
        {
            if (armLeftUp)
            {
                leftArmFrame++;
                if (leftArmFrame == 3)
                {
                    leftArmFrame = 2; 
                    armLeftUp = false;
                }
            }
            else
            {
                leftArmFrame--;
                if (leftArmFrame == 0)
                {
                    armLeftUp = true;
                    leftArmCount--;
                    if (leftArmCount == 0)
                    {
                        armLeftActive = false;
                    }
                }
            }
        }
        if (legLeftActive)
        {
            if (legLeftUp)
            {
                legLeftFrame++;
                if (legLeftFrame == 3)
                {
                    legLeftFrame = 2; 
                    legLeftUp = false;
                }
            }
            else
            {
                legLeftFrame--;
                if (legLeftFrame == 0)
                {
                    legLeftUp = true;
                    legLeftCount--;
                    if (legLeftCount == 0)
                    {
                        legLeftActive = false;
                    }
                }
            }
        }
        if (tickleExtraActive)
        {
            if (tickleExtraUp)
            {
                tickleExtraFrame++;
                if (tickleExtraFrame == 3)
                {
                    tickleExtraFrame = 1; 
                    tickleExtraUp = false;
                }
            }
            else
            {
                tickleExtraFrame--;
                if (tickleExtraFrame == 0)
                {
                    tickleExtraUp = true;
                    tickleExtraCount--;
                    if (tickleExtraCount == 0)
                    {
                        tickleExtraActive = false;
                    }
                }
            }
        }
    }

    
    /**
     * resetGame always sets gameThread to null, so this always creates a new game thread. Any
     * older loop sees the changed field and exits.
     */
    public final void start()
    {
        
        //reset all game logical variables

        resetGame();
        
        if (gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
    
    public final void stop()
    {
        gameThread = null;
        if (s != null) s.stop();

    }
    
    /**
     * Puts the game back on its instructions screen and builds a new key schedule. Delays are
     * cumulative: key 0 gets 20 plus a random amount, and each later key gets the previous delay
     * plus 20 plus a random amount, so keys start at least 20 frames apart.
     */
    private void resetGame()
    {
    	//reset frames
    	frames =0;
    	
    	//reset finished
    	finished = false;
    	
    	//reset instructions
    	instructionsDisplayed = true;
    	
    	//reset missCount and successCount
    	missCount = 0;
    	successCount = 0;
    	
    	//reset timer
    	startTime = System.currentTimeMillis();

    	//create list of keys with delays
    	for (int i = 0; i < keyDelays.length; i++)
    	{
    		keyDelays[i][0] = r.randomInt(9);
    		// Fixing the first key's delay first is needed, because every later key reads
    		// keyDelays[i-1].
    		if (i == 0) keyDelays[i][1] = keySpacing + r.randomInt(delayRange);
    		else keyDelays[i][1] = keyDelays[i-1][1] + keySpacing + r.randomInt(delayRange);
    		System.out.println("Key: " + keyDelays[i][0] + "  Delay: " + keyDelays[i][1]);
    	}
    	
    	//clear gameThread so that start creates a new one
    	gameThread = null;
    }
    
    public final void paint(Graphics g)
    {
        //paints the game screen
        
        //Wipe
        g.setColor (0xffffff);
        g.fillRect (0, 0, width, height);

        //instructions screen
        if (instructionsDisplayed)
        {
            // Centres the shared small panel image horizontally; the following elements are
            // stacked below it.
            int x = (getWidth() - r.panelSmallImage.getWidth())/2;
            int y = 0;
            g.drawImage(r.panelSmallImage, x, 2, g.TOP|g.LEFT);
            y = 2 + r.panelSmallImage.getHeight();
            y += 3;
            
            //draw panel
            g.drawImage(panel, x, y, g.TOP|g.LEFT);
            y += 15;

            // Wraps the text to 130 pixels, then splits on the newlines the wrap produced, so each
            // line can be centred on its own.
            String[] iSplit = StringUtil.split("\n", r.outlineFont.wrap(instructions, 130));
            for (int i = 0; i < iSplit.length; i++)
            {
                r.outlineFont.drawText(g,iSplit[i], (getWidth() - r.outlineFont.stringWidth(iSplit[i]))/2, y);
                y += r.outlineFont.lineHeight + 2;
            }

            //display controls
            r.outlineFont.drawText(g, "Discipline", (width -r.outlineFont.stringWidth("Discipline")) >>1, 13);
            r.drawBottomLeft(g, this, "Menu");
        }
        else //instructionDisplayed == false
        {
        	if (!finished)
        	{
	            // Centres a 168-pixel-wide panda. The four limb images form a 2x2 grid whose cells
	            // are placed by the widths and heights of the frame-0 images.
	            int x = (width-168)/2;
	
	            g.drawImage(leftLegs[leftArmFrame],x , 20, g.TOP|g.LEFT);
	            g.drawImage(rightLegs[rightArmFrame],x + leftLegs[0].getWidth(), 20, g.TOP|g.LEFT);
	            g.drawImage(leftArms[legLeftFrame],x , 20+leftLegs[0].getHeight(), g.TOP|g.LEFT);
	            g.drawImage(rightArms[tickleExtraFrame],x + leftArms[0].getWidth(),20+leftLegs[0].getHeight(), g.TOP|g.LEFT);
	            if (tickling)
	            {
	                g.drawImage(tickleHands[handFrame],x + handPos[handPose][0], 20+handPos[handPose][1], g.TOP|g.LEFT);
	            }
	            
	            //draw score keys
	            for (int i = 0; i < keyDelays.length; i++)
	            {
	            	// Each frame of delay is 2 pixels, so a key sits at the screen centre when its
	            	// delay is 0. At delay 10 it is 20 pixels to the right.
	            	r.keyFont.drawText(g,Integer.toString(keyDelays[i][0]+1),width / 2 + keyDelays[i][1] * 2, 175);
	            }
	
	            //draw horiziontal bar
	            g.drawImage(keyBar,0,167,g.TOP|g.LEFT);
	            if (wrongKeyCounter > 0)
	            {
	              g.drawImage(cross,77,171,g.TOP|g.LEFT);
	            }
	
	            // Each message sheet holds rows of fixed height, 9 pixels for positiveMsgs and 11
	            // for negativeMsgs. The clip shows one row, and the sheet is shifted up by
	            // msgIndex rows so the chosen row lands in it.
	            msgX = (width - positiveMsgs.getWidth())/2;
	            msgY = 155;
	            for (int i = 0; i < moves.size(); i++)
	            {
	            	MovingMessage msg = (MovingMessage)moves.elementAt(i);
	
	            	//calculate offset based of msgLift and lifetime
	            	int offset = msgLift - msg.lifetime;
	
	            	// A message created with positive false, which keyPressed creates on a correct
	            	// hit, is drawn from positiveMsgs. One created with true, on a wrong key, is
	            	// drawn from negativeMsgs.
	            	if (!msg.positive)
	            	{
	            		g.setClip(msgX,msgY - offset,positiveMsgs.getWidth(),9);
	            		g.drawImage(positiveMsgs,msgX,msgY - (msg.msgIndex * 9) - offset,g.TOP|g.LEFT);
	            	}
	            	else
	            	{
	            		g.setClip(msgX,msgY - offset,negativeMsgs.getWidth(),11);
	            		g.drawImage(negativeMsgs,msgX,msgY - (msg.msgIndex * 11) - offset,g.TOP|g.LEFT);
	            	}
	            
	            	// Restores the full clip so later drawing in this paint is not cut to the
	            	// message strip.
	            	g.setClip(0,0,width,height);
	            }
	            
	            x = (getWidth() - r.panelSmallImage.getWidth())/2;
                g.drawImage(r.panelSmallImage, x, 2, g.TOP|g.LEFT);
	            
	            // Whole seconds elapsed, truncated. For example, 12.3 s elapsed shows "Time: 33".
	            long elapsedSec = (System.currentTimeMillis() - startTime)/1000;
                r.outlineFont.drawText(g, "Time: " + (time-elapsedSec),(width-r.outlineFont.stringWidth("Time: " + (time-elapsedSec))) / 2 ,13);
                r.drawBottomLeft(g, this, "Menu");
             
        	}
        	else
        	{
        		// Both calls are guarded, so only the first results repaint frees the panda and
        		// loads the results images.
        		this.purgePanda();
        		this.loadResultsItems();
        		int x = (getWidth() - r.panelSmallImage.getWidth())/2;
                int y = 0;
                g.drawImage(r.panelSmallImage, x, 2, g.TOP|g.LEFT);
                y = 2 + r.panelSmallImage.getHeight();
                y += 3;
                
                //draw panel
                g.drawImage(panel, x, y, g.TOP|g.LEFT);
                
                r.outlineFont.drawText(g, "Tickling Over!", (width -r.outlineFont.stringWidth("Tickling Over!")) >> 1, 13);
                r.drawBottomLeft(g, this, "Continue");
                
                y += 15;
                x += 15;
                
                String resultText = "Tickling " + p.name + " has calmed";
                // A gender of 0 gives "him"; any other value gives "her".
                resultText += p.gender == 0 ? " him " : " her ";
                resultText += "down. You can also play Kiss Chase to stop";
                resultText += p.gender == 0 ? " him " : " her ";
                resultText += "getting naughty.";
                
                String[] resultLines = StringUtil.split("\n", r.outlineFont.wrap(resultText, 130));
                for (int i = 0; i < resultLines.length; i++)
                {
                    r.outlineFont.drawText(g,resultLines[i], (getWidth() - r.outlineFont.stringWidth(resultLines[i]))/2, y);
                    y += r.outlineFont.lineHeight + 3;
                }
                
                y += r.outlineFont.lineHeight + 3;
                r.outlineFont.drawText(g, "Loveliness", x, y);
                g.drawImage(greenUp,x+60,y,g.TOP|g.LEFT);
                
                y += r.outlineFont.lineHeight + 2;
                r.outlineFont.drawText(g, "Cuddliness", x, y);
                g.drawImage(greenUp,x+60,y,g.TOP|g.LEFT);
               
                y += r.outlineFont.lineHeight + 2;
                r.outlineFont.drawText(g, "Happiness", x, y);
                g.drawImage(redDown,x+60,y,g.TOP|g.LEFT);
        	}
        }
    }
    
    
    /**
     * Key codes -6, or -21 and 21 on touch devices, mean leave the game. If the game has finished,
     * play credit is applied first; then the game thread and giggle thread are stopped, resources
     * freed and the menu shown.
     */
    public final void keyPressed (int key)
    {
        if ((!r.touchKeys && key == -6) ||(r.touchKeys && (key == -21 || key == 21)))
        {
        	if (finished)
        	{
        		p.applyPlay(100);
        	}
            stop();
            purgeResources();
            m.showPetMenu();
        }
         else if ((!r.touchKeys && key == -7)||(r.touchKeys && (key == -22 || key == 22)))
        {
            //right soft key does nothing here
        }
         else if (instructionsDisplayed)
         {
        	 //begin game when the player hits any key
        	 instructionsDisplayed = false;
        	 // Freeing the panel here relies on the results screen reloading it through
        	 // loadResultsItems.
        	 purgeInstructionPanel();
        	 // Restarts the clock so the 45 seconds count from this key press, not from resetGame.
        	 startTime = System.currentTimeMillis();
        	 // Starts the giggle thread, which plays a sound only after queueGiggle has been
        	 // called.
        	 s.start();
         }
         else
        {
        	//Is it the right key?
        	int keyNumber = keyCodeToDigit(key);
        	System.out.println(
    				"Key:" + keyNumber + 
    				"  KeyToPress:" + keyToPress + 
    				"  WrongKeyCounter:" + wrongKeyCounter
    				);
        	// A hit needs no active penalty, a key in the window, and a matching digit. One digit
        	// can match several of the blocks below: 5 matches all four, starting four limb
        	// animations and adding 4 to successCount, while 1 matches only the first.
        	if (wrongKeyCounter == 0 && keyToPress > 0 && keyNumber == keyToPress)
        	{
        		moves.addElement(new MovingMessage(this,r.randomInt(4),msgLift,false));
        		
        		if (keyNumber == 1 || keyNumber == 2 || keyNumber == 4 || keyNumber == 5)
        		{
        			tickling = true;
                    handPose = 2; 
                    handFrame = 0; 
                    handReturning = false; 
                    tickleRounds = tickleRoundsStart;
                    armLeftActive = true;
                    armLeftUp = true;
                    leftArmFrame = 0;
                    leftArmCount = tickleRoundsStart;
                    // queueGiggle only sets a flag, so several matches in one press still queue a
                    // single giggle.
                    s.queueGiggle();
                    successCount += 1;
        		}
        		
                if (keyNumber == 3 || keyNumber == 2 || keyNumber == 6 || keyNumber == 5)
                {
                	tickling = true;
                    handPose = 3; 
                    handFrame = 0; 
                    handReturning = false; 
                    tickleRounds = tickleRoundsStart;
                    armRightActive = true;
                    armRightUp = true;
                    rightArmFrame = 0;
                    rightArmCount = tickleRoundsStart;
                    s.queueGiggle();
                    successCount += 1;
        		}
                
                if (keyNumber == 7 || keyNumber == 8 || keyNumber == 4 || keyNumber == 5)
                {
                	tickling = true;
                    handPose = 0; 
                    handFrame = 0; 
                    handReturning = false;
                    tickleRounds = tickleRoundsStart;
                    legLeftActive = true;
                    legLeftUp = true;
                    legLeftFrame = 0;
                    legLeftCount = tickleRoundsStart;
                    s.queueGiggle();
                    successCount += 1;
        		}
                
                if (keyNumber == 9 || keyNumber == 6 || keyNumber == 8 || keyNumber == 5)
                {
                	tickling = true;
                    handFrame = 0; 
                    handReturning = false; 
                    tickleRounds = tickleRoundsStart;
                    tickleExtraActive = true;
                    tickleExtraUp = true;
                    tickleExtraFrame = 0;
                    tickleExtraCount = tickleRoundsStart;
                    s.queueGiggle();
                    successCount += 1;
        		}
        	}
        	else
        	{
        		// A digit pressed while no key is in the window differs from -1 and is penalised.
        		// A non-digit key maps to -1 and matches an empty window, so it is not penalised.
        		// The right digit pressed during a penalty does nothing, while a wrong one
        		// restarts the penalty at 30.
        		if (keyNumber != keyToPress)
        		{
        			wrongKeyCounter = wrongKeyPenalty;
        			moves.addElement(new MovingMessage(this,r.randomInt(4),msgLift,true));
        		}
        	}
        	// Runs after the hit check for every digit key, hit or miss, so the hand pose always
        	// follows the key pressed. It overrides any pose set by the blocks above, and 0 and
        	// other keys leave it unchanged.
        	switch (key)
        	{
        	case Canvas.KEY_NUM1:
        		handPose = 2;
        		break;
        	case Canvas.KEY_NUM2:
        		handPose = 4;
        		break;
        	case Canvas.KEY_NUM3:
        		handPose = 3;
        		break;
        	case Canvas.KEY_NUM4:
        		handPose = 5;
        		break;
        	case Canvas.KEY_NUM5:
        		handPose = 8;
        		break;
        	case Canvas.KEY_NUM6:
        		handPose = 6;
        		break;
        	case Canvas.KEY_NUM7:
        		handPose = 0;
        		break;
        	case Canvas.KEY_NUM8:
        		handPose = 7;
        		break;
        	case Canvas.KEY_NUM9:
        		handPose = 1;
        		break;
        	default:
        		return;
        	}         
        }
    }

    public final void keyReleased(int key)
    {
        
    }
    //maps a key code to its digit, or -1
    private static int keyCodeToDigit(int keyCode)
    {
    	// Works because the MIDP KEY_NUM0 to KEY_NUM9 codes equal the character codes of '0' to
    	// '9'.
    	switch (keyCode)
    	{
	    	case '0':
	    	return 0;
	    	case '1':
	    	return 1;
	    	case '2':
	    	return 2;
	    	case '3':
	    	return 3;
	    	case '4':
	    	return 4;
	    	case '5':
	    	return 5;
	    	case '6':
	    	return 6;
	    	case '7':
	    	return 7;
	    	case '8':
	    	return 8;
	    	case '9':
	    	return 9;
    	}
    	return -1;
    }
    
    
}
