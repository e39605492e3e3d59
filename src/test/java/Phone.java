import java.lang.reflect.Field;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MobilePet in MicroEmulator's Headless mode inside the test JVM
 * and works its screens the way a player does, with key codes.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static {
        // MicroEmulator finds resources through the MIDlet context of the asking thread, else
        // through the current MIDlet. A MobilePet's loading thread, started in its constructor,
        // may ask before MicroEmulator makes it current; it inherits the constructor's context.
        try {
            field(MIDletBridge.class, "threadMIDletContexts").set(null, new InheritableThreadLocal());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    final MobilePet midlet;

    private Phone(MobilePet midlet) {
        this.midlet = midlet;
    }

    /**
     * Starts MobilePet with an empty record store. A MobilePet still running is ended first, as
     * its exit saves the pet into the record store that the phones of one JVM share.
     */
    static Phone start() {
        Object before = MIDletBridge.getCurrentMIDlet();
        if (before instanceof MobilePet) {
            ((MobilePet) before).shutdown();
            try {
                String[] stores = RecordStore.listRecordStores();
                for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MobilePet"});
        return new Phone(waitForMidlet(before));
    }

    /** Starts MobilePet again on the same phone, keeping its record store. */
    Phone restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone(waitForMidlet(midlet));
    }

    private static MobilePet waitForMidlet(Object old) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof MobilePet && m != old) return (MobilePet) m;
            sleep(10);
        }
        throw new AssertionError("MobilePet did not start");
    }

    /** The start as a player makes it: loading, sound prompt, splash, intro, the pet's screen. */
    static Phone toPet(boolean sounds) {
        Phone p = start();
        p.waitFor(LoadingScreen.class);
        p.press(sounds ? RIGHT_SOFT : LEFT_SOFT);
        p.waitFor(ImageScreen.class);
        p.press('5');
        p.waitFor(PetCanvas.class);
        p.press(LEFT_SOFT);
        p.waitFor(MainMenu.class);
        return p;
    }

    /** A hatched pet with a name, on the main menu. */
    static Phone toMenu(String name) {
        Phone p = toPet(false);
        p.hatch();
        p.pet().setGender(0);
        p.pet().applyName(name);
        p.press(LEFT_SOFT);
        p.waitFor(PetMenuCanvas.class);
        return p;
    }

    /** Opens the main menu's item at the index, moving down from the item selected. */
    Displayable menu(int index, Class screen) {
        int from = ((Integer) get(current(), "selectedIndex")).intValue();
        for (int i = from; i != index; i = (i + 1) % 9) press(gameKey(Canvas.DOWN));
        press(RIGHT_SOFT);
        return waitFor(screen);
    }

    /** Lets the pet hatch now: its hatch time is put in the past. */
    void hatch() {
        set(pet(), "hatchTime", Long.valueOf(System.currentTimeMillis() - 1000));
        set(pet(), "lastSimTime", Long.valueOf(System.currentTimeMillis()));
    }

    PetSimulation pet() {
        return (PetSimulation) get(midlet, "pet");
    }

    ResourceManager resources() {
        return (ResourceManager) get(midlet, "appContext");
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    Displayable waitFor(Class screen) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (screen.isInstance(d)) {
                sleep(50);
                return d;
            }
            sleep(10);
        }
        throw new AssertionError("not shown: " + screen.getName() + ", shown: " + current());
    }

    /** Presses and releases a key on the current screen. */
    void press(int key) {
        Canvas c = (Canvas) current();
        invoke(c, "keyPressed", int.class, Integer.valueOf(key));
        invoke(c, "keyReleased", int.class, Integer.valueOf(key));
    }

    int gameKey(int action) {
        return ((Canvas) current()).getKeyCode(action);
    }

    /** Paints the current screen and returns the text it drew, the strings joined by spaces. */
    String screenText() {
        TextGraphics g = new TextGraphics(Image.createImage(176, 220).getGraphics());
        invoke(current(), "paint", Graphics.class, g);
        return g.text.toString();
    }

    /** Moves the phone's clock zone so that local time is now half past the hour. */
    static void atHour(int hour) {
        long utcMinutes = (System.currentTimeMillis() / 60000) % 1440;
        long offset = ((hour * 60 + 30 - utcMinutes) % 1440 + 1440 + 720) % 1440 - 720;
        String sign = offset < 0 ? "-" : "+";
        offset = Math.abs(offset);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + sign + (offset / 60) + ":" + (offset % 60 < 10 ? "0" : "") + offset % 60));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void invoke(Object o, String method, Class type, Object arg) {
        try {
            o.getClass().getMethod(method, type).invoke(o, arg);
        } catch (NoSuchMethodException e) {
            // the screen does not take this event
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new AssertionError(e.getCause());
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Graphics that draws into an image and keeps the text drawn. */
    static final class TextGraphics extends Graphics {
        final StringBuffer text = new StringBuffer();
        private final Graphics g;

        TextGraphics(Graphics g) {
            this.g = g;
        }

        private String last = null;

        public void drawString(String s, int x, int y, int anchor) {
            // an outlined text is drawn ten times in a row; it is kept once
            if (!s.equals(last)) text.append(s).append(' ');
            last = s;
            g.drawString(s, x, y, anchor);
        }

        public void drawImage(Image img, int x, int y, int anchor) { g.drawImage(img, x, y, anchor); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int a, int b, int c, int d) { g.drawRect(a, b, c, d); }
        public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
        public void setClip(int a, int b, int c, int d) { g.setClip(a, b, c, d); }
        public void setColor(int c) { g.setColor(c); }
        public int getColor() { return g.getColor(); }
        public void setFont(Font f) { g.setFont(f); }
        public Font getFont() { return g.getFont(); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
    }
}
