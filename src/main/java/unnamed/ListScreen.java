/*
 * Base for screens built on one implicit List: it keeps the MIDlet and the list, shows the list
 * through showScreen, and leaves commandAction empty for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class ListScreen implements CommandListener {
    public List list;
    public MIDlet midlet;

    /**
     * Leaves list and midlet null, so showScreen has nothing to show until a subclass sets them.
     */
    public ListScreen() {
        super();
    }

    public ListScreen(MIDlet midlet, String title, String [] items) {
        this.midlet = midlet;
        this.list = createList(title, items);
    }
    public void commandAction(Command cmd, Displayable disp) {}

    public final void showScreen()
    {
        Display.getDisplay(midlet).setCurrent(list);
    }

    public static List createList(String title, String [] items) {
        List newList;
        // Null items give an empty implicit list.
        if (items != null) {
            newList = new List(title, List.IMPLICIT, items, null);
        } else {
            newList = new List(title, List.IMPLICIT);
        }
        return newList;
    }
}
