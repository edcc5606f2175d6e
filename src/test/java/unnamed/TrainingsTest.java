package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class TrainingsTest {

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
        assertEquals("|Back|Add New|", commands());
    }

    @Test
    public void newTrainingGetsABreakBetweenEveryTwoSets() throws Exception {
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
        type("50", "10", "60", "8");
        press("OK");
        await("Added exercise 'Squat'");
        press("Finish");
        await("Add breaks between sets?");
        press("Yes");
        await("Add breaks", "Minutes", "Seconds");
        type("0", "5");
        press("Add");
        await("Trainings", "Legs");
        assertEquals("Squat 50.0x10|Break 5|Squat 60.0x8|", stored(0));
    }

    /** The stored activities of the training in that row, in their stored order. */
    private static String stored(int row) throws Exception {
        Training training = load(row);
        String shown = "";
        for (int i = 0; i < training.getActivityCount(); i++) {
            Task task = training.getActivity(i);
            shown += task.getName() + " " + (task instanceof Exercise
                    ? ((Exercise) task).weight + "x" + ((Exercise) task).count
                    : "" + ((Countdown) task).totalSeconds) + "|";
        }
        return shown;
    }
}
