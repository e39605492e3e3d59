import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.junit.Test;

/** Sounds reach SoundPlayer only when on; ResourceManager's shop items and sound names. */
public class SoundTest {

    @Test
    public void dressUpPlaysItsFanfareOnlyWithSoundsOn() {
        // With sounds off, not even start reaches the player.
        assertEquals(Collections.emptyList(), dressUp(false));
        List<String> calls = dressUp(true);
        // At least one start must come first; any further starts are then dropped, so only sound
        // calls are compared.
        assertTrue(calls.remove("start")); // the stage switch released the kept sounds
        calls.removeAll(Collections.singleton("start"));
        // its "click" names no sound, so nothing is cached
        assertEquals(Arrays.asList("play /sounds/fanfare.mmf audio/x-smaf"), calls);
    }

    @Test
    public void shopItemsAreReadFromTheFileAndSoundsFoundByName() {
        Phone phone = Phone.toPet(true);
        ResourceManager r = phone.resources();
        String file = new Scanner(SoundTest.class.getResourceAsStream("/shop/items.txt"), "UTF-8").useDelimiter("\\A").next();
        // Each item has one "multiple" or "single" line, so the number of pieces, less one, counts
        // the items.
        assertEquals(file.split("\n(multiple|single)\n").length - 1, r.shopItems.size());
        // The fields appear in the order that item joins them: name, description, price, multiple,
        // then health, cuddliness, food, happiness and grooming.
        assertEquals("Bamboo Shoots|Fresh bamboo, a panda's favourite meal.|20|true|5,0,25,5,0", item(r, 0));
        assertEquals("Honey Cake|A sticky treat that makes your pet very happy.|40|true|0,5,10,20,0", item(r, 2));
        assertEquals("Pirate Hat|Lets your pet wear the Jolly Roger in Dress Up.|400|false|0,0,0,0,0",
                item(r, r.shopItems.size() - 1));

        List<String> calls = record(phone);
        // Sounds are on here. Names are matched without regard to case or surrounding spaces, and
        // the MIME type follows the file: .mmf is audio/x-smaf and .mid is audio/midi.
        r.playSound("FanFare");
        r.cacheSound(" KISS ");
        // "click" names no sound, so neither this call nor the next one reaches the player.
        r.playSound("click");
        r.cacheSound("click");
        assertEquals(Arrays.asList("play /sounds/fanfare.mmf audio/x-smaf", "cache /sounds/kiss.mid audio/midi"), calls);
    }

    /** Opens Dress Up and leaves its instructions with "Continue", which plays the fanfare. */
    private static List<String> dressUp(boolean sounds) {
        Phone phone = Phone.toPet(sounds);
        // The recorder goes in before the game starts on Dress Up, so every sound it asks for is
        // logged.
        List<String> calls = record(phone);
        phone.hatch();
        phone.pet().setGender(0);
        phone.pet().applyName("Bao");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        phone.menu(4, PlayGameCanvas.class);
        // This is the "Continue" that leaves the instructions.
        phone.press(Phone.LEFT_SOFT);
        return calls;
    }

    /** Puts a SoundPlayer in place that records what reaches it. */
    private static List<String> record(Phone phone) {
        final List<String> calls = new Vector<String>();
        phone.resources().soundPlayer = new SoundPlayer() {
            public void cache(String path, String type) {
                calls.add("cache " + path + " " + type);
            }

            public void play(String path, String type) {
                calls.add("play " + path + " " + type);
            }

            public void start() {
                calls.add("start");
            }
        };
        return calls;
    }

    private static String item(ResourceManager r, int index) {
        ShopItem i = (ShopItem) r.shopItems.elementAt(index);
        return i.name + "|" + i.description + "|" + i.price + "|" + i.multiple + "|" + i.health + "," + i.cuddliness
                + "," + i.food + "," + i.happiness + "," + i.grooming;
    }
}
