/*
 * Drives a stage-based screen loader for a pet game built on MIDP. Each switch records a target
 * stage, shows the timer screen and starts a fresh thread running run(). That thread waits until
 * the timer screen is really current, purges screens the stage does not need, loads the ones it
 * does and makes the target screen current. The load stage builds the pet simulation, every screen
 * and one overlay scene they share. The show methods skip this reload when the target screen still
 * holds its resources, and shutdown stops the simulation and every screen's updates before ending
 * the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MobilePet extends MIDlet implements Runnable {

    /**
     * The stage fields are plain int codes that run() compares with currentStage to choose a
     * loading branch; nothing reassigns them, so each keeps its initial value.
     */
    private int stageLoad = 0;
    private int stageMenu = 1;
    private int stageTickle = 2;
    private int stageClothes = 3;
    private int stageKissChase = 4;
    private int stageWash = 5;
    private int stageShop = 6;
    private int stagePetMenu = 8;
    private int stageHelp = 9;
    private int stageOverview = 10;
    private int stageBiorhythm = 12;
    /**
     * currentStage is written by the constructor and by switchStage just before a thread is
     * started, and run() reads it on that new thread.
     */
    private int currentStage = 0;

    /**
     * appContext holds the Display and is handed to the pet simulation and to every screen, so
     * they all share one instance.
     */
    private ResourceManager appContext = new ResourceManager();

    private ImageScreen splashScreen;
    /**
     * The timer screen stays current while a stage loads; run() waits for it before doing any
     * work.
     */
    public ImageScreen timerScreen;
    private PetSimulation pet;
    private MainMenu mainMenu;
    private PlayScreen helpScreen;
    private PetMenuCanvas petMenu;
    private DisGameCanvas tickleScreen;
    private PlayGameCanvas clothesScreen;
    private PlayScreenC kissChaseScreen;
    private BathGameCanvas washScreen;
    private ToolScreen shopScreen;
    /**
     * One Scene is shared by the splash, loading, intro, shop, help, pet menu, overview and
     * biorhythm screens, so loading or purging it affects all of them.
     */
    private Scene overlay;
    private OverviewScreen overviewScreen;
    private LoadingScreen loadingScreen;
    private PetCanvas introScreen;
    private BiorhythmCanvas powerDaysScreen;
    private PetHelpCanvas biorhythmScreen;
    private GraphCanvas graphScreen;

    public void startApp() {
    }

    public void pauseApp() {
    }

    /**
     * currentStage is set to stageLoad before the thread starts, so the first run() takes the load
     * branch.
     */
    public MobilePet() {
        appContext.display = Display.getDisplay(this);
        timerScreen = new ImageScreen("/timer/0.png", this, true);
        timerScreen.setBackgroundColor(0x00ffffff);
        appContext.display.setCurrent(timerScreen);
        currentStage = stageLoad;
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {
        // The loop polls every 10 ms until the Display has switched to the timer screen, so that
        // screen is visible while the slow loading below runs; exceptions from sleep are swallowed
        // and the loop keeps going.
        while (appContext.display.getCurrent() != timerScreen) {
            try {
                Thread.sleep(10); // Wait for screen to be active first 
            } catch (Exception e) {
            }
        }

        // The load stage creates every screen once. Later branches only purge and reload their
        // resources, and they need these fields to be non-null.
        if (currentStage == stageLoad) {
            appContext.loadResources();
            pet = new PetSimulation(appContext);
            pet.load();
            pet.startSimulation();

            splashScreen = new ImageScreen("/splash.png", this, true);
            splashScreen.setBackgroundColor(0x0099ccff);
            loadingScreen = new LoadingScreen(this, appContext);
            loadingScreen.loadPanel();
            loadingScreen.backgroundColor = 0x0099ccff;
            introScreen = new PetCanvas(this, appContext);
            introScreen.loadImages();

            // The overlay is sized from the timer screen, so it matches the canvas area the other
            // screens draw into.
            overlay = new Scene(timerScreen.getWidth(), timerScreen.getHeight(), appContext);
            overlay.loadResources();
            splashScreen.setPanel(overlay);
            loadingScreen.background = overlay;
            introScreen.scene = overlay;

            helpScreen = new PlayScreen(this, pet, appContext);
            petMenu = new PetMenuCanvas(this, pet, appContext);
            mainMenu = new MainMenu(this, pet, appContext);
            // The four game canvases receive the same canvas width and height taken from the timer
            // screen.
            tickleScreen = new DisGameCanvas(this, pet, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            clothesScreen = new PlayGameCanvas(this, pet, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            kissChaseScreen = new PlayScreenC(this, pet, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            washScreen = new BathGameCanvas(this, pet, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            shopScreen = new ToolScreen(this, pet, appContext);
            overviewScreen = new OverviewScreen(this, pet, appContext);
            graphScreen = new GraphCanvas(this, pet, appContext);
            powerDaysScreen = new BiorhythmCanvas(this, pet, appContext);
            biorhythmScreen = new PetHelpCanvas(this, pet, appContext);
            // The biorhythm, power days and graph screens hold references to each other. All three are
            // constructed before they are linked.
            biorhythmScreen.setPowerDaysScreen(powerDaysScreen);
            biorhythmScreen.setGraphScreen(graphScreen);
            powerDaysScreen.menuScreen = biorhythmScreen;
            graphScreen.returnScreen = biorhythmScreen;

            appContext.display.setCurrent(loadingScreen);

        } else if (currentStage == stageMenu) {

            // splashScreen is non-null only on the first menu entry after loading, so the splash
            // and loading screens are released once and then dropped.
            if (splashScreen != null) {
                splashScreen.purgeResources();
                loadingScreen.releasePanel();
                overlay.purgeResources();
                splashScreen = null;
                loadingScreen = null;
                // A garbage collection is requested only when appContext.enabled is true.
                if (appContext.enabled)
                    System.gc(); //initial memory cleanup
            }
            
            // Menu stage: every other screen, the overlay included, is purged before the main menu
            // is loaded and made current.
            petMenu.purgeResources();
            helpScreen.purgeResources();
            overlay.purgeResources();
            shopScreen.purgeResources();
            releaseOthers(currentStage);
            overviewScreen.purgeResources();
            powerDaysScreen.purgeResources();
            biorhythmScreen.purgeResources();
            graphScreen.releaseImages();
            mainMenu.loadResources();
            mainMenu.startUpdates();
            mainMenu.stopUpdates();
            appContext.display.setCurrent(mainMenu);

        } else if (currentStage == stageKissChase || currentStage == stageClothes
                || currentStage == stageTickle || currentStage == stageWash) {

            // All four game stages share one release list. releaseOthers then keeps only the game
            // being entered, and each branch below loads and starts its own canvas with its own
            // call sequence.
            petMenu.purgeResources();
            helpScreen.purgeResources();
            overlay.purgeResources();
            shopScreen.purgeResources();
            mainMenu.purgeResources();
            overviewScreen.purgeResources();

            releaseOthers(currentStage);
            powerDaysScreen.purgeResources();
            biorhythmScreen.purgeResources();
            graphScreen.releaseImages();
            if (currentStage == stageKissChase) {
                kissChaseScreen.loadImages();
                kissChaseScreen.startGame();
                appContext.display.setCurrent(kissChaseScreen);

            } else if (currentStage == stageClothes) {
                clothesScreen.loadResources();
                clothesScreen.resetState();
                clothesScreen.startUpdates();
                appContext.display.setCurrent(clothesScreen);

            } else if (currentStage == stageTickle) {
                tickleScreen.loadResources();
                tickleScreen.start();
                appContext.display.setCurrent(tickleScreen);

            } else if (currentStage == stageWash) {
                washScreen.loadResources();
                washScreen.resetGame();
                washScreen.startGame();
                appContext.display.setCurrent(washScreen);
            }

        } else if (currentStage == stageShop) { //tools
            // Unlike the menu and game branches, the shop branch does not purge the overlay, so
            // the shop can reuse it as its panel.
            petMenu.purgeResources();
            helpScreen.purgeResources();
            mainMenu.purgeResources();

            releaseOthers(currentStage);
            overviewScreen.purgeResources();
            powerDaysScreen.purgeResources();
            biorhythmScreen.purgeResources();
            graphScreen.releaseImages();
            // The overlay's resources are reloaded only when isShowing() is true; otherwise the
            // shop gets the overlay without a reload.
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            shopScreen.loadResources();

            shopScreen.setPanel(overlay);
            appContext.display.setCurrent(shopScreen);

        } else if (currentStage == stagePetMenu || currentStage == stageHelp) {

            // The pet menu and help screens are loaded together and both get the overlay, so
            // moving between them later needs no reload; the stage only decides which one is
            // shown.
            mainMenu.purgeResources();
            shopScreen.purgeResources();

            releaseOthers(currentStage);
            overviewScreen.purgeResources();
            powerDaysScreen.purgeResources();
            biorhythmScreen.purgeResources();
            graphScreen.releaseImages();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            petMenu.loadResources();
            helpScreen.loadResources();

            petMenu.petView = overlay;
            helpScreen.setPanel(overlay);

            if (currentStage == stageHelp) {
                appContext.display.setCurrent(helpScreen);
            } else {
                appContext.display.setCurrent(petMenu);
            }

        } else if (currentStage == stageOverview) {

            // Overview stage: the selection is reset to index 0 on every reload, so the overview
            // always starts at its first entry.
            mainMenu.purgeResources();
            shopScreen.purgeResources();

            releaseOthers(currentStage);
            petMenu.purgeResources();
            helpScreen.purgeResources();
            powerDaysScreen.purgeResources();
            biorhythmScreen.purgeResources();
            graphScreen.releaseImages();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            overviewScreen.loadResources();
            overviewScreen.setSelectedIndex(0);
            overviewScreen.setPanel(overlay);
            appContext.display.setCurrent(overviewScreen);

        } else if (currentStage == stageBiorhythm) {

            // Biorhythm stage: the power days, biorhythm and graph screens are loaded together and
            // each is attached to the overlay, then biorhythmScreen is made current.
            mainMenu.purgeResources();
            shopScreen.purgeResources();

            releaseOthers(currentStage);
            petMenu.purgeResources();
            helpScreen.purgeResources();
            overviewScreen.purgeResources();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            powerDaysScreen.loadResources();
            powerDaysScreen.scene = overlay;
            biorhythmScreen.loadResources();
            biorhythmScreen.setPanel(overlay);
            graphScreen.loadImages();
            graphScreen.background = overlay;
            graphScreen.loadImages();
            appContext.display.setCurrent(biorhythmScreen);

        } else {
            // For any other stage value the thread ends without changing the display.
            return;
        }
    }

    /**
     * A new thread is started on every call, and the stage value reaches it only through the
     * currentStage field.
     */
    public final void switchStage(int stage) {
        System.out.println("Starting loading stage: " + stage);
        currentStage = stage;
        appContext.display.setCurrent(timerScreen);
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Purges each game canvas except the one matching stage; for a non-game stage all four are
     * purged. Example: stage 5 (stageWash) purges clothes, tickle and kiss chase and keeps wash.
     */
    public final void releaseOthers(int stage) {
        if (stage != stageClothes) {
            clothesScreen.purgeResources();
        }
        if (stage != stageTickle) {
            tickleScreen.purgeResources();
        }
        if (stage != stageKissChase) {
            kissChaseScreen.unloadImages();
        }
        if (stage != stageWash) {
            washScreen.purgeResources();
        }
    }

    /**
     * Shared pattern of the show methods: when the screen's resources have been purged, go through
     * switchStage for a full threaded load; otherwise switch the display directly.
     */
    public final void showPetMenu() {
        if (petMenu.isPurged()) {
            switchStage(stagePetMenu);
        } else {
            appContext.display.setCurrent(petMenu);
        }
    }

    public final void showMainMenu() {
        if (mainMenu.isPurged()) {
            switchStage(stageMenu);
        } else {
            appContext.display.setCurrent(mainMenu);
        }
    }

    public final void showHelpScreen() {
        if (helpScreen.isPurged()) {
            switchStage(stageHelp);
        } else {
            appContext.display.setCurrent(helpScreen);
        }
    }

    public final void showOverviewScreen() {
        if (overviewScreen.isPurged()) {
            switchStage(stageOverview);
        } else {
            appContext.display.setCurrent(overviewScreen);
        }
    }

    /**
     * Unlike the menus, these canvases restart their updates when shown again without a
     * reload.
     */
    public final void showTickleScreen() {
        // The tickle canvas reports its state through isPanelPurged rather than isPurged.
        if (tickleScreen.isPanelPurged()) {
            switchStage(stageTickle);
        } else {
            tickleScreen.start();
            appContext.display.setCurrent(tickleScreen);
        }
    }

    public final void showClothesScreen() {
        if (clothesScreen.isPurged()) {
            switchStage(stageClothes);
        } else {
            clothesScreen.startUpdates();
            appContext.display.setCurrent(clothesScreen);
        }
    }

    /**
     * This method shows kissChaseScreen.
     */
    public final void showKissChaseScreen() {
        // imagesUnloaded pairs with the unloadImages call in releaseOthers.
        if (kissChaseScreen.imagesUnloaded()) {
            switchStage(stageKissChase);
        } else {
            kissChaseScreen.startGame();
            appContext.display.setCurrent(kissChaseScreen);
        }
    }

    public final void showWashScreen() {
        if (washScreen.isPurged()) {
            switchStage(stageWash);
        } else {
            washScreen.startGame();
            appContext.display.setCurrent(washScreen);
        }
    }

    public final void showShopScreen() {
        if (shopScreen.isPurged()) {
            switchStage(stageShop);
        } else {
            appContext.display.setCurrent(shopScreen);
        }
    }

    public final void showBiorhythmScreen() {
        // The check looks at the power days screen; when its resources are loaded, that screen is
        // shown directly, while the reload path ends on biorhythmScreen.
        if (powerDaysScreen.isResourcesUnloaded()) {
            switchStage(stageBiorhythm);
        } else {
            appContext.display.setCurrent(powerDaysScreen);
        }
    }

    /**
     * Resets the pet and then runs the same shutdown as destroyApp, which ends the MIDlet.
     */
    public final void startGame() {
        pet.reset();
        shutdown();
    }

    /**
     * notifyDestroyed is called inside shutdown, so destroyApp does nothing beyond delegating to
     * it.
     */
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
        shutdown();
    }

    /**
     * Playback is stopped first and pet is disposed last, after every screen has
     * stopped its updates. This relies on every screen having been built in the load stage.
     */
    public final void shutdown() {
        pet.stopSimulation();

        // Each screen is stopped through its own method; the main menu is stopped by resetState.
        mainMenu.resetState();
        helpScreen.stopUpdates();
        petMenu.stopThread();
        tickleScreen.stop();
        clothesScreen.stopUpdates();
        kissChaseScreen.stopGame();
        washScreen.stopThread();
        shopScreen.stopUpdates();
        overviewScreen.stopUpdates();

        pet.suspend();
        notifyDestroyed();
    }

    /**
     * Only the splash screen being hidden moves the display on, to the intro screen; other
     * canvases are ignored here.
     */
    public final void onCanvasHidden(Canvas canvas) {
        if (canvas == splashScreen) {
            appContext.display.setCurrent(introScreen);
        }
    }

    public final void showSplash() {
        appContext.display.setCurrent(splashScreen);
    }

    /**
     * Entering the menu stage the first time also frees the splash and loading screens.
     */
    public final void loadMenu() {
        switchStage(stageMenu);
    }

}
