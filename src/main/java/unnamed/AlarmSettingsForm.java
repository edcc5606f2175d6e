/*
 * Edits the alarm preferences held by the TAMIDlet. The form shows three multiple-choice toggles
 * and an interactive volume gauge, all preset from the midlet's getters. Back returns to navigator
 * and leaves the preferences unchanged. Save copies the toggles and the gauge value into the
 * midlet's setters and persists them through savePrefs. It then shows a confirmation alert, which
 * is followed by navigator.
 */
package unnamed;

import application.TAMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class AlarmSettingsForm extends Form implements CommandListener {
	
	private TAMIDlet midlet;
	/**
	 * The caller must assign this before any command arrives, because both back and a successful
	 * save show it.
	 */
	public TrainingView navigator = null;
	
	private ChoiceGroup alarmOptions;
	private Gauge volumeGauge;
	
	/* commands */
	private static final Command backCommand = new Command( Dict.text(49), Command.CANCEL, 1 );
	private static final Command saveCommand = new Command( Dict.text(16), Command.SCREEN, 1 );

	public AlarmSettingsForm( TAMIDlet midlet ) {
		super( Dict.text(37) );
		
		this.midlet = midlet;
		this.addCommand( AlarmSettingsForm.backCommand );
		this.addCommand( AlarmSettingsForm.saveCommand );
		this.setCommandListener(this);
		
		this.alarmOptions = new ChoiceGroup( Dict.text(37), ChoiceGroup.MULTIPLE );
		this.alarmOptions.append( Dict.text(59), null );
		// Toggle positions follow append order: 0 backlight, 1 vibra, 2 sound. commandAction reads
		// them back by the same indices, so reordering the appends means changing both places.
		this.alarmOptions.setSelectedIndex( 0, this.midlet.getBacklightAlarm() );
		this.alarmOptions.append( Dict.text(61), null );
		this.alarmOptions.setSelectedIndex( 1, this.midlet.getVibraAlarm() );
		this.alarmOptions.append( Dict.text(60), null );
		this.alarmOptions.setSelectedIndex( 2, this.midlet.getSoundAlarm() );
		this.append( this.alarmOptions );
		
		// The gauge is interactive with a maximum of 10 and starts at the stored alarm volume.
		this.volumeGauge = new Gauge( Dict.text(75), true, 10,this.midlet.getAlarmVolume() );
		this.append( this.volumeGauge );
	}
	
	public final void commandAction( Command command, Displayable displayable ) {
		
		if ( command == AlarmSettingsForm.backCommand ) {
			this.navigator.show();
			return;
		}
		
		// Any command other than backCommand, which here can only be saveCommand, reaches this
		// point. The midlet's values are set before savePrefs runs, so they change in memory even
		// if storing fails.
		this.midlet.setBacklightAlarm( this.alarmOptions.isSelected(0) );
		this.midlet.setVibraAlarm( this.alarmOptions.isSelected(1) );
		this.midlet.setSoundAlarm( this.alarmOptions.isSelected(2) );
		
		this.midlet.setAlarmVolume( this.volumeGauge.getValue() );
		
		try {
			this.midlet.savePrefs();
		} catch ( RecordStoreFullException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.INFO );
			errMsg.setString( Dict.text(25) );
			Display.getDisplay(this.midlet).setCurrent( errMsg, this );
			return;
		} catch ( RecordStoreException e ) {
			Alert errMsg = new Alert( null, null, null, AlertType.ERROR );
			errMsg.setString( "AlertView::commandAction: RecordStoreException" );
			Display.getDisplay(this.midlet).setCurrent( errMsg );
			return;
		}
		
		Alert savedAlert = new Alert( "", Dict.text(27), null, AlertType.CONFIRMATION );
		// A successful save shows the confirmation and then moves to navigator rather than back to
		// this form.
		Display.getDisplay(this.midlet).setCurrent( savedAlert, this.navigator );
		
	}
}
