/*
 * Plays each mini-game from the pet's main menu on a simulated phone, using Phone.get and
 * Phone.set to reach private fields and force outcomes: moving the player onto a chaser,
 * shortening timers, scripting the tickle keys. It then checks the screen text and the money and
 * stats paid once the result screen is left. Since the games run on their own threads, until polls
 * a condition every 10 ms and fails after 5 s. Menu items 2 to 5 open Kiss Chase, Bath Time, Dress
 * Up and Tickle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Kiss Chase, Bath Time, Dress Up and Tickle, and the games' own rules. */
public class GamesTest {
    @Test
    public void kissChaseCatchResumesThenGameOverPaysTreatAndMoney() {
        Phone phone = Phone.toMenu("Bao");
        PlayScreenC game = (PlayScreenC) phone.menu(2, PlayScreenC.class);
        assertTrue(phone.screenText().contains("Kiss Chase! "));
        phone.press('0'); // any key starts
        assertEquals("Menu ", phone.screenText());

        // Each poll puts the player on the first enemy again, until the game thread flags a kiss.
        until(() -> onEnemy(game));
        assertTrue(phone.screenText().contains("Continue"));
        // Continue resumes the same game, starting with a get-ready pause.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("GET READY... Menu ", phone.screenText());
        for (int i = 0; i < 6; i++, Phone.sleep(50)) assertFalse(onEnemy(game)); // no catch while getting ready

        // LEFT_SOFT ends the game and brings up its result.
        phone.press(Phone.LEFT_SOFT);
        Phone.set(game, "dotsEaten", 9); // one kiss: 1 * (9 / 2)
        assertTrue(phone.screenText().contains("Game Over! "));
        assertTrue(phone.screenText().contains("Money 4 Continue"));
        // Read before leaving, since the pay is only applied on Continue.
        int money = phone.pet().money, cuddliness = stat(phone, "cuddliness");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(money + 4, phone.pet().money);
        // The treat raises cuddliness by more than 90000.
        assertTrue(stat(phone, "cuddliness") > cuddliness + 90000);
    }

    @Test
    public void kissChaseEatsDotsAndGoesOnToTheNextLevelWhenTheLastOneGoes() {
        Phone phone = Phone.toMenu("Bao");
        PlayScreenC game = (PlayScreenC) phone.menu(2, PlayScreenC.class);
        phone.press('0');
        game.keyPressed(phone.gameKey(Canvas.RIGHT)); // held: along row 1 to the wall
        // -1 marks an eaten cell; column 5 is the last one the player reaches along row 1.
        until(() -> grid(game)[1][5] == -1);
        Phone.sleep(200);
        assertEquals(-1, grid(game)[1][2]);
        // Columns 2 to 5 of row 1 give the four dots.
        assertEquals(4, Phone.get(game, "dotsEaten"));
        // The first layout starts with 79 dots.
        assertEquals(79 - 4, Phone.get(game, "pelletsLeft"));

        // With one left, the next dot eaten clears the level.
        Phone.set(game, "pelletsLeft", 1);
        game.keyPressed(phone.gameKey(Canvas.DOWN));
        until(() -> phone.screenText().contains("Level Clear!"));
        phone.press('0');
        assertEquals(2, Phone.get(game, "level"));
        assertEquals(7, grid(game)[1][4]); // the second layout
        assertEquals(75, Phone.get(game, "pelletsLeft"));
        assertEquals(5, Phone.get(game, "dotsEaten")); // kept across levels
        assertEquals("Menu ", phone.screenText());

        Phone.set(game, "level", 10); // the last level's clear starts the first layout afresh
        Phone.set(game, "pelletsLeft", 1);
        game.keyPressed(phone.gameKey(Canvas.RIGHT));
        until(() -> phone.screenText().contains("Level Clear!"));
        phone.press('0');
        assertEquals(1, Phone.get(game, "level"));
        assertEquals(79, Phone.get(game, "pelletsLeft"));
    }

