package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class ModeSelectScreen extends ListScreen implements CommandListener
{
	private TrainingView screenManager;
			
	public ModeSelectScreen(MIDlet midlet, TrainingView manager)
	{
		super(midlet, Dict.text(0), new String[]
		{ Dict.text(30), Dict.text(21) });
		screenManager = manager;
		list.addCommand(new Command(Dict.text(8), Command.BACK, 1));
		// Type 8 is Command.ITEM; its label Dict.text(11) is what commandAction matches to open
		// the form.
		list.setSelectCommand(new Command(Dict.text(11), 8, 1));
		list.setCommandListener(this);
	}
	
	//to specify actions for new and edit motion countdown screen
		public final void commandAction(Command com, Displayable cur)
	{
		switch(com.getCommandType())
		{
			case Command.BACK:
			screenManager.show();
			break;
			default:
		String label = com.getLabel();
		if (label.equals(Dict.text(11)))
		{
			ModeSelectScreen screen = this;
			int i = ((List)cur).getSelectedIndex();
			// The mode is chosen by entry text, not position: Dict.text(30) gives 0, anything else
			// gives 1.
			int j = (((List)cur).getString(i).equals(
					Dict.text(30)) ? 0 : 1);
			ItemForm itemForm = new ItemForm(
				((ListScreen)screen).midlet, (TrainingView)screen.screenManager, j);
			itemForm.buildForm();
			itemForm.show();
		}
		}
	}
}
