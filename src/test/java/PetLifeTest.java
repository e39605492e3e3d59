/*
 * Checks the pet's life: hatching and naming, exit and restart with the saved record, and
 * PetSimulation's stat decay, mood choice, care, items and replay on load. Most tests stop the
 * simulation thread with stopped(), write the five stats directly and call the private simulate or
 * updateState through reflection, so each result follows from set values alone; Phone.atHour is
 * called first where the hour chooses day or night rates. Stats run from 0 to F and are compared
 * as arrays in STATS order: grooming, cuddliness, hunger, happiness, health.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The pet's screen, exit and restart, the pet's life, a new game. */
public class PetLifeTest {
    /**
     * The top of the stat range; care raises stats no higher than this.
     */
    private static final int F = 1000000;

    @Test
    public void eggHatchesAndTheFormNamesThePet() throws Exception {
        Phone phone = Phone.toPet(false);
        // The egg shows its count-down to hatching.
        assertTrue(phone.screenText().matches(".*Hatching in \\d+s.*"));
        phone.hatch();
        ResourceManager r = phone.resources();
        assertTrue(phone.screenText().contains(r.congratsText + " " + r.newPetText + " Menu Ok"));
        // FIRE leaves the congratulations for the naming form.
        phone.press(phone.gameKey(Canvas.FIRE));
        Form form = (Form) phone.waitFor(Form.class);
        TextField name = (TextField) form.get(1);
        name.setString(" ");
        ok(phone);
        // A blank name is refused: the form stays and the gender is still unset, -1.
        assertSame(form, phone.current());
        assertEquals(-1, phone.pet().gender);

        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        name.setString("leeloulou"); // a cheat name
        ok(phone);
        phone.waitFor(MainMenu.class);
        assertEquals(1, phone.pet().gender);
        // The cheat name starts the pet with 50000 money.
        assertEquals(50000, phone.pet().money);
        // The saved record begins with the name as UTF.
        assertEquals("leeloulou", saved().readUTF());
        assertTrue(phone.screenText().matches(".*leeloulou Age: \\d+d \\d+h \\d+m .*"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        // Kiss Chase opening with no refusal shows the pet is hatched and named.
        phone.menu(2, PlayScreenC.class);
    }

    @Test
    public void exitSavesTheSuspendedPetAndANewStartLoadsIt() throws Exception {
        Phone phone = Phone.toMenu("Bao");
        PetSimulation pet = phone.pet();
        pet.money = 100;
        // Item 2 bought at 40 leaves 60 of the 100.
        pet.buyItem(2, 40);
        Phone.set(pet, "health", Integer.valueOf(654321));
        // Eight DOWN presses reach Exit, the ninth item.
        for (int i = 0; i < 8; i++) phone.press(phone.gameKey(Canvas.DOWN));
        phone.press(Phone.RIGHT_SOFT); // Exit
        // Exit destroys the MIDlet and stops the simulation thread.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
        assertNull(Phone.get(pet, "thread"));
        DataInputStream in = saved();
        assertEquals("Bao", in.readUTF());
        // The suspended flag follows the name and 56 more bytes.
        in.skipBytes(56);
        assertTrue(in.readBoolean()); // suspended

        phone = phone.restart();
        phone.waitFor(LoadingScreen.class);
        pet = phone.pet();
        // Name, gender, money, item count and health all come back from the saved record.
        assertEquals("Bao 0 60 1 654321", pet.name + " " + pet.gender + " " + pet.money + " "
                + pet.getItemCount(2) + " " + Phone.get(pet, "health"));
    }

    @Test
    public void aTickLowersTheStatsAndSetsTheMood() {
        Phone.atHour(12);
        PetSimulation pet = Phone.toPet(false).pet();
        Phone.set(pet, "firstFeedingDone", Boolean.TRUE);
        stats(pet, 400050, 900000, 900000, 900000, 900000);
        Object last = Phone.get(pet, "lastSimTime");
        ((Thread) Phone.get(pet, "thread")).interrupt(); // wakes run() for its next tick
        for (int i = 0; i < 250 && last.equals(Phone.get(pet, "lastSimTime")); i++) Phone.sleep(100);
        // One day tick: grooming falls by 77, cuddliness and hunger by 115, happiness by 231,
        // health not at all; 400050 - 77 = 399973.
        assertArrayEquals(new int[] {399973, 899885, 899885, 899769, 900000}, stats(pet));
        // Grooming at or below 400000 puts the pet in state 2.
        assertEquals(2, pet.state);
    }

    @Test
    public void startGameSavesANewEggAndEnds() {
        Phone phone = Phone.toMenu("Bao");
        phone.pet().money = 500;
        phone.midlet.startGame();
        // startGame ends the MIDlet as exit does.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
        phone = phone.restart();
        phone.waitFor(LoadingScreen.class);
        PetSimulation pet = phone.pet();
        // A new egg: empty name, gender -1, money 0, state 5.
        assertEquals(" -1 0 5", pet.name + " " + pet.gender + " " + pet.money + " " + pet.state);
        assertTrue(pet.getSecondsToHatch() <= 20); // a new egg hatches after 20 s
    }

    @Test
    public void statsDecaySlowerAtNightReplayedAndLive() throws Exception {
        PetSimulation pet = stopped();
        // replayed ticks from 7:59:40 fall at 8:00:00 and 8:00:20, day time
        stats(pet, 900000, 900000, 900000, 900000, 900000);
        // Two day ticks double those amounts: 900000 - 154 = 899846, - 230 = 899770, - 462 =
        // 899538.
        call(pet, "simulate", 2, at(7, 59, 40));
        assertArrayEquals(new int[] {899846, 899770, 899770, 899538, 900000}, stats(pet));
        // from 19:59:40 at night; health drops while all four are below 300000; clamped at 0
        stats(pet, 10, 200000, 200000, 200000, 900000);
        call(pet, "simulate", 2, at(19, 59, 40));
        // Two night ticks: grooming falls from 10 to 0 and stops there, cuddliness and hunger drop
        // 28 each tick, happiness 57 and health 16.
        assertArrayEquals(new int[] {0, 199944, 199944, 199886, 899968}, stats(pet));

        Phone.atHour(10);
        stats(pet, 900000, 900000, 900000, 900000, 900000);
        call(pet, "simulate", 1, 0L);
        // A live day tick falls by the same amounts as one replayed tick.
        assertArrayEquals(new int[] {899923, 899885, 899885, 899769, 900000}, stats(pet));
        Phone.atHour(20);
        stats(pet, 900000, 900000, 900000, 900000, 900000);
        call(pet, "simulate", 1, 0L);
        assertArrayEquals(new int[] {899962, 899972, 899972, 899943, 900000}, stats(pet)); // the replay's rates
        pet.state = 3; // a naughty pet gets no night rates in the evening
        call(pet, "simulate", 1, 0L);
        // Stats carry on from the previous call and fall by the day amounts, 77, 115, 115 and 231.
        assertArrayEquals(new int[] {899885, 899857, 899857, 899712, 900000}, stats(pet));
    }

    @Test
    public void moodChecksRunInTheirOrder() throws Exception {
        PetSimulation pet = stopped();
        Phone.set(pet, "firstFeedingDone", Boolean.TRUE);
        Phone.atHour(12);
        // At noon, grooming at 400000 gives 2 even with the others as low, then cuddliness gives
        // 4, hunger 3, and happiness at 500000 gives 1; with all above, health at 200000 gives 0
        // and at 199999 gives 7.
        mood(pet, new int[][] {
            {400000, 400000, 400000, 500000, F, 2}, {400001, 400000, 400000, 500000, F, 4},
            {400001, 400001, 400000, 500000, F, 3}, {400001, 400001, 400001, 500000, F, 1},
            {400001, 400001, 400001, 500001, 200000, 0}, {F, F, F, F, 199999, 7}});
        Phone.atHour(22);
        // At 22 full stats give 7, while hunger at 400000 still gives 3.
        mood(pet, new int[][] {{F, F, F, F, F, 7}, {F, F, 400000, F, F, 3}});
        Phone.set(pet, "firstFeedingDone", Boolean.FALSE);
        pet.gender = 0; // not hatched yet
        // An unfed pet with gender 0 gives 5 with grooming at 600000 and 7 at 600001; hatchTime 0
        // turns the 5 into 6, and gender -1 brings back 5.
        mood(pet, new int[][] {{600000, F, F, F, F, 5}, {600001, F, F, F, F, 7}});
        Phone.set(pet, "hatchTime", Long.valueOf(0));
        mood(pet, new int[][] {{600000, F, F, F, F, 6}});
        pet.gender = -1;
        mood(pet, new int[][] {{600000, F, F, F, F, 5}});
    }

    @Test
    public void careFoodTreatAndPlayKeepTheStatsInRange() {
        PetSimulation pet = stopped();
        stats(pet, 900000, 900000, 900000, 900000, 0);
        pet.applyFood(300);
        // Food raises the first four stats to the cap F, leaving health at 0.
        assertArrayEquals(new int[] {F, F, F, F, 0}, stats(pet));
        stats(pet, 100000, 900000, 900000, 900000, 0);
        pet.applyTreat(300);
        // The treat lowers grooming to 0 and stops there, with the other three capped.
        assertArrayEquals(new int[] {0, F, F, F, 0}, stats(pet));
        stats(pet, 50000, 900000, 900000, 100000, 0);
        pet.applyPlay(300);
        // Play lowers grooming and happiness to 0.
        assertArrayEquals(new int[] {0, F, F, 0, 0}, stats(pet));
        stats(pet, 0, 950000, 0, 900000, 0);
        pet.applyCare(300);
        // Care raises grooming, cuddliness and happiness to the cap and marks the first feeding
        // done.
        assertEquals("1000000 1000000 1000000 true", Phone.get(pet, "grooming") + " " + Phone.get(pet, "cuddliness") + " "
                + Phone.get(pet, "happiness") + " " + Phone.get(pet, "firstFeedingDone"));
    }

    @Test
    public void itemsAreBoughtFoundAndConsumed() {
        PetSimulation pet = stopped();
        pet.money = 600;
        pet.buyItem(0, 20); // Bamboo Shoots, multiple: health 5, food 25, happiness 5
        pet.buyItem(0, 20);
        pet.buyItem(0, 20);
        pet.buyItem(6, 500); // Space Suit, single
        // Three shoots at 20 and the suit at 500 take 560 of 600.
        assertEquals(40, pet.money);
        // Lookup ignores case and surrounding spaces; an item never bought counts 0.
        assertEquals("3 1 0", pet.findItemCount(" bamboo SHOOTS") + " " + pet.findItemCount("space suit") + " "
                + pet.findItemCount("Apple"));
        stats(pet, 900000, 900000, 500000, 500000, 500000);
        // Returns the 2 shoots left.
        assertEquals(2, pet.consumeItem(0));
        // Food 25 adds 250000 to hunger and happiness and health 5 add 50000 each: 500000 becomes
        // 750000 and 550000.
        int[] fed = {900000, 900000, 750000, 550000, 550000};
        assertArrayEquals(fed, stats(pet));
        // Consuming the single suit changes no stat.
        assertEquals(1, pet.consumeItem(1));
        assertArrayEquals(fed, stats(pet));
    }

    @Test
    public void loadShiftsASuspendedPetAndReplaysMissedTicks() {
        Phone.atHour(12);
        PetSimulation pet = stopped();
        pet.gender = 0;
        int[] full = {900000, 900000, 900000, 900000, 900000};
        stats(pet, full);
        long now = System.currentTimeMillis();
        Phone.set(pet, "lastSimTime", Long.valueOf(now - 3600000));
        Phone.set(pet, "hatchTime", Long.valueOf(now - 3660000));
        pet.suspend();
        // Loading a suspended pet shifts its times by the time away, so the age counts only the
        // minute before suspension and no tick is replayed.
        pet.load();
        assertEquals("0d 0h 1m", pet.getAgeText());
        assertArrayEquals(full, stats(pet));

        Phone.set(pet, "lastSimTime", Long.valueOf(System.currentTimeMillis() - 3600000));
        pet.save();
        // 3600 s at 20 s a tick is 180 ticks.
        pet.load(); // 180 day ticks
        // 180 day ticks: 180 × 77 = 13860, 180 × 115 = 20700 and 180 × 231 = 41580 below 900000.
        int[] replayed = {886140, 879300, 879300, 858420, 900000};
        assertArrayEquals(replayed, stats(pet));
        pet.gender = -1;
        Phone.set(pet, "lastSimTime", Long.valueOf(System.currentTimeMillis() - 3600000));
        pet.save();
        pet.load();
        // With gender -1 the same missed hour changes no stat.
        assertArrayEquals(replayed, stats(pet));
    }

    /** Fires the name form's Ok as MicroEmulator does for a command. */
    private static void ok(Phone phone) {
        // The Ok command is read from the main menu object and fired at the form on screen.
        Command ok = (Command) Phone.get(Phone.get(phone.midlet, "mainMenu"), "okCommand");
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().commandAction(ok, phone.current());
    }

    private static DataInputStream saved() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(SaveStore.read("simdata")));
    }

