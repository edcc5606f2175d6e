/*
 * Shows the stored trainings as a list and handles creating, renaming, reordering, deleting and
 * opening them. Row i of the list always stands for element i of the trainings Vector, and
 * getSelectedIndex is used as the index into both. loadNames reads trainings and paused ids from
 * TrainingServer, and refreshList then builds the rows, using a pause icon for paused trainings,
 * and sets the commands. commandAction dispatches by which displayable sent the command: the list,
 * the two delete confirmations or the empty-list alert. Opening a training runs on a worker
 * thread, and every command is ignored while that thread is alive. Delete and move change list
 * rows only after their storage writes succeed.
 */
package unnamed;

import application.TAMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/*
 * Trainings screen.
 * Contains trainings list and buttons for its management.
 * 
 * */
public final class TrainingListMenu extends ListScreen implements CommandListener {
		
	/**
	 * True while in organize mode, where selecting a row runs moveCommand instead of
	 * loadCommand and back only leaves this mode.
	 */
	private boolean organizeMode = false;
	
	/*
	 * For all indexing of trainings used position in this Vector.
	 * */
	private Vector trainings = new Vector();
	
	/**
	 * Holds Integer values of Training.recordId for paused trainings, not list positions;
	 * lookups rely on Integer.equals.
	 */
	private Vector pausedIds = new Vector();
	
	/**
	 * These alerts are created on first use and then reused. commandAction tells them apart by
	 * comparing the displayable with these fields.
	 */
	private Alert deleteOneAlert = null;
	private Alert deleteAllAlert = null;
	private Alert emptyAlert = null;
	
	/**
	 * This field is set only by loadCommand. While the thread is alive, commandAction returns at
	 * once, which also covers commands from the progress alert whose listener is this.
	 */
	private Thread workerThread = null;

	/**
	 * backCommand serves both the normal list and organize mode.
	 */
	private Command backCommand = new Command( Dict.text(8), Command.BACK, 1 );
	private Command loadCommand = new Command( Dict.text(11), Command.ITEM, 1 );
	private Command newCommand = new Command( Dict.text(0), Command.ITEM, 2 );
	private Command renameCommand = new Command( Dict.text(28), Command.ITEM, 3 );
	private Command organizeCommand = new Command( Dict.text(29), Command.ITEM, 4 );
	private Command deleteCommand = new Command( Dict.text(3), Command.ITEM, 5 );
	private Command deleteAllCommand = new Command( Dict.text(17), Command.ITEM, 6 );
				
	/**
	 * This is installed as the select command only in organize mode.
	 */
	private Command moveCommand = new Command( Dict.text(54), Command.ITEM, 1 );
		
	/**
	 * confirmCommand and cancelCommand are shared by the delete-one, delete-all and empty-list
	 * alerts.
	 */
	private Command confirmCommand = new Command( Dict.text(64), Command.ITEM, 1 );
	private Command cancelCommand = new Command( Dict.text(49), Command.BACK, 1 );
	
	public TrainingListMenu() { }

	public TrainingListMenu( MIDlet midlet ) {
		// list comes from ListScreen, and every list command is routed to commandAction.
		super( midlet, Dict.text(9), null );
		this.list.setCommandListener(this);
	}
	
	/*
	 * Loads selected training's actions and then shows {@link TrainingView}.
	 * */
	private void loadSelectedTraining() {
		// With no rows, getSelectedIndex returns -1 and the elementAt call inside throws.
		Training trning = this.getSelectedTraining();
		
		TrainingServer server = new TrainingServer();
		
		try {
			((TAMIDlet)this.midlet).progressAlert.getIndicator().setValue( 0 );
			((TAMIDlet)this.midlet).progressAlert.setString( Dict.text(76) );
			((TAMIDlet)this.midlet).progressAlert.setCommandListener( this );
			// The progress alert is reset to 0 and shown before loading, and loadActions reports
			// its progress to it.
			Display.getDisplay(this.midlet).setCurrent( ((TAMIDlet)this.midlet).progressAlert );
			
			server.loadActions( trning, ((TAMIDlet)this.midlet).progressAlert );
			
			// Paused state is keyed by the training's own recordId, not its list position.
			int id = trning.recordId;
			// A paused training has its saved state loaded after its actions, and its stored
			// paused status is then deleted.
			if ( this.pausedIds.contains( new Integer(id) ) ) {
				server.loadPausedTraining( trning );
				server.deletePausedStatus( id );
			}
			
			// Sets are renumbered after both the actions and any paused state have been loaded.
			trning.renumberAllSets();
		} catch ( RecordStoreException e ) {
			// This runs on the worker thread, so the RuntimeException ends that thread instead of
			// showing an alert.
			throw new RuntimeException( "From TrainingsListMenu:loadSelecetdTraining: " + e.getClass() + ": " + e.getMessage() );
		}
		// TrainingView receives this menu as the screen to return to.
		TrainingView trningView = new TrainingView( this.midlet, this, trning );
		trningView.show();
	}

