package application;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Dict;
import unnamed.LicenseKey;
import unnamed.ListScreen;
import unnamed.MainScreen;
import unnamed.Training;
import unnamed.TrainingServer;
import unnamed.Utils;

public class TAMIDlet extends MIDlet {

	private boolean backlightAlarm = true;
	private boolean vibraAlarm = true;
	private boolean soundAlarm = true;
	/** The volume of the alarm sound. */
	private int alarmVolume = 5;

	public Alert progressAlert;

	private Gauge progressGauge;

	private int regStatus = REG_FIRST_START;

	private long firstStartMilis = 0L;

	private String regData = "";

	private boolean warningShown = false;

	/**
	 * The data for a trial key.
	 */
	private String trialData = "12345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
	/**
	 * The valid code for the trial key data {@link TAMIDlet#trialData}.
	 */
	private String trialKey = "12345678";

	/** The length of the trial period in milliseconds (30 days). */
	final public static long trialLengthMilis = 1000L * 60 * 60 * 24 * 30;

	/**
	 * The number of milliseconds before the end of a trial version, at which a
	 * warning should begin appearing.
	 */
	final public static long trialExpWarningMilis = 1000L * 60 * 60 * 24 * 5;

	/** The default string encoding. */
	final public static String dfltStrEnc = "UTF-8";

	/**
	 * The byte that's inserted between attributes in a byte[] array converted
	 * from a string. "\0" represents a null character, "0x00" in hex.
	 */
	final public static String attDelim = "\0";

	/**
	 * The name of the record store, where the first start info is saved.
	 */
	private String regStoreName = "gre";

	/** The status being that of the first start of the application. */
	final public static int REG_FIRST_START = 0;
	/** The status being that of trial version. */
	final public static int REG_TRIAL = 1;
	/** The status being that of trial version that expired. */
	final public static int REG_TRIAL_END = 2;
	/** The status being that of a registered/full version. */
	final public static int REG_REGISTERED = 3;

	/** The version of the registration record. */
	final public static int IDX_REG_VER = 0;
	/**
	 * The first start date stored as milis (from Calendar.getInstance().getTime
	 * ().getTime()).
	 */
	final public static int IDX_FIRST_START = 1;
	/** The registration data. */
	final public static int IDX_DATA = 2;
	/** The registration key (e.g. 123456). */
	final public static int IDX_KEY = 3;
	/**
	 * Indicates if the trial expiration warning has already been shown.
	 */
	final public static int IDX_WARNING_SHOWN = 4;
	/** Number of attributes. */
	final public static int IDX_REG_END = 5;

	/** The name of preferences storing record store. */
	private String prefsStoreName = "prefs";

	/** The version of preferences record. */
	final public static int IDX_PREFS_VER = 0;
	/** The backlight alarm preference (true/false). */
	final public static int IDX_BACKLIGHT_ALM = 1;
	/** The sound alarm preference (true/false). */
	final public static int IDX_SOUND_ALM = 2;
	/** The vibra alarm preference (true/false). */
	final public static int IDX_VIBRA_ALM = 3;
	/** The volume of the alarm sound (int). */
	final public static int IDX_ALM_VOLUME = 4;
	/** Number of attributes. */
	final public static int IDX_PREFS_END = 5;

	/** The current training. */
	private Training training = null;

	public void startApp() throws MIDletStateChangeException {

		Display display = Display.getDisplay(this);
		Displayable current = display.getCurrent();
		// startApp runs again after every pause; initializing only while nothing is shown keeps a
		// resume from reloading state.
		if (current == null) {
			// if display is empty initialize the application
			firstStartMilis = Calendar.getInstance().getTime().getTime();

			loadRegistration();
			if (regStatus == REG_FIRST_START)
				startTrial();
			try {
				loadPrefs();
			}
			catch (RecordStoreException rse) {
			}
			Dict.detectLanguage();
			progressAlert = new Alert(null, Dict.text(76), null, null);
			progressGauge = new Gauge(null, false, 100, 0);
			progressAlert.setIndicator(progressGauge);
			ListScreen master = new MainScreen(this);

			if (regStatus == REG_TRIAL && ( !warningShown)) {
				long trialLeftMilis = getTrialLeftMilis();
				if (trialLeftMilis < trialExpWarningMilis) {
					// The flag is saved before the alert is shown, so the warning appears at most
					// once per trial.
					saveRegistration(firstStartMilis, trialData, trialKey, true);
					int trialLeftDays = Utils.millisToDays(trialLeftMilis);
					String endWord = Dict.text(86);
					if (trialLeftDays == 1)
						endWord = Dict.text(93);
					String warningMsg = Dict.text(92) + " " + trialLeftDays + " " + endWord.toLowerCase();
					Alert alert = new Alert(null, warningMsg, null, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert, master.list);
				}
				else
					master.showScreen();
			}
			else
				master.showScreen();
		}
	}

