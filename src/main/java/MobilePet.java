import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Screens are built once in run() and then swapped in and out. Each stage branch purges the
 * screens it does not use before loading its own, so only the target stage's resources are held
 * while the new ones load.
 */
public class MobilePet extends MIDlet implements Runnable {

    /**
     * Stage ids are compared by value in run() and releaseOthers. Any id not handled in run()
     * leaves the timer screen showing and does nothing.
     */
    private int stageLoad = 0;
    private int stageMenu = 1;
    private int stageRoom = 2;
    private int stageClothes = 3;
    private int stageGame = 4;
    private int stageWash = 5;
    private int stageFeed = 6;
    private int stageShopping = 8;
    private int stagePlay = 9;
    private int stageOverview = 10;
    private int stageCollection = 12;
    private int currentStage = 0;

    private ResourceManager appContext = new ResourceManager();

    private ImageScreen splashScreen;
    public ImageScreen timerScreen;
    private PetSimulation resourceLoader;
    private MainMenu mainMenu;
    private PlayScreen playScreen;
    private PetMenuCanvas shopScreen;
    private DisGameCanvas roomScreen;
    private PlayGameCanvas feedScreen;
    private PlayScreenC gameScreen;
    private BathGameCanvas washScreen;
    private ToolScreen toolScreen;
    private Scene overlay;
    private OverviewScreen overviewScreen;
    private LoadingScreen loadingScreen;
    private PetCanvas introScreen;
    private BiorhythmCanvas collectionScreen;
    private PetHelpCanvas mapScreen;
    private GraphCanvas albumScreen;

    public void startApp() {
    }

    public void pauseApp() {
    }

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
        // Display.setCurrent only requests a screen change, so this polls every 10 ms until the
        // timer screen is really current before doing any heavy work. Both the constructor and
        // switchStage show the timer screen before starting this thread.
        while (appContext.display.getCurrent() != timerScreen) {
            try {
                Thread.sleep(10); // Wait for screen to be active first 
            } catch (Exception e) {
            }
        }