	public final void commandAction( Command command, Displayable displayable )
	{
		// Every command is dropped while a training is still loading.
		if ( this.workerThread != null && this.workerThread.isAlive() )
			return;
		
		/* list menu commands */
		if ( displayable == list ) {
			// In organize mode, back only leaves that mode. Otherwise it opens a new MainScreen.
			if ( command == backCommand ) {
				// Leaving organize mode: updateCommands restores loadCommand as the select command.
				if ( this.organizeMode ) {
					this.organizeMode = false;
					this.list.removeCommand( moveCommand );
					this.updateCommands();
				}
				else {
					MainScreen mainMenuView = new MainScreen( this.midlet );
					mainMenuView.showScreen();
				}
			}
			else if ( command == loadCommand ) {
				// Loading runs off the event thread through runLoadSelected.
				this.workerThread = new Thread() {
					public final void run() {
						TrainingListMenu.runLoadSelected( TrainingListMenu.this );
					}
				};
				workerThread.start();
			}
			else if ( command == newCommand ){
				// null tells editTraining to create a fresh Training.
				this.editTraining( null );
			}
			else if ( command == renameCommand ){
				Training editedTraining = this.getSelectedTraining();
				this.editTraining( editedTraining );
			}
			else if ( command == deleteAllCommand ) {
				// Dismissing the warning returns to list, while its confirm and cancel commands
				// come back to this method.
				if ( this.deleteAllAlert == null ) {
					this.deleteAllAlert = new Alert( null, Dict.text(50), null, AlertType.WARNING );
					this.deleteAllAlert.addCommand( confirmCommand );
					this.deleteAllAlert.addCommand( cancelCommand );
					this.deleteAllAlert.setCommandListener(this);
				}
				Display.getDisplay(this.midlet).setCurrent( deleteAllAlert, list );
			}
			else if ( command == deleteCommand ) {
				if ( this.deleteOneAlert == null ) {
					this.deleteOneAlert = new Alert( null, Dict.text(51), null, AlertType.WARNING );
					this.deleteOneAlert.addCommand( confirmCommand );
					this.deleteOneAlert.addCommand( cancelCommand );
					this.deleteOneAlert.setCommandListener(this);
				}
				Display.getDisplay(this.midlet).setCurrent( deleteOneAlert, list );
			}
			else if ( command == organizeCommand ) {
				// removeCommands also strips back, so it is added again after moveCommand becomes
				// the select action.
				this.organizeMode = true;
				
				this.removeCommands();
								
				this.list.setSelectCommand( moveCommand );
				this.list.addCommand( backCommand );
			}
			else if ( command == moveCommand ) {
				// The selected row's text is passed to OptionsListScreen together with this menu.
				String trningName = this.list.getString( this.list.getSelectedIndex() );
				
				OptionsListScreen optionsList = new OptionsListScreen( this, trningName );
				Display.getDisplay(this.midlet).setCurrent(optionsList);
			}
		}
		
		/* delete single training alert commands */
		else if ( displayable == deleteOneAlert ) {
			if ( command == confirmCommand ) {
				this.deleteTraining();
			}
			else if ( command == cancelCommand ) {
				Display.getDisplay(this.midlet).setCurrent(list);
			}
		}
		
		/* delete all trainings alert commands */
		else if ( displayable == deleteAllAlert ) {
			// Storage is cleared first, with no exception handling here. Then the Vector, the
			// paused ids and every row are cleared, and updateCommands leaves only new and back.
			if ( command == confirmCommand ) {
				TrainingServer server = new TrainingServer();
				server.deleteAllTrainings();
				
				this.trainings.removeAllElements();
				this.pausedIds.removeAllElements();
				this.list.deleteAll();
				this.updateCommands();
				
				Alert deletedAlert = new Alert( null, Dict.text(69), null, AlertType.CONFIRMATION );
				Display.getDisplay(this.midlet).setCurrent( deletedAlert, list );
			}
			else if ( command == cancelCommand ) {
				Display.getDisplay(this.midlet).setCurrent( list );
			}
		}
		
		/* training list empty alert commands */
		else if ( displayable == emptyAlert ) {
			// Confirming the empty-list alert opens the editor for a new training.
			if ( command == confirmCommand ) {
				this.editTraining( null );
			}
			else if ( command == cancelCommand ) {
				Display.getDisplay(this.midlet).setCurrent(list);
			}
		}
		
	}
	
