/*
 * Shows one training as a paged list on a canvas: the selected activity in the middle, its
 * neighbours above and below in the larger layouts, a header with clock, name and position, and a
 * scroll bar that marks state-2 activities. The mode field (browsing, inserting, pasting, moving)
 * and the selected index are shared by key handling, commands and painting. Each change ends in
 * updateCommands and repaint. A countdown alarm comes in through onAlarm, which starts blinkTimer
 * driving blink until stopAlarm. Leaving may ask for confirmation and then saves through
 * saveInBackground, which releases timers and the player before the list menu returns.
 */
package unnamed;

import application.TAMIDlet;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Training view with activity list.
 */
public final class TrainingView extends Canvas implements CommandListener {
    /** List menu that opened this view. */
    private TrainingListMenu listMenu = null;

    /** Thread that stores the training in the background. */
    private Thread worker = null;

    /** Light state for backlight control. */
    public boolean lightsOn = false;

    /** Sound source for the alarm: 0 none, 1 tone sequence, 2 MIDI file. */
    private int alarmMode = 0;

    /** Backlight brightness level. */
    private static int brightLevel = 60;

    /** MIDlet. */
    private TAMIDlet midlet;

    /** Model. */
    private Training model;

    /** Mode: 0 browsing, 1 inserting a new activity, 2 inserting a copy, 3 moving an activity. */
    private int mode;

    /** Selected item index. */
    private int selected = -999;

    /** Previous selected item index. */
    private int previousSelected = -999;

    /** Index of the item that blinks after insertion. */
    public int highlightIndex = -999;

    /** Activity waiting to be inserted, pasted or moved. */
    public Task pendingActivity = null;

    /**
     * Holds 1 once the browsing command set is on the canvas, so updateCommands only swaps the
     * state commands; removeAllCommands sets it back to 0 so the next browse rebuilds the set.
     */
    private int commandsBuilt = 0;

    /**
     * Index the moved activity was taken from when a move started; cmdCancel reinserts the
     * activity at this index.
     */
    private int savedSelection = -1;

    /**
     * Phase flag flipped on each tick by blinkTick and blink. While true, the highlighted item is
     * drawn bold, and blink uses it to choose between switching alarm outputs on or off.
     */
    private boolean blinkOn = false;

    /**
     * One timer shared by the insert highlight and the countdown alarm; whichever starts cancels
     * the one still running and resets the counters first.
     */
    private Timer blinkTimer = null;

    /**
     * Repaints the header clock until the view is left.
     */
    private Timer repaintTimer = null;

    /**
     * Number of completed on phases. The insert highlight stops at 2 and the alarm at 5, and the
     * alarm sound plays only while it is still 0.
     */
    private int beepCount = 0;

    /**
     * Created in the constructor from the MIDI resource or the tone device; alarmMode tells
     * whether it was realized and can be played.
     */
    private Player player = null;

    /**
     * Taken from the realized player; its level is 10 times the MIDlet's alarm volume and is set
     * again before every play.
     */
    private VolumeControl volumeControl = null;

    /**
     * Rebuilt on each countdown alarm; its dismiss command is routed back to commandAction, which
     * calls advanceSelection.
     */
    private Alert timeoutAlert = null;

    /**
     * Yes/no question shown when leaving a training whose status is not 2; both answers end in
     * handleConfirmCommand.
     */
    private Alert confirmAlert = null;

    /** Confirmation alert for deletion. */
    public Alert deleteAlert = null;

    /** Primary action command. */
    public Command primaryCommand = null;

    /** Command: leave the training. */
    private static final Command cmdLeave = new Command(Dict.text(8), Command.BACK, 1);

    /** Command: leave insert mode. */
    public static final Command cmdStopInsert = new Command(Dict.text(35), Command.BACK, 1);

    /** Command: cancel moving and put the activity back. */
    public static final Command cmdCancel = new Command(Dict.text(49), Command.BACK, 1);

    /** Command: activate a countdown. */
    private static final Command cmdStartBreak = new Command(Dict.text(10), Command.ITEM, 1);

    /** Command: finish a running countdown. */
    private static final Command cmdStopBreak = new Command(Dict.text(35), Command.ITEM, 1);

    /** Command: activate a countdown again. */
    private static final Command cmdRestartBreak = new Command(Dict.text(38), Command.ITEM, 1);

    /** Command: finish an exercise. */
    private static final Command cmdDone = new Command(Dict.text(12), Command.ITEM, 1);

    /** Command: reset exercise state. */
    private static final Command cmdNotDone = new Command(Dict.text(70), Command.ITEM, 1);

    /** Command: insert the new activity. */
    public static final Command cmdInsert = new Command(Dict.text(34), Command.ITEM, 1);

    /** Command: insert the copied activity. */
    public static final Command cmdPaste = new Command(Dict.text(53), Command.ITEM, 1);

    /** Command: show details. */
    private static final Command cmdDetails = new Command(Dict.text(1), Command.ITEM, 2);

    /** Command: add activity. */
    private static final Command cmdNew = new Command(Dict.text(0), Command.ITEM, 3);

    /** Command: copy the selected activity. */
    public static final Command cmdCopy = new Command(Dict.text(36), Command.ITEM, 4);

    /** Command: delete with confirmation. */
    public static final Command cmdDelete = new Command(Dict.text(3), Command.ITEM, 5);

    /** Command: move the selected activity. */
    public static final Command cmdMove = new Command(Dict.text(54), Command.ITEM, 6);

    /** Command: open rename view for an exercise. */
    private static final Command cmdRename = new Command(Dict.text(28), Command.ITEM, 7);

    /** Command: alarm settings. */
    private static final Command cmdSettings = new Command(Dict.text(37), Command.ITEM, 8);

    /** Command: turn backlight on. */
    public static final Command cmdLightsOn = new Command(Dict.text(45), Command.ITEM, 9);

    /** Command: turn backlight off. */
    public static final Command cmdLightsOff = new Command(Dict.text(46), Command.ITEM, 9);

    /** Command: confirm yes. */
    public static final Command cmdYes = new Command(Dict.text(64), Command.OK, 1);

    /** Command: confirm no. */
    public static final Command cmdNo = new Command(Dict.text(65), Command.CANCEL, 1);

    /** Layout variant: 0 compact, 1 medium, 2 large. */
    private int layoutStyle = 0;

    /** Width of the scroll bar column. */
    private int barColumnWidth = 6;

    /**
     * Width of the scroll thumb; updateLayout raises it to 3 in the two larger layouts.
     */
    private int barWidth = 2;

    /**
     * Gap left of the thumb inside the scroll column.
     */
    private int barMargin = 1;

    /**
     * Width of the strip right of the thumb, where state-2 activities are marked: 6 - 2 - 1 = 3
     * here, and 10 - 2 - 3 = 5 after updateLayout picks a larger layout.
     */
    private int barInnerWidth = this.barColumnWidth - this.barWidth - this.barMargin;

    /**
     * Font size constant, not pixels, for the weight and reps text of the main item.
     */
    private int smallFontSize;

    /**
     * Font size constant for the name text of the main item.
     */
    private int largeFontSize;

    /**
     * Pixel height of a smallFontSize line; it spaces the weight, reps and set lines.
     */
    private int smallLineHeight;

    /**
     * Pixel height of a largeFontSize line; it sets the name and state bands of the main item.
     */
    private int largeLineHeight;

    /**
     * Pixel height of the main item; in the compact layout it is the whole list height.
     */
    private int rowHeight;

    /**
     * In drawSessionItem this size is used for the weight and reps line of a neighbour slot.
     */
    private int slotInfoFontSize;

    /**
     * In drawSessionItem this size is used for the name and state text of a neighbour slot.
     */
    private int slotNameFontSize;

    /**
     * Pixel height of a neighbour slot; in the compact layout a third of the list height.
     */
    private int slotRowHeight;

    /**
     * Pixel height of the name and state bands in a neighbour slot's exercise card.
     */
    private int mediumLineHeight;

    /**
     * Fixed at construction from the small font, which the header also uses; the list starts one
     * pixel below it.
     */
    private int headerHeight = getFontHeight(Font.SIZE_SMALL) + 2;

    /** Saved clip - x-pos. */
    private static int clipX = 0;

    /** Saved clip - y-pos. */
    private static int clipY = 0;

    /** Saved clip - width. */
    private static int clipWidth = 0;

    /** Saved clip - height. */
    private static int clipHeight = 0;

