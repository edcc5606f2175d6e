package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
        Phone.start();
    }

    private static Training training(Task... tasks) {
        Training training = new Training("Legs");
        for (int i = 0; i < tasks.length; i++) {
            training.addActivity(tasks[i]);
        }
        return training;
    }

    private static String sets(Training training) {
        String sets = "";
        for (int i = 0; i < training.getActivityCount(); i++) {
            Task task = training.getActivity(i);
            sets += task.getName() + (task instanceof Exercise ? " " + ((Exercise) task).repeats : "") + "|";
        }
        return sets;
    }

    @Test
    public void recordAttributesKeepEmptyOnesAndAnIndexPastTheEndThrows() {
        byte[] record = Utils.utf8Bytes("1\0\0x");
        assertEquals("1", TAMIDlet.getAttrFromRecord(record, 0));
        assertEquals("", TAMIDlet.getAttrFromRecord(record, 1));
        assertEquals("x", TAMIDlet.getAttrFromRecord(record, 2));
        try {
            TAMIDlet.getAttrFromRecord(record, 3);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void utilsRoundCeilDaysAndNumbers() {
        assertEquals(2, Utils.roundToInt(2.46f));
        assertEquals(3, Utils.roundToInt(2.5f));
        assertEquals(-2, Utils.roundToInt(-2.7f));
        assertEquals(2, Utils.ceilToInt(1.2f));
        assertEquals(3, Utils.ceilToInt(3f));
        assertEquals(-1, Utils.ceilToInt(-1.5f));
        assertEquals(0, Utils.millisToDays(0));
        assertEquals(1, Utils.millisToDays(1));
        assertEquals(1, Utils.millisToDays(86400000L));
        assertEquals(2, Utils.millisToDays(86400000L + 3600000L));
        assertEquals("3", Utils.floatToString(3f));
        assertEquals("3.5", Utils.floatToString(3.5f));
        assertEquals(0, Utils.parseIntOrZero(""));
        assertEquals(7, Utils.parseIntOrZero("7"));
    }

    @Test
    public void deleteActivityKeepsTheActiveOneAndRenumbersTheSets() {
        Training training = training(new Exercise("Squat", 10, 50), new Countdown(30),
                new Exercise("Squat", 8, 60), new Exercise("Squat", 6, 70));
        training.activeIndex = 3;
        training.deleteActivity(0);
        assertEquals(2, training.activeIndex);
        assertEquals("Break|Squat 1|Squat 2|", sets(training));
        training.deleteActivity(2);
        assertEquals(-998, training.activeIndex);
        try {
            training.deleteActivity(2);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void insertActivityAndRenumberAllSetsNumberEachExercisesSets() throws Exception {
        Training training = training(new Exercise("A", 1, 0), new Exercise("B", 1, 0), new Exercise("A", 1, 0));
        training.renumberAllSets();
        assertEquals("A 1|B 1|A 2|", sets(training));
        training.insertActivity(new Exercise("A", 1, 0), 2);
        assertEquals("A 1|B 1|A 2|A 3|", sets(training));
    }

    @Test
    public void insertBreaksPutsANewBreakBetweenEveryTwoActivities() {
        Training one = training(new Exercise("A", 1, 0));
        one.insertBreaks(new Countdown(30));
        assertEquals(1, one.getActivityCount());
        Training training = training(new Exercise("A", 1, 0), new Exercise("A", 1, 0), new Exercise("B", 1, 0));
        Countdown pause = new Countdown(0, 30);
        training.insertBreaks(pause);
        assertEquals("A 0|Break|A 0|Break|B 0|", sets(training));
        Countdown first = (Countdown) training.getActivity(1);
        assertEquals(30, first.totalSeconds);
        assertSame(training, first.training);
        assertNotSame(pause, first);
        assertNotSame(first, training.getActivity(3));
    }

    @Test
    public void statusIsFinishedOnlyWhenEveryExerciseIsDone() {
        assertEquals(2, new Training("Empty").getStatus());
        assertEquals(2, training(new Countdown(30)).getStatus());
        Training training = training(new Exercise("A", 1, 0), new Countdown(30), new Exercise("A", 1, 0));
        training.getActivity(0).finish();
        assertEquals(1, training.getStatus());
        training.getActivity(2).activate();
        assertEquals(1, training.getStatus());
        training.getActivity(2).finish();
        assertEquals(2, training.getStatus());
    }

    @Test
    public void savedActivitiesLoadInTheirOrderAndKinds() throws Exception {
        Training saved = Phone.store("Order", new Countdown(45), new Exercise("Squat", 10, 52.5f),
                new Exercise("Lunge", 12, 0), new Exercise("Squat", 8, 60));
        Training loaded = new Training("Order");
        loaded.selectedIndex = saved.selectedIndex;
        new TrainingServer().loadActions(loaded, null);
        assertEquals("Break|Squat 0|Lunge 0|Squat 0|", sets(loaded));
        assertEquals(45, ((Countdown) loaded.getActivity(0)).totalSeconds);
        assertEquals(52.5f, ((Exercise) loaded.getActivity(1)).weight, 0f);
        assertEquals(8, ((Exercise) loaded.getActivity(3)).count);
    }

    @Test
    public void pausedStatesRoundTripAndDeleteTrainingRemovesItsStores() throws Exception {
        TrainingServer server = new TrainingServer();
        Training kept = Phone.store("Kept", new Exercise("Curl", 10, 5));
        Training paused = Phone.store("Paused", new Exercise("Squat", 10, 50), new Countdown(30),
                new Exercise("Squat", 8, 60));
        paused.getActivity(0).finish();
        paused.getActivity(1).state = 1;
        server.savePausedTraining(kept);
        server.savePausedTraining(paused);
        Training loaded = new Training("Paused");
        loaded.selectedIndex = paused.selectedIndex;
        server.loadActions(loaded, null);
        server.loadPausedTraining(loaded);
        assertEquals(2, loaded.getActivity(0).state);
        assertEquals(1, loaded.getActivity(1).state);
        assertEquals(0, loaded.getActivity(2).state);
        assertEquals(1, loaded.activeIndex);

        server.deleteTraining(paused);
        Vector pausedIds = new Vector();
        server.loadPausedTrainingIds(pausedIds);
        assertEquals(Arrays.asList(new Integer(kept.selectedIndex)), pausedIds);
        String stores = Arrays.asList(RecordStore.listRecordStores()).toString();
        assertEquals(-1, stores.indexOf(paused.selectedIndex + "_"));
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
        RecordComparator byList = new SequenceComparator();
        byte[] second = Utils.utf8Bytes("0\0" + "2\0B");
        byte[] tenth = Utils.utf8Bytes("0\0" + "10\0A");
        assertEquals(RecordComparator.PRECEDES, byList.compare(second, tenth));
        assertEquals(RecordComparator.FOLLOWS, byList.compare(tenth, second));
        assertEquals(RecordComparator.EQUIVALENT, byList.compare(second, second));
        RecordComparator bySequence = new SequenceComparator2();
        byte[] first = Utils.utf8Bytes("0\0" + "7\0" + "1\0" + "1\0" + "30");
        byte[] eleventh = Utils.utf8Bytes("0\0" + "7\0" + "0\0" + "11\0" + "50.0\0" + "10\0" + "1");
        assertEquals(RecordComparator.PRECEDES, bySequence.compare(first, eleventh));
        assertEquals(RecordComparator.FOLLOWS, bySequence.compare(eleventh, first));
        try {
            bySequence.compare(first, Utils.utf8Bytes("0\0" + "7\0" + "0\0" + "x"));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void otherLocalesThanPolishKeepEnglish() {
        System.setProperty("microedition.locale", "en-GB");
        Dict.detectLanguage();
        assertEquals("Exit", Dict.text(7));
        System.setProperty("microedition.locale", "de");
        Dict.detectLanguage();
        assertEquals("Exit", Dict.text(7));
    }
}
