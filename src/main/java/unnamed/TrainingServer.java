package unnamed;

import application.TAMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

//trainings store record format:
//attr 0 - "0", attr 1 - index in list, attr 2 - name
public final class TrainingServer
{
	private static final String TRAININGS_STORE = "trainings";
	private static final String TRAINING_PAUSED_STORE = "pausedTraining";
	
	//load activities (Exercises and Breaks) of a training 
	public final void loadActions(Training training, Alert alert)
		throws RecordStoreException
	{
	  int trainingID = training.recordId;		
	  String actionStoreName = trainingID+"_acts";		
		RecordStore actionsStore = null;
		try
		{actionsStore = openStore(actionStoreName,false);
		}catch(RecordStoreNotFoundException ee){return;}//no actions in training
		String actionNameStoreName = trainingID+"_actNames";
		RecordStore actionNamesStore = null;
		try
		{actionNamesStore = openStore(actionNameStoreName, false);
		}catch(RecordStoreNotFoundException ee){}
		RecordEnumeration recEn = actionsStore.enumerateRecords(null,new ActivitySequenceComparator(), false);
		int actionsCnt = recEn.numRecords();
		Vector activities = new Vector(actionsCnt);
		for(int i=0;i<actionsCnt;i++){//load actions if exists
			int actionid = recEn.nextRecordId();
			byte[] actionBytes = actionsStore.getRecord(actionid);
			int actionType = getRecordType(actionBytes);
			if(actionType==0){//Exercise
				Exercise exer = recordToExercise(actionBytes);
				readActionName(actionNamesStore,exer);
				activities.addElement(exer);	
			}else if(actionType==1){//Break
					Countdown breakCountdown= recordToBreak(actionBytes);
					activities.addElement(breakCountdown);
			}
			if(alert != null)
				alert.getIndicator().setValue((int)(((float)i / (float)actionsCnt) * 100f));
		}
		recEn.destroy();
		if(actionNamesStore != null)
		  actionNamesStore.closeRecordStore();
		actionsStore.closeRecordStore();
		training.setActivities(activities);
	}
	
	//load all user-defined training types
	public static void loadTrainings(Vector resultTrainings, Alert alert)
		throws RecordStoreException
	{
		RecordStore trainingsStore = RecordStore.openRecordStore(TRAININGS_STORE, false);
		int tCount = trainingsStore.getNumRecords();
		RecordEnumeration trainingEnumeration = trainingsStore.enumerateRecords(null,new SequenceComparator(), false);
		for (int i=0;i<tCount;i++)
		{
			int trID = trainingEnumeration.nextRecordId();
			byte rec[] = trainingsStore.getRecord(trID);
			String tName = TAMIDlet.getAttrFromRecord(rec,2);//get training name from record
			Training newTraining = new Training(tName);
			newTraining.recordId = trID;
			resultTrainings.addElement(newTraining);
			if(alert != null)
				alert.getIndicator().setValue((int)(((float)i / (float)tCount) * 100f));
		}
		trainingEnumeration.destroy();
		trainingsStore.closeRecordStore();
	}
	
	//save typical Training
	public static void saveTraining(Training training, int index)
		throws RecordStoreException
	{
		RecordStore store =	RecordStore.openRecordStore(TRAININGS_STORE, true);//open or create new
		int trainingID = training.recordId;
		byte[] trainingBytes = Utils.utf8Bytes("0"+'\u0000'+index+'\u0000'+training.getName());
		if(trainingID <0)// Add new training
			training.recordId = store.addRecord(trainingBytes,0,trainingBytes.length);
		else//Edited training
			store.setRecord(trainingID,trainingBytes,0,trainingBytes.length);
		store.closeRecordStore();
	}
	