    /**
     * Only one saved clip exists, held in static fields, so each saveClip overwrites the last one
     * and must be followed by restoreClip before another saveClip is made.
     */
    private static void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    /**
     * Puts back the clip stored by the most recent saveClip.
     */
    private static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Links this view to the MIDlet and the model, picks the first selection, starts the clock
     * repaint, builds the commands and prepares the alarm player. The selection must be set before
     * updateCommands, which reads the selected activity. Example: 5 activities with activeIndex 3
     * start on 3; with activeIndex -998 they start on 0; an empty training starts on -999, which
     * keyPressed treats as nothing to move.
     */
    public TrainingView(MIDlet midlet, TrainingListMenu listMenu, Training model) {
        /* Keep the list menu that opened this view, it is shown again when leaving. */
        this.listMenu = listMenu;

        /* Get refernece to MIDlet. */
        this.midlet = (TAMIDlet)midlet;
        // The MIDlet keeps this training as its current one until cmdLeave sets it back to null.
        this.midlet.setTraining(model);

        /* Get reference to model. */
        this.model = model;
        // Gives the model a reference back to this view through its navigator field.
        this.model.navigator = this;

        int count = model.getActivityCount();

        if (count > 0) {
            int index = model.activeIndex;

            if (index != -998) {
                selected = index;
            } else {
                selected = 0;
            }
        } else {
            selected = -999;
        }

        // Keeps the header clock current: the first repaint comes after 30 s, then one every 60 s.
        // Only closeResources cancels it.
        TimerTask repaintTask = new TimerTask() {
            public final void run() {
                repaint();
            }
        };

        repaintTimer = new Timer();
        repaintTimer.schedule(repaintTask, 30000L, 60000L);

        // Commands are added before the listener is set, so no command can arrive before the view
        // is fully linked.
        updateCommands();

        super.setCommandListener(this);

        // Alarm source is picked in order: the bundled MIDI resource gives mode 2, the device tone
        // gives mode 1, and mode 0 means no sound.
        try {
            // Load custom notifier if available.
            InputStream melody = (this.getClass()).getResourceAsStream("/charge.mid");

            // getResourceAsStream returns null when the resource is absent, leaving alarmMode at 0
            // so the tone device is tried next.
            if (melody != null) {
                player = Manager.createPlayer(melody, "audio/midi");
                alarmMode = 2;
            }
        } catch (IOException ex) {
            alarmMode = 0;
        } catch (MediaException ex) {
            alarmMode = 0;
        }

        if (alarmMode == 0) {
            // No custom notifier or it failed to load. Try default alarm tone.
            try {
                // The MIDP tone locator; playAlarmSound later gives this player a ToneControl
                // sequence.
                player = Manager.createPlayer("device://tone");
                alarmMode = 1;
            } catch (IOException ex) {
                alarmMode = 0;
            } catch (MediaException ex) {
                alarmMode = 0;
            }
        }

        // A player must be realized before getControl returns its controls. VolumeControl takes 0
        // to 100, so an alarm volume of 7 gives level 70.
        if (alarmMode != 0) {
            // Realize player and setup volume control.
            try {
                player.realize();
                volumeControl = (VolumeControl)(player.getControl("VolumeControl"));
                volumeControl.setLevel(10 * this.midlet.getAlarmVolume());
            } catch (MediaException ex) {
                // If realizing fails, player stays set but alarmMode 0 makes playAlarmSound return
                // at once; stopAlarm and closeResources still stop it.
                alarmMode = 0;
            }
        }
    }

    /**
     * Creates a view with no MIDlet, model or list menu; all fields keep their defaults.
     */
    public TrainingView() {
    }

    /**
     * Makes this canvas the current screen of the MIDlet's display.
     */
    public final void show() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Commands are cleared only on a real mode change, because updateCommands adds the commands of
     * the new mode onto an empty set. Entering insert or paste remembers the selection and moves
     * it one slot past the current item. Example: selected 2 gives insertion slot 3 and
     * previousSelected 2; an empty training (-999) gives slot 0.
     */
    private void setMode(int mode) {
        if (mode != this.mode) {
            this.removeAllCommands();
        }

        if (mode == 1 || mode == 2) {
            this.previousSelected = this.selected;

            if (this.selected != -999) {
                this.selected += 1;
            } else {
                this.selected = 0;
            }
        }

        // This must run before this.mode is overwritten, because it tests the mode being left. The
        // inserted item (highlightIndex) wins over the index held before inserting, and both
        // markers are then cleared.
        if (mode == 0 && (this.mode == 1 || this.mode == 2)) {
            if (this.highlightIndex != -999) {
                this.selected = this.highlightIndex;
            } else {
                this.selected = this.previousSelected;
            }

            this.highlightIndex = -999;
            this.previousSelected = -999;
        }

        this.mode = mode;
        this.updateCommands();
    }

    /**
     * Stores an activity built elsewhere and enters insert mode, so cmdInsert puts copies of it
     * into the list at the chosen slot.
     */
    public final void setActivity(Task activity) {
        this.pendingActivity = activity;
        this.setMode(1);
        this.repaint();
    }

    /**
     * Dispatches by command identity. Commands on this canvas are handled in the first branch;
     * answers from the alerts this view shows come with another screen and are routed in the else
     * branch.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (screen == this) {
            if (command == cmdStopInsert) {
                // The pending activity is dropped first; setMode(0) then picks the selection from
                // the inserted item or the one saved before inserting.
                this.pendingActivity = null;

                this.setMode(0);
                this.repaint();

                return;
            }

            if (command == cmdCancel) {
                /* Put the moved activity back to its former place. */
                this.saveActivity(pendingActivity, savedSelection);
                this.pendingActivity = null;

                this.setMode(0);
                this.repaint();