	/*
	 * Shows training create dialog.
	 * */
	private void editTraining( Training trning ) {
		// The new training starts with an empty name for NameScreen to edit.
		if ( trning == null )
			trning = new Training("");
		NameScreen nameScreen = this.createEditor( trning );
		nameScreen.create();
		nameScreen.show();
	}
	
	/*
	 * Deletes selected element on list and its alone save record.
	 * */
	private void deleteTraining() {
		// The row index is also the Vector index of the training to delete.
		int index = this.list.getSelectedIndex();
		Training trning = (Training)this.trainings.elementAt( index );
		// Read before removal, because pausedIds is keyed by this value.
		int trningId = trning.recordId;
		TrainingServer server = new TrainingServer();
		try { 
			server.deleteTraining( trning );
		} catch( RecordStoreNotFoundException e ){
			Alert errorAlert = TrainingListMenu.createAlert( AlertType.ERROR );
			errorAlert.setString( "TrainingListMenu::commandAction: RecordStoreNotFoundException" );
			Display.getDisplay( this.midlet ).setCurrent( errorAlert, this.list );
			return;
		} catch( RecordStoreException e ){
			Alert errorAlert = TrainingListMenu.createAlert( AlertType.ERROR );
			errorAlert.setString( "TrainingListMenu::commandAction: RecordStoreException" );
			Display.getDisplay( this.midlet ).setCurrent( errorAlert, this.list );
			return;
		}
		// The row stays when the storage delete above failed.
		this.pausedIds.removeElement( new Integer(trningId) );
		// The Vector element and the list row are removed at the same index to keep them aligned,
		// and updateCommands trims the commands if the list is now empty.
		this.trainings.removeElementAt( index );
		this.list.delete( index );
		this.updateCommands();
		
		Alert deletedAlert = new Alert( null, Dict.text(69), null, AlertType.CONFIRMATION );;
		Display.getDisplay(this.midlet).setCurrent( deletedAlert, this.list );
	}
	
	/*
	 * Load training names stored in data base.
	 * */
	public final void loadNames() {
		// All three collections are cleared before loading, so calling this again does not
		// duplicate rows.
		this.trainings.removeAllElements();
		this.pausedIds.removeAllElements();
		this.list.deleteAll();
		
		TrainingServer server = TrainingListMenu.createStorage();
		
		try {
			((TAMIDlet)this.midlet).progressAlert.getIndicator().setValue( 0 );
			((TAMIDlet)this.midlet).progressAlert.setString( Dict.text(76) );
			((TAMIDlet)this.midlet).progressAlert.setCommandListener( this );
			Display.getDisplay(this.midlet).setCurrent( ((TAMIDlet)this.midlet).progressAlert );
			
			// loadTrainings fills the given Vector in place and reports its progress to the alert.
			TrainingServer.loadTrainings( this.trainings, ((TAMIDlet)this.midlet).progressAlert );
			
			// Paused ids are read only if loadTrainings returned without throwing.
			server.loadPausedTrainingIds( pausedIds );
		} catch ( RecordStoreFullException e ) {
			Alert recStrErr = TrainingListMenu.createAlert( AlertType.INFO );
			recStrErr.setString( Dict.text(25) );
			Display.getDisplay(this.midlet).setCurrent( recStrErr );
		} catch ( RecordStoreNotFoundException e ) {
			// pass
		} catch ( RecordStoreException e ) {
			// Apart from the not-found case, which is ignored, storage errors are reported, and
			// refreshList still runs with whatever the Vector holds.
			Alert errMsg = TrainingListMenu.createAlert( AlertType.ERROR );
			errMsg.setString( "TrainingListMenu::loadNames: RecordStoreException" );
			Display.getDisplay( this.midlet ).setCurrent( errMsg );
		}
		this.refreshList();
	}
	
