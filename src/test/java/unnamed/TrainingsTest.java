/*
 * Drives the Trainings screens through the static helpers of Phone, then checks both what the
 * screens show and what is read back from record storage. Each test starts a new phone, chooses
 * entries, presses commands, types into fields in screen order and awaits a screen by its text or
 * class. The tests cover adding trainings with their checks on names and sets, breaks between
 * sets, renaming, reordering across a restart, and deleting. stored turns a loaded training into
 * one string, so a single assertion can check both the order and the values of its activities.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class TrainingsTest {

    /**
     * Runs before every test: start is called, then the test waits for the main menu screen with
     * "Trainings" before any step.
     */
    @Before
    public void newPhone() throws Exception {
        start();
        await("Trainings");
    }

    @Test
    public void emptyListAsksForANewTrainingAndCancelShowsTheList() throws Exception {
        choose("Trainings");
        await("No trainings. Add a new training now?");
        press("Cancel");
        await(List.class);
        // Cancel on the prompt leaves the list empty, so Back and Add New are its only commands.
        assertEquals("|Back|Add New|", commands());
    }

    /** From the empty list's prompt: training Legs of two Squat sets, then Yes to breaks. */
    private static void legsOfTwoSquatSetsWithBreaks() throws Exception {
        choose("Trainings");
        await("No trainings. Add a new training now?");
        press("Yes");
        await(TextBox.class);
        type("Legs");
        press("OK");
        await("Add exercise", "Name", "Sets");
        type("Squat", "2");
        press("OK");
        await("Squat 1/2", "Squat 2/2");
        // Weight and reps are typed in pairs, one pair per set: 50 and 10 for set 1, then 60 and 8
        // for set 2, later stored as "Squat 50.0x10" and "Squat 60.0x8".
        type("50", "10", "60", "8");
        press("OK");
        await("Added exercise 'Squat'");
        press("Finish");
        await("Add breaks between sets?");
        press("Yes");
        await("Add breaks|Minutes||Seconds|");
    }

    @Test
    public void newTrainingGetsABreakBetweenEveryTwoSets() throws Exception {
        legsOfTwoSquatSetsWithBreaks();
        // Zero minutes and five seconds give one "Break 5", stored between the two sets and not
        // after the last one.
        type("0", "5");
        press("Add");
        await("Trainings|Legs");
        assertEquals("Squat 50.0x10|Break 5|Squat 60.0x8|", stored(0));
    }

    @Test
    public void newTrainingRefusesBadNamesAndSetsAndNoStoresItWithoutBreaks() throws Exception {
        // An existing Legs gives the duplicate-name check something to hit, and puts the new
        // training at row 1.
        store("Legs");
        choose("Trainings");
        await("Trainings|Legs");
        press("Add New");
        await(TextBox.class);
        type("");
        press("OK");
        await("Enter training name");
        press("OK");
        await(TextBox.class);
        type("Legs");
        press("OK");
        await("Training with such name already exists");
        press("OK");
        await(TextBox.class);
        type("Arms");
        press("OK");
        await("Add exercise");
        // An empty name, and next a set count of zero, are each refused with their own alert, and
        // OK returns to the same form.
        type("", "2");
        press("OK");
        await("Enter exercise name");
        press("OK");
        await("Add exercise");
        type("Curl", "0");
        press("OK");
        await("Enter number of sets (1 - 9)");
        press("OK");
        await("Add exercise");
        type("Curl", "2");
        press("OK");
        await("Curl 1/2", "Curl 2/2");
        type("10", "12", "12", "10");
        press("OK");
        await("Added exercise 'Curl'");
        press("Add next");
        await("Add exercise|Name||Sets|");
        // A name already used in this training is refused, even with a different number of sets.
        type("Curl", "1");
        press("OK");
        await("Exercise with such name already exists");
        press("OK");
        await("Add exercise");
        type("Press", "1");
        press("OK");
        await("Press 1/1");
        type("20", "5");
        press("OK");
        await("Added exercise 'Press'");
        press("Finish");
        await("Add breaks between sets?");
        // No skips the breaks, so the three sets are stored back to back.
        press("No");
        await("Trainings|Legs|Arms");
        assertEquals("Curl 10.0x12|Curl 12.0x10|Press 20.0x5|", stored(1));
    }

    @Test
    public void dontAddStoresTheTrainingWithoutBreaks() throws Exception {
        legsOfTwoSquatSetsWithBreaks();
        press("Don't add");
        await("Trainings|Legs");
        assertEquals("Squat 50.0x10|Squat 60.0x8|", stored(0));
    }

    @Test
    public void renameStoresTheNewNameAndRefusesATakenOne() throws Exception {
        store("Legs");
        store("Arms");
        choose("Trainings");
        ((List) await("Trainings|Legs|Arms")).setSelectedIndex(1, true);
        // Row 1 was selected just before, so Rename acts on Arms, and the name box opens holding
        // Arms.
        press("Rename");
        await("Training name|Arms");
        type("Legs");
        press("OK");
        await("Training with such name already exists");
        press("OK");
        await(TextBox.class);
        type("Core");
        press("OK");
        await("Saved");
        press("OK");
        await("Trainings|Legs|Core");
        // load(1) reads the renamed training back from storage, not from the list row.
        assertEquals("Core", load(1).getName());
    }

    @Test
    public void organizeStoresTheNewOrderForTheNextStart() throws Exception {
        store("A");
        store("B");
        store("C");
        choose("Trainings");
        List list = (List) await("Trainings|A|B|C");
        press("Organize");
        // In Organize mode Back is the only command, and FIRE on a row opens that training's move
        // menu.
        assertEquals("|Back|", commands());
        list.setSelectedIndex(2, true);
        key(FIRE);
        await("C|Move up|Move down|Move to top|Move to bottom");
        choose("Move to top");
        await("Trainings|C|A|B");
        // The order so far: A B C, then C moved to top gives C A B; next A at row 1 moves down to
        // give C B A.
        list.setSelectedIndex(1, true);
        key(FIRE);
        await("A|Move up");
        choose("Move down");
        await("Trainings|C|B|A");
        list.setSelectedIndex(0, true);
        key(FIRE);
        await("C|Move up");
        choose("Move to bottom");
        await("Trainings|B|A|C");
        list.setSelectedIndex(2, true);
        key(FIRE);
        await("C|Move up");
        choose("Move up");
        await("Trainings|B|C|A");
        // Checking again after a restart shows the order was read from storage, not kept from the
        // old screen.
        restart();
        await("Trainings");
        choose("Trainings");
        list = (List) await("Trainings|B|C|A");
        // A move the store refuses (A's record is gone) leaves rows and trainings as they were:
        // C still opens C.
        RecordStore trainings = RecordStore.openRecordStore("trainings", false);
        // After the reorder, row 2 holds A, so its record is removed straight from the "trainings"
        // store.
        trainings.deleteRecord(load(2).recordId);
        trainings.closeRecordStore();
        press("Organize");
        list.setSelectedIndex(1, true);
        key(FIRE);
        await("C|Move up");
        choose("Move up");
        list = (List) await("Trainings|B|C|A");
        press("Back");
        list.setSelectedIndex(1, true);
        key(FIRE);
        // Opening row 1 after the refused move must still give C, so the rows still map to their
        // own trainings.
        assertEquals("C", training().getName());
    }

    @Test
    public void deleteAndDeleteAllRemoveTheStores() throws Exception {
        // Legs keeps its Training so that its recordId can name its "_acts" store in the check
        // after the delete.
        Training legs = store("Legs", new Exercise("Squat", 10, 50));
        store("Arms", new Exercise("Curl", 12, 10));
        choose("Trainings");
        await("Trainings|Legs|Arms");
        press("Delete");
        await("Delete training?");
        press("Yes");
        await("Deleted");
        press("OK");
        await("Trainings|Arms");
        String stores = java.util.Arrays.asList(RecordStore.listRecordStores()).toString();
        // No store named after Legs' recordId with "_acts" remains, while Arms still has one.
        assertEquals(-1, stores.indexOf(legs.recordId + "_acts"));
        assertTrue(stores.indexOf("_acts") != -1);
        press("Delete all");
        await("Delete all trainings?");
        press("Yes");
        await("Deleted");
        press("OK");
        assertEquals("Trainings", text(await(List.class)));
        stores = java.util.Arrays.asList(RecordStore.listRecordStores()).toString();
        // After Delete all, "gre" is the only store left, so the trainings store and every "_acts"
        // store are gone.
        assertEquals("[gre]", stores);
    }

    /** The stored activities of the training in that row, in their stored order. */
    private static String stored(int row) throws Exception {
        Training training = load(row);
        String shown = "";
        for (int i = 0; i < training.getActivityCount(); i++) {
            Task task = training.getActivity(i);
            // Exercise weights print as doubles, so a weight of 50 reads "50.0"; any other task is
            // cast to Countdown and shows its total seconds.
            shown += task.getName() + " " + (task instanceof Exercise
                    ? ((Exercise) task).weight + "x" + ((Exercise) task).reps
                    : "" + ((Countdown) task).totalSeconds) + "|";
        }
        return shown;
    }
}
