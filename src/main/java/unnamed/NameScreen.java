/*
 * Asks for a training name in a TextBox and acts on Save or Back. create must run before show,
 * since it builds the text box filled with the training's current name. On Save the name is
 * checked against the menu's existing names and for emptiness, then stored on the training. A
 * training not stored yet continues to an EntryEditForm, while a stored one is saved through the
 * menu and confirmed.
 */
package unnamed;

import application.TAMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class NameScreen implements CommandListener {

    private MIDlet midlet;
    private Training training;
    private TrainingListMenu menu;
    private EntryEditForm form;
    private TextBox textBox = null;

    private Command saveCommand = new Command(Dict.text(48), Command.OK, 1);
    private Command backCommand = new Command(Dict.text(49), Command.CANCEL, 1);

    public NameScreen() {
        super();
    }

    public NameScreen(MIDlet midlet, Training training, TrainingListMenu menu) {
        this.midlet = midlet;
        this.training = training;
        this.menu = menu;
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
            menu.showScreen();
        } else if (cmd == saveCommand) {
            String newName = textBox.getString();
            boolean contained = menu.nameExists(newName);
            if (contained) {
                Alert alert = new Alert(Dict.text(15), Dict.text(68),
                        null, AlertType.ERROR);
                Display.getDisplay(midlet).setCurrent(alert);
                return;
            }
            if (newName.equals("")) {
                
                Alert alert = new Alert(Dict.text(15), Dict.text(66),
                        null, AlertType.ERROR);
                Display.getDisplay(midlet).setCurrent(alert);
                return;
            }
            // The name is set only after both checks pass, so a refused name leaves the training
            // unchanged.
            training.name = newName;
            // -1 marks a training that is not stored yet
            if (training.recordId == -1) {
                // The form is made once and reused, so coming back here through its Back and
                // saving again returns to the same form with its fields as they were left.
                if (form == null) {
                    form = new EntryEditForm((TAMIDlet) midlet, training, this, menu);
                }
                Display.getDisplay(midlet).setCurrent(form);
            } else {
                menu.saveTraining(training);
                Alert alert = new Alert(null, Dict.text(27), null, AlertType.CONFIRMATION);
                // The confirmation alert returns to the menu list when dismissed.
                Display.getDisplay(midlet).setCurrent(alert, menu.list);
            }
        }
    }
    public final void show() {
        Display.getDisplay(midlet).setCurrent(textBox);
    }

    public final void create() {
        textBox = NameScreen.createTextBox();
        textBox.setString(training.getName());
        textBox.addCommand(saveCommand);
        textBox.addCommand(backCommand);
        textBox.setCommandListener(this);
    }

    private static TextBox createTextBox() {
        // Uses the same 25-character, capitalised-words, non-predictive settings as
        // EntryEditForm's name field.
        TextBox newBox = new TextBox(Dict.text(15), "",
                25, TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE);
        return newBox;
    }
}