	/*
	 * Loads paused icon from png.
	 * @return paused icon (Image)
	 * 
	 * */
	private static Image loadPauseIcon() {
		Image img = null;
		
		try {
			// The icon is read from the application resources, and a missing file becomes a
			// RuntimeException.
			img = Image.createImage( "/pause1.png" );
		} catch ( IOException e ) {
			throw new RuntimeException( "TrainingServer.loadNames; Can't find png file." );
		}
		
		return img;
	}
	
	/*
	 * Put loaded names into list. Can be used after delete, refresh, puting
	 * another training into data base or delete.
	 * */
	private void refreshList() {
		// The empty-list alert appears only the first time the list is found empty. A later empty
		// refresh takes the else branch, appends nothing and just shows the list.
		if ( this.trainings.size() == 0 && this.emptyAlert == null ) {
			this.updateCommands();
			
			this.emptyAlert = new Alert( null, Dict.text(99), null, null );
			this.emptyAlert.addCommand( this.confirmCommand );
			this.emptyAlert.addCommand( this.cancelCommand );
			this.emptyAlert.setCommandListener( this );
			
			Display.getDisplay(this.midlet).setCurrent( this.list );
			/* display.setCurrent() is asynchronous, wait to be set, sleeping between the looks */
			while ( !this.list.isShown() ) {
				try { Thread.sleep( 10 ); } catch ( InterruptedException e ) { }
			}
			/* and immediately switch to alert dialog */
			Display.getDisplay(this.midlet).setCurrent( this.emptyAlert );
		}
		else {
			// The icon is loaded once per refresh and shared by every paused row.
			Image pauseIcon = TrainingListMenu.loadPauseIcon();
			for ( int i=0; i<this.trainings.size(); i++ ) {
				Training trning = (Training) this.trainings.elementAt( i );
				String name = trning.getName();
				Integer trningId = new Integer( trning.recordId );
				
				// Paused state is matched by recordId through Integer.equals, not by row position.
				if ( this.pausedIds.contains( trningId ) )
					this.list.append( name, pauseIcon );
				else
					this.list.append( name, null );
			}
			
			this.updateCommands();
			
			Display.getDisplay(this.midlet).setCurrent( this.list );
		}
	}

	/**
	 * Compares names exactly, including case, against every loaded training. A null name matches
	 * nothing, because String.equals(null) is false.
	 */
	public final boolean nameExists( String name ) {
		String trnName = null;
		Training trning = null;

		for ( int i = 0; i < this.trainings.size(); i++ ) {
			trning = (Training) this.trainings.elementAt(i);
			trnName = trning.getName();
			if ( trnName.equals(name) )
				return true;
		}
		return false;
	}

	private static TrainingServer createStorage() {
		return new TrainingServer();
	}
	
	/*
	 * Modifies displayed commands.
	 * */
	private void updateCommands() {
		// With no trainings, every command that would index the Vector is removed, leaving new
		// plus the back command added below.
		if ( this.trainings.size() == 0 ) {
			this.removeCommands();
			this.list.addCommand( newCommand );
		}
		else {
			// Also adds the command to the list and replaces moveCommand as the select action.
			// Adding a command that is already present has no effect, so repeated calls do not
			// duplicate.
			this.list.setSelectCommand( loadCommand );
			this.list.addCommand( newCommand );
			this.list.addCommand( renameCommand );
			this.list.addCommand( organizeCommand );
			this.list.addCommand( deleteCommand );
			this.list.addCommand( deleteAllCommand );
		}
		// Back is added on both paths, because removeCommands also removes it.
		this.list.addCommand( backCommand );
	}
	
	/*
	 * Removes all commands from list.
	 * */
	private void removeCommands() {
		// This also removes backCommand and moveCommand, so callers must add back any commands
		// they need.
		this.list.removeCommand( backCommand );
		this.list.removeCommand( newCommand );
		this.list.removeCommand( loadCommand );
		this.list.removeCommand( renameCommand );
		this.list.removeCommand( organizeCommand );
		this.list.removeCommand( deleteCommand );
		this.list.removeCommand( deleteAllCommand );
		this.list.removeCommand( moveCommand );
	}
	
