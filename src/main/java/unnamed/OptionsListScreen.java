/*
 * Offers four options in an implicit list; picking one passes its text to the host's moveSelected,
 * while Back skips that, and both return to the host's screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class OptionsListScreen extends List implements CommandListener
{
	private TrainingListMenu host;
	private Command backCommand = new Command(Dict.text(8), Command.BACK, 1);
	
	public OptionsListScreen(TrainingListMenu host, String title)
	{
		super(title, List.IMPLICIT);
		this.host = host;
		append(Dict.text(55), null);
		append(Dict.text(56), null);
		append(Dict.text(57), null);
		append(Dict.text(58), null);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public final void commandAction(Command com, Displayable displ){
		// Back is matched by identity with the field, so the select command and any other command
		// fall through to the selection.
		if(com == backCommand)
		{
			host.showScreen();
			return;
		}
		String optionSelected = getString(getSelectedIndex());
		host.moveSelected(optionSelected);
		host.showScreen();
	}
}
