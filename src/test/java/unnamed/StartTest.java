/*
 * Drives start-up through the emulated phone: the menu and trial record on a first start, the
 * trial-days warning, an expired trial, a refused registration key, the about screen, and both
 * ways to exit. Each test begins with start(), which removes the stored data, so no test depends
 * on another. trialStarted rewrites the trial record between start() and restart(), which lets a
 * test move the first start any number of days into the past.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import application.TAMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Writes the trial record of a first start that many days ago; "0" is no key for it. */
    private static void trialStarted(long daysAgo, boolean warningShown) throws Exception {
        // Deleting and reopening the store leaves the record written below as its only one.
        RecordStore.deleteRecordStore("gre");
        RecordStore store = RecordStore.openRecordStore("gre", true);
        // NUL-separated fields like the app's other records. The second field is a first-start
        // time daysAgo days back; for example, 27 days back leaves 3 of the 30 trial days.
        byte[] record = Utils.utf8Bytes("1\0" + (System.currentTimeMillis() - daysAgo * DAY)
                + "\0trial\0" + "0\0" + warningShown);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }

    @Test
    public void firstStartShowsTheMainMenuAndStoresTheTrial() throws Exception {
        TAMIDlet midlet = start();
        List menu = (List) await("Trainings", "Register", "About", "Exit");
        // The menu title comes from the MIDlet-Name property of the jad that Phone launches with.
        assertEquals(midlet.getAppProperty("MIDlet-Name"), menu.getTitle());
        assertEquals("Treneiro", menu.getTitle());
        assertEquals(TAMIDlet.REG_TRIAL, midlet.getRegStatus());
        RecordStore trial = RecordStore.openRecordStore("gre", false);
        // A first start writes exactly one trial record.
        assertEquals(1, trial.getNumRecords());
        trial.closeRecordStore();
        // The stored trial key is no key for the trial data: the next start is a trial too.
        assertEquals(TAMIDlet.REG_TRIAL, restart().getRegStatus());
        await("Trainings", "Register");
        // A phone that does not tell its locale starts in English.
        System.clearProperty("microedition.locale");
        try {
            restart();
            await("Trainings", "Register");
        } finally {
            // Set back to "en" rather than cleared, so later tests running in the same JVM still
            // get the English texts they wait for.
            System.setProperty("microedition.locale", "en");
        }
    }

    @Test
    public void fewTrialDaysLeftWarnOnceBeforeTheMenu() throws Exception {
        start();
        // Written after start() and before restart(), so the restarted MIDlet reads a first start
        // 27 days ago and warns that 30 − 27 = 3 days are left.
        trialStarted(27, false);
        restart();
        await("This trial version will expire in 3 days");
        press("OK");
        await("Trainings", "Register");
        // After the warning has been confirmed, the next start goes straight to the menu. The
        // sleep checks that no alert replaces the menu a moment later.
        restart();
        assertTrue(await("Trainings", "Register") instanceof List);
        Thread.sleep(300);
        assertTrue(screen() instanceof List);
    }

    @Test
    public void trainingsOpensTheTrainingsList() throws Exception {
        start();
        await("Trainings");
        Training squats = new Training("Squats");
        // Saved straight into the store while the menu is showing; the list reads the store when
        // it opens, so it shows this one training.
        TrainingServer.saveTraining(squats, 0);
        choose("Trainings");
        assertEquals("Trainings|Squats", text(await("Trainings|Squats")));
    }

    @Test
    public void expiredTrialRefusesTrainingsAndSaysSoInAbout() throws Exception {
        start();
        // 31 days back is past the 30-day trial, and the warning flag is already true, so no
        // warning comes and the status is REG_TRIAL_END.
        trialStarted(31, true);
        assertEquals(TAMIDlet.REG_TRIAL_END, restart().getRegStatus());
        await("Trainings", "Register");
        choose("Trainings");
        // The refusal is an alert, and its OK leads back to the menu instead of to the trainings
        // list.
        await("Trial version expired. Please buy full version at http://www.example.invalid/");
        press("OK");
        await("Trainings", "About");
        choose("About");
        await("Trial version expired");
    }

    @Test
    public void wrongKeyIsRefusedAndBackReturnsToTheMenu() throws Exception {
        TAMIDlet midlet = start();
        choose("Register");
        Form form = (Form) await("Register", "Email", "Key");
        // Key "1" is wrong, and after OK the same Form object returns with both typed texts kept.
        type("me@example.com", "1");
        press("Save");
        await("Wrong email or key");
        press("OK");
        assertSame(form, await("Email|me@example.com|Key|1"));
        assertEquals(TAMIDlet.REG_TRIAL, midlet.getRegStatus());
        // An empty email with "0", the key value written into the trial record, is refused as
        // well, and the status stays REG_TRIAL.
        type("", "0");
        press("Save");
        await("Wrong email or key");
        press("OK");
        await("Email||Key|0");
        assertEquals(TAMIDlet.REG_TRIAL, midlet.getRegStatus());
        press("Back");
        await("Trainings", "Register");
    }

    @Test
    public void aboutShowsNameVersionWebsiteAndTrialDaysLeft() throws Exception {
        start();
        choose("About");
        // The about text has one line each for name, version, website and the full 30 trial days
        // of a fresh start.
        await("Treneiro\nVersion: 1.0.0\nWebsite: http://www.example.invalid/\nTrial version: 30 days");
        press("Back");
        await("Trainings", "About");
    }

    @Test
    public void exitEntryAndExitCommandEndTheMidlet() throws Exception {
        TAMIDlet midlet = start();
        choose("Exit");
        // The menu's Exit row ends the MIDlet; after a restart, the Exit soft key does the same.
        ended(midlet);
        midlet = restart();
        press("Exit");
        ended(midlet);
    }

    /**
     * Waits up to 250 × 20 ms = 5 s for the MIDlet to stop being current, then requires that no
     * TAMIDlet is current.
     */
    private static void ended(TAMIDlet midlet) throws InterruptedException {
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TAMIDlet);
    }
}
