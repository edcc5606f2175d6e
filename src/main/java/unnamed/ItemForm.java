/*
 * Builds and handles a form that creates one activity for a TrainingView: an Exercise in mode 0, a
 * Countdown otherwise. buildForm must run before show or commandAction, since both use the form it
 * creates. On the add command the fields are read by index, turned into a new activity and passed
 * to the owner through setActivity before the owner is shown again. Back opens a ModeSelectScreen
 * instead.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class ItemForm implements CommandListener {
    public Form form;
    
    private MIDlet midlet;
    private TrainingView owner;
    
    // 0 edits an exercise, anything else a break
    private int mode;

    public ItemForm(MIDlet midlet, TrainingView owner, int mode) {
        this.midlet = midlet;
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * Field order is fixed here and read back by index in commandAction. Exercise mode has name,
     * weight and reps. Break mode has minutes then seconds, each at most two digits.
     */
    public final void buildForm() {
        if (mode == 0) {
            form = new Form(Dict.text(18));
            form.append(new TextField(Dict.text(19), null, 25, TextField.ANY));
            form.append(new TextField(Dict.text(24), null, 6, TextField.DECIMAL));
            form.append(new TextField(Dict.text(23), null, 4, TextField.NUMERIC));
        } else {
            form = new Form(Dict.text(22));
            form.append(new TextField(Dict.text(41) + ":" , null, 2, TextField.NUMERIC));
            form.append(new TextField(Dict.text(42) + ":" , null, 2, TextField.NUMERIC));
        }
        // Both commands are made inline and not kept, so commandAction tells them apart by command
        // type and label rather than by reference.
        form.addCommand(new Command(Dict.text(8), Command.BACK, 1));
        form.addCommand(new Command(Dict.text(34), Command.ITEM, 1));
        
        form.setCommandListener(this);
    }

    private void openEditor() {
        ModeSelectScreen editor = new ModeSelectScreen(midlet, owner); 
        editor.showScreen();
    }

    private String getName() {
        String name = ((TextField)form.get(0)).getString();
        return name;
    }

    public final void show() {
        Display.getDisplay(midlet).setCurrent(form);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // Any BACK-type command opens a new ModeSelectScreen without reading the fields.
        if (cmd.getCommandType() == Command.BACK) {
            openEditor();
            return;
        }
        
        String label = cmd.getLabel();
        if (label.equals(Dict.text(34))) {
            Task act = null;
            if (mode == 0) {
                String name = getName();
                // Only the name is required; a blank weight or reps field becomes "0" below.
                if (name.equals("")) {
                    Alert alert = new Alert(Dict.text(18), Dict.text(67),
                            null, AlertType.ERROR);
                    Display.getDisplay(midlet).setCurrent(alert);
                    return;
                    
                }
                String weightStr = ((TextField)form.get(1)).getString();
                // Blank weight or reps are read as zero.
                if (weightStr.equals("")) {
                    weightStr = "0";
                }
                String repsStr = ((TextField)form.get(2)).getString();
                if (repsStr.equals("")) {
                    repsStr = "0";
                }
                
                // Weight may hold a fraction, e.g. "12.5", while reps are a whole number.
                float weight = Utils.parseFloatOrZero(weightStr);
                int reps = Utils.parseIntOrZero(repsStr);
                
                act = new Exercise(name, reps, weight); 
            } else {
                String minutesStr = ((TextField)form.get(0)).getString();
                String secondsStr = ((TextField)form.get(1)).getString();
                
                int minutes = Utils.parseIntOrZero(minutesStr);
                int seconds = Utils.parseIntOrZero(secondsStr);
                int time = Utils.toSecondsFromMinutes(minutes, seconds);
                act = new Countdown(time);
            }
            // A new activity object is made on every add; nothing already held by the owner is
            // edited in place.
            owner.setActivity(act);
            owner.show();
        }
    }
}