    private static PetSimulation stopped() {
        PetSimulation pet = Phone.toPet(false).pet();
        // With the thread stopped, only the test's own calls change the stats.
        pet.stopSimulation();
        return pet;
    }

    private static final String[] STATS = {"grooming", "cuddliness", "hunger", "happiness", "health"};

    private static void stats(PetSimulation pet, int... values) {
        for (int i = 0; i < STATS.length; i++) Phone.set(pet, STATS[i], Integer.valueOf(values[i]));
    }

    private static int[] stats(PetSimulation pet) {
        int[] values = new int[STATS.length];
        for (int i = 0; i < STATS.length; i++) values[i] = ((Integer) Phone.get(pet, STATS[i])).intValue();
        return values;
    }

    /** Each row: the five stats, then the state updateState must choose. */
    private static void mood(PetSimulation pet, int[][] rows) throws Exception {
        for (int[] row : rows) {
            stats(pet, row);
            call(pet, "updateState");
            assertEquals(Arrays.toString(row), row[5], pet.state);
        }
    }

    private static void call(PetSimulation pet, String name, Object... args) throws Exception {
        // Arguments choose the (int, long) overload; none, the no-argument one.
        Method m = PetSimulation.class.getDeclaredMethod(name, args.length == 0 ? new Class[0] : new Class[] {int.class, long.class});
        m.setAccessible(true);
        m.invoke(pet, args);
    }

    private static long at(int h, int m, int s) {
        // Sets hour, minute and second on today's date; milliseconds stay from the current time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        return c.getTimeInMillis();
    }
}
