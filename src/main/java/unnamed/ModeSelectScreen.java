/*
 * Lists two modes and, when one is selected, builds and shows an ItemForm for it; Back returns to
 * the shared TrainingView instead.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class ModeSelectScreen extends ListScreen implements CommandListener
{
	private TrainingView trainingView;
			
	public ModeSelectScreen(MIDlet midlet, TrainingView manager)
	{
		super(midlet, Dict.text(0), new String[]
		{ Dict.text(30), Dict.text(21) });
		trainingView = manager;
		list.addCommand(new Command(Dict.text(8), Command.BACK, 1));
		// Its label Dict.text(11) is what commandAction matches to open the form.
		list.setSelectCommand(new Command(Dict.text(11), Command.ITEM, 1));
		list.setCommandListener(this);
	}
	
	//to specify actions for new and edit motion countdown screen
		public final void commandAction(Command com, Displayable cur)
	{
		// Any non-Back command reaches the default branch, which acts only if its label equals the
		// select command's label.
		switch(com.getCommandType())
		{
			case Command.BACK:
			trainingView.show();
			break;
			default:
		String label = com.getLabel();
		if (label.equals(Dict.text(11)))
		{
			int i = ((List)cur).getSelectedIndex();
			// The entry labelled Dict.text(30) gives mode 0 and the other entry gives mode 1, so
			// the mode follows the entry text, not its position.
			int mode = (((List)cur).getString(i).equals(
					Dict.text(30)) ? 0 : 1);
			ItemForm itemForm = new ItemForm(
				midlet, trainingView, mode);
			itemForm.buildForm();
			itemForm.show();
		}
		}
	}
}
