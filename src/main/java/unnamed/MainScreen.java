/*
 * Runs the main menu along with the status and registration forms, all handled by one
 * commandAction that branches on which screen sent the command. Menu entries are told apart by
 * comparing the selected string with the same Dict texts used to build the list. The training list
 * is opened on a worker thread, and menu commands are ignored while that thread runs. The status
 * from TAMIDlet's getRegStatus, read as 1, 2 or 3, decides what the status and register screens
 * show.
 */
package unnamed;

import application.TAMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public final class MainScreen extends ListScreen {
    private Form registerForm = null;
    private Form statusForm = null;
    private Alert alert = null;

    private Command exitCommand = new Command(Dict.text(7), Command.EXIT, 1);
    private Command backCommand = new Command(Dict.text(8), Command.BACK, 1);
    private Command selectCommand = new Command(Dict.text(11),
            Command.ITEM, 1);
    private Command registerCommand = new Command(Dict.text(16),
            Command.ITEM, 1);

    /**
     * Set when the training list is opened; commandAction tests isAlive on it to ignore the menu
     * during that work.
     */
    private Thread worker = null;
    
    public MainScreen(MIDlet midlet) {
        // The title comes from the MIDlet-Name property; the four items are matched by text in
        // commandAction, so their order can change without breaking selection.
        super(midlet, midlet.getAppProperty("MIDlet-Name"), 
                new String [] {
                    Dict.text(9),
                    Dict.text(77),
                    Dict.text(6),
                    Dict.text(7)
        });
        
        list.addCommand(exitCommand);
        // In an implicit list, choosing an item delivers this select command, so every item choice
        // arrives as selectCommand.
        list.setSelectCommand(selectCommand);
        list.setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (disp == list) {
            // Is a dialog active
            if (worker != null && worker.isAlive()) {
                return;
            }
            
            if (cmd == exitCommand) {
                midlet.notifyDestroyed();
            } else if (cmd == selectCommand) {
                int idx = ((List)disp).getSelectedIndex();
                String text = ((List)disp).getString(idx);
                
                if (text.equals(Dict.text(9))) {
                    // With status 2 the training list is not opened; an alert showing the
                    // registration URL stays until dismissed and then returns to the list.
                    if (((TAMIDlet)midlet).getRegStatus() == 2) {
                        String errText = Dict.text(85) + " " + ((TAMIDlet)midlet).getRegURL();
                        Alert alert = new Alert("", errText, null, AlertType.INFO);
                        alert.setTimeout(Alert.FOREVER);
                        Display.getDisplay(midlet).setCurrent(alert, list);
                        return;
                    } else {
                        // Open the training list in a worker thread
                        worker = new Thread() {
                            private final MainScreen screen;
                            {
                                screen = MainScreen.this;
                            }
                            public final void run() {
                                MainScreen.runShowTrainings(screen);
                            }
                        };
                        worker.start();
                    }

                } else if (text.equals(Dict.text(77))) {
                    showRegister();
                } else if (text.equals(Dict.text(6))) {
                    showStatus();
                } else if (text.equals(Dict.text(7))) {
                    midlet.notifyDestroyed();
                }                
            }
        } else if (disp == statusForm) {
            if (cmd == backCommand) {
                showScreen();
                // Cleared on the way out; showStatus builds a new form on every visit.
                statusForm = null;
            }
        } else if (disp == registerForm) {
            if (cmd == backCommand) {
                showScreen();
                registerForm = null;
            } else if (cmd == registerCommand) {
                String name = ((TextField)registerForm.get(0)).getString();
                String code = ((TextField)registerForm.get(1)).getString();
                
                // On success the alert leads back to the main list; on failure it returns to
                // registerForm, where the entered text can be corrected.
                boolean ok = ((TAMIDlet)midlet).register(name, code);
                if (ok) {
                    alert = new Alert("", Dict.text(80), null, AlertType.CONFIRMATION);
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(midlet).setCurrent(alert, list);
                } else {
                    alert = new Alert("", Dict.text(81), null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(midlet).setCurrent(alert, registerForm);
                }
            }
        }
    }
    
    private void showTrainings() {
        // Runs on the worker thread, so loadNames works off the event thread after commandAction
        // has returned.
        TrainingListMenu trainingsMenu = new TrainingListMenu(midlet);
        trainingsMenu.loadNames();
    }

    private void showStatus() {
        String text;
        String name = midlet.getAppProperty("MIDlet-Name");
        String version = Dict.text(73) + ": " + midlet.getAppProperty("MIDlet-Version");
        String url = Dict.text(74) + ": " + midlet.getAppProperty("MIDlet-Info-URL");
        String reg = "";
        
        int status = ((TAMIDlet)midlet).getRegStatus();
        if (status == 3) {
            reg = Dict.text(82) + ": " + ((TAMIDlet)midlet).getRegData();
        } else if (status == 1) {
            long left = ((TAMIDlet)midlet).getTrialLeftMilis();
            int leftDays = Utils.millisToDays(left); 
            String daysStr = Dict.text(86);
            // Exactly one day swaps in Dict.text(93); any other count, 0 included, keeps
            // Dict.text(86).
            if (leftDays == 1) {
                daysStr = Dict.text(93);
            }
            // With 5 days left this reads: the label, ": ", 5, a space and the lowercased word.
            reg = Dict.text(84) + ": " + leftDays + " " + daysStr.toLowerCase();
        } else if (status == 2) {
            reg = Dict.text(83);
        }
        
        statusForm = new Form(Dict.text(6));
        // The lines are joined with newlines into one plain StringItem; a status other than 1, 2
        // or 3 leaves the last line empty.
        text = name + "\n" + version + "\n" + url + "\n" + reg;
        StringItem item = new StringItem("", text, Item.PLAIN);
        statusForm.append(item);
        statusForm.addCommand(backCommand);
        statusForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(statusForm);
    }

    private void showRegister() {
        registerForm = new Form(Dict.text(77));
        registerForm.deleteAll(); 
        registerForm.addCommand(backCommand);
        
        int status = ((TAMIDlet)midlet).getRegStatus();
        // Status 3 shows the stored registration data with only Back; statuses 1 and 2 add
        // Register, a ticker with the URL, and the two input fields.
        if (status == 3) {
            String reg = Dict.text(82) + ": " + ((TAMIDlet)midlet).getRegData();
            StringItem item = new StringItem("", reg, Item.PLAIN);
            registerForm.append(item);
        } else if (status == 1 ||
                status == 2) {
            registerForm.addCommand(registerCommand);
            String mess = Dict.text(94) + " " + ((TAMIDlet)midlet).getRegURL();
            Ticker ticker = new Ticker(mess);
            registerForm.setTicker(ticker);
            // These two fields must stay in this order, because commandAction reads the name at
            // index 0 and the code at index 1.
            registerForm.append(new TextField(Dict.text(78), "",
                    256, TextField.ANY));
            registerForm.append(new TextField(Dict.text(79), "",
                    256, TextField.NUMERIC));
        }
        registerForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(registerForm);
    }

    /**
     * Static entry point for the worker thread started in commandAction.
     */
    public static void runShowTrainings(MainScreen screen) {
        screen.showTrainings();
    }
}