        // This first stage builds every screen and wires the shared overlay and cross-links. Later
        // stages only purge and reload these same objects, so they assume this branch has run.
        if (currentStage == stageLoad) {
            appContext.loadResources();
            resourceLoader = new PetSimulation(appContext);
            resourceLoader.load();
            resourceLoader.startSimulation();

            splashScreen = new ImageScreen("/splash.png", this, true);
            splashScreen.setBackgroundColor(0x0099ccff);
            loadingScreen = new LoadingScreen(this, appContext);
            loadingScreen.loadPanel();
            loadingScreen.backgroundColor = 0x0099ccff;
            introScreen = new PetCanvas(this, appContext);
            introScreen.loadImages();

            overlay = new Scene(timerScreen.getWidth(), timerScreen.getHeight(), appContext);
            overlay.loadResources();
            splashScreen.setPanel(overlay);
            loadingScreen.background = overlay;
            introScreen.scene = overlay;

            playScreen = new PlayScreen(this, resourceLoader, appContext);
            shopScreen = new PetMenuCanvas(this, resourceLoader, appContext);
            mainMenu = new MainMenu(this, resourceLoader, appContext);
            roomScreen = new DisGameCanvas(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            feedScreen = new PlayGameCanvas(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            gameScreen = new PlayScreenC(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            washScreen = new BathGameCanvas(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            toolScreen = new ToolScreen(this, resourceLoader, appContext);
            overviewScreen = new OverviewScreen(this, resourceLoader, appContext);
            albumScreen = new GraphCanvas(this, resourceLoader, appContext);
            collectionScreen = new BiorhythmCanvas(this, resourceLoader, appContext);
            mapScreen = new PetHelpCanvas(this, resourceLoader, appContext);
            // The map, collection and album screens hold references to each other. All three are
            // constructed before they are linked.
            mapScreen.setPowerDaysScreen(collectionScreen);
            mapScreen.setSettingsScreen(albumScreen);
            collectionScreen.menuScreen = mapScreen;
            albumScreen.returnScreen = mapScreen;

            appContext.display.setCurrent(loadingScreen);

        } else if (currentStage == stageMenu) {

            // splashScreen is non-null only on the first menu entry after loading. Nulling it here
            // makes this one-time cleanup run once and stops onCanvasHidden from matching the
            // splash again.
            if (splashScreen != null) {
                splashScreen.purgeResources();
                loadingScreen.releasePanel();
                overlay.purgeResources();
                splashScreen = null;
                loadingScreen = null;
                if (appContext.enabled)
                    System.gc(); //initial memory cleanup
            }
            
            shopScreen.purgeResources();
            playScreen.purgeResources();
            overlay.purgeResources();
            toolScreen.purgeResources();
            // Passing the current stage keeps the one matching canvas loaded. Menu matches none of
            // the four, so all four are purged.
            releaseOthers(currentStage);
            overviewScreen.purgeResources();
            collectionScreen.purgeResources();
            mapScreen.purgeResources();
            albumScreen.releaseImages();
            mainMenu.loadResources();
            mainMenu.startUpdates();
            mainMenu.stopUpdates();
            appContext.display.setCurrent(mainMenu);

        } else if (currentStage == stageGame || currentStage == stageClothes
                || currentStage == stageRoom || currentStage == stageWash) {

            shopScreen.purgeResources();
            playScreen.purgeResources();
            overlay.purgeResources();
            toolScreen.purgeResources();
            mainMenu.purgeResources();
            overviewScreen.purgeResources();

            releaseOthers(currentStage);
            collectionScreen.purgeResources();
            mapScreen.purgeResources();
            albumScreen.releaseImages();
            if (currentStage == stageGame) {
                gameScreen.loadImages();
                gameScreen.startGame();
                appContext.display.setCurrent(gameScreen);

            } else if (currentStage == stageClothes) {
                feedScreen.loadResources();
                feedScreen.resetState();
                feedScreen.startUpdates();
                appContext.display.setCurrent(feedScreen);

            } else if (currentStage == stageRoom) {
                roomScreen.loadResources();
                roomScreen.start();
                appContext.display.setCurrent(roomScreen);

            } else if (currentStage == stageWash) {
                washScreen.loadResources();
                washScreen.resetGame();
                washScreen.startGame();
                appContext.display.setCurrent(washScreen);
            }

        } else if (currentStage == stageFeed) { //tools
            shopScreen.purgeResources();
            playScreen.purgeResources();
            mainMenu.purgeResources();

            releaseOthers(currentStage);
            overviewScreen.purgeResources();
            collectionScreen.purgeResources();
            mapScreen.purgeResources();
            albumScreen.releaseImages();
            // The overlay's resources are reloaded only when it is showing. Otherwise it stays
            // purged.
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            toolScreen.loadResources();

            toolScreen.setPanel(overlay);
            appContext.display.setCurrent(toolScreen);

        } else if (currentStage == stageShopping || currentStage == stagePlay) {

            mainMenu.purgeResources();
            toolScreen.purgeResources();

            releaseOthers(currentStage);
            overviewScreen.purgeResources();
            collectionScreen.purgeResources();
            mapScreen.purgeResources();
            albumScreen.releaseImages();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            shopScreen.loadResources();
            playScreen.loadResources();

            shopScreen.petView = overlay;
            playScreen.setPanel(overlay);

            if (currentStage == stagePlay) {
                appContext.display.setCurrent(playScreen);
            } else {
                appContext.display.setCurrent(shopScreen);
            }

        } else if (currentStage == stageOverview) {

            mainMenu.purgeResources();
            toolScreen.purgeResources();

            releaseOthers(currentStage);
            shopScreen.purgeResources();
            playScreen.purgeResources();
            collectionScreen.purgeResources();
            mapScreen.purgeResources();
            albumScreen.releaseImages();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            overviewScreen.loadResources();
            overviewScreen.setSelectedIndex(0);
            overviewScreen.setPanel(overlay);
            appContext.display.setCurrent(overviewScreen);

        } else if (currentStage == stageCollection) {

            mainMenu.purgeResources();
            toolScreen.purgeResources();

            releaseOthers(currentStage);
            shopScreen.purgeResources();
            playScreen.purgeResources();
            overviewScreen.purgeResources();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            collectionScreen.loadResources();
            collectionScreen.scene = overlay;
            mapScreen.loadResources();
            mapScreen.setPanel(overlay);
            albumScreen.loadImages();
            albumScreen.background = overlay;
            albumScreen.loadImages();
            appContext.display.setCurrent(mapScreen);

        } else {
            return;
        }
    }

    /**
     * Each call starts a fresh loader thread. Its run() waits until the timer screen is current
     * before loading.
     */
    public final void switchStage(int stage) {
        System.out.println("Starting loading stage: " + stage);
        currentStage = stage;
        appContext.display.setCurrent(timerScreen);
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Purges each of the four canvases except the one that matches the stage. For any other stage,
     * all four are purged.
     */
    public final void releaseOthers(int stage) {
        if (stage != stageClothes) {
            feedScreen.purgeResources();
        }
        if (stage != stageRoom) {
            roomScreen.purgeResources();
        }
        if (stage != stageGame) {
            gameScreen.unloadImages();
        }
        if (stage != stageWash) {
            washScreen.purgeResources();
        }
    }

    /**
     * A screen that is still loaded is shown directly. A purged one goes through switchStage so
     * its resources are reloaded first.
     */
    public final void showShopScreen() {
        if (shopScreen.isPurged()) {
            switchStage(stageShopping);
        } else {
            appContext.display.setCurrent(shopScreen);
        }
    }

    public final void showMainMenu() {
        if (mainMenu.isPurged()) {
            switchStage(stageMenu);
        } else {
            appContext.display.setCurrent(mainMenu);
        }
    }

    public final void showPlayScreen() {
        if (playScreen.isPurged()) {
            switchStage(stagePlay);
        } else {
            appContext.display.setCurrent(playScreen);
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
     * Unlike the shop and menu, these canvases restart their updates when shown again without a
     * reload.
     */
    public final void showRoomScreen() {
        if (roomScreen.isPanelPurged()) {
            switchStage(stageRoom);
        } else {
            roomScreen.start();
            appContext.display.setCurrent(roomScreen);
        }
    }

    public final void showClothesScreen() {
        if (feedScreen.isPurged()) {
            switchStage(stageClothes);
        } else {
            feedScreen.startUpdates();
            appContext.display.setCurrent(feedScreen);
        }
    }

    /**
     * This method shows gameScreen.
     */
    public final void showMapScreen() {
        if (gameScreen.imagesUnloaded()) {
            switchStage(stageGame);
        } else {
            gameScreen.startGame();
            appContext.display.setCurrent(gameScreen);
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

    public final void showFeedScreen() {
        if (toolScreen.isPurged()) {
            switchStage(stageFeed);
        } else {
            appContext.display.setCurrent(toolScreen);
        }
    }

    public final void showCollectionScreen() {
        if (collectionScreen.isResourcesUnloaded()) {
            switchStage(stageCollection);
        } else {
            appContext.display.setCurrent(collectionScreen);
        }
    }

    public final void startGame() {
        resourceLoader.reset();
        shutdown();
    }

    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
        shutdown();
    }

    /**
     * Playback is stopped first and resourceLoader is disposed last, after every screen has
     * stopped its updates. This relies on every screen having been built in the load stage.
     */
    public final void shutdown() {
        resourceLoader.stopSimulation();

        mainMenu.resetState();
        playScreen.stopUpdates();
        shopScreen.stopThread();
        roomScreen.stop();
        feedScreen.stopUpdates();
        gameScreen.stopGame();
        washScreen.stopThread();
        toolScreen.stopUpdates();
        overviewScreen.stopUpdates();

        resourceLoader.suspend();
        notifyDestroyed();
    }

    /**
     * Only the splash screen leads to another screen when hidden, in this case the intro screen.
     */
    public final void onCanvasHidden(Canvas canvas) {
        if (canvas == splashScreen) {
            appContext.display.setCurrent(introScreen);
        }
    }

    public final void showSplash() {
        appContext.display.setCurrent(splashScreen);
    }

    public final void loadMenu() {
        switchStage(stageMenu);
    }

}
