/*
 * Selects stored records whose attribute 1 holds a given training id.
 */
package unnamed;

import application.TAMIDlet;

import javax.microedition.rms.RecordFilter;

public final class PausedTrainingByIdFilter implements RecordFilter
{
	private int  trainingId; 
	public PausedTrainingByIdFilter(int trainingId)
	{
	   this.trainingId = trainingId;
	}

	public final boolean matches(byte[] record)
	{
		String idStr = TAMIDlet.getAttrFromRecord(record, 1);
		int id = 0;
		try
		{
			 id = Integer.parseInt(idStr);
		}catch(NumberFormatException e)
		{
			// A non-numeric attribute 1 ends the enumeration with a RuntimeException instead of
			// skipping the record.
			throw new RuntimeException("PausedTrainingByIDFilter.matches - Wrong format of TRID attr: "+idStr);
		}
		if(id == trainingId)
		  return true;
		else
		  return false;
	}
}
