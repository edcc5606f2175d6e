package unnamed;

import application.TAMIDlet;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts TAMIDlet as the phone does (MicroEmulator headless, record stores in files under
 * user.home) and drives it as a user would: soft keys by label, keys, typing, and waiting for the
 * next screen.
 */
final class Phone {

    static final int FIRE = -5, UP = -1, DOWN = -2;

    static TAMIDlet midlet;

    /** A new phone: the MIDlet, if one runs, is closed, the record stores go, and it starts. */
    static TAMIDlet start() throws Exception {
        close();
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return launch();
    }

    /** The phone closes the MIDlet, if one runs, and starts it again on the same record stores. */
    static TAMIDlet restart() throws Exception {
        close();
        return launch();
    }

    private static void close() throws Exception {
        if (midlet != null) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    private static TAMIDlet launch() throws Exception {
        Object before = midlet;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "application.TAMIDlet", "--propertiesjad", "src/main/jad/trainer.jad"});
        for (int i = 0; MIDletBridge.getCurrentMIDlet() == before || display().getCurrent() == null; i++) {
            Assert.assertTrue("MIDlet did not start", i < 500);
            Thread.sleep(20);
        }
        return midlet = (TAMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable screen() {
        return display().getCurrent();
    }

    /** What a screen shows: title, alert text, list rows, form items, text box. */
    static String text(Displayable screen) {
        StringBuffer text = new StringBuffer(String.valueOf(screen.getTitle()));
        if (screen instanceof Alert) {
            text.append('|').append(((Alert) screen).getString());
        } else if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                text.append('|').append(((List) screen).getString(i));
            }
        } else if (screen instanceof Form) {
            for (int i = 0; i < ((Form) screen).size(); i++) {
                Item item = ((Form) screen).get(i);
                text.append('|').append(item.getLabel());
                if (item instanceof StringItem) {
                    text.append('|').append(((StringItem) item).getText());
                } else if (item instanceof TextField) {
                    text.append('|').append(((TextField) item).getString());
                }
            }
        } else if (screen instanceof TextBox) {
            text.append('|').append(((TextBox) screen).getString());
        }
        return text.toString();
    }

    /** Waits until the current screen shows every one of the texts, and returns it. */
    static Displayable await(String... parts) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 500; i++) {
            Displayable screen = screen();
            shown = screen == null ? "" : text(screen);
            boolean all = screen != null;
            for (int k = 0; all && k < parts.length; k++) {
                all = shown.indexOf(parts[k]) != -1;
            }
            if (all) {
                return screen;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Screen does not show " + java.util.Arrays.asList(parts) + ": " + shown);
    }

    /** Waits until the current screen is of the given class, and returns it. */
    static Displayable await(Class type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (type.isInstance(screen())) {
                return screen();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Screen is not a " + type.getName() + ": " + screen());
    }

    /** The labels of the commands on the current screen. */
    static String commands() {
        Vector commands = display().getCurrentUI().getCommandsUI();
        String labels = "";
        for (int i = 0; i < commands.size(); i++) {
            labels += "|" + ((CommandUI) commands.elementAt(i)).getCommand().getLabel();
        }
        return labels + "|";
    }

    /** Presses the soft key of the current screen's command with that label. */
    static void press(String label) throws InterruptedException {
        final Displayable screen = screen();
        Display display = display().getDisplay();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            final Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                // On the event thread, between paints, as the phone's soft key does.
                display.callSerially(new Runnable() {
                    public void run() {
                        display().commandAction(command, screen);
                    }
                });
                sync(display);
                return;
            }
        }
        throw new AssertionError("No command " + label + " on " + text(screen) + ": " + commands());
    }

    /** Selects the row with that text on the current list and presses FIRE. */
    static void choose(String row) throws InterruptedException {
        List list = (List) screen();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                list.setSelectedIndex(i, true);
                key(FIRE);
                return;
            }
        }
        throw new AssertionError("No row " + row + " on " + text(list));
    }

    static void key(int code) throws InterruptedException {
        Display display = display().getDisplay();
        display().keyPressed(code);
        sync(display);
    }

    /** Holds the key down until it repeats. */
    static void hold(int code) throws InterruptedException {
        display().keyRepeated(code);
        sync();
    }

    /** Waits until the emulator's event thread has handled the keys and commands sent so far. */
    static void sync() throws InterruptedException {
        sync(display().getDisplay());
    }

    /** The same, for a display whose MIDlet may have ended meanwhile. */
    private static void sync(Display display) throws InterruptedException {
        final boolean[] handled = {false};
        display.callSerially(new Runnable() {
            public void run() {
                synchronized (handled) {
                    handled[0] = true;
                    handled.notify();
                }
            }
        });
        synchronized (handled) {
            for (int i = 0; !handled[0] && i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
                handled.wait(100);
            }
        }
    }

    /** Types the texts into the current form's text fields in order, or into the text box. */
    static void type(String... texts) {
        Displayable screen = screen();
        if (screen instanceof TextBox) {
            ((TextBox) screen).setString(texts[0]);
            return;
        }
        Form form = (Form) screen;
        for (int i = 0, k = 0; k < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[k++]);
            }
        }
    }

    /** Stores a training after the stored ones, as the trainings list does. */
    static Training store(String name, Task... tasks) throws Exception {
        Vector trainings = new Vector();
        try {
            TrainingServer.loadTrainings(trainings, null);
        } catch (RecordStoreNotFoundException none) {
        }
        Training training = new Training(name);
        for (int i = 0; i < tasks.length; i++) {
            training.addActivity(tasks[i]);
        }
        TrainingServer.saveTraining(training, trainings.size());
        new TrainingServer().saveActions(training, null);
        return training;
    }

    /** The stored training in that row of the trainings list, with its stored activities. */
    static Training load(int row) throws Exception {
        Vector trainings = new Vector();
        TrainingServer.loadTrainings(trainings, null);
        Training training = (Training) trainings.elementAt(row);
        new TrainingServer().loadActions(training, null);
        return training;
    }

    /** The training the training canvas shows. */
    static Training training() throws Exception {
        return (Training) field("model");
    }

    /** The index of the activity the training canvas shows selected. */
    static int selected() throws Exception {
        return ((Integer) field("selected")).intValue();
    }

    private static Object field(String name) throws Exception {
        return field(await(TrainingView.class), name);
    }

    static Object field(Displayable view, String name) throws Exception {
        Field field = TrainingView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
