/*
 * Collects a training's entries one at a time. The entry state asks for a name and a count, and
 * Save checks them and hands off to an ExerciseForm; resume and showConfirm bring this form back
 * afterwards. Finishing goes through askForBreaks, which may switch the form to break entry, where
 * a Countdown template is passed to the training's insertBreaks. Finishing ends in startWorker,
 * which saves the training through the owner menu on its own thread while a progress alert shows.
 * commandAction ignores every command while that thread is alive.
 */
package unnamed;

import application.TAMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EntryEditForm extends Form implements CommandListener {

    private TAMIDlet midlet;
    private TrainingListMenu owner;
    private NameScreen nameScreen;
    /**
     * Stays set after a save starts; commandAction tests isAlive on it to drop input while the
     * save runs.
     */
    private Thread worker = null;
    private ExerciseForm exerciseForm;
    private Training training;
    private Alert addedAlert;
    private Alert breaksAlert;
    
    private String name;
    private int count;
    /**
     * Set by resume so the next Save rebuilds the fields of the existing ExerciseForm instead of
     * making a new one.
     */
    private boolean editing = false;
    
    private TextField nameField = new TextField(Dict.text(19),
            null, 25, TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);
    /**
     * One digit only; Save then accepts just 1 to 9.
     */
    private TextField countField = new TextField(Dict.text(20),
            null, 1, TextField.NUMERIC);
    private TextField minutesField = new TextField(Dict.text(41),
            null, 2, TextField.NUMERIC);
    private TextField secondsField = new TextField(Dict.text(42),
            null, 2, TextField.NUMERIC);

    private Command finishCommand = new Command(Dict.text(89), Command.STOP, 1);
    private Command backCommand = new Command(Dict.text(8), Command.BACK, 1);
    private Command saveCommand = new Command(Dict.text(48), Command.OK, 1);
    private Command addNextCommand = new Command(Dict.text(101), Command.ITEM, 1);
    private Command addBreaksCommand = new Command(Dict.text(34), Command.ITEM, 1);
    private Command dontAddCommand = new Command(Dict.text(103), Command.CANCEL, 1);
    private Command yesCommand = new Command(Dict.text(64), Command.OK, 0);
    private Command noCommand = new Command(Dict.text(65), Command.CANCEL, 0);
    
    /**
     * Starts in entry state. Back is kept only while the training has no activities; otherwise
     * Finish takes its place.
     */
    public EntryEditForm(TAMIDlet midlet, Training training,
            NameScreen screen, TrainingListMenu owner) {
        super(training.getName());
        this.midlet = midlet;
        this.nameScreen = screen;
        this.owner = owner;
        this.training = training;

        addCommand(saveCommand);
        addCommand(backCommand);

        setCommandListener(this);
        
        // With two commands the alert stays until one is chosen. Finish leads on to askForBreaks,
        // and Add next clears the fields for a new entry.
        addedAlert = new Alert(null, null, null, AlertType.CONFIRMATION);
        addedAlert.addCommand(finishCommand);
        addedAlert.addCommand(addNextCommand);
        addedAlert.setCommandListener(this);
        
        // Made here so exerciseForm is never null, even if resume sets editing before any Save has
        // built one.
        exerciseForm = new ExerciseForm(this.training, this);
        rebuild(0);
    }

    // state 0 asks for the entry, any other state for a break
    private void rebuild(int state) {
        // Back is removed first so it never shows next to Finish. Adding a command that is already
        // present has no effect.
        this.deleteAll();
        if (state == 0) {
            removeCommand(backCommand);
            this.append(Dict.text(18));
            this.append(nameField);
            this.append(countField);
            if (training.getActivityCount() > 0) {
                this.addCommand(finishCommand);
            } else {
                this.addCommand(backCommand);
            }
        } else {
            // Save, Back and Finish are removed so only the two break choices remain on the form.
            removeCommand(backCommand);
            removeCommand(finishCommand);
            removeCommand(saveCommand);
            this.addCommand(addBreaksCommand);
            this.addCommand(dontAddCommand);
            this.append(Dict.text(97));
            this.append(minutesField);
            this.append(secondsField);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // Is a dialog running
        if (worker != null && worker.isAlive()) {
            return;
        }

        if (disp == this) {
            if (cmd == backCommand) {
                nameScreen.show();
            } else if (cmd == saveCommand) {
                name = nameField.getString();
                // The duplicate check runs before the empty check, so it decides first which error
                // a name gets.
                boolean contained = training.containsName(name);
                if (contained) {
                    Alert alert = new Alert(null, Dict.text(71),
                        null, AlertType.ERROR);
                    Display.getDisplay(midlet).setCurrent(alert);
                    return;
                }
                if (name.equals("")) {
                    Alert alert = new Alert(null, Dict.text(67), null, AlertType.ERROR);
                    Display.getDisplay(midlet).setCurrent(alert);
                    return;
                }
                String countStr = countField.getString();
                count = Utils.parseIntOrZero(countStr);
                // With a one-digit field, 0 is the digit this refuses; the message shows the range
                // as "(1 - 9)".
                if (count < 1 ||
                    count > 9) {
                    String mess = Dict.text(100) + " " + "(" +
                        1 + " - " + 9 + ")";
                    Alert alert = new Alert(null, mess, null, AlertType.ERROR);
                    Display.getDisplay(midlet).setCurrent(alert);
                    return;
                }
                
                // After resume the existing ExerciseForm's fields are rebuilt for the changed name
                // and count; otherwise a new ExerciseForm is built for the new entry.
                if (editing) {
                    exerciseForm.rebuildFields(name, count);
                    editing = false;
                } else {
                    exerciseForm = new ExerciseForm(training, this);
                    exerciseForm.buildFields(name, count);
                }
                Display.getDisplay(midlet).setCurrent(exerciseForm);
            } else if (cmd == finishCommand) {
                askForBreaks();
            } else if (cmd == addBreaksCommand) {
                int minutes = Utils.parseIntOrZero(minutesField.getString());
                int seconds = Utils.parseIntOrZero(secondsField.getString());
                // Minutes and seconds form one template, e.g. 1 and 30 give a 90-second Countdown,
                // which insertBreaks receives.
                Countdown breakTemplate = new Countdown(minutes, seconds);
                training.insertBreaks(breakTemplate);
                startWorker();
            } else if (cmd == dontAddCommand) {
                startWorker();
            }
        } else if (disp == breaksAlert) {
            // Yes on the breaks question switches to break entry. No saves the training as it stands.
            if (cmd == yesCommand) {
                rebuild(1);
                Display.getDisplay(midlet).setCurrent(this);
            } else {
                startWorker();
            }
        } else if (disp == addedAlert) {
            if (cmd == addNextCommand) {
                // Clearing both fields before rebuild(0) lets the next entry start blank.
                nameField.setString(null);
                countField.setString(null);
                rebuild(0);
                Display.getDisplay(midlet).setCurrent(this);
            } else {
                askForBreaks();
            }
        }
    }

    private void askForBreaks() {
        // The breaks question appears only with more than one activity. With one or none, the training is
        // saved directly.
        if (training.getActivityCount() > 1) {
            breaksAlert = new Alert(null, Dict.text(96), null, null);
            breaksAlert.addCommand(yesCommand);
            breaksAlert.addCommand(noCommand);
            breaksAlert.setCommandListener(this);
            // The alert carries its own Yes and No commands and this listener, so the answer
            // arrives in commandAction under disp == breaksAlert.
            Display.getDisplay(midlet).setCurrent(breaksAlert, this);
        } else {
            startWorker();
        }
    }

    private void startWorker() {
        // The save runs on its own thread so commandAction returns at once; the reference is kept
        // so later commands can see the thread is still alive.
        worker = new Thread() {
            private final EntryEditForm editForm;
            {
                editForm = EntryEditForm.this;
            }
            public final void run() {
                EntryEditForm.runProgress(editForm);
            }
        };
        worker.start();
    }

    private void showProgress() {
        // The shared progress alert is reset to zero and given this form as listener, so its
        // commands reach commandAction, which drops them while the worker lives.
        midlet.progressAlert.getIndicator().setValue(0);
        midlet.progressAlert.setString(Dict.text(102));
        midlet.progressAlert.setCommandListener(this);
        // owner.list is the screen that follows once the alert is dismissed.
        Display.getDisplay(midlet).setCurrent(midlet.progressAlert,
                owner.list);
        // Runs on the worker thread. The menu is shown explicitly only when saveNewTraining
        // reports a save.
        boolean saved = owner.saveNewTraining(training, midlet.progressAlert);
        if (saved) {
            owner.showScreen();
        }
    }
    
    public final void resume() {
        editing = true;
        Display.getDisplay(midlet).setCurrent(this);
    }
    
    public final void showConfirm() {
        // Uses the name stored by the last Save, quoted after the message text.
        String mess = Dict.text(98) + " '" + name + "'";
        addedAlert.setString(mess);
        Display.getDisplay(midlet).setCurrent(addedAlert, this);
    }

    /**
     * Static entry point for the worker thread, so showProgress and the save run on that thread
     * rather than the event thread.
     */
    public static void runProgress(EntryEditForm form) {
        form.showProgress();
    }
}