                return;
            }

            if (command == cmdLeave) {
                // The MIDlet's current training is cleared before either leaving path runs.
                midlet.setTraining(null);

                int status = model.getStatus();

                // With status 2 the training is left without asking: its list entry is unmarked,
                // the backlight is switched off and the model is saved in the background.
                if (status == 2) {
                    listMenu.unmarkSelected(listMenu.getSelectedIndex());
                    turnOffLights();
                    saveInBackground();

                    return;
                }

                // For any other status the user is asked first; the yes or no answer returns here
                // through the alert branch to handleConfirmCommand.
                confirmAlert = new Alert(null, Dict.text(62), null, AlertType.WARNING);
                confirmAlert.addCommand(cmdYes);
                confirmAlert.addCommand(cmdNo);
                confirmAlert.setCommandListener(this);

                // This form of setCurrent shows the alert first and names this canvas as the
                // screen that follows it.
                Display.getDisplay(midlet).setCurrent(confirmAlert, this);

                return;
            }

            if (command == cmdStartBreak || command == cmdRestartBreak) {
                // The model is asked to start the selected activity, then the selection is read
                // back from the model's activeIndex so the view shows the index the model settled
                // on.
                model.setActiveActivity(selected);
                this.syncSelectionFromModel();
                this.updateCommands();
                this.repaint();

                return;
            }

            if (command == cmdDone || command == cmdStopBreak) {
                // Finishing an exercise and stopping a running countdown share Task.finish;
                // updateCommands then picks the primary command for the new state.
                Task selectedTask = model.getActivity(selected);

                selectedTask.finish();

                this.updateCommands();
                this.repaint();

                return;
            }

            if (command == cmdNotDone) {
                Task selectedTask = model.getActivity(selected);

                // State 0 makes updateCommands offer cmdDone again for an exercise, or
                // cmdStartBreak for a countdown.
                selectedTask.setState(0);

                this.updateCommands();
                this.repaint();

                return;
            }

            if (command == cmdDetails) {
                this.openDetails();

                return;
            }

            if (command == cmdRename) {
                Task selectedTask = model.getActivity(selected);

                // updateCommands adds cmdRename only for type 0 and removes it for type 1, so the
                // cast to Exercise matches what the menu offers.
                RenameView rename = new RenameView(midlet, (Exercise)selectedTask);
                rename.navigator = this;
                rename.createView();
                rename.show();

                return;
            }

            if (command == cmdNew) {
                // The mode selection screen gets this view so it can return here.
                ListScreen modeSelectScreen = new ModeSelectScreen(midlet, this);
                modeSelectScreen.showScreen();

                return;
            }

            // In the block below, getType() 0 means an exercise; any other value is treated as a
            // countdown.
            if (command == cmdInsert || command == cmdPaste) {
                /* Get type of the activity to insert. */
                int type = pendingActivity.getType();
                // A fresh instance is built so the same pendingActivity can be inserted or pasted
                // many times and a copied source is never placed twice. Only name, reps, weight
                // and nameId, or totalSeconds, are taken over; every other field comes from the
                // constructor.
                Task activity = null;

                if (type == 0) {
                    String name = pendingActivity.getName();
                    int reps = ((Exercise)pendingActivity).reps;
                    float weight = ((Exercise)pendingActivity).weight;
                    int nameId = ((Exercise)pendingActivity).nameId;

                    /* Insert a fresh instance with the same data. */
                    activity = new Exercise(name, reps, weight);
                    ((Exercise)activity).nameId = nameId;
                } else {
                    int totalSeconds = ((Countdown)pendingActivity).totalSeconds;

                    /* Insert a fresh instance with the same data. */
                    activity = new Countdown(totalSeconds);
                }

                // Inserts at the current slot; on success saveActivity also sets selected to that
                // slot.
                boolean isSaved = this.saveActivity(activity, selected);

                /* Blink the inserted item briefly. */
                if (isSaved) {
                    // A highlight or alarm still running on blinkTimer is stopped and its counters
                    // are reset, so the new highlight starts from a blank phase.
                    if (blinkTimer != null) {
                        blinkTimer.cancel();
                        blinkTimer = null;

                        blinkOn = false;
                        beepCount = 0;
                    }

                    blinkTimer = new Timer();

                    // Each 250 ms tick calls blinkTick, which counts one flash on every switch
                    // from on to off. Starting from off: ticks 1 to 4 go on, off (1), on, off (2),
                    // and tick 5 sees 2 and stops, so the highlight lasts about one second.
                    TimerTask blinkTask = new TimerTask() {
                        public final void run() {
                            if (beepCount >= 2) {
                                beepCount = 0;
                                blinkOn = false;

                                blinkTimer.cancel();

                                return;
                            }

                            blinkTick();
                        }
                    };

                    // Marks the slot just filled for the bold highlight and moves the insertion
                    // slot one further, so repeated inserts stay in order. Example: inserting at 3
                    // gives highlight 3 and next slot 4; the view stays in insert mode.
                    highlightIndex = selected;
                    this.selected = this.selected + 1;

                    blinkTimer.scheduleAtFixedRate(blinkTask, 0L, 250L);
                }

                return;
            }

            if (command == cmdCopy) {
                // Keeps a reference to the model's activity; the insert branch builds a fresh copy
                // from it at paste time.
                pendingActivity = model.getActivity(selected);

                this.setMode(2);
                this.repaint();

                return;
            }

            if (command == cmdMove) {
                // cmdMove both starts a move in browsing mode and drops the activity in move mode,
                // where it is the primary command.
                if (mode == 0) {
                    // Moving removes the activity from the model at once and keeps it in
                    // pendingActivity. savedSelection lets the cancel command put it back where it
                    // was.
                    savedSelection = selected;
                    pendingActivity = model.getActivity(savedSelection);
                    model.deleteActivity(savedSelection);

                    this.setMode(3);
                    this.repaint();
                } else if (mode == 3) {
                    // Drops the activity at the chosen slot; on success a confirmation alert is
                    // shown and then this canvas returns.
                    boolean isMoved = this.saveActivity(pendingActivity, selected);

                    if (isMoved) {
                        Alert infoAlert = new Alert(null, Dict.text(72), null, AlertType.CONFIRMATION);
                        Display.getDisplay(midlet).setCurrent(infoAlert, this);
                    }

                    pendingActivity = null;

                    this.setMode(0);
                    this.repaint();
                }

                return;
            }

            if (command == cmdDelete) {
                // The delete question is built once and reused; its answer goes to
                // handleDeleteCommand.
                if (deleteAlert == null) {
                    deleteAlert = new Alert(null, Dict.text(52), null, AlertType.WARNING);
                    deleteAlert.addCommand(cmdYes);
                    deleteAlert.addCommand(cmdNo);
                    deleteAlert.setCommandListener(this);
                }

                Display.getDisplay(midlet).setCurrent(deleteAlert, this);

                return;
            }

            // The two light commands replace each other on the menu. Light 0 is set to the shared
            // brightLevel, and lightsOn tells the alarm and stopAlarm which level to go back to.
            if (command == cmdLightsOn) {
                this.removeCommand(cmdLightsOn);
                this.addCommand(cmdLightsOff);
                this.lightsOn = true;
                DeviceControl.setLights(0, TrainingView.brightLevel);

                return;
            }

            if (command == cmdLightsOff) {
                this.removeCommand(cmdLightsOff);
                this.addCommand(cmdLightsOn);
                this.lightsOn = false;
                DeviceControl.setLights(0, 0);

                return;
            }

            if (command == cmdSettings) {
                // The settings form gets this view as navigator so it can come back here.
                AlarmSettingsForm settingsForm = new AlarmSettingsForm(midlet);
                settingsForm.navigator = this;

                Display.getDisplay(midlet).setCurrent(settingsForm);

                return;
            }
        } else {
            // Closing the countdown alert moves to the next activity and silences the alarm.
            if (screen == timeoutAlert && command == Alert.DISMISS_COMMAND) {
                this.advanceSelection();

                return;
            }

            if (screen == deleteAlert) {
                this.handleDeleteCommand(command);

                return;
            }

            if (screen == confirmAlert) {
                this.handleConfirmCommand(command);

                return;
            }
        }
    }

    /**
     * Shows a closing alert, then saves the model on a worker thread so the event thread is not
     * held while the record store is written. After the save or a full store, the countdown,
     * timers and player are released. The list menu is shown only after a successful save; on a
     * full store the error alert leads back to the list instead. Other record store failures are
     * rethrown unchecked, which ends the worker before closeResources.
     */
    private void saveInBackground() {
        Alert closingAlert = new Alert("", Dict.text(87), null, null);
        closingAlert.setCommandListener(this);

        Display.getDisplay(midlet).setCurrent(closingAlert, this);

        worker = new Thread() {
            public final void run() {
                boolean saveFailed = false;

                try {
                    model.save();
                } catch (RecordStoreNotFoundException ex) {
                    // Java requires the narrower record store exceptions to be caught before
                    // RecordStoreException.
                    throw new RuntimeException("TrainingView.displayBackView - RecordStoreNotFoundException thrown and really shouldn't be.");
                } catch (RecordStoreFullException ex) {
                    Alert errorAlert = new Alert(null, null, null, AlertType.ERROR);
                    errorAlert.setString(Dict.text(88));

                    Display.getDisplay(midlet).setCurrent(errorAlert, listMenu.list);
                    saveFailed = true;
                } catch (RecordStoreException ex) {
                    throw new RuntimeException("TrainingView.displayBackView - RecordStoreException thrown.");
                }

                // This runs after both a successful save and a full store, so the countdown, timer
                // and player stop in either case.
                closeResources();

                if (!saveFailed) {
                    listMenu.showScreen();
                }
            }
        };

        worker.start();
    }

    /**
     * Index of the slot above the main item: one less than selected, except that -2 wraps to the
     * last activity. Example with 4 activities: selected 0 gives -1, drawn by drawListSlot as a
     * split cell; selected -1 gives -2, which becomes 3.
     */
    private int previousIndex() {
        int previous = this.selected - 1;

        if (previous == -1) {
            previous = -1;
        } else if (previous == -2) {
            previous = model.getActivityCount() - 1;
        }

        return previous;
    }

    /**
     * Index of the slot below the main item; when it equals the activity count, drawListSlot draws
     * a split cell instead.
     */
    private int nextIndex() {
        int next = this.selected + 1;

        return next;
    }

    /**
     * Moves the selection with wrap-around. Browsing ranges over -1 to count-1, where -1 is the
     * extra split-cell slot; the edit modes range over 0 to count, one slot per gap. Example with
     * 4 activities: browsing DOWN from 3 gives -1, then 0, and UP from -1 gives 3; in an edit mode
     * DOWN from 4 gives 0, and UP from 0 gives 4. With -999 nothing moves.
     */
    public final void keyPressed(int keyCode) {
        if (selected == -999) {
            return;
        }

        if (this.getGameAction(keyCode) == DOWN) {
            int next = this.selected + 1;

            if (mode == 1 || mode == 2 || mode == 3) {
                if (next > model.getActivityCount()) {
                    this.selected = 0;
                } else {
                    this.selected = next;
                }
            } else {
                if (next >= model.getActivityCount()) {
                    this.selected = -1;
                } else {
                    this.selected = next;
                }
            }
        } else if (this.getGameAction(keyCode) == UP) {
            int previous = this.selected - 1;

            if (mode == 1 || mode == 2 || mode == 3) {
                if (previous < 0) {
                    this.selected = model.getActivityCount();
                } else {
                    this.selected = previous;
                }
            } else {
                if (previous < -1) {
                    this.selected = model.getActivityCount() - 1;
                } else {
                    this.selected = previous;
                }
            }
        } else if (this.getGameAction(keyCode) == LEFT) {
            // LEFT opens details unless the split-cell slot is selected, and returns before the
            // commands are updated.
            if (this.selected != -1) {
                this.openDetails();
            }

            return;
        } else if (keyCode == -5 && primaryCommand != null) {
            commandAction(primaryCommand, this);
        }

        this.updateCommands();
        this.repaint();
    }

    /**
     * Holding a key in browsing mode jumps instead of stepping: DOWN goes first to the active
     * activity if it lies further down, then to the last one; UP goes to the active one if it lies
     * above, then to the first. Example: active 5, selected 2, held DOWN gives 5, then count-1.
     */
    public final void keyRepeated(int keyCode) {
        if (mode != 0) {
            return;
        }

        if (this.getGameAction(keyCode) == DOWN) {
            int activeIndex = model.activeIndex;

            if (activeIndex != -998) {
                if (selected < activeIndex) {
                    this.selected = activeIndex;
                } else {
                    this.selected = model.getActivityCount() - 1;
                }
            } else {
                this.selected = model.getActivityCount() - 1;
            }
        }

        if (this.getGameAction(keyCode) == UP) {
            int activeIndex = model.activeIndex;

            if (activeIndex != -998) {
                if (selected > activeIndex) {
                    this.selected = activeIndex;
                } else {
                    this.selected = 0;
                }
            } else {
                this.selected = 0;
            }
        }

        this.updateCommands();
        this.repaint();
    }

    /**
     * The layout is worked out on every paint from the clip size. The header is drawn at the top,
     * the list one pixel below it and the scroll bar in the right column. Each translate is undone
     * right after, so every part draws from its own origin.
     */
    public final void paint(Graphics graphics) {
        int panelWidth = graphics.getClipWidth();
        int panelHeight = graphics.getClipHeight();

        updateLayout(graphics);

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, panelWidth, panelHeight);

        drawHeader(graphics, panelWidth, headerHeight);

        int listWidth = panelWidth - barColumnWidth;
        int listHeight = panelHeight - headerHeight - 1;

        graphics.translate(0, headerHeight + 1);
        drawContent(graphics, listWidth, listHeight);
        graphics.translate(0, -headerHeight - 1);

        graphics.translate(panelWidth - barColumnWidth, headerHeight + 1);
        drawScrollBar(graphics, barColumnWidth, listHeight);
        graphics.translate(-(panelWidth - barColumnWidth), -headerHeight - 1);
    }

    /**
     * Picks one of three layouts from how many medium lines fit and from the size. Example with 16
     * px medium lines: a 300 px high clip gives 18.75 lines, so style 2; a 160 px high and 176 px
     * wide clip gives 10 lines, so style 1; a 128 px high clip gives 8 lines, so the compact style
     * 0. In style 2 rowHeight = 2 * (16 + 6) + 2 * (16 + 3) = 82.
     */
    private void updateLayout(Graphics graphics) {
        float lineHeight = (float)getFontHeight(Font.SIZE_MEDIUM);
        float panelHeight = (float)graphics.getClipHeight();
        float panelWidth = (float)graphics.getClipWidth();

        if (panelHeight / lineHeight > 11 || panelHeight > 208) {
            barColumnWidth = 10;
            barMargin = 2;
            barWidth = 3;
            barInnerWidth = barColumnWidth - barMargin - barWidth;

            layoutStyle = 2;
            smallFontSize = Font.SIZE_MEDIUM;
            largeFontSize = Font.SIZE_MEDIUM;

            smallLineHeight = getFontHeight(smallFontSize);
            largeLineHeight = getFontHeight(largeFontSize);

            // slotInfoFontSize and slotNameFontSize hold Font size constants, not pixels; they pick
            // the fonts of neighbour slots.
            slotInfoFontSize = Font.SIZE_MEDIUM;
            slotNameFontSize = Font.SIZE_SMALL;

            mediumLineHeight = getFontHeight(slotInfoFontSize);
            mediumLineHeight = getFontHeight(slotNameFontSize);

            rowHeight = 2 * (smallLineHeight + 6) + 2 * (largeLineHeight + 3);
            slotRowHeight = getFontHeight(slotInfoFontSize) + 6 + 2 * (getFontHeight(slotNameFontSize) + 3);

            return;
        }

        if (panelHeight / lineHeight >= 9 && panelWidth > 160) {
            barColumnWidth = 10;
            barMargin = 2;
            barWidth = 3;
            barInnerWidth = barColumnWidth - barMargin - barWidth;

            layoutStyle = 1;
            smallFontSize = Font.SIZE_SMALL;
            largeFontSize = Font.SIZE_SMALL;

            smallLineHeight = getFontHeight(smallFontSize);
            largeLineHeight = getFontHeight(largeFontSize);

            slotInfoFontSize = Font.SIZE_SMALL;
            slotNameFontSize = Font.SIZE_SMALL;

            mediumLineHeight = getFontHeight(slotInfoFontSize);
            mediumLineHeight = getFontHeight(slotNameFontSize);

            rowHeight = 2 * (smallLineHeight + 3) + 2 * (largeLineHeight + 1);
            slotRowHeight = getFontHeight(slotInfoFontSize) + 3 + 2 * (getFontHeight(slotNameFontSize) + 1);

            return;
        }

        // The compact layout leaves the scroll bar fields as they are and shows only the main item
        // in browsing mode.
        layoutStyle = 0;
        smallFontSize = Font.SIZE_MEDIUM;
        largeFontSize = Font.SIZE_MEDIUM;

        smallLineHeight = getFontHeight(smallFontSize);
        largeLineHeight = getFontHeight(largeFontSize);

        // Equals the list height computed in paint, so the main item fills the whole list area.
        rowHeight = (int)panelHeight - headerHeight - 1;
        slotRowHeight = rowHeight / 3;
    }

    /**
     * Draws the header band: the clock on the left, the position on the right and the training
     * name centred. Example: selected 2 of 5 reads "3/5 ", the -1 slot reads "0/5 ", an empty
     * training reads "0/0 ". In edit modes the total counts the insertion slot as well. The hour
     * and minute are zero-padded, so 9:05 shows as " 09:05".
     */
    private void drawHeader(Graphics graphics, int panelWidth, int panelHeight) {
        int count = model.getActivityCount();
        int current = selected + 1;

        if (selected == -999) {
            current = 0;
        }

        if (mode == 1 || mode == 2 || mode == 3) {
            count += 1;
        }

        /* String contains list position in format "(current)/(total)". */
        String listPosition = current + "/" + count + " ";

        /* Retrieve current time components. */
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String minuteStr = "" + minute;

        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }

        String hourStr = "" + hour;

        if (hour < 10) {
            hourStr = "0" + hourStr;
        }

        /* String contains system time in format "(hour):(minute)". */
        String systemTime = " " + hourStr + ":" + minuteStr;

        Font headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The name's width budget is the panel width minus twice this measure, leaving equal room
        // on both sides so a centred name stays clear of the clock and the position.
        int timeWidth = headerFont.stringWidth(systemTime + " ") * 2;

        /* Select font for caption, in which the name is measured, and draw header. */
        graphics.setFont(headerFont);

        /* Retrieve training name and reduce it to fit screen. */
        String trainingName = model.getName();
        trainingName = Utils.ellipsize(graphics, trainingName, panelWidth - timeWidth);

        // The band is filled first, so the white text lies on the header colour.
        graphics.setColor(0xDC2300);
        graphics.fillRect(0, 0, panelWidth, panelHeight);

        graphics.setColor(0xFFFFFF);
        graphics.drawString(listPosition, panelWidth, 1, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(systemTime, 0, 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(trainingName, panelWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the item before the insertion slot at the top, the item now in that slot at the bottom
     * and the pending activity centred between them. Because setMode moved the selection past the
     * current item, selected - 1 is the item the new one follows. On an empty training both
     * neighbours are -1 and drawn as split cells.
     */
    private void drawEditPanel(Graphics graphics, int panelWidth, int panelHeight) {
        int previousEditIndex = this.selected - 1;
        int currentEditIndex = this.selected;

        if (this.selected == -999) {
            previousEditIndex = -1;
            currentEditIndex = -1;
        }

        if (layoutStyle == 2 || layoutStyle == 1) {
            this.drawListSlot(previousEditIndex, graphics, panelWidth, 1);
        } else {
            this.drawListItem(previousEditIndex, graphics, panelWidth, this.slotRowHeight);
        }

        // The lower slot is anchored to the bottom edge of the list area.
        int editTop = panelHeight - this.slotRowHeight;

        graphics.translate(0, editTop);

        if (layoutStyle == 2 || layoutStyle == 1) {
            this.drawListSlot(currentEditIndex, graphics, panelWidth, 1);
        } else {
            this.drawListItem(currentEditIndex, graphics, panelWidth, this.slotRowHeight);
        }

        graphics.translate(0, -editTop);

        int editAreaHeight;
        int editAreaTop;

        // Larger layouts draw the pending activity as a full item in style 2. The compact layout
        // draws a yellow box instead, one and a quarter slot high: with slotRowHeight 40 it is 50
        // high, and in a 120 px list its top is 60 - 25 = 35.
        if (layoutStyle == 2 || layoutStyle == 1) {
            editAreaHeight = rowHeight;
            editAreaTop = Utils.roundToInt(panelHeight / 2.0f - (float)editAreaHeight * 0.5f);

            graphics.translate(0, editAreaTop);
            drawActivityItem(pendingActivity, graphics, panelWidth, 2);
        } else {
            editAreaHeight = this.slotRowHeight + (this.slotRowHeight / 4);
            editAreaTop = Utils.roundToInt(panelHeight / 2.0f - (float)editAreaHeight * 0.5f);

            graphics.translate(0, editAreaTop);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, this.smallFontSize));

            String sign;

            // "m" marks a move and "+" marks an insert or paste.
            if (this.mode == 3) {
                sign = "m";
            } else {
                sign = "+";
            }

            String markerLabel = " " + sign + " ";
            // The marker is measured once and doubled, because it is printed on both sides of the
            // name.
            int width = graphics.getFont().stringWidth(markerLabel) * 2;
            String drawLabel = Utils.ellipsize(graphics, pendingActivity.getName(), panelWidth - width);

            String markedLabel = sign + " " + drawLabel + " " + sign;

            int radius = Utils.roundToInt(editAreaHeight * 0.25f);
            int top = editAreaHeight / 2 - this.smallLineHeight / 2;

            graphics.setColor(0x000000);
            graphics.fillRoundRect(0, 0, panelWidth, editAreaHeight, radius, radius);

            graphics.setColor(0xFFFF00);
            graphics.fillRoundRect(1, 1, panelWidth - 2, editAreaHeight - 2, radius, radius);

            graphics.setColor(0x000000);
            graphics.drawString(markedLabel, panelWidth / 2, top, Graphics.TOP | Graphics.HCENTER);
        }

        graphics.translate(0, -editAreaTop);
    }

    /**
     * In edit modes the edit panel is drawn; in browsing mode the neighbours are drawn (larger
     * layouts only), then the selected item is centred. An empty training in browsing mode draws
     * nothing below the header. Example: a 200 px list with rowHeight 82 puts the main item at 100
     * - 41 = 59; in the compact layout rowHeight equals the list height, so it starts at 0.
     */
    private void drawContent(Graphics graphics, int panelWidth, int panelHeight) {
        if (mode == 1 || mode == 2 || mode == 3) {
            this.drawEditPanel(graphics, panelWidth, panelHeight);
        } else if (model.getActivityCount() != 0) {
            int mainTop;

            if (layoutStyle == 2 || layoutStyle == 1) {
                int previousIndex = previousIndex();
                this.drawListSlot(previousIndex, graphics, panelWidth, 1);

                int nextHeight = panelHeight - slotRowHeight;
                graphics.translate(0, nextHeight);

                int nextIndex = nextIndex();
                this.drawListSlot(nextIndex, graphics, panelWidth, 1);
                graphics.translate(0, -nextHeight);

                mainTop = Utils.roundToInt(panelHeight / 2.0f - rowHeight / 2.0f);
            } else {
                mainTop = Utils.roundToInt(panelHeight / 2.0f - rowHeight / 2.0f);
            }

            graphics.translate(0, mainTop);
            drawListSlot(selected, graphics, panelWidth, 0);
            graphics.translate(0, -mainTop);
        }
    }

    /**
     * Splits the list height into one slot per activity, plus one in edit modes, and places the
     * thumb on the selected slot. The thumb is at least 14 px, and the clip cuts off what runs
     * outside the column. Example: 140 px and 5 activities give 28 px slots, and selected 2 gives
     * centre 3 * 28 - 14 = 70 and top 56. With 20 activities the slots are 7 px, so the thumb is
     * 14 px and centred on 3.5 for the first.
     */
    private void drawScrollBar(Graphics graphics, int panelWidth, int panelHeight) {
        saveClip(graphics);
        graphics.setClip(0, 0, panelWidth, panelHeight);

        int position = selected;
        int count = model.getActivityCount();

        if (count == 0) {
            return;
        }

        if (mode == 1 || mode == 2 || mode == 3) {
            count += 1;
        }

        float slotHeight = (float)panelHeight / (float)count;
        float thumbHeight = slotHeight;

        if (slotHeight < 14.0f) {
            thumbHeight = 14.0f;
        }

        float thumbCenter = ((float)position + 1.0f) * slotHeight - slotHeight / 2.0f;
        float thumbTop = thumbCenter - thumbHeight / 2.0f;

        graphics.setColor(0x000000);
        graphics.fillRect(barMargin, Utils.roundToInt(thumbTop), barWidth, Utils.roundToInt(thumbHeight));

        graphics.setColor(0xFFFFFF);
        // A short white line marks the thumb's centre, which stays exact even when the minimum
        // height makes the thumb taller than its slot.
        graphics.fillRect(barMargin, Utils.roundToInt(thumbCenter) - 1, barWidth, 2);

        graphics.setColor(0xDC2300);
        graphics.fillRect(barWidth + barMargin, 0, barInnerWidth, panelHeight);

        // The marks are rounded up so neighbouring marks touch without gaps.
        int slotHeightCeil = Utils.ceilToInt(slotHeight);

        Task selectedActivity = null;

        graphics.setColor(0xFFCC99);

        /* Mark the slots of activities in state 2. */
        for (int index = 0; index < count; ++index) {
            float top = index * slotHeight;

            selectedActivity = model.getActivity(index);

            // In edit modes count holds one slot more than the model has activities; the loop
            // stops at the first null returned by getActivity.
            if (selectedActivity == null) {
                break;
            }

            if (selectedActivity.state == 2) {
                graphics.fillRect(barWidth + barMargin, Utils.roundToInt(top), barInnerWidth, slotHeightCeil);
            }
        }

        restoreClip(graphics);
    }

    /**
     * Sets the commands for the current mode and selection and picks primaryCommand for key -5.
     * Browsing an empty training offers new and leave; the split-cell slot (-1) offers only leave.
     * For an activity, the base set is added once, and the state command is swapped on every call:
     * for countdowns, state 0, 1, 2 give start, stop and restart; for exercises, 0 gives done and
     * 2 gives not done. The edit modes only add commands, since setMode has already cleared the
     * old ones.
     */
    private void updateCommands() {
        if (mode == 0) {
            if (model.getActivityCount() == 0) {
                this.removeAllCommands();
                this.addCommand(cmdNew);
                primaryCommand = cmdNew;
                this.addCommand(cmdLeave);
            } else if (selected == -1) {
                this.removeAllCommands();
                this.addCommand(cmdLeave);
                primaryCommand = null;
            } else {
                Task selectedTask = model.getActivity(selected);
                int state = selectedTask.state;
                int type = selectedTask.getType();

                // With the base set already present, the five state commands are removed so only
                // the one for the current item is added back.
                if (commandsBuilt == 1) {
                    this.removeCommand(cmdStartBreak);
                    this.removeCommand(cmdStopBreak);
                    this.removeCommand(cmdRestartBreak);
                    this.removeCommand(cmdDone);
                    this.removeCommand(cmdNotDone);
                } else {
                    this.addCommand(cmdDetails);
                    this.addCommand(cmdNew);
                    this.addCommand(cmdCopy);
                    this.addCommand(cmdDelete);
                    this.addCommand(cmdMove);
                    this.addCommand(cmdSettings);
                    this.addCommand(cmdLeave);

                    if (type == 0) {
                        this.addCommand(cmdRename);
                    }

                    if (lightsOn) {
                        this.addCommand(cmdLightsOff);
                    } else {
                        this.addCommand(cmdLightsOn);
                    }

                    commandsBuilt = 1;
                }

                // The base set was built for whichever item came first, so rename is added or
                // removed here on each call to follow the current item's type.
                if (type == 1) {
                    /* Retrieve proper command for selected item depending on state. */
                    if (state == 0) {
                        primaryCommand = cmdStartBreak;
                    } else if (state == 1) {
                        primaryCommand = cmdStopBreak;
                    } else if (state == 2) {
                        primaryCommand = cmdRestartBreak;
                    }

                    this.addCommand(primaryCommand);
                    this.removeCommand(cmdRename);
                } else if (type == 0) {
                    /* Retrieve proper command for selected item depending on state. */
                    if (state == 0) {
                        primaryCommand = cmdDone;
                    } else if (state == 2) {
                        primaryCommand = cmdNotDone;
                    }

                    this.addCommand(primaryCommand);
                    this.addCommand(cmdRename);
                }
            }
        } else if (mode == 1) {
            this.addCommand(cmdInsert);
            primaryCommand = cmdInsert;

            this.addCommand(cmdStopInsert);
        } else if (mode == 2) {
            this.addCommand(cmdPaste);
            primaryCommand = cmdPaste;

            this.addCommand(cmdStopInsert);
        } else if (mode == 3) {
            this.addCommand(cmdMove);
            primaryCommand = cmdMove;

            this.addCommand(cmdCancel);
        }
    }

    /**
     * Removing a command that is not on a Displayable does nothing in MIDP, so every command can
     * be removed without checking. Resetting commandsBuilt makes the next browse rebuild the base
     * set.
     */
    private void removeAllCommands() {
        this.removeCommand(cmdLeave);
        this.removeCommand(cmdStopInsert);
        this.removeCommand(cmdStartBreak);
        this.removeCommand(cmdStopBreak);
        this.removeCommand(cmdRestartBreak);
        this.removeCommand(cmdDone);
        this.removeCommand(cmdNotDone);
        this.removeCommand(cmdInsert);
        this.removeCommand(cmdPaste);
        this.removeCommand(cmdDetails);
        this.removeCommand(cmdNew);
        this.removeCommand(cmdCopy);
        this.removeCommand(cmdDelete);
        this.removeCommand(cmdRename);
        this.removeCommand(cmdSettings);
        this.removeCommand(cmdLightsOn);
        this.removeCommand(cmdLightsOff);
        this.removeCommand(cmdMove);
        this.removeCommand(cmdCancel);

        commandsBuilt = 0;
    }

    /**
     * Heights are always measured on the proportional plain face, which matches most fonts set in
     * this view.
     */
    private static int getFontHeight(int size) {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size).getHeight();
    }

    /**
     * The style argument is a flag: 0 is the selected item, 1 a neighbour slot, 2 the
     * pending activity in the edit panel. Indices outside 0..count-1 draw the start or end slot
     * instead of an activity.
     */
    private void drawListSlot(int index, Graphics graphics, int width, int style) {
        if (index < model.getActivityCount() && index >= 0) {
            drawActivityItem(model.getActivity(index), graphics, width, style);
        } else {
            drawSplitCell(graphics, width, style, index);
        }
    }

    /**
     * Draws a compact-layout neighbour as a rounded button with one label. Negative indices show
     * Dict.text(10) and the index equal to the count shows Dict.text(89). A countdown shows
     * Dict.text(21), and an exercise shows its name with set number and total sets of that name,
     * such as "Squat 3/4".
     */
    private void drawListItem(int index, Graphics graphics, int width, int height) {
        int lineHeight = getFontHeight(Font.SIZE_MEDIUM);
        int radius = Utils.roundToInt(height * 0.25f);
        int top = Utils.roundToInt((float)height * 0.5f - (float)lineHeight * 0.5f);

        String activityName = null;

        if (index < 0) {
            activityName = Dict.text(10);
        } else if (index == model.getActivityCount()) {
            activityName = Dict.text(89);
        } else {
            Task listActivity = model.getActivity(index);
            String listActivityName = listActivity.getName();

            if (listActivity.getType() == 0) { /* 0 = Exercise. */
                int currentRepeats = ((Exercise)listActivity).setNumber;
                int totalRepeats = model.countByName(listActivityName);

                // During a move the moved activity has been removed from the model, so one more is
                // counted when its name matches, keeping the total as it was.
                if (mode == 3) {
                    if (listActivityName.equals(pendingActivity.getName()) == true) {
                        totalRepeats = totalRepeats + 1;
                    }
                }

                activityName = listActivityName
                    + " "
                    + Integer.toString(currentRepeats)
                    + "/"
                    + Integer.toString(totalRepeats);
            } else {
                activityName = Dict.text(21);
            }
        }

        // Draw button.
        graphics.setColor(0x646464);
        graphics.fillRoundRect(0, 0, width, height, radius, radius);

        graphics.setColor(0xFFFF80);
        graphics.fillRoundRect(1, 1, width - 2, height - 2, radius, radius);

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        // The freshly inserted item is drawn bold during the blink's on phase.
        if (index == this.highlightIndex) {
            if (this.blinkOn) {
                graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            }
        }

        // Two spaces' width is kept free so the text does not touch the rounded edges.
        activityName = Utils.ellipsize(graphics, activityName, width - graphics.getFont().stringWidth("  "));

        graphics.setColor(0x646464);
        graphics.drawString(activityName, width / 2, top, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the place for an index outside the activity list. In neighbour style it is a box at
     * three quarters width with one label: Dict.text(10) for negative positions, otherwise
     * Dict.text(89). In the main position the full item is split in two halves: the upper half is
     * in the stripe colour and shows Dict.text(89); the lower half is in the header colour and
     * shows Dict.text(10).
     */
    private void drawSplitCell(Graphics g, int width, int style, int itemPosition) {
        int stripeColor = 0xFFCC99;
        int topFillColor = 0xDC2300;
        int bottomTextColor = 0xFFFFFF;
        int topTextColor = 0x000000;

        int itemHeight = this.rowHeight;
        int itemWidth = width;

        if (style == 1) {
            itemHeight = slotRowHeight;
            itemWidth = Utils.roundToInt(width * 0.75f);

            // Half the spare width on each side centres the box.
            int itemShift = (width - itemWidth) / 2;
            int radius = Utils.roundToInt(itemHeight * 0.25f);
            int lineHeight = getFontHeight(Font.SIZE_MEDIUM);
            int borderColor = 0x646464;

            String primaryText;
            int fillColor;
            int textColor;

            if (itemPosition < 0) {
                primaryText = Dict.text(10);
                fillColor = 0xDC5B42;
                textColor = 0xF9F9F9;
            } else {
                primaryText = Dict.text(89);
                fillColor = 0xFFD6AD;
                textColor = 0x646464;
            }

            g.translate(itemShift, 0);
            g.setColor(borderColor);
            g.fillRoundRect(0, 0, itemWidth, itemHeight, radius, radius);

            g.setColor(fillColor);
            g.fillRoundRect(1, 1, itemWidth - 2, itemHeight - 2, radius, radius);

            g.setColor(textColor);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            g.drawString(primaryText, itemWidth / 2, itemHeight / 2 - lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.translate(-itemShift, 0);

            return;
        }

        g.translate(0, 0);
        saveClip(g);
        g.setClip(0, 0, itemWidth, itemHeight);

        int backRadius = Utils.roundToInt(itemHeight * 0.25f);

        g.setColor(0x000000);
        g.fillRoundRect(0, 0, itemWidth, itemHeight, backRadius, backRadius);

        g.setColor(stripeColor);
        g.fillRoundRect(1, 1, itemWidth - 2, itemHeight - 2, backRadius, backRadius);

        // Clipping to the lower half and filling the same rounded shape again recolours only that
        // half and keeps its rounded corners; the black line then marks the split.
        g.setClip(0, itemHeight / 2, itemWidth, itemHeight / 2);

        g.setColor(topFillColor);
        g.fillRoundRect(1, 1, itemWidth - 2, itemHeight - 2, backRadius, backRadius);

        // Restores the caller's clip, which was saved before the full-cell clip was set.
        restoreClip(g);

        g.setColor(0x000000);
        g.drawLine(0, itemHeight / 2, itemWidth - 1, itemHeight / 2);

        int lineHeight = getFontHeight(Font.SIZE_LARGE);

        // Draw first row.
        g.setColor(topTextColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        // Labels are centred in their halves using integer steps: with itemHeight 82 the quarter
        // is 82 / 4 = 20, so the second label centres on 60, not 61.5.
        g.drawString(Dict.text(89), itemWidth / 2, itemHeight / 4 - lineHeight / 2, Graphics.TOP | Graphics.HCENTER);

        // Draw second row.
        g.setColor(bottomTextColor);
        g.drawString(Dict.text(10), itemWidth / 2, itemHeight / 4 * 3 - lineHeight / 2, Graphics.TOP | Graphics.HCENTER);

        g.translate(0, 0);
    }

    /**
     * Type 1 is drawn as a countdown dial; every other type is cast to Exercise and drawn as a
     * card.
     */
    private void drawActivityItem(Task activity, Graphics graphics, int width, int style) {
        int activityType = activity.getType();

        if (activityType == 1) {
            drawTimerItem((Countdown)activity, graphics, width, style);
        } else {
            drawSessionItem((Exercise)activity, graphics, width, style);
        }
    }

    /**
     * Draws a countdown as a square dial of side outerSize, centred in the width. An outer pie
     * shows the seconds, an inner disc inset by an eighth with 75% diameter covers its middle, and
     * the time is written on it as mm:ss. Example: outerSize 80 gives diameter 60 and inset 10.
     * Style 1 uses lighter colours and the slot height, and style 2 is grey.
     */
    private void drawTimerItem(Countdown activity, Graphics graphics, int width, int style) {
        int minuteCount = activity.getRemainingMinutes();
        int secondCount = activity.getRemainingSeconds();
        int fillColor = 0xDC2300;
        int progressColor = 0x000000;
        int textColor = 0xFFFFFF;

        if (style == 1) {
            fillColor = 0xDC5B42;
            progressColor = 0x646464;
            textColor = 0xF9F9F9;
        } else if (style == 2) {
            fillColor = 0x7F7F7F;
            progressColor = 0x000000;
            textColor = 0xFFFFFF;
        }

        int outerSize = rowHeight;

        if (style == 1) {
            outerSize = slotRowHeight;
        }

        float insetAdjustment = outerSize * 0.25f;
        int diameter = Utils.roundToInt((float)outerSize - insetAdjustment);
        int horizontalShift = Utils.roundToInt(width / 2.0f - ((float)outerSize / 2.0f));
        int verticalInset = Utils.roundToInt(outerSize * 0.125f);

        graphics.translate(horizontalShift, 0);

        int fontSize = Font.SIZE_LARGE;

        if (style == 1) {
            fontSize = Font.SIZE_SMALL;
        }

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);

        // The blink highlight applies to slots only; getIndex() is compared with highlightIndex as
        // a list index.
        if ((mode == 1 || mode == 2 || mode == 3) && style != 2) {
            if (activity.getIndex() == highlightIndex) {
                if (blinkOn) {
                    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize);
                    progressColor = 0x7F7F7F;
                }
            }
        }

        // The pie starts at 12 o'clock and grows counter-clockwise by 6 degrees per second: 15 s
        // gives 90 degrees, whole minutes with 0 s give a full circle, and 0:00 gives no pie.
        if (secondCount != 0 || minuteCount != 0) {
            int arcAngle = 360;

            if (secondCount > 0) {
                arcAngle = (secondCount * 6);
            }

            graphics.setColor(progressColor);
            graphics.fillArc(0, 0, outerSize, outerSize, 90, arcAngle);
        }

        graphics.setColor(fillColor);
        // A 360-degree arc is a full disc, covering all but an outer ring of the pie.
        graphics.fillArc(verticalInset, verticalInset, diameter, diameter, 270, 360);

        String minuteWord = String.valueOf(minuteCount);

        // Both parts are zero-padded, so 5 minutes 7 seconds reads 05:07.
        if (minuteCount < 10) {
            minuteWord = "0" + minuteWord;
        }

        String secondWord = String.valueOf(secondCount);

        if (secondCount < 10) {
            secondWord = "0" + secondWord;
        }

        String remainingLabel = minuteWord + ":" + secondWord;

        graphics.setColor(textColor);
        graphics.setFont(font);

        int fontHeight = getFontHeight(fontSize);
        int timerTop = Utils.roundToInt((float)outerSize * 0.5f - (float)fontHeight * 0.5f);

        graphics.drawString(remainingLabel, outerSize / 2, timerTop, Graphics.TOP | Graphics.HCENTER);
        graphics.translate(-horizontalShift, 0);
    }

    /**
     * Draws an exercise as a rounded card. The name runs along a top band and the state label
     * along a bottom band, and the weight and reps sit in an inner panel between them. Colours
     * come from the style (0 main, 1 neighbour, 2 pending) and the state, and neighbour cards are
     * three quarters wide and centred.
     */
    private void drawSessionItem(Exercise activity, Graphics graphics, int width, int style) {
        String activityName = activity.getName();
        String activityRepeat = Integer.toString(activity.setNumber);
        String activityCount = Integer.toString(model.countByName(activityName));
        String activityWeight = Utils.floatToString(activity.weight);
        String activityReps = Integer.toString(activity.reps);

        int itemShift = 0;
        int activityPadding = 0;
        int activityFontSize = 0;
        int backRectHeight = 0;
        int backFillWidth = 0;

        String prefixWord = null;

        int countBackColor = 0xFFFF00;
        int primaryBackColor = 0xDC2300;
        int primaryTextColor = 0xFFFFFF;
        int secondaryTextColor = 0xFFFFFF;
        int infoTextColor = 0x000000;
        int borderColor = 0x000000;

        // Despite its name, activityPadding holds a font size constant for the weight and reps
        // text.
        activityPadding = smallFontSize;
        activityFontSize = largeFontSize;
        backRectHeight = rowHeight;
        backFillWidth = width;

        if (style == 1) {
            activityPadding = slotInfoFontSize;
            activityFontSize = slotNameFontSize;
            backRectHeight = slotRowHeight;

            backFillWidth = Utils.roundToInt(width * 0.75f);
            itemShift = (width - backFillWidth) / 2;
        } else if (style == 2) {
            countBackColor = 0xF9F9F9;
            primaryBackColor = 0x646464;
            primaryTextColor = 0xFFFFFF;
            infoTextColor = 0x000000;
            secondaryTextColor = primaryTextColor;
            borderColor = 0x000000;
        }

        graphics.translate(itemShift, 0);

        int radius = Utils.roundToInt(0.25f * backRectHeight);
        // The inner panel uses half the card's corner radius.
        int countRadius = Utils.roundToInt(0.25f * (float)backRectHeight / 2.0f);

        int state = activity.state;

        // State 0 shows Dict.text(70) and state 2 shows Dict.text(12); any other state shows
        // "Unknown" with the style's default colours.
        if (state == 0) {
            prefixWord = Dict.text(70);

            if (style == 0) {
                countBackColor = 0xFFFF00;
                primaryBackColor = 0xDC2300;
                primaryTextColor = 0xFFFFFF;
                infoTextColor = 0x000000;
                secondaryTextColor = primaryTextColor;
                borderColor = 0x000000;
            } else if (style == 1) {
                countBackColor = 0xFFFF4D;
                primaryBackColor = 0xDC5B42;
                primaryTextColor = 0xF9F9F9;
                infoTextColor = 0x646464;
                secondaryTextColor = primaryTextColor;
                borderColor = 0x646464;
            }
        } else if (state == 2) {
            prefixWord = Dict.text(12);

            if (style == 0) {
                countBackColor = 0xFFFFCC;
                primaryBackColor = 0xFFCC99;
                primaryTextColor = 0x000000;
                infoTextColor = 0x000000;
                secondaryTextColor = 0x000000;
                borderColor = 0x000000;
            } else if (style == 1) {
                countBackColor = 0xFFFFD6;
                primaryBackColor = 0xFFD6AD;
                primaryTextColor = 0x646464;
                infoTextColor = 0x646464;
                secondaryTextColor = primaryTextColor;
                borderColor = 0x646464;
            }
        } else {
            prefixWord = "Unknown";
        }

        Font activityFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, activityFontSize);

        // The inserted card blinks bold with a light border in edit modes; the pending card itself
        // (style 2) never blinks.
        if ((mode == 1 || mode == 2 || mode == 3) && style != 2) {
            if (activity.getIndex() == highlightIndex) {
                if (blinkOn) {
                    activityFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, activityFontSize);
                    borderColor = 0xF9F9F9;
                }
            }
        }

        graphics.setColor(borderColor);
        graphics.fillRoundRect(0, 0, backFillWidth, backRectHeight, radius, radius);

        graphics.setColor(primaryBackColor);
        graphics.fillRoundRect(1, 1, backFillWidth - 2, backRectHeight - 2, radius, radius);

        int typePadding = largeLineHeight + 1;

        if (style == 1) {
            typePadding = mediumLineHeight + 1;
        }

        int typeTop = backRectHeight - (typePadding * 2);

        // Draw inner panel.
        graphics.setColor(borderColor);
        graphics.fillRoundRect(3, typePadding, backFillWidth - 6, typeTop, countRadius, countRadius);

        graphics.setColor(countBackColor);
        graphics.fillRoundRect(3 + 1, typePadding + 1, backFillWidth - 6 - 2, typeTop - 2, countRadius, countRadius);

        // Draw activity name.
        graphics.setFont(activityFont);
        graphics.setColor(primaryTextColor);

        String suffix = "";

        int subWidth = 0;

        // The pending card carries its mode marker on both sides of the name; other cards in
        // larger layouts append " set/total". Each suffix is measured first so the name is
        // shortened to leave it room.
        if (style == 2) {
            if (mode == 1 || mode == 2) {
                suffix = "+";
                subWidth = activityFont.stringWidth(suffix + " ");
                subWidth = subWidth * 2;
            } else if (mode == 3) {
                suffix = "m";
                subWidth = activityFont.stringWidth(suffix + " ");
                subWidth = subWidth * 2;
            }
        } else {
            if (layoutStyle == 2 || layoutStyle == 1) {
                suffix = " " + activityRepeat + "/" + activityCount;
                subWidth = activityFont.stringWidth(suffix);
            }
        }

        String drawName = Utils.ellipsize(graphics, activityName, backFillWidth - subWidth - radius);

        if (style == 2) {
            if (mode == 1 || mode == 2 || mode == 3) {
                drawName = suffix + " " + drawName + " " + suffix;
            }
        } else {
            if (layoutStyle == 2 || layoutStyle == 1) {
                drawName = drawName + suffix;
            }
        }

        int bottomTextTop = 2;

        graphics.drawString(drawName, backFillWidth / 2, bottomTextTop, Graphics.TOP | Graphics.HCENTER);

        // Draw state label.
        graphics.setColor(secondaryTextColor);
        graphics.drawString(prefixWord, backFillWidth / 2, backRectHeight - typePadding, Graphics.TOP | Graphics.HCENTER);

        // Draw weight and sets.
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, activityPadding));
        graphics.setColor(infoTextColor);

        // Neighbour cards (style 1) put weight and reps on one centred line. Main and pending
        // cards use right/left aligned label and value pairs that meet at the card's centre.
        if (style != 0 && style != 2) {
            graphics.drawString(Dict.text(90) + ": " + activityWeight + "  " + Dict.text(91) + ": " + activityReps,
                backFillWidth / 2, backRectHeight / 2 - smallLineHeight / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Spreads the free height of the inner panel into equal gaps: two lines leave three
            // gaps, and the compact layout's three lines (set, weight, reps) leave four. Example:
            // panel 48 and 16 px lines give (48 - 32) / 3 = 5.33.
            float center = (typeTop - 2 * smallLineHeight) / 3.0f;

            if (layoutStyle == 0) {
                center = (typeTop - 3 * smallLineHeight) / 4.0f;
            }

            String weightWord = Dict.text(24) + ": ";
            String repsWord = Dict.text(23) + ": ";

            if (layoutStyle == 0) {
                int topRepeat = Utils.roundToInt(backRectHeight / 2.0f - center - smallLineHeight - ((float)smallLineHeight / 2.0f));

                graphics.drawString(Dict.text(39) + ": ", backFillWidth / 2, topRepeat, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(" " + activityRepeat + "/" + activityCount, backFillWidth / 2, topRepeat, Graphics.TOP | Graphics.LEFT);
            }

            if (layoutStyle != 2 && layoutStyle != 1) {
                int middleWeight = backRectHeight / 2 - smallLineHeight / 2;

                graphics.drawString(weightWord, backFillWidth / 2, middleWeight, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(" " + activityWeight, backFillWidth / 2, middleWeight, Graphics.TOP | Graphics.LEFT);
            } else {
                int middleWeight = Utils.roundToInt(backRectHeight / 2.0f - (center / 2.0f) - (float)smallLineHeight);

                graphics.drawString(weightWord, backFillWidth / 2, middleWeight, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(" " + activityWeight, backFillWidth / 2, middleWeight, Graphics.TOP | Graphics.LEFT);
            }

            if (layoutStyle != 2 && layoutStyle != 1) {
                int bottomReps = Utils.roundToInt(backRectHeight / 2.0f + center + ((float)smallLineHeight / 2.0f));

                graphics.drawString(repsWord, backFillWidth / 2, bottomReps, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(" " + activityReps, backFillWidth / 2, bottomReps, Graphics.TOP | Graphics.LEFT);
            } else {
                int middleReps = Utils.roundToInt(backRectHeight / 2.0f + (center / 2.0f));

                graphics.drawString(repsWord, backFillWidth / 2, middleReps, Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(" " + activityReps, backFillWidth / 2, middleReps, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.translate(-itemShift, 0);
    }

    /**
     * Tick of the insert highlight: each switch from on to off counts one flash, which the
     * highlight timer task checks to stop.
     */
    public final void blinkTick() {
        if (blinkOn) {
            ++beepCount;
            blinkOn = false;
        } else {
            blinkOn = true;
        }

        this.repaint();
    }

    /**
     * Tick of the countdown alarm, run every 500 ms. The on phase starts vibration, raises the
     * backlight to full or to brightLevel when the lights are on, plays the sound only on the
     * first on phase and counts the flash; the off phase stops vibration and darkens the light.
     * Starting from off, the fifth on phase lands on the tenth tick and the eleventh tick stops
     * the alarm, so it runs about five seconds.
     */
    public final void blink() {
        boolean vibra = midlet.getVibraAlarm();
        boolean sound = midlet.getSoundAlarm();
        boolean flash = midlet.getBacklightAlarm();

        if (blinkOn) {
            if (vibra) {
                DeviceControl.startVibra(50, 500L);
            }

            if (flash) {
                int flashOn = 100;

                if (lightsOn) {
                    flashOn = TrainingView.brightLevel;
                }

                DeviceControl.setLights(0, flashOn);
            }

            if (sound && beepCount == 0) {
                playAlarmSound();
            }

            ++beepCount;
            blinkOn = false;
        } else {
            if (vibra) {
                DeviceControl.stopVibra();
            }

            if (flash) {
                DeviceControl.setLights(0, 0);
            }

            blinkOn = true;
        }

        this.repaint();
    }

    /**
     * Plays one alarm sound if a player was prepared; the volume is set again so a changed setting
     * takes effect. Mode 2 plays the MIDI resource, and mode 1 sets the tone sequence on the tone
     * player's ToneControl before starting. A MediaException is caught and ignored, while
     * vibration and light carry on.
     */
    private void playAlarmSound() {
        if (alarmMode == 0) {
            return;
        }

        volumeControl.setLevel(10 * midlet.getAlarmVolume());

        if (alarmMode == 2) {
            // Play custom notifier.
            try {
                player.prefetch();
                player.start();
            } catch (MediaException ex) {
            }

            return;
        } else if (alarmMode == 1) {
            byte[] melodySequence = {
                ToneControl.VERSION, 1,
                ToneControl.TEMPO, 50,
                ToneControl.RESOLUTION, 64,
                ToneControl.BLOCK_START, 0,
                ToneControl.C4, 8,
                70, 8,
                72, 8,
                75, 8,
                ToneControl.SILENCE, 8,
                72, 8,
                75, 48,
                ToneControl.BLOCK_END, 0,
                ToneControl.PLAY_BLOCK, 0
            };

            // Play default alarm tone.
            try {
                ToneControl toneControl = (ToneControl)player.getControl("ToneControl");
                toneControl.setSequence(melodySequence);

                player.prefetch();
                player.start();
            } catch (MediaException ex) {
            }

            return;
        }
    }

    /**
     * Called with the activity that raised the alarm. The selection follows the model's active
     * index first, then, for a countdown, a modal alert is shown that only the user can close.
     * Blinking starts only if the view is on screen and at least one of light, sound or vibration
     * is enabled, and stops after five on phases.
     */
    public final void onAlarm(Task activity) {
        this.syncSelectionFromModel();
        this.updateCommands();
        this.repaint();

        int type = activity.getType();

        if (type == 1) {
            timeoutAlert = new Alert("", Dict.text(63), null, null);
            timeoutAlert.setCommandListener(this);
            timeoutAlert.setTimeout(Alert.FOREVER);

            if (this.isShown()) {
                // Because this view is the alert's listener, dismissing does not return to a
                // screen by itself; commandAction sends the dismiss to advanceSelection, which
                // shows this canvas again.
                Display.getDisplay(midlet).setCurrent(timeoutAlert);

                if (midlet.getBacklightAlarm() ||
                    midlet.getSoundAlarm() ||
                    midlet.getVibraAlarm())
                {
                    // blinkTimer is the same field the insert highlight uses, so a highlight or
                    // alarm still running is stopped and its counters reset first.
                    if (blinkTimer != null) {
                        blinkTimer.cancel();

                        blinkOn = false;
                        beepCount = 0;
                    }

                    blinkTimer = new Timer();

                    TimerTask blinkTask = new TimerTask() {
                        public void run() {
                            if (beepCount >= 5) {
                                stopAlarm();

                                return;
                            }

                            blink();
                        }
                    };

                    blinkTimer.scheduleAtFixedRate(blinkTask, 0L, 500L);
                }
            }
        }
    }

    /**
     * Steps to the next activity unless the last one is selected (with 5 activities, 4 stays 4),
     * silences the alarm and shows this canvas.
     */
    private void advanceSelection() {
        if (this.selected < model.getActivityCount() - 1) {
            this.selected += 1;
        }

        this.stopAlarm();
        this.updateCommands();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Resets the blink counters and cancels the timer, which cannot be reused, so the next alarm
     * or highlight builds a new one. It then stops vibration and the sound and sets the backlight
     * back to the user's choice: brightLevel if lights were switched on, otherwise off.
     */
    public final void stopAlarm() {
        this.beepCount = 0;
        this.blinkOn = false;

        if (blinkTimer != null) {
            blinkTimer.cancel();
        }

        DeviceControl.stopVibra();

        if (player != null) {
            try {
                player.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }

        if (lightsOn) {
            DeviceControl.setLights(0, brightLevel);
        } else {
            DeviceControl.setLights(0, 0);
        }
    }

    /**
     * Yes deletes the selected activity and keeps the selection in range: with 3 activities,
     * deleting index 2 leaves 2 and selection 1; deleting the only one leaves selection -1 and the
     * empty-training commands. No simply returns to this canvas.
     */
    private void handleDeleteCommand(Command command) {
        if (command == cmdYes) {
            model.deleteActivity(this.selected);

            int count = model.getActivityCount();

            if (this.selected >= count) {
                this.selected = count - 1;
            }

            this.updateCommands();

            Alert deletedAlert = new Alert(null, Dict.text(69), null, AlertType.CONFIRMATION);
            Display.getDisplay(midlet).setCurrent(deletedAlert, this);

            return;
        }

        if (command == cmdNo) {
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    /**
     * Answers the leave question. Answers arriving while the background save runs are ignored. Yes
     * stores the training as paused and marks its list entry; No unmarks it. The active index is
     * then reset and the backlight switched off. The save and return to the list run only if the
     * paused save did not fail; otherwise the error alert leads to the list.
     */
    private void handleConfirmCommand(Command command) {
        if (worker != null && worker.isAlive()) {
            return;
        }

        boolean saveFailed = false;

        if (command.equals(cmdYes)) {
            TrainingServer server = new TrainingServer();

            try {
                // Runs before activeIndex is reset below, so the paused copy holds the active
                // index as it was.
                server.savePausedTraining(model);
                listMenu.markSelected(listMenu.getSelectedIndex());
            } catch (RecordStoreFullException exception) {
                Alert failureAlert = new Alert(null, Dict.text(25), null, AlertType.ERROR);
                Display.getDisplay(midlet).setCurrent(failureAlert, listMenu.list);
                saveFailed = true;
            } catch (RecordStoreNotFoundException exception) {
                Alert failureAlert = new Alert("TrainingView::commandAction: RecordStoreNotFoundException");
                Display.getDisplay(midlet).setCurrent(failureAlert, listMenu.list);
                saveFailed = true;
            } catch (RecordStoreException exception) {
                Alert failureAlert = new Alert("TrainingView::commandAction: RecordStoreException");
                Display.getDisplay(midlet).setCurrent(failureAlert, listMenu.list);
                saveFailed = true;
            }
        } else if (command == cmdNo) {
            listMenu.unmarkSelected(listMenu.getSelectedIndex());
        }

        // Resetting the active index makes a later view of this training start on activity 0.
        model.activeIndex = -998;

        turnOffLights();

        if (!saveFailed) {
            saveInBackground();
        }
    }

    /**
     * Copies the model's active index into the selection, so the highlighted item follows whatever
     * activity the model made active.
     */
    private void syncSelectionFromModel() {
        this.selected = model.activeIndex;
    }

    /**
     * Opens the detail screen for the selected activity; buildForm must run before show, and the
     * navigator lets the screen return here.
     */
    private void openDetails() {
        Task selectedItem = model.getActivity(this.selected);

        /* Open details view for the item. */
        ItemEditScreen editScreen = new ItemEditScreen(midlet, selectedItem);
        editScreen.navigator = this;
        editScreen.buildForm();
        editScreen.show();
    }

    /**
     * Darkens the backlight only if the user switched it on; lightsOn keeps its value.
     */
    private void turnOffLights() {
        if (lightsOn) {
            DeviceControl.setLights(0, 0);
        }
    }

    /**
     * Ends everything the view started: a running countdown (type 1 in state 1) is finished, the
     * blink and clock timers are cancelled and the player is stopped and closed. A closed player
     * cannot be started again, so this runs only when the view is left.
     */
    private void closeResources() {
        Task activity = (Task)model.getActiveActivity();

        if (activity != null) {
            /* Stop a running countdown. */
            if (activity.getType() == 1) {
                if (activity.state == 1) {
                    activity.finish();
                }
            }
        }

        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }

        repaintTimer.cancel();

        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Inserts the activity at index and moves the selection there. An inserted activity in state 1
     * is made active again at its new index. On any record store failure an alert is shown, the
     * selection is left unchanged and false is returned; a full store shows the Dict.text(25)
     * message.
     */
    private boolean saveActivity(Task activity, int index) {
        try {
            /* Save prepared item as training activity. */
            model.insertActivity(activity, index);

            if (activity.state == 1) {
                model.setActiveActivity(index);
            }

            this.selected = index;
            return true;
        } catch (RecordStoreFullException ex) {
            Alert errorAlert = new Alert(null, null, null, AlertType.INFO);
            errorAlert.setString(Dict.text(25));
            Display.getDisplay(midlet).setCurrent(errorAlert);
        } catch (RecordStoreNotFoundException ex) {
            Alert errorAlert = new Alert(null, null, null, AlertType.ERROR);
            errorAlert.setString("TrainingView::addActivity: RecordStoreNotFoundException");
            Display.getDisplay(midlet).setCurrent(errorAlert);
        } catch (RecordStoreException ex) {
            Alert errorAlert = new Alert(null, null, null, AlertType.ERROR);
            errorAlert.setString("TrainingView::addActivity: RecordStoreException");
            Display.getDisplay(midlet).setCurrent(errorAlert);
        }

        return false;
    }

    /**
     * Repaints only for countdowns whose index is the selected one or a neighbour, the three
     * positions the list can show; other updates are not drawn until the next repaint.
     */
    public final void onActivityUpdated(Task activity) {
        int type = activity.getType();

        if (type == 1) {
            int index = activity.getIndex();

            if (index == this.selected
                || index == this.selected - 1
                || index == this.selected + 1)
            {
                this.repaint();
            }
        }
    }
}
