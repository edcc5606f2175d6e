package unnamed;

import application.TAMIDlet;

import javax.microedition.rms.RecordComparator;

/**
 * Compares two records stored in MIDlet's data store by sequence number stored in serial form.
 * It is used for proper sorting when loading records from data store.
 * */
public final class ActivitySequenceComparator implements RecordComparator {

	/**
	 * Reads sequence number from training/set/exercise record.
	 * @param rec - serialized training/set/exercise
	 * @return seq numerical sequence number
	 * */
	private static int getSequenceNumber( byte[] rec ) {
		// Attribute 3 of the serialized record holds the sequence number. Non-numeric text aborts
		// the sort with a RuntimeException.
		String seqStr = TAMIDlet.getAttrFromRecord( rec, 3 );
		int seq;
		try {
			seq = Integer.parseInt( seqStr );
		} catch ( NumberFormatException e ) {
			throw new RuntimeException( "getSequenceNumber - Wrong format of seq attr: " + seqStr );
		}
		return seq;
	}
	
	/**
	 * Compares two records stored in TAMIDlet's data store by sequence number stored in serial form.
	 * It is used for proper sorting when loading records from data store.
	 * @param rec1 - first record to compare
	 * @param rec2 - second record to compare
	 * @return RecordComparator.PRECEDES, RecordComparator.FOLLOWS or RecordComparator.EQUIVALENT
	 * depending on the result of the comparison.
	 * Value -1 = PRECEDES, 1 = FOLLOWS and 0 = EQUIVALENT.
	 * */
	public final int compare( byte[] rec1, byte[] rec2 ) {
		int seq1 = ActivitySequenceComparator.getSequenceNumber( rec1 );
		int seq2 = ActivitySequenceComparator.getSequenceNumber( rec2 );
		
		int result = 0;
		
		// Explicit comparisons instead of subtraction, so extreme values cannot overflow.
		if ( seq1 < seq2 )
			result = RecordComparator.PRECEDES;
		else if ( seq1 > seq2 )
			result = RecordComparator.FOLLOWS;
		else
			result = RecordComparator.EQUIVALENT;
		
		return result;
	}
}