	public long getTrialLeftMilis() {
		long nowMilis = Calendar.getInstance().getTime().getTime();
		// Negative once the trial is over. Example: 26 days after first start, 30 - 26 = 4 days
		// remain, below the 5-day warning threshold.
		return (trialLengthMilis - (nowMilis - firstStartMilis));
	}

	private void loadRegistration() {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			// Opening with createIfNecessary false makes a missing store throw
			// RecordStoreNotFoundException, which is how a first start is detected below.
			rs = RecordStore.openRecordStore(regStoreName, false);
			re = rs.enumerateRecords(null, null, false);

			int records;
			// saveRegistration always deletes the store before adding, so exactly one record is
			// expected here.
			if ((records = re.numRecords()) > 1)
				throw new RuntimeException("Too many reg records - " + records);

			if (re.hasNextElement()) {
				byte[] rec = re.nextRecord();
				String regVerStr = getAttrFromRecord(rec, IDX_REG_VER);
				regData = getAttrFromRecord(rec, IDX_DATA);
				String regKey = getAttrFromRecord(rec, IDX_KEY);

				// The warning flag is only read from records of version 1 or later; older records
				// leave warningShown false.
				if (Integer.parseInt(regVerStr) >= 1) {
					String warningShownStr = getAttrFromRecord(rec, IDX_WARNING_SHOWN);
					warningShown = Utils.isTrue(warningShownStr);
				}

				LicenseKey licenseKey = new LicenseKey();
				licenseKey.setKey(regData);
				String validKey = String.valueOf(licenseKey.computeCode());

				// A matching key makes the version registered regardless of the stored first-start
				// time, which is then never read.
				if (validKey.equals(regKey)) {
					regStatus = REG_REGISTERED;
				}
				else {
					String firstStartStr = getAttrFromRecord(rec, IDX_FIRST_START);
					// Only the trial branch overwrites the firstStartMilis that startApp set to
					// the current time.
					firstStartMilis = Long.parseLong(firstStartStr);
					long nowMilis = Calendar.getInstance().getTime().getTime();

					if (nowMilis - firstStartMilis > trialLengthMilis) {
						regStatus = REG_TRIAL_END;
					}
					else {
						regStatus = REG_TRIAL;
					}
				}
			}

			rs.closeRecordStore();
		}
		catch (RecordStoreNotFoundException rnfe) {
			regStatus = REG_FIRST_START;
		}
		catch (RecordStoreNotOpenException rnoe) {
			throw new RuntimeException("firstStart: RecordStoreNotOpenException when checking first start.");
		}
		catch (RecordStoreException rse) {
			throw new RuntimeException("firstStart: RecordStoreException when checking first start.");
		}
	}

	private void startTrial() {
		long nowMilis = Calendar.getInstance().getTime().getTime();

		saveRegistration(nowMilis, trialData, trialKey, false);
		regStatus = REG_TRIAL;
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (training != null) {
			try {
				// Store the training's activities as they are now, then keep its states if it is
				// not finished.
				training.save();
			}
			catch (Exception e) {
			}
			// status 2: the training has finished, nothing to keep
			if (training.getStatus() != 2) {
				TrainingServer trainingServer = new TrainingServer();
				try {
					trainingServer.savePausedTraining(training);
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * @param training the training that is being performed.
	 */
	public void setTraining(Training training) {
		this.training = training;
	}

	/**
	 * Returns true if the backlight should be turned on when the alarm rings.
	 */
	public boolean getBacklightAlarm() {
		return backlightAlarm;
	}

	public void setBacklightAlarm(boolean backlightAlarm) {
		this.backlightAlarm = backlightAlarm;
	}

	public boolean getSoundAlarm() {
		return soundAlarm;
	}

	public void setSoundAlarm(boolean soundAlarm) {
		this.soundAlarm = soundAlarm;
	}

	public boolean getVibraAlarm() {
		return vibraAlarm;
	}

	public void setVibraAlarm(boolean vibra) {
		this.vibraAlarm = vibra;
	}

	private byte[] encodePrefs() {
		Vector vecAtts = new Vector(IDX_PREFS_END);
		// insertElementAt needs an index no greater than the current size, so attributes must be
		// inserted in ascending IDX order.
		vecAtts.insertElementAt("" + 1, IDX_PREFS_VER);
		vecAtts.insertElementAt("" + backlightAlarm, IDX_BACKLIGHT_ALM);
		vecAtts.insertElementAt("" + soundAlarm, IDX_SOUND_ALM);
		vecAtts.insertElementAt("" + vibraAlarm, IDX_VIBRA_ALM);
		vecAtts.insertElementAt("" + alarmVolume, IDX_ALM_VOLUME);

		String prefsStr = "";
		for (int i = 0; i < vecAtts.size(); i ++) {
			String attribute = (String) vecAtts.elementAt(i);
			prefsStr += attribute + attDelim;
		}
		// Drops the one-character trailing delimiter so the record ends with its last attribute.
		prefsStr = prefsStr.substring(0, prefsStr.length() - 1 );

		byte[] result = Utils.utf8Bytes(prefsStr);
		return result;
	}

	private static byte[] encodeRegistration(String firstStart, String regData, String regKey, String warningShown) {
		Vector vecAtts = new Vector(IDX_REG_END);
		vecAtts.insertElementAt("" + 1, IDX_REG_VER);
		vecAtts.insertElementAt(firstStart, IDX_FIRST_START);
		vecAtts.insertElementAt(regData, IDX_DATA);
		vecAtts.insertElementAt(regKey, IDX_KEY);
		vecAtts.insertElementAt(warningShown, IDX_WARNING_SHOWN);

		String regStr = "";
		for (int i = 0; i < vecAtts.size(); i ++) {
			String attribute = (String) vecAtts.elementAt(i);
			regStr += attribute + attDelim;
		}
		// Drops the one-character trailing delimiter so the record ends with its last attribute.
		regStr = regStr.substring(0, regStr.length() - 1 );

		byte[] result = Utils.utf8Bytes(regStr);
		return result;
	}

	public void savePrefs() throws RecordStoreException, RecordStoreFullException {
		byte[] buf = encodePrefs();
		try {
			RecordStore.deleteRecordStore(prefsStoreName);
		}
		catch (RecordStoreNotFoundException rse) {
		}
		RecordStore rs = RecordStore.openRecordStore(prefsStoreName, true);
		rs.addRecord(buf, 0, buf.length);
		// Delete then re-create so the store holds exactly one record, which loadPrefs requires.
		rs.closeRecordStore();
	}

	private void loadPrefs() throws RecordStoreException {
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			rs = RecordStore.openRecordStore(prefsStoreName, false);
			re = rs.enumerateRecords(null, null, false);

			int records = re.numRecords();
			if (records > 1)
				throw new RuntimeException("Too many prefs records - " + records);

			if (re.hasNextElement()) {
				byte[] rec = re.nextRecord();
				String verStr = getAttrFromRecord(rec, IDX_PREFS_VER);
				int ver = Integer.parseInt(verStr);
				backlightAlarm = Utils.isTrue(getAttrFromRecord(rec, IDX_BACKLIGHT_ALM));
				soundAlarm = Utils.isTrue(getAttrFromRecord(rec, IDX_SOUND_ALM));
				vibraAlarm = Utils.isTrue(getAttrFromRecord(rec, IDX_VIBRA_ALM));
				// Records older than version 1 keep the default volume of 5.
				if (ver >= 1) {
					alarmVolume = Integer.parseInt(getAttrFromRecord(rec, IDX_ALM_VOLUME));
				}
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreNotFoundException rnfe) {
			return;
		}
		catch (RecordStoreException rse) {
			if (rs != null)
				rs.closeRecordStore();
			throw (rse);
		}
	}

	/**
	 * Returns the attribute as String.
	 */
	public static String getAttrFromRecord(byte[] record, int attrIdx) {
		String recStr = Utils.bytesToUtf8(record);
		String attr = null;
		Vector vec = new Vector();
		int idx;
		// attDelim is one character, so idx + 1 skips exactly the delimiter. N delimiters give N +
		// 1 attributes, and empty ones are kept, e.g. "1\0\0x" gives "1", "", "x".
		while ((idx = recStr.indexOf(attDelim)) != -1) {
			vec.addElement(recStr.substring(0, idx));
			recStr = recStr.substring(idx + 1);
		}
		vec.addElement(recStr);
		// An index past the last attribute throws ArrayIndexOutOfBoundsException; an attribute
		// holding "\0" would shift all later indices.
		attr = (String) vec.elementAt(attrIdx);

		return (attr);
	}


	/** The volume of the alarm sound. */
	public int getAlarmVolume() {
		return alarmVolume;
	}

	public int setAlarmVolume(int alarmVolume) {
		return this.alarmVolume = alarmVolume;
	}

	/** Returns the status of this software: is it a registered version, a trial or the trial has expired? */
	public int getRegStatus() {
		return regStatus;
	}

	public boolean register(String regData, String regCode) {
		LicenseKey licenseKey = new LicenseKey();
		licenseKey.setKey(regData);
		String validCode = String.valueOf(licenseKey.computeCode());

		if (regCode.equals(validCode)) {
			long nowMilis = Calendar.getInstance().getTime().getTime();

			// The current time is stored as first start; registered records never use it.
			saveRegistration(nowMilis, regData, regCode, true);
			regStatus = REG_REGISTERED;
			this.regData = regData;
			return true;
		}
		else {
			return false;
		}
	}

	public void saveRegistration(long firstStartMilis, String regData, String regCode, boolean warningShown) {
		byte[] buf = encodeRegistration(String.valueOf(firstStartMilis), regData, regCode, String.valueOf(warningShown));
		try {
			// Delete then re-create so the store holds exactly one record. If the add fails after
			// the delete, no store remains, and the next start is read as a first start.
			RecordStore.deleteRecordStore(regStoreName);
		}
		catch (RecordStoreNotFoundException rse) {
		}
		catch (RecordStoreException rse) {
			throw new RuntimeException("saveRegistration: RecordStoreException when deleting registration.");
		}

		try {
			RecordStore rs = RecordStore.openRecordStore(regStoreName, true);
			rs.addRecord(buf, 0, buf.length);
			rs.closeRecordStore();
		}
		catch (RecordStoreFullException rse) {
			throw new RuntimeException("saveRegistration: RecordStoreFullException when saving registration.");
		}
		catch (RecordStoreNotFoundException rse) {
			throw new RuntimeException("saveRegistration: RecordStoreNotFoundException when saving registration.");
		}
		catch (RecordStoreNotOpenException rse) {
			throw new RuntimeException("saveRegistration: RecordStoreNotOpenException when saving registration.");
		}
		catch (RecordStoreException rse) {
			throw new RuntimeException("saveRegistration: RecordStoreException when saving registration.");
		}
	}

	/** Returns the registration data. */
	public String getRegData() {
		return regData;
	}

	/**
	 * @param regData the registration data
	 */
	public void setRegData(String regData) {
		this.regData = regData;
	}

	public String getRegURL() {
		String regURL = this.getAppProperty("Treneiro-Reg-URL");
		// Falls back to MIDlet-Info-URL when the custom property is missing or empty; the result
		// is null if neither is set.
		if (regURL == null || regURL.equals(""))
			regURL = this.getAppProperty("MIDlet-Info-URL");
		return regURL;
	}

}
