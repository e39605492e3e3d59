/*
 * Drives the pet's Biorhythms screens on a simulated phone: it walks from the pet menu into the
 * Biorhythms menu, keys in dates of birth, and reads back the entry screen's digit array and
 * cursor, the saved "dob" record, what the screens paint, and the graph's span and offset. All the
 * private helpers share the one Phone held in a field and set by bioMenu, so a test must call
 * bioMenu or dobSaved before open, type, save, key or back. Painting goes into a Recorder that
 * keeps images and colours instead of drawing, so the assertions check which faces and curve
 * colours a screen used.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The biorhythms; then the rules of the date entry and the graph. */
public class BiorhythmTest {
    /**
     * Boxed so that Vector.contains can match it by equals against the Recorder's boxed colours;
     * its presence tells whether today lies among the days shown.
     */
    private static final Integer TODAY = new Integer(0xff9999); // the colour of today's mark
    /**
     * Replaced by bioMenu in each test; every key-pressing helper reads it.
     */
    private Phone phone;

    @Test
    public void menuListsItsItemsAndGoesBack() {
        bioMenu();
        String text = phone.screenText();
        // An item's position here is the index open moves to, so 0 is Overview, 5 Power Days and 6
        // the date entry under Settings.
        String[] items = {"Overview", "Combined Graph", "Emotional Graph", "Physical Graph", "Intellectual Graph", "Power Days", "Settings"};
        for (int i = 0; i < items.length; i++) assertTrue(text, text.contains(items[i]));
        // LEFT_SOFT leaves the Biorhythms menu for the pet's main menu.
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }

    @Test
    public void dateOfBirthRefusesAnInvalidAndAFutureDateThenSavesAGoodOne() throws Exception {
        bioMenu();
        open(6, BiorhythmCanvas.class);
        // Eight digits fill every position, so the cursor wraps back to 0; a 31st of February is
        // still accepted while typing and only refused on save.
        assertEquals("31021980@0", type("31021980"));
        save("Sorry, you must select a valid date.");
        phone.press('1'); // closes the message and types nothing
        // An empty string presses nothing, so this only reads the state back and shows the '1'
        // changed no digit.
        assertEquals("31021980@0", type(""));
        String tomorrow = day(1), today = day(0);
        assertEquals(tomorrow + "@0", type(tomorrow));
        save("Sorry, your date must be in the past.");
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(today + "@0", type(today)); // born today is in the past
        save(null);
        // The record holds the eight digits as text, in the same DDMMYYYY order as the screen.
        assertEquals(today, new String(SaveStore.read("dob")));
    }

    @Test
    public void overviewAsksForTheDateThenShowsThreeFacesAndTheSummary() {
        bioMenu();
        BiorhythmCanvas bio = (BiorhythmCanvas) open(0, BiorhythmCanvas.class);
        // 9471 is 338×28 + 7, 411×23 + 18 and 287×33, so on the usual 28-, 23- and 33-day cycles
        // the date falls a quarter into the emotional one, near the physical low and on the
        // intellectual zero.
        String dob = day(-9471); // 9470 to 9472 days: emotionally high, physically low, intellectually even
        assertEquals(dob + "@0", type(dob));
        phone.press(Phone.RIGHT_SOFT);
        // Accepting the date keeps the same canvas, which now shows the overview.
        assertEquals(bio, phone.current());
        Vector images = paint(bio).images;
        String[] faces = {"happyImage", "sadImage", "neutralImage"};
        // The last three images drawn are the faces, in the order emotional, physical,
        // intellectual.
        for (int i = 0; i < 3; i++) assertEquals(Phone.get(bio, faces[i]), images.elementAt(images.size() - 3 + i));
        String text = phone.screenText();
        assertTrue(text, text.matches("(?s).*You are emotionally (elevated|high|peaking), physically (weak|faint|feeble)"
                + " and intellectually (stable|dull|bored)\\..*"));
    }