	//save List of trainings (training store)
	public static void saveTrainings(Vector trainings, int lastIndex)
		throws RecordStoreException
	{
		RecordStore store = RecordStore.openRecordStore(TRAININGS_STORE, true);//open or create new
		for(int i= lastIndex;i<trainings.size();i++){
			Training tr = (Training)trainings.elementAt(i);
			int trainingID = tr.recordId;
			byte[] trainingBytes = Utils.utf8Bytes("0"+'\u0000'+i+'\u0000'+tr.getName());//i - index in list
			if(trainingID <0)// Add new training
				tr.recordId = store.addRecord(trainingBytes,0,trainingBytes.length);
			else//Edited training
				store.setRecord(trainingID,trainingBytes,0,trainingBytes.length);
		}
		store.closeRecordStore();
	}
	
	//save common action name
	public final void saveActionName(Exercise activity)
		throws RecordStoreException
	{
	  int trainingID = activity.training.recordId;
	  Hashtable actionNameTable = loadActionNameIds(trainingID);
	  Integer actionNameId = (Integer)actionNameTable.get(activity.getName());
	  if(actionNameId != null)
	  	activity.nameId = actionNameId.intValue();
		String actionStoreName = trainingID+"_actNames";
		RecordStore actionNamesStore = null;
		try
		{actionNamesStore = openStore(actionStoreName, true);
		}catch(RecordStoreNotFoundException snf){	};
		byte[] newNameBytes = Utils.utf8Bytes(activity.getName());
		if(activity.nameId < 0)
			//doesn't exist in the store yet, add it
			activity.nameId = actionNamesStore.addRecord(newNameBytes, 0, newNameBytes.length);
		else if(activity.nameId > 0)
			actionNamesStore.setRecord(activity.nameId,newNameBytes,0,newNameBytes.length);
		actionNamesStore.closeRecordStore();
	}
	
