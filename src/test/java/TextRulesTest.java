/*
 * These checks need no screen flow. The wrap test starts a phone only so that ResourceManager
 * loads the outline font whose widths it measures against. Split is called statically as
 * split(separator, text). Biorhythm.compute(period, day) and valueAt are checked at zero, peak and
 * low points of one cycle.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** StringUtil's wrap and split as the screens use them; Biorhythm's values at known days. */
public class TextRulesTest {

    @Test
    public void wrapFillsLinesWithinTheWidthKeepsWordsWholeAndKeepsNewlines() {
        Phone phone = Phone.start(); // the font is the phone's
        phone.waitFor(LoadingScreen.class);
        ResourceManager app = phone.resources();
        StringUtil font = app.outlineFont;
        // This is the width BiorhythmCanvas wraps to: the panel's width less 40.
        int width = app.panelImage.getWidth() - 40; // as BiorhythmCanvas wraps
        String text = "You need to tell your pet your date of birth before it can calculate your biorhythms.";
        String wrapped = font.wrap(text + "\n\nPress Any Key", width);
        assertTrue(wrapped, wrapped.endsWith("\n\nPress Any Key"));
        // 15 is the length of "\n\nPress Any Key", the tail kept apart from the wrapped text.
        String[] lines = wrapped.substring(0, wrapped.length() - 15).split("\n");
        assertTrue(wrapped, lines.length > 2);
        // Turning the newlines back into spaces gives the text back, so wrap only swaps spaces for
        // breaks.
        assertEquals(text, wrapped.substring(0, wrapped.length() - 15).replace('\n', ' '));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            // a line is broken only where the next word would not fit
            if (i > 0) assertTrue(lines[i], font.stringWidth(lines[i - 1] + " " + lines[i].split(" ")[0]) > width);
        }
    }

    @Test
    public void splitCutsAtEverySeparatorAndKeepsEmptyParts() {
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtil.split("\n", "a\n\nb"));
        // Empty input still gives one empty part, and a trailing separator leaves an empty part at
        // the end.
        assertArrayEquals(new String[] {""}, StringUtil.split("\n", ""));
        assertArrayEquals(new String[] {"a", ""}, StringUtil.split("\n", "a\n"));
        assertArrayEquals(new String[] {"x", "y"}, StringUtil.split(", ", "x, y"));
    }

    @Test
    public void biorhythmIsZeroThenPeaksAtAQuarterAndBottomsAtThreeQuarters() {
        assertEquals(0, Biorhythm.compute(28, 0));
        // A day 7 of 28 is a quarter of the period, so it gives the peak; day 21, three quarters,
        // gives the low.
        assertEquals(100, Biorhythm.compute(28, 7));
        assertEquals(0, Biorhythm.compute(28, 14));
        assertEquals(-100, Biorhythm.compute(28, 21));
        // valueAt takes the period and the position in the same units: 5750 is a quarter of 23000,
        // and 17250 three quarters of it.
        assertEquals(100, Biorhythm.valueAt(23000, 5750));
        assertEquals(-100, Biorhythm.valueAt(23000, 17250));
        assertEquals(100, Biorhythm.valueAt(33000, 8250));
        assertEquals(-100, Biorhythm.valueAt(33000, 24750));
        // 2800007 is 100000 × 28 + 7, so it lands on the same peak as day 7.
        assertEquals(100, Biorhythm.compute(28, 2800007)); // far from day 0
        assertEquals(27, Biorhythm.compute(23, 1)); // 26.98, rounded
        // Day −7 falls at 21 of the 28-day cycle, so it gives the low.
        assertEquals(-100, Biorhythm.compute(28, -7)); // before day 0, as for a birth today
    }
}
