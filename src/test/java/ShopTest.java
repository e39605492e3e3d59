/*
 * Each test starts a fresh MobilePet, hatched and named, on the pet menu, and opens main-menu
 * items by index with Phone.menu: 0 is Pet Info, 4 Dress Up, 6 the shop and 7 help. The tests then
 * press keys and check the pet's fields and the painted text. Phone.get and Phone.set reach the
 * pet's private counters by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Pet Info, the shop and the help pages. */
public class ShopTest {

    @Test
    public void petInfoShowsThePetAndUsesAnItem() {
        Phone phone = Phone.toMenu("Bao");
        PetSimulation pet = phone.pet();
        pet.money = 75;
        pet.buyItem(0, 0); // Bamboo Shoots, effects 5,0,25,5,0
        // These start values let the Use below be traced: the item adds 25 food and 5 health
        // points, worth 10000 each.
        Phone.set(pet, "hunger", Integer.valueOf(100000));
        Phone.set(pet, "health", Integer.valueOf(500000));
        phone.menu(0, OverviewScreen.class);
        String text = phone.screenText();
        // The pet hatched moments ago, so its age reads zero.
        assertTrue(text, text.contains("Bao") && text.contains("Age: 0d 0h 0m") && text.contains("75"));
        assertTrue(text, text.contains("Loveliness") && text.contains("Bamboo Shoots x1"));

        phone.press(Phone.RIGHT_SOFT); // Use
        assertEquals(0, pet.getItemCount(0));
        // Hunger goes from 100000 to 100000 + 25 × 10000 = 350000.
        assertEquals(350000, ((Integer) Phone.get(pet, "hunger")).intValue());
        // Health goes from 500000 to 500000 + 5 × 10000 = 550000.
        assertEquals(550000, ((Integer) Phone.get(pet, "health")).intValue());
        assertTrue(phone.screenText().contains("No items"));
        // With the count at zero, Use changes nothing, so hunger stays at 350000.
        phone.press(Phone.RIGHT_SOFT); // nothing left to use
        assertEquals(350000, ((Integer) Phone.get(pet, "hunger")).intValue());

        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }

    @Test
    public void shopSellsForMoneyRefusesAndUnlocksTheSpaceSuit() {
        Phone phone = Phone.toMenu("Bao");
        PetSimulation pet = phone.pet();
        pet.money = 520;
        phone.menu(6, ToolScreen.class);
        // The line shows each item's price and, in brackets, how many the pet owns.
        assertTrue(phone.screenText().contains("Bamboo Shoots 20 (0)"));

        phone.press(Phone.RIGHT_SOFT); // Bamboo Shoots, 20
        assertEquals(500, pet.money);
        assertEquals(1, pet.getItemCount(0));
        // Bamboo Shoots can be bought more than once. The money left after two buys is 520 − 20 −
        // 20 = 480.
        phone.press(Phone.RIGHT_SOFT); // sold in multiples
        assertEquals(2, pet.getItemCount(0));

        int up = phone.gameKey(Canvas.UP);
        // Moving up from the first item wraps round to the last one.
        phone.press(up); // wraps to Pirate Hat, 400
        phone.press(up); // Tinted Shades, 300
        phone.press(up); // Space Suit, 500
        phone.press(Phone.RIGHT_SOFT);
        // 480 is less than the suit's 500, so the buy is refused and nothing is added.
        assertTrue(phone.screenText().contains("enough money for Space Suit"));
        assertEquals(0, pet.findItemCount("Space Suit"));
        // While the message is shown, a key only closes it, so the cursor stays on Space Suit.
        phone.press(up); // only closes the message
        phone.press(Phone.LEFT_SOFT); // Back
        phone.waitFor(PetMenuCanvas.class);

        pet.money = 1000;
        // The shop keeps its cursor across visits, so the right soft key buys the suit at once.
        phone.menu(6, ToolScreen.class); // still on Space Suit
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(500, pet.money);
        phone.press(Phone.RIGHT_SOFT);
        // The suit is a single item, so a second buy is refused and no money is taken.
        assertTrue(phone.screenText().contains("already have Space Suit"));
        assertEquals(500, pet.money);
        // The lookup ignores case.
        assertEquals(1, pet.findItemCount("space suit"));
        phone.press(up);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);

        PlayGameCanvas dressUp = (PlayGameCanvas) phone.menu(4, PlayGameCanvas.class);
        phone.press(phone.gameKey(Canvas.DOWN)); // leaves the instructions
        for (int i = 0; i < 4; i++) phone.press(phone.gameKey(Canvas.DOWN)); // jackets
        phone.press(phone.gameKey(Canvas.LEFT));
        // Once the suit is owned, Dress Up offers it among the jackets.
        assertEquals(6, ((Integer) Phone.get(dressUp, "jacketIndex")).intValue()); // Spacesuit
    }

    @Test
    public void helpPagesTurnBothWaysAndWrap() {
        Phone phone = Phone.toMenu("Bao");
        phone.menu(7, PlayScreen.class);
        // Pages are counted out of 9, so moving left from page 1 and right from page 9 wrap round.
        assertTrue(phone.screenText().contains("1/9 Pet Info"));
        phone.press(phone.gameKey(Canvas.RIGHT));
        assertTrue(phone.screenText().contains("2/9 Biorhythms"));
        phone.press(phone.gameKey(Canvas.LEFT));
        phone.press(phone.gameKey(Canvas.LEFT));
        String text = phone.screenText();
        assertTrue(text, text.contains("9/9 Exit") && text.contains("Saves your pet"));
        phone.press(phone.gameKey(Canvas.RIGHT));
        assertTrue(phone.screenText().contains("1/9 Pet Info"));
        phone.press(Phone.LEFT_SOFT);
        assertFalse(phone.waitFor(PetMenuCanvas.class) == null);
    }
}
