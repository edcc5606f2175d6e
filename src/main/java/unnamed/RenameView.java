/*
 * Lets the user rename an Exercise through a text box. The constructor records the exercise's
 * current name, createView must build the box before show is called, and navigator must be set
 * before a command arrives. On the save-labelled command, an unchanged name is confirmed without
 * touching storage. A changed name is rejected if it is empty or if the training already contains
 * it. Otherwise it is stored with TrainingServer.saveActionName, and the training's sets are
 * renamed from the old name to the new one.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/*
 * View for activity name setting.
 * 
 * */
public final class RenameView implements CommandListener {

	private MIDlet midlet;
	private TextBox nameBox = null;
	private Exercise activity;
	private String originalName = "";
	
	public TrainingView navigator;
	
	/**
	 * This constructor leaves midlet and activity null, and createView, show and commandAction all
	 * need them.
	 */
	public RenameView() { }
	
	public RenameView( MIDlet midlet, Exercise activity ) {
		this.midlet = midlet;
		this.activity = activity;
		this.originalName = activity.getName();
	}
	
	/*
	 * Reacts to back or set commands.
	 * */
	public final void commandAction( Command command, Displayable displayable ) {
		// Back is matched by command type, while save is matched by its label text. Any other
		// command falls through both checks and does nothing.
		if ( command.getCommandType() == Command.BACK ) {
			this.navigator.show();
			return;
		}
		
		if ( command.getLabel().equals( Dict.text(16) ) ) {
			String activityName = this.nameBox.getString();
			
			boolean containsName = false;
			
			// When the text equals the name recorded at construction, the duplicate check and
			// storage are skipped and the confirmation is shown directly.
			if ( !(this.originalName.equals( activityName )) ) {
				containsName = this.activity.training.containsName( activityName );
				
				if ( containsName ) {
					Alert errorAlert = new Alert( Dict.text(15), Dict.text(71), null, AlertType.ERROR );
					Display.getDisplay(this.midlet).setCurrent( errorAlert );
					
					return;
				}
				else {
					// The empty-name check runs only for a changed name, and only after the
					// duplicate check has passed.
					if ( activityName.equals("") ) {
						Alert errorAlert = new Alert( Dict.text(15), Dict.text(67), null, AlertType.ERROR );
						Display.getDisplay(this.midlet).setCurrent( errorAlert );
						
						return;
					}
					// The new name is set on the activity before it is passed to saveActionName.
					this.activity.name = activityName;
					
					try {
						TrainingServer server = new TrainingServer();
						server.saveActionName( this.activity );
						// Sets are renamed only after saveActionName returns without throwing.
						this.activity.training.renameSets( this.originalName, activityName );
					} catch ( RecordStoreFullException e ) {
						Alert errMsg = new Alert( null, null, null, AlertType.INFO );
						errMsg.setString( Dict.text(25) );
						Display.getDisplay(this.midlet).setCurrent( errMsg );
						return;
					} catch ( RecordStoreNotFoundException e ) {
						Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
						errMsg.setString( "SetActivityNameView::commandAction: RecordStoreNotFoundException" );
						Display.getDisplay(this.midlet).setCurrent( errMsg );
						return;
					} catch ( RecordStoreException e ) {
						Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
						errMsg.setString( "SetActivityNameView::commandAction: RecordStoreException" );
						Display.getDisplay(this.midlet).setCurrent( errMsg );
						return;
					}
				}
			}
			// This alert is reached both for an unchanged name and after a successful rename, and
			// navigator follows it.
			Alert savedAlert = new Alert( null, Dict.text(27), null, AlertType.CONFIRMATION );
			Display.getDisplay(this.midlet).setCurrent( savedAlert, this.navigator );
		}
	}	
	
	/*
	 * Displays this view.
	 * */
	public final void show() {
		Display.getDisplay(this.midlet).setCurrent( this.nameBox );
	}
	
	/*
	 * Creates this view.
	 * */
	public final void createView() {
		this.nameBox = RenameView.createNameBox();
		this.nameBox.setString( this.activity.getName() );
		this.nameBox.addCommand( new Command( Dict.text(8), Command.BACK, 1 ) );
		this.nameBox.addCommand( new Command( Dict.text(16), Command.OK, 1 ) );
		this.nameBox.setCommandListener(this);
	}
	
	/*
	 * Creates editable text box for the activity name.
	 * Used inside createView().
	 * */
	private static TextBox createNameBox() {
		// The name is limited to 25 characters, with each word capitalised and predictive input
		// turned off.
		return new TextBox( Dict.text(47), "", 25, TextField.INITIAL_CAPS_WORD | TextField.NON_PREDICTIVE );
	}
	
}