	//load the name for the given action with the proper nameID
	private static void readActionName(RecordStore actionNamesStore, Exercise activity)
		throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		byte[] actionNameBytes= actionNamesStore.getRecord(activity.nameId);
		activity.name = Utils.bytesToUtf8(actionNameBytes);
	}
	
	//save actions and name list of a training
	public final void saveActions(Training training, Alert alert)
		throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
	{
		Vector activities = training.activities;
		if(activities == null)//there is nothing to save
			return;
		int trainingID = training.recordId;//index in store
		String actionStoreName = trainingID+"_acts";
		String actionNameStoreName = trainingID+"_actNames";
			try{
				//delete stores, if exist to be completely rewritten
				RecordStore.deleteRecordStore(actionStoreName);
				RecordStore.deleteRecordStore(actionNameStoreName);
			}catch(RecordStoreNotFoundException ee){}
		int actionsCnt = activities.size();
		RecordStore actionsStore = openStore(actionStoreName,true);//create new and return, if exists return
		RecordStore actionNamesStore = openStore(actionNameStoreName,true);
		Hashtable nameTable = null;
		try{
			//load names table
			nameTable = new Hashtable(actionsCnt);
			nameTable.clear();
			String actionName = null;
			int actionNameId = 0;
			
			for(int i=0;i<actionsCnt;i++)
			{
				Task curActivity = (Task)activities.elementAt(i);
				byte[] actionBytes;
				int type = curActivity.getType();
				if(type == 0){
					Exercise curExercise = (Exercise)curActivity;
					actionName = curExercise.getName();
					if(nameTable.containsKey(actionName) == false){
						byte[] nameBytes= Utils.utf8Bytes(actionName);
						actionNameId = actionNamesStore.addRecord(nameBytes,0,nameBytes.length);
						curExercise.nameId = actionNameId;
						nameTable.put(actionName,new Integer(actionNameId));
					}else{
						actionNameId = ((Integer)nameTable.get(actionName)).intValue();
						curExercise.nameId = actionNameId;
					}
				}
				if(type == 0)
					actionBytes = exerciseToRecord((Exercise)curActivity);
				else
					actionBytes = breakToRecord((Countdown)curActivity);
				actionsStore.addRecord(actionBytes,0,actionBytes.length);
			
				if(alert != null)
					alert.getIndicator().setValue((int)(((float)i / (float)actionsCnt) * 100f));
			}
		}catch(RecordStoreFullException err){
			actionNamesStore.closeRecordStore();
			actionsStore.closeRecordStore();
			throw err;
		}
		//saving complete, close stores
		actionNamesStore.closeRecordStore();
		actionsStore.closeRecordStore();
	}
	
	/* actions store record format:
	 * attr 0 - "0", attr 1 - parent training id, attr 2 - action type (0 - exercise, 1 - break),
	 * attr 3 - sequence number, then exercise: 4 - weight, 5 - reps, 6 - name id; break: 4 - seconds */
	
	private static byte[] exerciseToRecord(Exercise exer)
	{
		Vector components = new Vector(7);
		components.insertElementAt("0",0);//first: type (0)
		components.insertElementAt(""+exer.training.recordId,1);//second: training ID
		components.insertElementAt(""+exer.getType(),2);//type
		components.insertElementAt(""+exer.getIndex(),3);//sequence number
		components.insertElementAt(""+exer.weight,4);//weight
		components.insertElementAt(""+exer.reps,5);//number of Reps
		components.insertElementAt(""+exer.nameId,6);//name id
		String recString = "";
		for(int i=0;i<components.size();i++){
			String curStr = (String)components.elementAt(i);
			recString += curStr+'\u0000';
		}
		
		byte recBytes[] = Utils.utf8Bytes(recString.substring(0,recString.length()-1));//cut last separator
		return recBytes;
	}
	
	private static byte[] breakToRecord(Countdown breakCountdown)
	{
		Vector components = new Vector(5);
		components.insertElementAt("0",0);//first: type
		if(breakCountdown.training == null)
			throw new RuntimeException("TrainingServer::attrsToRecord: training not set for saved break");
		components.insertElementAt(""+breakCountdown.training.recordId,1);//second: training ID
		components.insertElementAt(""+breakCountdown.getType(),2);//type: 1 - Break
		components.insertElementAt(""+breakCountdown.getIndex(),3);//sequence number
		components.insertElementAt(""+breakCountdown.totalSeconds,4);//totalSeconds to wait
		String recString = "";
		for(int i=0;i<components.size();i++){
			String curStr = (String)components.elementAt(i);
			recString += curStr+'\u0000';
		}		
		byte recBytes[] = Utils.utf8Bytes(recString.substring(0,recString.length()-1));//cut last separator
		return recBytes;
	}
	
	private static Exercise recordToExercise(byte[] actionBytes)
	{//attrs: 4 - weight, 5 - reps, 6 - name id
		Exercise exer = new Exercise();
		//parse attrs and save to exer
		String weightStr = TAMIDlet.getAttrFromRecord(actionBytes,4);
		float weightCur;
		try{weightCur = Float.parseFloat(weightStr);}
		catch(NumberFormatException e){
			throw new RuntimeException("recordToExerciseAttrs - Wrong format of weight attr: "+weightStr);
		}	
		exer.weight = weightCur;
		String repetitionStr = TAMIDlet.getAttrFromRecord(actionBytes,5);
		int repetitionCur;
		try{repetitionCur = Integer.parseInt(repetitionStr);}
		catch(NumberFormatException e){
			throw new RuntimeException("recordToExerciseAttrs - Wrong format of reps attr: "+repetitionStr);
		}	
		exer.reps = repetitionCur;
		String nameIdStr = TAMIDlet.getAttrFromRecord(actionBytes,6);
		int nameId;
		try{nameId = Integer.parseInt(nameIdStr);}
		catch(NumberFormatException e){
			throw new RuntimeException("recordToExerciseAttrs - Wrong format of nameID attr: "+repetitionStr);
		}	
		exer.nameId = nameId;
		return exer;
	}
	
	private static Countdown recordToBreak(byte[] actionBytes)
	{//attr 4 - break seconds
		Countdown breakCountdown = new Countdown();
		String secondsStr = TAMIDlet.getAttrFromRecord(actionBytes,4);
		int seconds;
		try{seconds = Integer.parseInt(secondsStr);}
		catch(NumberFormatException e){
			throw new RuntimeException("recordToBreakAttrs - Wrong format of time attr: "+secondsStr);
		}	
		breakCountdown.setTime(seconds);
		return breakCountdown;
	}
	
	private static RecordStore openStore(String name,boolean create)
		throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
	{
		return RecordStore.openRecordStore(name, create);//open or create new
	}
	
	public final void deleteAllTrainings()
	{
		RecordStore trainingStore = null;
		//load trainingID's by traversing the trainings store
		try{
			trainingStore = openStore(TRAININGS_STORE,true);
			RecordEnumeration en = trainingStore.enumerateRecords(null, null, false);
			if(en.numRecords() == 0){//no trainings stored
				en.destroy();
				trainingStore.closeRecordStore();
				return;
			}
			//delete action stores of all trainings
			for(int i=0;i<en.numRecords();i++){
				int trainingID = 	en.nextRecordId();
				//delete action names store and acts store
				String storeName = trainingID+"_actNames";
				try{ RecordStore.deleteRecordStore(storeName); }catch(RecordStoreNotFoundException ee){}				
				storeName = trainingID+"_acts";
				try{ RecordStore.deleteRecordStore(storeName); }catch(RecordStoreNotFoundException ee){}	
			}
			en.destroy();
			trainingStore.closeRecordStore();
			//delete paused trainings store
			try{ RecordStore.deleteRecordStore(TRAINING_PAUSED_STORE); }catch(RecordStoreNotFoundException ee){}	
			//delete trainings store
			try{ RecordStore.deleteRecordStore(TRAININGS_STORE); }catch(RecordStoreNotFoundException ee){ee.printStackTrace();return;	}	
		}catch(RecordStoreNotFoundException sne){
			return;
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	private static int getRecordType(byte[] recBytes)
	{
		String typeStr = TAMIDlet.getAttrFromRecord(recBytes,2);
		int type;
		try{type = Integer.parseInt(typeStr);
		}catch(NumberFormatException e){
			throw new RuntimeException("getRecordType - Wrong format of type attr: "+typeStr);
		}
		return type;
	}	
	
	private Hashtable loadActionNameIds(int trainingID)
	{
		String actionNameStoreName = trainingID+"_actNames";
		Hashtable actionNameIds = null;
		try{
			RecordStore namesStore = openStore(actionNameStoreName,true);
			int namesCnt = namesStore.getNumRecords();
			actionNameIds = new Hashtable(namesCnt);
			RecordEnumeration actionNameEnum = namesStore.enumerateRecords(null,null,false);
			for(int i=0;i<namesCnt;i++){
				int nID = actionNameEnum.nextRecordId();					
				byte[] nName = namesStore.getRecord(nID);
				actionNameIds.put(Utils.bytesToUtf8(nName),new Integer(nID));
			}
			actionNameEnum.destroy();
			namesStore.closeRecordStore();
		}catch(Exception ee){ee.printStackTrace();}
		return actionNameIds;
	}
	
	//save paused Training
	//format: "0" - training.recordId - one state digit per activity
	public final void savePausedTraining(Training pausedTraining)throws RecordStoreException, 
		RecordStoreNotFoundException, RecordStoreFullException
	{
		String trIDStr = pausedTraining.recordId+"";  
		String trBytesStr = "0"+'\u0000'+trIDStr+'\u0000';
		for(int i=0;i<pausedTraining.getActivityCount();i++){
			Task t = pausedTraining.getActivity(i);
			int state = t.state;
			String tState = state+"";
			trBytesStr+=tState;
		}
		byte[] trainingBytes = Utils.utf8Bytes(trBytesStr);
		RecordStore pauseStore = openStore(TRAINING_PAUSED_STORE, true);			
		pauseStore.addRecord(trainingBytes,0,trainingBytes.length);
		pauseStore.closeRecordStore();
	}
	
	//restore activity states of a paused training
	public final void loadPausedTraining(Training pausedTraining)throws RecordStoreException, 
		RecordStoreNotFoundException, RecordStoreFullException
	{
		String trIDStr = pausedTraining.recordId+"";  
		RecordStore pauseStore = openStore(TRAINING_PAUSED_STORE, false);			
		RecordEnumeration trEnum = pauseStore.enumerateRecords(new PausedTrainingByIdFilter(pausedTraining.recordId), null, false);		
		if(trEnum.numRecords() != 1){
			trEnum.destroy();
			pauseStore.closeRecordStore();
			throw new RuntimeException("TrainigServer.loadPausedTraining(); wrong number of paused records for "+trIDStr+":"+trEnum.numRecords());	
		}
		byte[] trainingBytes = trEnum.nextRecord();		
		String trBytesStr = TAMIDlet.getAttrFromRecord(trainingBytes,2);
		int c = pausedTraining.getActivityCount();
		for(int i=0;i<c;i++){
			int sState = Integer.parseInt(trBytesStr.substring(i,i+1));
			if(sState == 1)
				pausedTraining.activeIndex = i;
			Task t = pausedTraining.getActivity(i);
			t.setState(sState);
		}
		trEnum.destroy();
		pauseStore.closeRecordStore();
	}
	
	//also called when deleting a training
	public final void deletePausedStatus(int trID)throws RecordStoreException, 
		RecordStoreNotFoundException, RecordStoreFullException
	{
		RecordStore pauseStore = openStore(TRAINING_PAUSED_STORE, true);			
		RecordEnumeration trEnum = pauseStore.enumerateRecords(new PausedTrainingByIdFilter(trID), null, false);	
		if(trEnum.numRecords() > 1){
			throw new RuntimeException("TrainigServer.deletePausedStatus(); wrong number of paused records for "+trID+":"+trEnum.numRecords());	
		}if(trEnum.numRecords() == 1){
			int recID = trEnum.nextRecordId();
			pauseStore.deleteRecord(recID);
		}
		pauseStore.closeRecordStore();
		trEnum.destroy();
	}
	
	//collect the ids of all paused trainings
	public final void loadPausedTrainingIds(Vector pausedIndexes)throws RecordStoreException, 
		RecordStoreNotFoundException, RecordStoreFullException
	{
		RecordStore pauseStore;
		try{pauseStore = openStore(TRAINING_PAUSED_STORE,false);
		}catch(RecordStoreNotFoundException e){return;}
		
		RecordEnumeration recEnum = pauseStore.enumerateRecords(null,null,false);		
		if(recEnum.numRecords() > 0){
			while(recEnum.hasNextElement()){
				byte[] trainingBytes = recEnum.nextRecord();
				String trIDStr = TAMIDlet.getAttrFromRecord(trainingBytes, 1);
				pausedIndexes.addElement(Integer.valueOf(trIDStr));
			}
		}
		recEnum.destroy();
		pauseStore.closeRecordStore();
	}	
	
	public final void deleteTraining(Training toDelete)throws RecordStoreException, 
		RecordStoreNotFoundException, RecordStoreFullException
	{
		int trainingID = toDelete.recordId;
		//delete action names store and acts store
		String storeName = trainingID+"_actNames";
		deletePausedStatus(trainingID);//delete paused status info
		try{ RecordStore.deleteRecordStore(storeName); }catch(RecordStoreNotFoundException ee){}		
		storeName = trainingID+"_acts";
		try{ RecordStore.deleteRecordStore(storeName); }catch(RecordStoreNotFoundException ee){}	
		//delete ref to the training 'trainings' records	
		RecordStore trainingsStore = openStore(TRAININGS_STORE, true);			
		trainingsStore.deleteRecord(trainingID);
		trainingsStore.closeRecordStore();
	}
}
