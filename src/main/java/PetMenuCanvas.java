/*
 * Shows a full-screen pet menu drawn over an optional animated pet scene, with a panel, a title
 * image and nine centred items. Up and down keys move a wrapping selection, and the select key or
 * fire runs the chosen item. Each item either opens another screen through the midlet or, if the
 * pet is not ready, shows a message that the next key press dismisses. A thread started in
 * showNotify and stopped in hideNotify updates the scene and repaints about every 50 ms.
 * loadResources must run before painting, because paint reads titleImage and panelImage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetMenuCanvas extends Canvas implements Runnable {
    private MobilePet midlet = null;
    private ResourceManager resources = null;
    private PetSimulation pet = null;
    /**
     * May be null. When set, it is drawn under the menu on every paint and updated on every tick
     * of the animation thread.
     */
    public Scene petView = null;

    private Image titleImage = null;
    private Image panelImage = null;

    /**
     * Always stays within 0 to menuItems.length - 1, because keyPressed wraps it at both ends.
     */
    private int selectedIndex = 0;
    /**
     * The order of these items must match the case numbers in performSelected. Inserting an item
     * here shifts every action after it.
     */
    private String[] menuItems = {"Pet Info", "Biorhythms", "Kiss Chase", "Bath Time", "Dress Up", "Tickle", "Shop", "Help", "Exit"};

    /**
     * While true, paint draws the message panel instead of the soft labels, and the next key press
     * only clears it.
     */
    private boolean showingMessage = false;
    private String message = "";

    // Thread which redraws the Canvas continuously
    public Thread animThread = null;

    /**
     * Constructor
     */
    public PetMenuCanvas(MobilePet midlet, PetSimulation pet, ResourceManager resources) {
        // Full-screen mode gives the canvas the whole display, so the soft labels are drawn by
        // resources at the bottom corners.
        setFullScreenMode(true);
        
        this.midlet     = midlet;
        this.resources  = resources;
        this.pet        = pet;
    }
    /**
     * loadResources
     */
    public final void loadResources()
    {
        resources.log("PetMenuCanvas.loadResources()", true);

        // isPurged tests only titleImage, so this image marks whether resources are loaded.
        this.titleImage  = ResourceManager.loadImage("/menu_title.png");
        this.panelImage  = ResourceManager.loadImage("/game_panel.png");

        
        resources.log("PetMenuCanvas.loadResources(): Resources loaded", true);
    }

    /**
     * purgeResources
     */
    public final void purgeResources()
    {
        resources.log("PetMenuCanvas.purgeResources()", true);

        // Clearing animThread also makes a running run loop exit at its next check, as stopThread
        // does.
        this.animThread  = null;
        this.panelImage  = null;
        this.titleImage  = null;
        
        // GC
        if (resources.enabled) System.gc();
        resources.log("PetMenuCanvas.purgeResources(): Resources purged", true);
    }

    public final boolean isPurged()
    {
        // Only titleImage is tested, because loadResources and purgeResources set and clear both
        // images together.
        if (titleImage == null) return true;
        return false;
    }

    /**
     * paint
     */
    public final void paint(Graphics g)
    {
        // The scene is drawn first, so the panel and text paint over it.
        if (petView != null)
        {
            petView.draw(g);            
        }

        // Centres the panel. For example, a 176-pixel-wide screen with a 150-pixel panel gives x =
        // (176 - 150) / 2 = 13.
        int x = ( (getWidth()  - resources.panelImage.getWidth()) / 2);
        int y = ( (getHeight() - resources.panelImage.getHeight()) / 2);

        // Draw Panel
        g.drawImage(resources.panelImage, x, y, Graphics.LEFT | Graphics.TOP);

        // Draw Title
        int titleY = y - (titleImage.getHeight() / 2);
        // Clamping keeps a tall panel from pushing the title above the top edge. Half the title
        // height is lifted above the panel, but never higher than y = 2.
        if (titleY < 2) titleY = 2;
        g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, titleY, Graphics.LEFT | Graphics.TOP);


        // Draw Menu Items
        y += (titleImage.getHeight() / 2) + 10;
        // The first item sits half a title height plus 10 pixels below the panel top, and each
        // item is 13 pixels lower. Nine items therefore span 117 pixels.
        for (int i = 0; i < menuItems.length; i++)
        {
            if (selectedIndex == i)
            {
                // The selected item uses cartoonFont and is raised 2 pixels, so it stands out from
                // the outlined items.
                resources.cartoonFont.drawText(g, menuItems[i], (getWidth() - resources.cartoonFont.stringWidth(menuItems[i])) / 2, y - 2);
            }
            else
            {
                resources.outlineFont.drawText(g, menuItems[i], (getWidth() - resources.outlineFont.stringWidth(menuItems[i])) / 2, y);
            }
            y += 13;
        }

        if (showingMessage)
        {
            // The overlay is centred on this canvas's own panelImage, while the menu behind it
            // uses resources.panelImage.
            x = ( (getWidth()  - panelImage.getWidth()) / 2);
            y = ( (getHeight() - panelImage.getHeight()) / 2);

            // Blat option panel over menu
            g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);

            // Wrap message
            String[] lines = StringUtil.split("\n", resources.outlineFont.wrap(message, 130));

            // Draw caption
            y = (getHeight() - (lines.length * (resources.outlineFont.lineHeight + 3))) / 2;
            // The lines are centred vertically as a block, each taking lineHeight + 3. For
            // example, 4 lines at lineHeight 10 on a 208-pixel screen start at (208 - 52) / 2 =
            // 78.
            for (int i = 0; i < lines.length; i++)
            {
                resources.outlineFont.drawText(g, lines[i], (getWidth() - resources.outlineFont.stringWidth(lines[i])) / 2, y);
                y += resources.outlineFont.lineHeight + 3;
            }
        }
        else
        {
            // Draw Soft Labels
            resources.drawBottomRight(g, this, "Select");
            // Soft labels appear only when no message is shown. They name the two actions that
            // keyPressed maps to showMainMenu and performSelected.
            resources.drawBottomLeft(g, this, "Show Pet");
        }
    }
    
    /**
     * performSelected
     * Perform the currently selected menu item
     */
    private void performSelected()
    {
        // Setting a message does not call repaint, so it appears on the animation thread's next
        // repaint. Cases 2 to 4 check hatched, then gender, then state 3. Cases 5 and 6 check only
        // hatched and gender, and cases 0, 1, 7 and 8 act at once.
        switch (selectedIndex)
        {
            case 0:
                midlet.showOverviewScreen();
                break;

            case 1:
                midlet.showBiorhythmScreen();
                break;
                
            case 2:                
                if (!pet.isHatched())
                {
                    showingMessage = true;
                    message = "You'll need to wait for your pet " +
                              "to be born before you can play with it. " +
                              "To do this select 'Show Pet'.\n\n" +
                              "Press Any Key";
                }
                else if (!pet.hasGender())
                {
                    showingMessage = true;
                    message = "You'll need to name your pet before you can " +
                              "play with it. To do this select 'Show Pet' and " +
                              "choose its gender and name.\n\n" +
                              "Press Any Key";
                }
                else if (pet.state == 3)
                {
                    showingMessage = true;
                    message = "Oh Dear! Your pet is being naughty and is " +
                              "not doing what it is told. You need to tickle it to " +
                              "make it behave!\n\nPress Any Key";
                }
                else
                {
                    midlet.showKissChaseScreen();
                }
                break;

            case 3:                
                if (!pet.isHatched())
                {
                    showingMessage = true;
                    message = "You'll need to wait for your pet " +
                              "to be born before you can play with it. " +
                              "To do this select 'Show Pet'.\n\n" +
                              "Press Any Key";
                }
                else if (!pet.hasGender())
                {
                    showingMessage = true;
                    message = "You'll need to name your pet before you can " +
                              "play with it. To do this select 'Show Pet' and " +
                              "choose its gender and name.\n\n" +
                              "Press Any Key";
                }
                else if (pet.state == 3)
                {
                    showingMessage = true;
                    message = "Oh Dear! Your pet is being naughty and is " +
                              "not doing what it is told. You need to tickle it to " +
                              "make it behave!\n\nPress Any Key";
                }
                else
                {
                    midlet.showWashScreen();
                }
                break;
            case 4:               
                if (!pet.isHatched())
                {
                    showingMessage = true;
                    message = "You'll need to wait for your pet " +
                              "to be born before you can play with it. " +
                              "To do this select 'Show Pet'.\n\n" +
                              "Press Any Key";
                }
                else if (!pet.hasGender())
                {
                    showingMessage = true;
                    message = "You'll need to name your pet before you can " +
                              "play with it. To do this select 'Show Pet' and " +
                              "choose its gender and name.\n\n" +
                              "Press Any Key";
                }
                else if (pet.state == 3)
                {
                    showingMessage = true;
                    message = "Oh Dear! Your pet is being naughty and is " +
                              "not doing what it is told. You need to tickle it to " +
                              "make it behave!\n\nPress Any Key";
                }
                else
                {
                    midlet.showClothesScreen();
                }
                break;
                
            case 5:                
                if (!pet.isHatched())
                {
                    showingMessage = true;
                    message = "You'll need to wait for your pet " +
                              "to be born before you can play with it. " +
                              "To do this select 'Show Pet'.\n\n" +
                              "Press Any Key";
                }
                else if (!pet.hasGender())
                {
                    showingMessage = true;
                    message = "You'll need to name your pet before you can " +
                              "play with it. To do this select 'Show Pet' and " +
                              "choose its gender and name.\n\n" +
                              "Press Any Key";
                }
                else
                {
                    // Tickle is reachable in state 3, since case 5 has no state check. This keeps
                    // the way out that the naughty message describes.
                    midlet.showTickleScreen();
                }
                break;
                
            case 6:
                if (!pet.isHatched())
                {
                    showingMessage = true;
                    message = "You'll need to wait for your pet " +
                              "to be born before you can start shopping. " +
                              "To do this select 'Show Pet'.\n\n" +
                              "Press Any Key";
                }
                else if (!pet.hasGender())
                {
                    showingMessage = true;
                    message = "You'll need to name your pet before you " +
                              "start shopping. To do this select 'Show Pet' and " +
                              "choose its gender and name.\n\n" +
                              "Press Any Key";
                }
                else
                {
                    midlet.showShopScreen();
                }
                break;

            case 7:
                midlet.showHelpScreen();
                break;

            case 8:
                // As the last case, it needs no break.
                midlet.shutdown();
        }

    }

    /**
     * keyReleased
     */
    public final void keyReleased(int keyCode)
    {

    }


    /**
     * keyPressed
     */
    public final void keyPressed(int keyCode)
    {
        // While a message is showing, any key only dismisses it. The key is not also treated as
        // navigation or selection.
        if (showingMessage)
        {
            showingMessage = false;
            repaint();
            return;
        }

        // Raw key codes are compared here before any game action. With touchKeys set, both the
        // positive and negative forms of 21 and 22 are accepted.
        if ((!resources.touchKeys && keyCode == -6) || (resources.touchKeys && (keyCode == -21 || keyCode == 21)))
        {

            midlet.showMainMenu();

        }
        else if ((!resources.touchKeys && keyCode == -7) ||
                (resources.touchKeys && (keyCode == -22 || keyCode == 22)))
        {
            performSelected();
        }
        else
        {

            // Other keys go through getGameAction, so each device's own keys for up, down and fire
            // work.
            int gameAction = getGameAction(keyCode);

            if (gameAction == Canvas.UP)
            {
                // Wraps upward. At 0 the index is set to 9 and then decremented to 8, the last
                // item.
                selectedIndex = (selectedIndex == 0) ? menuItems.length : selectedIndex;
                selectedIndex--;
            }
            else if (gameAction == Canvas.DOWN)
            {
                // Wraps downward. From index 8 the selection returns to 0.
                selectedIndex = (selectedIndex == (menuItems.length - 1)) ? 0 : selectedIndex + 1;
            }
            else if (gameAction == Canvas.FIRE)
            {
                performSelected();
            }
        }
    }

    /**
     * Start thread (if not running)
     */
    private void startThread()
    {
        // The null check stops a repeated showNotify from starting a second thread while one is
        // still running.
        if (animThread == null)
        {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    /**
     * Stop thread
     */
    public final void stopThread()
    {
        // Stopping is cooperative. The thread is not interrupted, and run ends once it sees
        // animThread no longer refers to it.
        animThread = null;
    }

    /**
     * Execute Thread
     */
    public final void run()
    {
        Thread thisThread = Thread.currentThread();

       // If a new thread is started after a stop, animThread points to it, so any older thread
       // still sleeping exits at its next check.
       while (animThread == thisThread)
        {
            try
            {
                // Update Scene
                if (petView != null)
                {
                    petView.update();
                }

                // Redraw UI
                repaint();
                // serviceRepaints makes the pending paint finish before the sleep, so each tick is
                // update, draw, then a 50 ms pause: at most about 20 frames per second.
                serviceRepaints();

                // "Delay"
                thisThread.sleep(50);
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * The platform calls this when the canvas becomes visible, so the animation thread runs only
     * while the menu is on screen.
     */
    public final void showNotify()
    {
        startThread();
    }
    /**
     * Called when the canvas is hidden. The running thread exits after its current tick.
     */
    public final void hideNotify()
    {
        stopThread();
    }

}