    @Test
    public void powerDaysAskForTheDateThenListTheNextFour() {
        bioMenu();
        open(5, BiorhythmCanvas.class);
        phone.press(Phone.RIGHT_SOFT); // the date as it stands, 01/01/1980
        String text = phone.screenText();
        assertTrue(text, text.startsWith("Your Upcoming Power Days"));
        // Groups are weekday, day number, suffix, month and year; month and weekday are looked up
        // by position in three-letter strings, so only abbreviations pass, e.g. "Mar" is at 6 and
        // 6 / 3 = 2, Calendar's March.
        Matcher m = Pattern.compile("(\\w+), (\\d+)(\\w\\w) (\\w+) (\\d{4})").matcher(text);
        Calendar c = Calendar.getInstance();
        // Starting one day back lets a power day falling today pass the strictly-later check.
        long last = c.getTimeInMillis() - 86400000L;
        for (int i = 0; i < 4; i++) {
            assertTrue(text, m.find());
            int d = Integer.parseInt(m.group(2));
            c.set(Integer.parseInt(m.group(5)), "JanFebMarAprMayJunJulAugSepOctNovDec".indexOf(m.group(4)) / 3, d);
            // "Sun" at 0 gives 0 / 3 + 1 = 1, which is Calendar.SUNDAY.
            assertEquals(m.group(), c.get(Calendar.DAY_OF_WEEK), "SunMonTueWedThuFriSat".indexOf(m.group(1)) / 3 + 1);
            // English ordinal suffixes: 22 takes "nd", but 11, 12 and 13 take "th".
            assertEquals(d % 10 == 1 && d != 11 ? "st" : d % 10 == 2 && d != 12 ? "nd" : d % 10 == 3 && d != 13 ? "rd" : "th", m.group(3));
            // Strictly increasing, so the days are in order with none repeated.
            assertTrue(m.group(), c.getTimeInMillis() > last);
            last = c.getTimeInMillis();
        }
        // Exactly four days are listed.
        assertFalse(text, m.find());
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetHelpCanvas.class);
    }

    @Test
    public void graphsDrawTheirCurvesMarkTodayChangeSpanScrollAndGoBack() {
        dobSaved();
        int[] curves = {0xe267ab, 0x019067, 0xfeb15b}; // emotional, physical, intellectual
        for (int item = 1; item <= 4; item++) {
            Vector colors = paint(open(item, GraphCanvas.class)).colors;
            assertTrue(colors.contains(TODAY));
            // The combined graph, item 1, draws all three curves; items 2 to 4 draw only the
            // emotional, physical and intellectual curve in turn, which item == c + 2 picks out.
            for (int c = 0; c < 3; c++) assertEquals(item == 1 || item == c + 2, colors.contains(new Integer(curves[c])));
            // The intellectual graph is left open for the checks that follow.
            if (item < 4) back();
        }
        GraphCanvas graph = (GraphCanvas) phone.current();
        Date base = (Date) Phone.get(graph, "baseDate"); // the first day shown is numbered from the birth date
        // timeOffset counts the days from the saved birth date to the first day shown.
        assertEquals(LocalDate.of(1980, 1, 1).until(base.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), ChronoUnit.DAYS), graph.timeOffset);
        // UP widens the span from 8 days to 32; DOWN narrows it back.
        key(Canvas.UP);
        assertEquals(32, span(graph));
        key(Canvas.DOWN);
        assertEquals(8, span(graph));
        for (int i = 0; i < 4; i++) key(Canvas.RIGHT); // today leaves the 8 days shown
        assertFalse(paint(graph).colors.contains(TODAY));
        // Four LEFT presses undo the scroll, bringing today back into view.
        for (int i = 0; i < 4; i++) key(Canvas.LEFT);
        assertTrue(paint(graph).colors.contains(TODAY));
        back();
    }

    @Test
    public void dateDigitsKeepToDaysMonthsAndCenturies() {
        bioMenu();
        open(6, BiorhythmCanvas.class);
        assertEquals("01011980@0", type("4")); // a first day digit above 3 is refused
        assertEquals("30011980@1", type("29<<3")); // 29 becomes 30
        assertEquals("31011980@1", type("1<5")); // 31 takes no second digit above 1
        assertEquals("01011980@1", type("0<<1<0")); // 10 becomes 01, never 00
        assertEquals("01011980@1", type("0")); // nor 00 here
        assertEquals("01011980@2", type("12")); // a month starts with 0 or 1
        assertEquals("01101980@3", type("05<<1")); // 05 becomes 10
        assertEquals("01101980@3", type("3")); // no month above 12
        assertEquals("01011980@3", type("<00")); // 10 becomes 01, never 00
        assertEquals("01012080@5", type("12")); // 2 gives 20xx
        assertEquals("01011980@6", type("9")); // 9 after 20 gives 19xx
        assertEquals("01011980@5", type("<<5")); // another first year digit is passed over
        assertEquals("01012080@6", type("0")); // 0 after 19 gives 20xx
        assertEquals("01012080@5", type("<5"));
        assertEquals("01011980@5", type("<1")); // 1 gives 19xx
    }

    @Test
    public void februaryHas29DaysInLeapYearsOnly() throws Exception {
        bioMenu();
        open(6, BiorhythmCanvas.class);
        assertEquals("29022003@0", type("29022003"));
        save("Sorry, you must select a valid date.");
        phone.press(Phone.RIGHT_SOFT);
        // From the cursor at 0, 3 turns day 29 into 30, two LEFT presses wrap back to the last
        // year digit, and 4 makes 2004, wrapping the cursor to 0.
        assertEquals("30022004@0", type("3<<4"));
        save("Sorry, you must select a valid date.");
        phone.press(Phone.RIGHT_SOFT);
        // 2004 is divisible by 4, so its February takes a 29th.
        assertEquals("29022004@2", type("29"));
        save(null);
        assertEquals("29022004", new String(SaveStore.read("dob")));
    }

    @Test
    public void graphSpansWrapBothWaysAndScrollByTheirStep() {
        dobSaved();
        GraphCanvas graph = (GraphCanvas) open(1, GraphCanvas.class);
        // Each span scrolls by its own step; e.g. at 32 days one RIGHT adds 7 to timeOffset.
        int[] spans = {8, 32, 62}, steps = {1, 7, 22};
        for (int i = 0; i < 3; i++) {
            assertEquals(spans[i], span(graph));
            long t = graph.timeOffset;
            key(Canvas.RIGHT);
            assertEquals(t + steps[i], graph.timeOffset);
            key(Canvas.LEFT);
            // The first LEFT returns to t, the second goes one step below it.
            key(Canvas.LEFT);
            assertEquals(t - steps[i], graph.timeOffset);
            // UP moves to the next span and from 62 wraps round to 8.
            key(Canvas.UP);
        }
        assertEquals(8, span(graph)); // UP from 62
        key(Canvas.DOWN);
        assertEquals(62, span(graph)); // DOWN from 8
        key(Canvas.DOWN);
        assertEquals(32, span(graph));
    }

    /** The Biorhythms menu, from a named pet's main menu. */
    private void bioMenu() {
        phone = Phone.toMenu("Bao");
        // Item 1 of the pet's main menu opens the Biorhythms menu, a PetHelpCanvas.
        phone.menu(1, PetHelpCanvas.class);
    }

    /** Opens an item of the Biorhythms menu, moving down from the item selected. */
    private Canvas open(int item, Class screen) {
        // Steps DOWN from the current selection, wrapping modulo the seven items, so any item from
        // 0 to 6 is reached; no other value ends the loop.
        for (int at = ((Integer) Phone.get(phone.current(), "selectedIndex")).intValue(); at != item; at = (at + 1) % 7) key(Canvas.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        return (Canvas) phone.waitFor(screen);
    }

    /** The Biorhythms menu with the date of birth saved as it stands, 01/01/1980. */
    private void dobSaved() {
        bioMenu();
        open(6, BiorhythmCanvas.class);
        save(null);
    }

    private void back() {
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetHelpCanvas.class);
    }

    /** Save: refused with the message, or (null) back to the Biorhythms menu. */
    private void save(String message) {
        phone.press(Phone.RIGHT_SOFT);
        // Null expects the return to the Biorhythms menu; otherwise the refusal must be on screen
        // and the date entry stays open.
        if (message == null) phone.waitFor(PetHelpCanvas.class);
        else assertTrue(phone.screenText().contains(message));
    }

    private void key(int action) {
        phone.press(phone.gameKey(action));
    }

    /** Presses the keys ('<' is LEFT); gives the date entered and the cursor, DDMMYYYY@i. */
    private String type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            char k = keys.charAt(i);
            // '<' becomes the LEFT game key; every other character is pressed as its own key.
            phone.press(k == '<' ? phone.gameKey(Canvas.LEFT) : k);
        }
        int[] digits = (int[]) Phone.get(phone.current(), "dateDigits");
        String s = "";
        // Each digit is appended in decimal, e.g. {0,1,0,1,1,9,8,0} gives "01011980".
        for (int i = 0; i < digits.length; i++) s += digits[i];
        return s + "@" + Phone.get(phone.current(), "dayIndex");
    }

    private static int span(GraphCanvas graph) {
        return ((Integer) Phone.get(graph, "span")).intValue();
    }

    /** The date some days from today, DDMMYYYY. */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Packs day, month and year into one int as DDMMYYYY; day 5 and month 3 give 5×1000000 +
        // 3×10000 + year.
        int v = c.get(Calendar.DATE) * 1000000 + (c.get(Calendar.MONTH) + 1) * 10000 + c.get(Calendar.YEAR);
        // A one-digit day leaves only seven digits, so a leading zero is added.
        return (v < 10000000 ? "0" : "") + v;
    }

    private static Recorder paint(Canvas c) {
        Recorder g = new Recorder();
        try {
            // getMethod finds only public methods, so this needs each canvas to declare paint
            // public; any failure is rethrown as an assertion error.
            c.getClass().getMethod("paint", Graphics.class).invoke(c, g);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return g;
    }

    /** Graphics that draws nothing and keeps the images and colours used. */
    static final class Recorder extends Graphics {
        /**
         * Both vectors keep the calls in order, which the face check relies on.
         */
        final Vector images = new Vector(), colors = new Vector();

        public void drawImage(Image i, int x, int y, int a) { images.addElement(i); }
        public void setColor(int c) { colors.addElement(new Integer(c)); }
        /**
         * Painting code that reads back the colour or font gets 0 and null.
         */
        public int getColor() { return 0; }
        public Font getFont() { return null; }
        public void setFont(Font f) {}
        public void drawString(String s, int x, int y, int a) {}
        public void drawLine(int a, int b, int c, int d) {}
        public void fillRect(int a, int b, int c, int d) {}
        public void setStrokeStyle(int s) {}
    }
}
