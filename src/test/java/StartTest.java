/*
 * The tests walk the opening screens. A fresh start waits on the sound prompt; either answer leads
 * to the MobilePet's own splash screen and sets soundEnabled. A key on the splash opens the intro,
 * and only its Continue key leads on to the main menu with the hatch countdown.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, the sound prompt, the splash and the intro. */
public class StartTest {

    @Test
    public void startEndsOnTheSoundPrompt() {
        Phone phone = Phone.start();
        phone.waitFor(LoadingScreen.class);
        assertTrue(phone.screenText().contains("Would you like to enable in-game sounds?"));
    }

    @Test
    public void eitherAnswerSetsTheSoundsAndShowsTheSplash() {
        Phone phone = Phone.start();
        phone.waitFor(LoadingScreen.class);
        phone.press(Phone.LEFT_SOFT);
        // The screen shown is the very object held in the MobilePet's splashScreen field.
        assertSame(Phone.get(phone.midlet, "splashScreen"), phone.waitFor(ImageScreen.class));
        assertFalse(phone.resources().soundEnabled);

        // Starting again ends the first MobilePet and clears the record stores, so the second
        // answer begins from the same state.
        phone = Phone.start();
        phone.waitFor(LoadingScreen.class);
        phone.press(Phone.RIGHT_SOFT);
        assertSame(Phone.get(phone.midlet, "splashScreen"), phone.waitFor(ImageScreen.class));
        assertTrue(phone.resources().soundEnabled);
    }

    @Test
    public void splashGivesWayToTheIntroAndTheIntroToThePet() {
        Phone phone = Phone.start();
        phone.waitFor(LoadingScreen.class);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(ImageScreen.class);
        phone.press('1');
        PetCanvas intro = (PetCanvas) phone.waitFor(PetCanvas.class);
        String[] messages = (String[]) Phone.get(intro, "messages");
        String text = phone.screenText();
        assertTrue(text, text.contains("Continue"));
        // The spaces are removed before comparing because screenText joins each drawn string with
        // a space, which adds spaces where the message wraps.
        assertTrue(text, text.replace(" ", "").contains(messages[((Integer) Phone.get(intro, "messageIndex")).intValue()].replace(" ", "")));

        phone.press('1'); // only Continue goes on
        // A key other than Continue leaves the same intro on screen.
        assertSame(intro, phone.current());
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(MainMenu.class);
        assertTrue(phone.screenText().contains("Hatching in"));
    }
}
