package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import application.TAMIDlet;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsTheMainMenuAndStoresTheTrial() throws Exception {
        TAMIDlet midlet = start();
        List menu = (List) await("Trainings", "Register", "About", "Exit");
        assertEquals(midlet.getAppProperty("MIDlet-Name"), menu.getTitle());
        assertEquals("Treneiro", menu.getTitle());
        assertEquals(TAMIDlet.REG_TRIAL, midlet.getRegStatus());
        RecordStore trial = RecordStore.openRecordStore("gre", false);
        assertEquals(1, trial.getNumRecords());
        trial.closeRecordStore();
    }
}