    @Test
    public void bathTimePaysCareAndMoneyForTheTimeSpent() {
        Phone phone = Phone.toMenu("Bao");
        BathGameCanvas bath = (BathGameCanvas) phone.menu(3, BathGameCanvas.class);
        // The sway index changing shows the game loop is running before the timer is moved.
        int sway = (Integer) Phone.get(bath, "swayIndexX");
        until(() -> !Phone.get(bath, "swayIndexX").equals(sway));
        assertEquals("Menu ", phone.screenText());
        // Moving startTime 12.3 s back makes the game seem that long under way.
        Phone.set(bath, "startTime", (Long) Phone.get(bath, "startTime") - 12300);

        phone.press(Phone.LEFT_SOFT);
        long bet = (Long) Phone.get(bath, "betAmount");
        // The range fits a pay of 12300 / 100 = 123 plus an extra below 30.
        assertTrue(bet >= 123 && bet < 123 + 30);
        String text = phone.screenText();
        assertTrue(text, text.contains("Bath Time Over! Bao is feeling great now that he has had a nice bath."));
        assertTrue(text, text.contains("Money " + bet + " Continue"));
        int money = phone.pet().money, grooming = stat(phone, "grooming");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(money + bet, phone.pet().money);
        // The bath raises grooming by more than 300000.
        assertTrue(stat(phone, "grooming") > grooming + 300000);
    }

    @Test
    public void dressUpShowsTheQuoteAndPaysTheRewardAndFood() {
        Phone phone = Phone.toMenu("Bao");
        PlayGameCanvas dress = (PlayGameCanvas) phone.menu(4, PlayGameCanvas.class);
        assertTrue(phone.screenText().contains("Dress Up! Choose a look"));
        phone.press(phone.gameKey(Canvas.RIGHT)); // leaves the instructions and takes the first hair
        assertEquals("Funky Afro Continue ", phone.screenText());

        phone.press(Phone.LEFT_SOFT);
        int reward = (Integer) Phone.get(dress, "reward");
        // The reward lies from 50 to 149.
        assertTrue(reward >= 50 && reward < 150);
        // The quote is read from the game's own array at the index it chose.
        String quote = ((String[]) Phone.get(dress, "quotes"))[(Integer) Phone.get(dress, "quoteIndex")];
        String text = phone.screenText();
        assertTrue(text, text.startsWith("Dress Up Over! Continue \"" + quote + "\""));
        assertTrue(text, text.endsWith("Money " + reward + " "));
        int money = phone.pet().money, grooming = stat(phone, "grooming");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(money + reward, phone.pet().money);
        assertTrue(stat(phone, "grooming") > grooming + 90000);
    }

    @Test
    public void dressUpSkipsTheLastHairGlassesAndJacketUntilTheirItemsAreOwned() {
        // Bao owns none of the three items and Mei owns all three, bought below; in three
        // categories owning them changes which styles LEFT and the eight RIGHT presses land on,
        // while the other two categories give the same names for both pets.
        assertEquals("Prince of Darkness|Select a Style|Pirate|Select a Style|Goatie|Lips!|Pokadot Bow Tie|"
                + "Stylish Chain|Camouflage|Select a Style|Stylish Chain", cycle(Phone.toMenu("Bao"), false));
        assertEquals("Jolly Roger|Jolly Roger|Rose Tinted Shades|Rose Tinted Shades|Goatie|Lips!|Pokadot Bow Tie|"
                + "Stylish Chain|Spacesuit|Spacesuit|Stylish Chain", cycle(Phone.toMenu("Mei"), true));
    }

    @Test
    public void tickleCountsADigitInTheBoxThenResultsApplyPlay() {
        Phone phone = Phone.toMenu("Bao");
        DisGameCanvas tickle = (DisGameCanvas) phone.menu(5, DisGameCanvas.class);
        assertTrue(phone.screenText().contains("Press Any Key To Start"));
        phone.press('0');
        // The first scripted 1 is already in the box.
        keys(tickle, 0);
        phone.press('1');
        assertEquals(1, Phone.get(tickle, "successCount"));
        assertFalse(((MovingMessage) ((Vector) Phone.get(tickle, "moves")).lastElement()).positive); // a hit's message

        // Starting 45 s earlier makes the round run out on the next check.
        Phone.set(tickle, "startTime", System.currentTimeMillis() - 45000);
        until(() -> (Boolean) Phone.get(tickle, "finished"));
        // Gives the result screen time to paint.
        Phone.sleep(200);
        assertTrue(phone.screenText().contains("Tickling Over! Continue Tickling Bao has calmed him down."));
        int hunger = stat(phone, "hunger"), cuddliness = stat(phone, "cuddliness"), happiness = stat(phone, "happiness");
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        // A finished round raises hunger and cuddliness and lowers happiness, each by more than
        // 90000.
        assertTrue(stat(phone, "hunger") > hunger + 90000);
        assertTrue(stat(phone, "cuddliness") > cuddliness + 90000);
        assertTrue(stat(phone, "happiness") < happiness - 90000);
    }

