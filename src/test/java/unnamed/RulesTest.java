/*
 * Checks model and storage rules directly, with no keys pressed: record attribute parsing, the
 * number helpers, deleting and renumbering activities, break insertion, training status, deleting
 * a stored training, and the two sequence comparators. Every training built by the training helper
 * is named "Legs" and holds the given activities in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import application.TAMIDlet;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void phoneForTheRecordStores() throws Exception {
        // The phone starts only once for the class, so stores written by one test stay for the
        // next; the delete test therefore checks only its own names and ids.
        Phone.start();
    }

    private static Training training(Task... tasks) {
        Training training = new Training("Legs");
        for (int i = 0; i < tasks.length; i++) {
            training.addActivity(tasks[i]);
        }
        return training;
    }

    /**
     * Lists each activity's name, plus its set number for exercises, each followed by "|": for
     * example "Break|Squat 1|Squat 2|".
     */
    private static String sets(Training training) {
        String sets = "";
        for (int i = 0; i < training.getActivityCount(); i++) {
            Task task = training.getActivity(i);
            sets += task.getName() + (task instanceof Exercise ? " " + ((Exercise) task).setNumber : "") + "|";
        }
        return sets;
    }

    @Test
    public void recordAttributesKeepEmptyOnes() {
        // Attributes are separated by NUL characters, and two adjacent separators give an empty
        // attribute at index 1 rather than being merged, so "x" stays at index 2.
        byte[] record = Utils.utf8Bytes("1\0\0x");
        assertEquals("1", TAMIDlet.getAttrFromRecord(record, 0));
        assertEquals("", TAMIDlet.getAttrFromRecord(record, 1));
        assertEquals("x", TAMIDlet.getAttrFromRecord(record, 2));
    }

    @Test
    public void utilsRoundCeilAndNumbers() {
        // 2.5 rounds up to 3, a whole value is its own ceiling, a whole float prints without ".0",
        // and an empty string parses to 0.
        assertEquals(2, Utils.roundToInt(2.46f));
        assertEquals(3, Utils.roundToInt(2.5f));
        assertEquals(2, Utils.ceilToInt(1.2f));
        assertEquals(3, Utils.ceilToInt(3f));
        assertEquals("3", Utils.floatToString(3f));
        assertEquals("3.5", Utils.floatToString(3.5f));
        assertEquals(0, Utils.parseIntOrZero(""));
        assertEquals(7, Utils.parseIntOrZero("7"));
    }

    @Test
    public void deleteActivityKeepsTheActiveOneAndRenumbersTheSets() {
        Training training = training(new Exercise("Squat", 10, 50), new Countdown(30),
                new Exercise("Squat", 8, 60), new Exercise("Squat", 6, 70));
        // Index 3 is the third Squat set.
        training.activeIndex = 3;
        // Deleting an activity before the active one shifts the active index down from 3 to 2, and
        // the remaining Squat sets are renumbered from 1.
        training.deleteActivity(0);
        assertEquals(2, training.activeIndex);
        assertEquals("Break|Squat 1|Squat 2|", sets(training));
        // Deleting the active activity itself leaves activeIndex at -998. Two activities then
        // remain, so index 2 is out of range and the next delete must throw.
        training.deleteActivity(2);
        assertEquals(-998, training.activeIndex);
        try {
            training.deleteActivity(2);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void insertBreaksLeavesASingleActivityAlone() {
        Training one = training(new Exercise("A", 1, 0));
        // A training with a single exercise gets no break inserted, so the count stays 1.
        one.insertBreaks(new Countdown(30));
        assertEquals(1, one.getActivityCount());
    }

    @Test
    public void statusIsFinishedOnlyWhenEveryExerciseIsDone() {
        // A training without exercises reports 2, even if it holds a break. With two exercises,
        // finishing the first gives 1, and finishing the second as well gives 2. The break's own
        // state plays no part.
        assertEquals(2, new Training("Empty").getStatus());
        assertEquals(2, training(new Countdown(30)).getStatus());
        Training training = training(new Exercise("A", 1, 0), new Countdown(30), new Exercise("A", 1, 0));
        training.getActivity(0).finish();
        assertEquals(1, training.getStatus());
        training.getActivity(2).finish();
        assertEquals(2, training.getStatus());
    }

    @Test
    public void deleteTrainingRemovesItsStoresAndOnlyItsPausedState() throws Exception {
        TrainingServer server = new TrainingServer();
        Training kept = Phone.store("Kept", new Exercise("Curl", 10, 5));
        Training paused = Phone.store("Paused", new Exercise("Squat", 10, 50));
        server.savePausedTraining(kept);
        server.savePausedTraining(paused);
        // Both trainings are stored and paused, but only one is deleted; the other's paused id
        // must stay the only one left.
        server.deleteTraining(paused);
        Vector pausedIds = new Vector();
        server.loadPausedTrainingIds(pausedIds);
        assertEquals(Arrays.asList(new Integer(kept.recordId)), pausedIds);
        String stores = Arrays.asList(RecordStore.listRecordStores()).toString();
        // Each record store belonging to a training has a name starting with its record id and
        // "_", and none of these may remain.
        assertEquals(-1, stores.indexOf(paused.recordId + "_"));
        Vector trainings = new Vector();
        TrainingServer.loadTrainings(trainings, null);
        String names = "";
        for (int i = 0; i < trainings.size(); i++) {
            names += ((Training) trainings.elementAt(i)).getName() + "|";
        }
        assertEquals(-1, names.indexOf("Paused"));
        assertTrue(names.indexOf("Kept|") != -1);
    }

    @Test
    public void sequenceComparatorsOrderByTheNumberInTheirAttribute() {
        // SequenceComparator reads the number in attribute 1. The value 2 precedes 10 numerically,
        // although the text "10" would sort first, and the trailing letters play no part.
        RecordComparator byList = new SequenceComparator();
        byte[] second = Utils.utf8Bytes("0\0" + "2\0B");
        byte[] tenth = Utils.utf8Bytes("0\0" + "10\0A");
        assertEquals(RecordComparator.PRECEDES, byList.compare(second, tenth));
        assertEquals(RecordComparator.FOLLOWS, byList.compare(tenth, second));
        assertEquals(RecordComparator.EQUIVALENT, byList.compare(second, second));
        RecordComparator bySequence = new ActivitySequenceComparator();
        // ActivitySequenceComparator reads attribute 3, which is 1 in this record and 11 in the
        // next one, although the two records differ in length and in their other fields.
        byte[] first = Utils.utf8Bytes("0\0" + "7\0" + "1\0" + "1\0" + "30");
        byte[] eleventh = Utils.utf8Bytes("0\0" + "7\0" + "0\0" + "11\0" + "50.0\0" + "10\0" + "1");
        assertEquals(RecordComparator.PRECEDES, bySequence.compare(first, eleventh));
        assertEquals(RecordComparator.FOLLOWS, bySequence.compare(eleventh, first));
        try {
            // Attribute 3 is "x", which cannot be parsed as an integer, so the whole comparison
            // throws a RuntimeException.
            bySequence.compare(first, Utils.utf8Bytes("0\0" + "7\0" + "0\0" + "x"));
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