	/*
	 * Creates empty alert by given type.
	 * */
	private static Alert createAlert( AlertType typ ) {
		return new Alert( null, null, null, typ );
	}

	/*
	 * Creates {@link NameScreen} which displays dialog for editing training.
	 * */
	private NameScreen createEditor( Training trning ) {
		return new NameScreen( this.midlet, trning, this );
	}
	
	/*
	 * Gets selected training from training list.
	 * */
	private Training getSelectedTraining() {
		// The list index maps directly to the Vector index.
		int index = this.list.getSelectedIndex();
		Training trning = (Training) this.trainings.elementAt( index );
		return trning;
	}

	/*
	 * Stores a new training with its actions.
	 * @param trning - the new training
	 * @param progressAlert - alert displaying saving progress
	 * */
	public final boolean saveNewTraining( Training trning, Alert progressAlert ) {
		// The training record is written first, and its actions are saved only if that write
		// succeeds.
		boolean saved = this.saveTraining( trning );
		
		if ( !saved )
			return false;
		else {
			try {
				TrainingServer server = new TrainingServer();
				server.saveActions( trning, progressAlert );
			} catch ( RecordStoreNotFoundException e ) {
				throw new RuntimeException( "TrainingView.displayBackView - RecordStoreNotFoundException thrown and really shouldn't be." );
			} catch ( RecordStoreFullException e ) {
						// A full store while saving actions returns false even though the training
						// record itself has already been stored.
						Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
						errMsg.setString( Dict.text(88) );
						Display.getDisplay(this.midlet).setCurrent( errMsg, this.list );
						return false;
			} catch ( RecordStoreException e ) {
				// Storage errors other than a full store end the call with a RuntimeException.
				throw new RuntimeException( "TrainingView.displayBackView - RecordStoreException thrown." );
			}
		}
		return true;
	}
		
	/*
	 * Stores a new or renamed training and shows its name in the list.
	 * @param trning - new or edited training
	 * */
	public final boolean saveTraining( Training trning ) 
	{
		int trnId = trning.recordId;
		int listIndex = this.list.getSelectedIndex();
		
		try {
			// recordId -1 marks a training not yet stored; it goes right after the selection.
			// With selection 2 it lands at 3; on an empty list -1 + 1 gives 0.
			if ( trnId == -1 ) {
				// A new training goes one place below the selection. With selection 2 it lands at
				// 3, and on an empty list -1 + 1 gives 0.
				int index = listIndex + 1;
				trainings.insertElementAt( trning, index );
				// saveTrainings receives the whole Vector together with the insertion index.
				TrainingServer.saveTrainings( trainings, index );
				this.list.insert( index, trning.getName(), null );
				this.list.setSelectedIndex( index, true );
			}
			else {
				// An existing training is stored at the selected position. The row keeps its
				// current image, so a pause icon survives a rename.
				TrainingServer.saveTraining( trning, listIndex );
				Image img = this.list.getImage( listIndex );
				this.list.set( listIndex, trning.getName(), img );
			}
		} catch ( RecordStoreFullException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.INFO );
			errMsg.setString( Dict.text(25) );
			Display.getDisplay(this.midlet).setCurrent( errMsg, this.list );
			return false;
		} catch ( RecordStoreNotFoundException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
			errMsg.setString( "TrainingsListMenu::trainingRenamed: RecordStoreNotFoundException" );
			Display.getDisplay(this.midlet).setCurrent( errMsg, this.list );
			return false;
		} catch ( RecordStoreException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
			errMsg.setString( "TrainingsListMenu::trainingRenamed: RecordStoreException" );
			Display.getDisplay(this.midlet).setCurrent( errMsg, this.list );
			return false;
		}
		// After the first training is added to an empty list, this restores the full command set.
		this.updateCommands();
		