    @Test
    public void tickleMissesAndWrongDigitsPenaliseAndOnlyAFinishedRoundPays() {
        Phone phone = Phone.toMenu("Bao");
        DisGameCanvas tickle = (DisGameCanvas) phone.menu(5, DisGameCanvas.class);
        phone.press('0');
        keys(tickle, 100); // none in the box
        phone.press('1');
        // A miss starts a penalty counter above 25.
        assertTrue((Integer) Phone.get(tickle, "wrongKeyCounter") > 25);
        assertTrue(((MovingMessage) ((Vector) Phone.get(tickle, "moves")).lastElement()).positive); // negative message

        keys(tickle, 0);
        phone.press('1'); // right, but during the penalty
        assertEquals(0, Phone.get(tickle, "successCount"));
        // Waits for the penalty to count down to 0 before a right press counts.
        until(() -> Phone.get(tickle, "wrongKeyCounter").equals(0));
        phone.press('1');
        assertEquals(1, Phone.get(tickle, "successCount"));
        phone.press('2'); // wrong digit while a 1 is in the box
        // A wrong digit starts the penalty but keeps the earlier success.
        assertTrue((Integer) Phone.get(tickle, "wrongKeyCounter") > 25);
        assertEquals(1, Phone.get(tickle, "successCount"));

        int cuddliness = stat(phone, "cuddliness");
        phone.press(Phone.LEFT_SOFT); // leaving early gives no play
        phone.waitFor(PetMenuCanvas.class);
        assertTrue(stat(phone, "cuddliness") <= cuddliness);
    }

    /** Per category: LEFT from none, then RIGHT eight times; at the end UP after DOWN stopped at the jacket. */
    private static String cycle(Phone phone, boolean owned) {
        Vector items = phone.resources().shopItems;
        // Only when owned is true are the three items bought, each at price 0, so money is
        // untouched.
        for (int i = 0; owned && i < items.size(); i++) {
            String name = ((ShopItem) items.elementAt(i)).name;
            if (Arrays.asList("Space Suit", "Tinted Shades", "Pirate Hat").contains(name)) phone.pet().buyItem(i, 0);
        }
        phone.menu(4, PlayGameCanvas.class);
        int right = phone.gameKey(Canvas.RIGHT);
        String seen = "";
        // Five categories, moved through with DOWN.
        for (int c = 0; c < 5; c++) {
            phone.press(phone.gameKey(Canvas.LEFT)); // the first also leaves the instructions
            seen += item(phone) + "|";
            for (int i = 0; i < 8; i++) phone.press(right);
            seen += item(phone) + "|";
            phone.press(phone.gameKey(Canvas.DOWN));
        }
        phone.press(phone.gameKey(Canvas.UP));
        return seen + item(phone);
    }

    private static String item(Phone phone) {
        String text = phone.screenText();
        // The item name is the screen text before " Continue".
        return text.substring(0, text.indexOf(" Continue"));
    }

    /** Every key a 1, five frames apart from the first on, which is that many frames from the box. */
    private static void keys(DisGameCanvas tickle, int first) {
        int[][] keys = new int[20][2];
        // Column 1 holds the frame delays, e.g. first 0 gives 0, 5, 10 … 95.
        for (int i = 0; i < 20; i++) keys[i][1] = first + i * 5;
        Phone.set(tickle, "keyDelays", keys);
        // A first key under 10 frames away means a 1 is showing; otherwise none is, shown as -1.
        until(() -> Phone.get(tickle, "keyToPress").equals(first < 10 ? 1 : -1));
    }

    private static boolean onEnemy(PlayScreenC game) {
        // Index 1 and 2 of the first enemy's row are its x and y.
        int[] enemy = ((int[][]) Phone.get(game, "enemies"))[0];
        Phone.set(game, "playerX", enemy[1]);
        Phone.set(game, "playerY", enemy[2]);
        // Reads whatever the game thread has set since the earlier polls.
        return (Boolean) Phone.get(game, "kissed");
    }

    private static int[][] grid(PlayScreenC game) {
        return (int[][]) Phone.get(game, "mapGrid");
    }

    private static int stat(Phone phone, String name) {
        return (Integer) Phone.get(phone.pet(), name);
    }

    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Phone.sleep(10);
        }
    }
}
