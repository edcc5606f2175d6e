/*
 * Opens a stored training on the training canvas and drives it by keys and soft keys: selection,
 * done marks, running breaks and their alarms, editing, adding, copy and paste, deleting, moving,
 * renaming, the backlight, and leaving or closing mid-training. Before each test the phone starts
 * fresh and stores Legs: Squat set 1, a 2-second break, Squat set 2 and Lunge. System.out is
 * captured because device calls for vibration and lights show up as printed lines, which
 * awaitPrinted polls for. activities and drawn read the canvas's model and the strings it paints.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import application.TAMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TrainingViewTest {

    private TAMIDlet midlet;
    private Training legs;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Kept so that restoreOut can put it back after each test.
     */
    private final PrintStream out = System.out;

    @Before
    public void storedTraining() throws Exception {
        midlet = start();
        await("Trainings");
        legs = store("Legs", new Exercise("Squat", 10, 50), new Countdown(2),
                new Exercise("Squat", 8, 60), new Exercise("Lunge", 12, 0));
        // Redirected only after start() and store(), so printed holds just the output of the
        // test's own steps.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /**
     * Expects the menu to be showing. Legs is the only stored training, so FIRE on the list opens
     * it from the first row.
     */
    private static Training open() throws Exception {
        choose("Trainings");
        await("Trainings|Legs");
        key(FIRE);
        return training();
    }

    /** The shown training's activities: name, set number or seconds, and state. */
    private static String activities(Training training) {
        String shown = "";
        for (int i = 0; i < training.getActivityCount(); i++) {
            Task task = training.getActivity(i);
            // Breaks show their totalSeconds instead of a set number: for example, "Squat 1
            // 0|Break 2 0|" is set 1 of Squat in state 0 and then a 2-second break.
            shown += task.getName() + " " + (task instanceof Exercise
                    ? ((Exercise) task).setNumber : ((Countdown) task).totalSeconds) + " " + task.state + "|";
        }
        return shown;
    }

    private static String clock() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Hours and minutes are zero-padded digit by digit, so 9:05 gives "09:05".
        return hour / 10 + "" + hour % 10 + ":" + minute / 10 + minute % 10;
    }

    /** The texts the training canvas draws on a 176 x 208 screen. */
    private static String drawn() throws Exception {
        // The buffer starts with "|" and each drawn string adds one, so every text sits between
        // bars, as in "|1/4 | 09:05|Legs|".
        final StringBuffer drawn = new StringBuffer("|");
        ((TrainingView) await(TrainingView.class)).paint(new Graphics() {
            public int getClipWidth() {
                return 176;
            }

            public int getClipHeight() {
                return 208;
            }

            public int getClipX() {
                return 0;
            }

            public int getClipY() {
                return 0;
            }

            public Font getFont() {
                return Font.getDefaultFont();
            }

            public void drawString(String text, int x, int y, int anchor) {
                drawn.append(text).append('|');
            }

            public void setFont(Font font) { }
            public void setColor(int color) { }
            public void setClip(int x, int y, int width, int height) { }
            public void translate(int x, int y) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void fillRect(int x, int y, int width, int height) { }
            public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { }
            public void fillArc(int x, int y, int width, int height, int start, int arc) { }
        });
        return drawn.toString();
    }

    private void awaitPrinted(String text) throws InterruptedException {
        // Polls for up to 250 × 20 ms = 5 s; on failure, the message is all the captured output.
        for (int i = 0; i < 250 && printed.toString().indexOf(text) == -1; i++) {
            Thread.sleep(20);
        }
        assertTrue(printed.toString(), printed.toString().indexOf(text) != -1);
    }

    @Test
    public void openingLoadsTheStoredOrderPausedStatesAndSetNumbers() throws Exception {
        legs.getActivity(0).state = 2;
        legs.getActivity(1).state = 1;
        // Set 1 is done (state 2) and the break is in state 1; the training is saved as paused
        // before the list opens.
        new TrainingServer().savePausedTraining(legs);
        choose("Trainings");
        // A paused training's row carries an image.
        assertNotNull(((List) await("Trainings|Legs")).getImage(0));
        key(FIRE);
        Training training = training();
        // States come from the paused record, while set numbers follow the order. The break at
        // index 1, in state 1, becomes both the active and the selected activity, and opening
        // consumes the paused record.
        assertEquals("Squat 1 2|Break 2 1|Squat 2 0|Lunge 1 0|", activities(training));
        assertEquals(1, training.activeIndex);
        assertEquals(1, selected());
        RecordStore paused = RecordStore.openRecordStore("pausedTraining", false);
        assertEquals(0, paused.getNumRecords());
        paused.closeRecordStore();
    }

    @Test
    public void upAndDownMoveOverTheActivitiesAndTheStartSlotAndHeldKeysJump() throws Exception {
        open();
        assertEquals(0, selected());
        assertTrue(commands().indexOf("|Done|") != -1);
        String before = clock();
        String header = drawn();
        assertTrue(header, header.startsWith("|1/4 | " + before + "|Legs|")
                || header.startsWith("|1/4 | " + clock() + "|Legs|"));
        key(DOWN);
        assertEquals(1, selected());
        assertTrue(drawn().startsWith("|2/4 |"));
        // A selected break offers Start, whereas a selected exercise offers Done.
        assertTrue(commands().indexOf("|Start|") != -1);
        key(UP);
        key(UP);
        // Index −1 is a slot above the first activity, where Back is the only command. UP from it
        // wraps to the last activity, 3, and holding UP from there jumps to 0.
        assertEquals(-1, selected());
        assertEquals("|Back|", commands());
        key(UP);
        assertEquals(3, selected());
        hold(UP);
        assertEquals(0, selected());
        key(DOWN);
        press("Start");
        key(UP);
        // While the break at 1 is running, held keys stop at it: from 0 down to 1 and then to the
        // end, and from 3 up to 1 and then to 0.
        hold(DOWN);
        assertEquals(1, selected());
        hold(DOWN);
        assertEquals(3, selected());
        hold(UP);
        assertEquals(1, selected());
        hold(UP);
        assertEquals(0, selected());
        key(DOWN);
        press("Stop");
    }

    @Test
    public void doneAndNotDoneMarkAnExercise() throws Exception {
        Training training = open();
        // FIRE on an exercise marks it done (2), and Not done returns it to 0 and brings the Done
        // command back.
        key(FIRE);
        assertEquals(2, training.getActivity(0).state);
        press("Not done");
        assertEquals(0, training.getActivity(0).state);
        assertTrue(commands().indexOf("|Done|") != -1);
    }

    @Test
    public void breakRingsAsTheSavedAlarmsSayMovesOnAndStopEndsIt() throws Exception {
        Training training = open();
        Displayable view = screen();
        key(DOWN);
        press("Start");
        // The break lasts 2 seconds: it is in state 1 while it runs, and state 2 when the "Break
        // finished" alert comes.
        Countdown pause = (Countdown) training.getActivity(1);
        assertEquals(1, pause.state);
        await("Break finished");
        assertEquals(2, pause.state);
        // With the default alarm settings, the break's end vibrates, turns on the lights and
        // starts the canvas's player; the loop allows the player up to 2 s to start.
        awaitPrinted("DeviceControl.startVibra(50, 500)");
        awaitPrinted("DeviceControl.setLights(0, 100)");
        Player sound = (Player) field(view, "player");
        for (int i = 0; i < 100 && sound.getState() != Player.STARTED; i++) {
            Thread.sleep(20);
        }
        assertEquals(Player.STARTED, sound.getState());
        press("OK");
        await(TrainingView.class);
        // After OK, the selection has moved past the finished break to index 2.
        assertEquals(2, selected());
        key(UP);
        press("Alarms");
        // The index-1 choice is unchecked and the volume set to 3, then saved. The second form
        // changes index 0 but is cancelled, so only the first change counts, as the restart at the
        // end confirms.
        Form form = (Form) await("Alarms|Alarms", "Volume");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, false);
        ((Gauge) form.get(1)).setValue(3);
        press("Save");
        await("Saved");
        press("OK");
        await(TrainingView.class);
        press("Alarms");
        form = (Form) await("Alarms|Alarms", "Volume");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
        press("Cancel");
        await(TrainingView.class);
        // Cleared so that the startVibra check below sees only this break's output.
        printed.reset();
        press("Restart");
        assertEquals(1, pause.state);
        // Restart runs the break again with its full 2 seconds.
        assertEquals(2, pause.getRemainingSeconds());
        await("Break finished");
        awaitPrinted("DeviceControl.setLights(0, 100)");
        // The break ends with lights only, since vibration was switched off by the saved alarm
        // settings.
        assertEquals(-1, printed.toString().indexOf("startVibra"));
        press("OK");
        await(TrainingView.class);
        key(UP);
        press("Restart");
        press("Stop");
        assertEquals(2, pause.state);
        // Restarted and stopped straight away, the break is back in state 2. Waiting 2.5 s, longer
        // than the break, checks that no alarm alert comes.
        Thread.sleep(2500);
        assertTrue(screen() instanceof TrainingView);
        // The alarm settings survive a restart: vibration off, backlight on and volume 3.
        midlet = restart();
        assertFalse(midlet.getVibraAlarm());
        assertTrue(midlet.getBacklightAlarm());
        assertEquals(3, midlet.getAlarmVolume());
    }

    @Test
    public void editChangesAnExercisesWeightAndRepsAndABreaksTime() throws Exception {
        Training training = open();
        press("Edit");
        // Set 1 of the two Squat sets; type fills the Weight and Reps fields in order.
        await("Edit exercise|", "Squat 1/2", "Weight|50", "Reps|10");
        type("55", "12");
        press("Save");
        await(TrainingView.class);
        assertEquals(55f, ((Exercise) training.getActivity(0)).weight, 0f);
        assertEquals(12, ((Exercise) training.getActivity(0)).reps);
        key(DOWN);
        press("Edit");
        // The Minutes field is empty and Seconds shows 2; typing 1 and 30 gives 1 × 60 + 30 = 90
        // seconds.
        await("Edit break|Minutes||Seconds|2");
        type("1", "30");
        press("Save");
        await(TrainingView.class);
        assertEquals(90, ((Countdown) training.getActivity(1)).totalSeconds);
    }

    @Test
    public void addNewInsertsAnExerciseAndABreakWhereChosen() throws Exception {
        Training training = open();
        press("Add New");
        await("Add New|Exercise|Break");
        choose("Exercise");
        await("Add exercise|Name");
        press("Add");
        // An empty name is refused with an alert, and OK returns to the add form.
        await("Enter exercise name");
        press("OK");
        await("Add exercise|Name");
        type("Plank", "0", "1");
        press("Add");
        await(TrainingView.class);
        // Plank lands right after the selected first set, at index 1, and is selected.
        assertEquals(1, selected());
        press("Add");
        press("Stop");
        press("Add New");
        await("Add New|Exercise|Break");
        choose("Break");
        // The break form starts with empty fields; typing 0 and 30 gives a 30-second break.
        await("Add break|Minutes:||Seconds:|");
        type("0", "30");
        press("Add");
        await(TrainingView.class);
        key(DOWN);
        press("Add");
        press("Stop");
        // The new break ends up after the old one at index 3 and stays selected. Plank counts as
        // its own set 1, and the Squat sets keep their numbers.
        assertEquals("Squat 1 0|Plank 1 0|Break 2 0|Break 30 0|Squat 2 0|Lunge 1 0|", activities(training));
        assertEquals(3, selected());
    }

    @Test
    public void copyThenPasteAtAChosenPlace() throws Exception {
        Training training = open();
        press("Copy");
        key(DOWN);
        key(DOWN);
        key(DOWN);
        press("Paste");
        press("Stop");
        // Squat set 1 was copied and pasted after Lunge, the fourth activity, where it becomes set
        // 3.
        assertEquals("Squat 1 0|Break 2 0|Squat 2 0|Lunge 1 0|Squat 3 0|", activities(training));
        // Pasted before the stopped break, which stays the active one: its Restart leaves the new
        // set alone.
        hold(UP);
        key(DOWN);
        press("Start");
        press("Stop");
        key(UP);
        press("Copy");
        press("Paste");
        press("Stop");
        key(DOWN);
        press("Restart");
        press("Stop");
        // The second copy lands right after the set it was copied from, and the later Squat sets
        // are renumbered 3 and 4.
        assertEquals("Squat 1 0|Squat 2 0|Break 2 2|Squat 3 0|Lunge 1 0|Squat 4 0|", activities(training));
        // Pasted while the break runs out: the alarm takes over the flashing of the new set, and
        // OK ends both.
        TrainingView view = (TrainingView) screen();
        press("Restart");
        long restarted = System.currentTimeMillis();
        key(UP);
        press("Copy");
        // The paste happens 1.5 s after the restart, inside the 2-second break.
        Thread.sleep(restarted + 1500 - System.currentTimeMillis());
        press("Paste");
        await("Break finished");
        press("OK");
        await(TrainingView.class);
        // Over 0.8 s the canvas's blinkOn field stays false, so nothing is still flashing after
        // OK.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            assertEquals(Boolean.FALSE, field(view, "blinkOn"));
        }
    }

    @Test
    public void deleteRemovesTheActivityOnceConfirmed() throws Exception {
        Training training = open();
        key(DOWN);
        press("Delete");
        await("Delete?");
        press("Yes");
        await("Deleted");
        press("OK");
        await(TrainingView.class);
        // DOWN selected the break, so only it is gone, and the Squat set numbers do not change.
        assertEquals("Squat 1 0|Squat 2 0|Lunge 1 0|", activities(training));
    }

    @Test
    public void moveTakesAnActivityElsewhereAndCancelPutsItBack() throws Exception {
        Training training = open();
        press("Move");
        // Move takes the selected first set out while it is carried, so only 3 activities remain.
        assertEquals(3, training.getActivityCount());
        key(DOWN);
        key(DOWN);
        key(DOWN);
        press("Move");
        await("Moved");
        press("OK");
        await(TrainingView.class);
        // Dropped after Lunge. Set numbers follow the new order, so the moved set is now Squat 2.
        assertEquals("Break 2 0|Squat 1 0|Lunge 1 0|Squat 2 0|", activities(training));
        press("Move");
        key(UP);
        press("Cancel");
        assertEquals("Break 2 0|Squat 1 0|Lunge 1 0|Squat 2 0|", activities(training));
        // Cancel puts the carried set back at index 3 and keeps it selected.
        assertEquals(3, selected());
    }

    @Test
    public void renameRenamesAllSetsOfTheExerciseAndRefusesEmptyOrTakenNames() throws Exception {
        Training training = open();
        press("Rename");
        await("Exercise name|Squat");
        type("");
        press("Save");
        await("Enter exercise name");
        press("OK");
        await("Exercise name|");
        type("Lunge");
        press("Save");
        // An empty name and the name of another exercise in the training are both refused.
        await("Exercise with such name already exists");
        press("OK");
        await("Exercise name|");
        type("Deadlift");
        press("Save");
        await("Saved");
        press("OK");
        await(TrainingView.class);
        assertEquals("Deadlift 1 0|Break 2 0|Deadlift 2 0|Lunge 1 0|", activities(training));
        Training stored = load(0);
        // The new name is in the store as well: activity 2 of the reloaded training, the second
        // set, is Deadlift.
        assertEquals("Deadlift", stored.getActivity(2).getName());
        // A name the store refuses shows the error, not "Saved".
        RecordStore.deleteRecordStore(legs.recordId + "_actNames");
        press("Rename");
        await("Exercise name|Deadlift");
        type("Squat");
        press("Save");
        await("SetActivityNameView::commandAction: RecordStoreException");
        press("OK");
        await("Exercise name|Squat");
    }

    @Test
    public void backlightTurnsOnAndOff() throws Exception {
        open();
        press("Backlight on");
        // The lights are set to 60 when turned on and to 0 when turned off, and the command label
        // toggles each time.
        awaitPrinted("DeviceControl.setLights(0, 60)");
        assertTrue(commands().indexOf("|Backlight off|") != -1);
        press("Backlight off");
        awaitPrinted("DeviceControl.setLights(0, 0)");
        assertTrue(commands().indexOf("|Backlight on|") != -1);
    }

    @Test
    public void leavingAFinishedTrainingStoresItUnpaused() throws Exception {
        open();
        press("Edit");
        await("Edit exercise|");
        type("55", "10");
        press("Save");
        await(TrainingView.class);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(DOWN);
        // The three exercises are marked done, at indices 0, 2 and 3; the break never runs.
        key(FIRE);
        press("Back");
        List list = (List) await("Trainings|Legs");
        // With every exercise done, Back asks nothing. The row shows no paused image, the edited
        // weight of 55 is stored and no paused store remains.
        assertNull(list.getImage(0));
        assertEquals(55f, ((Exercise) load(0).getActivity(0)).weight, 0f);
        assertEquals(-1, java.util.Arrays.asList(RecordStore.listRecordStores()).indexOf("pausedTraining"));
    }

    @Test
    public void leavingAnUnfinishedTrainingAsksToPause() throws Exception {
        open();
        key(FIRE);
        press("Back");
        await("Training not finished. Pause?");
        press("Yes");
        List list = (List) await("Trainings|Legs");
        // Yes stores the training as paused, so its row gets an image and reopening restores set 1
        // as done.
        assertNotNull(list.getImage(0));
        key(FIRE);
        assertEquals(2, training().getActivity(0).state);
        press("Back");
        await("Training not finished. Pause?");
        // No drops the paused state: the image goes and the paused store is left empty.
        press("No");
        list = (List) await("Trainings|Legs");
        assertNull(list.getImage(0));
        RecordStore paused = RecordStore.openRecordStore("pausedTraining", false);
        assertEquals(0, paused.getNumRecords());
        paused.closeRecordStore();
    }

    @Test
    public void closingTheAppDuringATrainingStoresItPaused() throws Exception {
        open();
        key(FIRE);
        // Restarting without Back still stores the training as paused, so set 1 stays done and the
        // rest stay at 0.
        restart();
        await("Trainings");
        choose("Trainings");
        assertNotNull(((List) await("Trainings|Legs")).getImage(0));
        key(FIRE);
        assertEquals("Squat 1 2|Break 2 0|Squat 2 0|Lunge 1 0|", activities(training()));
    }
}
