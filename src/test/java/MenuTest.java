import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu, and its refusals in their order. */
public class MenuTest {

    @Test
    public void menuMovesWrapsRunsItemsAndReturnsToThePet() {
        Phone phone = Phone.toMenu("Bao");
        int up = phone.gameKey(Canvas.UP);
        int down = phone.gameKey(Canvas.DOWN);

        phone.press(up); // wraps from the first item to Exit
        assertEquals(Integer.valueOf(8), Phone.get(phone.current(), "selectedIndex"));
        phone.press(down); // and back to Pet Info
        phone.press(down);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetHelpCanvas.class);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);

        phone.press(Phone.LEFT_SOFT); // Show Pet
        phone.waitFor(MainMenu.class);
        assertTrue(phone.screenText().contains("Bao"));
    }

    @Test
    public void gamesRefuseAnUnhatchedPetThenAnUnnamedOneThenANaughtyOne() {
        Phone phone = Phone.toPet(false);
        phone.press(Phone.LEFT_SOFT);
        PetMenuCanvas menu = (PetMenuCanvas) phone.waitFor(PetMenuCanvas.class);
        int down = phone.gameKey(Canvas.DOWN);
        phone.press(down);
        phone.press(down); // Kiss Chase

        phone.press(Phone.RIGHT_SOFT);
        assertTrue(phone.screenText().contains("wait for your pet"));
        phone.press(down); // any key only closes the message
        assertEquals(menu, phone.current());
        assertFalse(phone.screenText().contains("wait for your pet"));

        phone.hatch();
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(phone.screenText().contains("name your pet"));
        phone.press(down);

        phone.pet().setGender(1);
        phone.pet().applyName("Mei");
        phone.pet().state = 3;
        for (int item = 2; item <= 4; item++) {
            phone.press(Phone.RIGHT_SOFT);
            assertTrue(phone.screenText().contains("naughty"));
            phone.press(down); // closes the message
            phone.press(down); // next game
        }
        // Tickle is the cure, so a naughty pet may play it
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(DisGameCanvas.class);
    }
}
