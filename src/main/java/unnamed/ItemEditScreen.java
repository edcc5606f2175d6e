/*
 * Builds and handles an edit form for one task. An exercise gets a centred header plus weight and
 * reps fields, and a Countdown break gets minutes and seconds fields. The caller sets navigator,
 * calls buildForm and then calls show. On Save the typed text is parsed back into the task; on
 * Back nothing changes. In both cases control returns to navigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Form for editing one task. getType() gives its kind: 0 shows the exercise's weight and reps, 1
 * shows a break's minutes and seconds.
 */
public final class ItemEditScreen implements CommandListener {

    private MIDlet midlet;
    public Form form;
    /**
     * This must be set before the user can press a command, or commandAction throws
     * NullPointerException.
     */
    public TrainingView navigator;
    private Task activity;

    public final void buildForm() {
        int t = activity.getType();
        String title = t == 0 ? Dict.text(43) : Dict.text(44);
        form = new Form(title);
        form.addCommand(new Command(Dict.text(8), Command.BACK, 1));
        // Save is an ITEM command, and commandAction tells it apart from other non-back commands
        // only by its label.
        form.addCommand(new Command(Dict.text(16), Command.ITEM, 1));
        form.setCommandListener(this);
        form.deleteAll();
        if (t == 1) {
            String strMin = Utils.blankIfZero(String.valueOf(((Countdown) activity).getMinutes()));
            String strSec = Utils.blankIfZero(String.valueOf(((Countdown) activity).getSeconds()));
            form.append(new TextField(Dict.text(41), strMin, 2, TextField.NUMERIC));
            form.append(new TextField(Dict.text(42), strSec, 2, TextField.NUMERIC));
        }
        if (t == 0) {
            String name = activity.getName();
            // The header reads like Squat 2/3. The set number comes from the exercise, and the
            // total comes from counting every task in the training with the same name, whatever
            // its type.
            int setNumber = ((Exercise) activity).setNumber;
            int setCount = activity.training.countByName(name);
            String rep = setNumber + "/" + setCount;
            name = name + ' ' + rep;
            String strReps = Utils.blankIfZero(String.valueOf(((Exercise) activity).reps));
            String strWeight = Utils.blankIfZero(Utils.floatToString(((Exercise) activity).weight));
            StringItem stringItem = new StringItem("", name);
            stringItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
            form.append(stringItem);
            // Weight and reps land at form indexes 1 and 2, behind the header at 0. commandAction
            // reads them by these indexes, so the append order must stay as it is.
            form.append(new TextField(Dict.text(24), strWeight, 6, TextField.DECIMAL));
            form.append(new TextField(Dict.text(23), strReps, 4, TextField.NUMERIC));
        }
    }

    public ItemEditScreen(MIDlet midlet, Task activity) {
        this.midlet = midlet;
        this.activity = activity;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() != Command.BACK) {
            if (!command.getLabel().equals(Dict.text(16))) {
                return;
            }
            int t = activity.getType();
            if (t == 1) {
                // For a break the minutes and seconds fields sit at indexes 0 and 1, because no
                // header is appended.
                int minutes = Utils.parseIntOrZero(((TextField) form.get(0)).getString());
                int seconds = Utils.parseIntOrZero(((TextField) form.get(1)).getString());
                int totalSeconds = Utils.toSecondsFromMinutes(minutes, seconds);
                ((Countdown) activity).setTime(totalSeconds);
            }
            if (t == 0) {
                float weight = Utils.parseFloatOrZero(((TextField) form.get(1)).getString());
                int reps = Utils.parseIntOrZero(((TextField) form.get(2)).getString());
                ((Exercise) activity).reps = reps;
                ((Exercise) activity).weight = weight;
            }
        }
        // Back skips the block above, so the typed values are discarded.
        navigator.show();
    }

    public final void show() {
        Display.getDisplay(midlet).setCurrent(form);
    }
}