		return true;
	}

	/**
	 * direction is compared by reference with ==, so the caller must pass the String objects
	 * returned by Dict.text(55) to Dict.text(58). An equal but separate string matches no branch.
	 */
	public final void moveSelected( String direction ) {
		int index = this.list.getSelectedIndex();
		int newIndex = 0;
		Object tmp = null;
		
		if ( direction == Dict.text(55) ) {
			// 55 moves up one and 56 down one, 57 moves to the top and 58 to the bottom. Each
			// returns early when the row is already at that edge.
			if ( index == 0 )
				return;
			tmp = this.trainings.elementAt( index );
			newIndex = index -1;
		}
		else if ( direction == Dict.text(56) ) {
			if ( index == this.trainings.size()-1 )
				return;
			tmp = this.trainings.elementAt( index );
			newIndex = index +1;
		}
		else if ( direction == Dict.text(57) ) {
			if ( index == 0 )
				return;
			tmp = this.trainings.elementAt( index );
			newIndex = 0;
		}
		else if ( direction == Dict.text(58) ) {
			if ( index == this.trainings.size()-1 )
				return;
			tmp = this.trainings.elementAt( index );
			newIndex = this.trainings.size()-1;
		}
		
		// With rows [A,B,C,D], index 3 and Dict.text(57): remove D, then insert it at 0, giving
		// [D,A,B,C]. A failed save below undoes it, since the list rows move only after a save.
		this.trainings.removeElementAt( index );
		this.trainings.insertElementAt( tmp, newIndex );
		
		try {
			// Every training is saved again with its new position, from 0 to size minus 1.
			for ( int i=0; i<this.trainings.size(); i++ )
				TrainingServer.saveTraining( (Training)(this.trainings.elementAt(i)), i );
		} catch ( RecordStoreFullException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.INFO );
			errMsg.setString( Dict.text(25) );
			Display.getDisplay(this.midlet).setCurrent( errMsg );
			// Undoing the move by removing at newIndex and inserting at index brings back the old
			// order. For example, [D,A,B,C] loses D at 0 and gets it back at 3, giving [A,B,C,D].
			this.trainings.removeElementAt( newIndex );
			this.trainings.insertElementAt( tmp, index );
			return;
		} catch ( RecordStoreNotFoundException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
			errMsg.setString( "TrainingsListMenu::moveSelected: RecordStoreNotFoundException" );
			Display.getDisplay(this.midlet).setCurrent( errMsg );
			this.trainings.removeElementAt( newIndex );
			this.trainings.insertElementAt( tmp, index );
			return;
		} catch ( RecordStoreException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
			errMsg.setString( "TrainingsListMenu::moveSelected: RecordStoreException" );
			Display.getDisplay(this.midlet).setCurrent( errMsg );
			this.trainings.removeElementAt( newIndex );
			this.trainings.insertElementAt( tmp, index );
			return;
		}


		// The row's text and image are copied before it is deleted and reinserted at newIndex, so
		// a pause icon moves with it.
		String text = this.list.getString( index );
		Image img = this.list.getImage( index );
		this.list.delete( index );
		this.list.insert( newIndex, text, img );
		this.list.setSelectedIndex( newIndex, true );
	}

	/**
	 * index is a list position. The id is added only if it is not already present, so repeated
	 * calls change nothing.
	 */
	public final void markSelected( int index ) {
		Training trning = (Training) this.trainings.elementAt( index );
		Integer trnId = new Integer( trning.recordId );
		if ( !this.pausedIds.contains(trnId) ) {
			this.pausedIds.addElement( trnId );
			
			Image pauseIcon = TrainingListMenu.loadPauseIcon();
			this.list.set( index, trning.getName(), pauseIcon );
		}
	}

	/**
	 * The pause icon is removed only when the id was marked, and the row keeps its name with no
	 * image.
	 */
	public final void unmarkSelected( int index ) {
		Training trning = (Training) this.trainings.elementAt( index );
		Integer trnId = new Integer( trning.recordId );
		if ( this.pausedIds.contains(trnId) ) {
			this.pausedIds.removeElement( trnId );
			this.list.set( index, trning.getName(), null );
		}
	}

	/**
	 * Static entry point that the worker thread created by loadCommand uses to run
	 * loadSelectedTraining.
	 */
	public static void runLoadSelected( TrainingListMenu trninglistView ) {
		trninglistView.loadSelectedTraining();
	}

	/**
	 * The returned value also indexes the trainings Vector, or is -1 when the list is empty.
	 */
	public final int getSelectedIndex() {
		return this.list.getSelectedIndex();
	}
	
}
