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

    private AppContext appContext = new AppContext();

    private ImageScreen splashScreen;
    public ImageScreen timerScreen;
    private ResourceLoader resourceLoader;
    private MainMenu mainMenu;
    private PlayScreen playScreen;
    private ShopScreen shopScreen;
    private RoomScreen roomScreen;
    private PlayGameCanvas feedScreen;
    private GameScreen gameScreen;
    private WashScreen washScreen;
    private ToolScreen toolScreen;
    private Overlay overlay;
    private OverviewScreen overviewScreen;
    private LoadingScreen loadingScreen;
    private IntroScreen introScreen;
    private CollectionScreen collectionScreen;
    private PetHelpCanvas mapScreen;
    private AlbumScreen albumScreen;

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
            appContext.initialize();
            resourceLoader = new ResourceLoader(appContext);
            resourceLoader.initialize();
            resourceLoader.loadAll();

            splashScreen = new ImageScreen("/splash.png", this, true);
            splashScreen.setBackgroundColor(0x0099ccff);
            loadingScreen = new LoadingScreen(this, appContext);
            loadingScreen.loadResources();
            loadingScreen.setBackgroundColor(0x0099ccff);
            introScreen = new IntroScreen(this, appContext);
            introScreen.loadResources();

            overlay = new Overlay(timerScreen.getWidth(), timerScreen.getHeight(), appContext);
            overlay.loadResources();
            splashScreen.setPanel(overlay);
            loadingScreen.setPanel(overlay);
            introScreen.setPanel(overlay);

            playScreen = new PlayScreen(this, resourceLoader, appContext);
            shopScreen = new ShopScreen(this, resourceLoader, appContext);
            mainMenu = new MainMenu(this, resourceLoader, appContext);
            roomScreen = new RoomScreen(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            feedScreen = new PlayGameCanvas(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            gameScreen = new GameScreen(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            washScreen = new WashScreen(this, resourceLoader, appContext, timerScreen.getWidth(), timerScreen.getHeight());
            toolScreen = new ToolScreen(this, resourceLoader, appContext);
            overviewScreen = new OverviewScreen(this, resourceLoader, appContext);
            albumScreen = new AlbumScreen(this, resourceLoader, appContext);
            collectionScreen = new CollectionScreen(this, resourceLoader, appContext);
            mapScreen = new PetHelpCanvas(this, resourceLoader, appContext);
            // The map, collection and album screens hold references to each other. All three are
            // constructed before they are linked.
            mapScreen.setPowerDaysScreen(collectionScreen);
            mapScreen.setSettingsScreen(albumScreen);
            collectionScreen.setMapScreen(mapScreen);
            albumScreen.setMapScreen(mapScreen);

            appContext.display.setCurrent(loadingScreen);

        } else if (currentStage == stageMenu) {

            // splashScreen is non-null only on the first menu entry after loading. Nulling it here
            // makes this one-time cleanup run once and stops onCanvasHidden from matching the
            // splash again.
            if (splashScreen != null) {
                splashScreen.purgeResources();
                loadingScreen.purgeResources();
                overlay.purgeResources();
                splashScreen = null;
                loadingScreen = null;
                if (appContext.gcEnabled)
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
            albumScreen.purgeResources();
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
            albumScreen.purgeResources();
            if (currentStage == stageGame) {
                gameScreen.loadResources();
                gameScreen.startUpdates();
                gameScreen.stopUpdates();
                appContext.display.setCurrent(gameScreen);

            } else if (currentStage == stageClothes) {
                feedScreen.loadResources();
                feedScreen.resetState();
                feedScreen.startUpdates();
                appContext.display.setCurrent(feedScreen);

            } else if (currentStage == stageRoom) {
                roomScreen.loadResources();
                roomScreen.resetState();
                roomScreen.startUpdates();
                appContext.display.setCurrent(roomScreen);

            } else if (currentStage == stageWash) {
                washScreen.loadResources();
                washScreen.resetState();
                washScreen.startUpdates();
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
            albumScreen.purgeResources();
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
            albumScreen.purgeResources();
            if (overlay.isShowing()) {
                overlay.loadResources();
            }
            shopScreen.loadResources();
            playScreen.loadResources();

            shopScreen.setPanel(overlay);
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
            albumScreen.purgeResources();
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
            collectionScreen.setPanel(overlay);
            mapScreen.loadResources();
            mapScreen.setPanel(overlay);
            albumScreen.loadResources();
            albumScreen.setPanel(overlay);
            albumScreen.loadResources();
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
            gameScreen.purgeResources();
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
        if (roomScreen.isPurged()) {
            switchStage(stageRoom);
        } else {
            roomScreen.startUpdates();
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
        if (gameScreen.isPurged()) {
            switchStage(stageGame);
        } else {
            gameScreen.stopUpdates();
            appContext.display.setCurrent(gameScreen);
        }
    }

    public final void showWashScreen() {
        if (washScreen.isPurged()) {
            switchStage(stageWash);
        } else {
            washScreen.startUpdates();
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
        if (collectionScreen.isPurged()) {
            switchStage(stageCollection);
        } else {
            appContext.display.setCurrent(collectionScreen);
        }
    }

    public final void startGame() {
        resourceLoader.startPlayback();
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
        resourceLoader.stopPlayback();

        mainMenu.resetState();
        playScreen.stopUpdates();
        shopScreen.stopUpdates();
        roomScreen.stopUpdates();
        feedScreen.stopUpdates();
        gameScreen.resetState();
        washScreen.stopUpdates();
        toolScreen.stopUpdates();
        overviewScreen.stopUpdates();

        resourceLoader.dispose();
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
