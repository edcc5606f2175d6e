/*
 * Orders stored records by a sequence number read as attribute 1 of each record's bytes, for use
 * as an RMS RecordComparator. Records with equal numbers compare as equivalent.
 */
package unnamed;

import application.TAMIDlet;

import javax.microedition.rms.RecordComparator;

public final class SequenceComparator implements RecordComparator {

    private static int getSequenceNumber(byte[] data) {
        String value = TAMIDlet.getAttrFromRecord(data, 1);
        try {
            int seq = Integer.parseInt(value);
            return seq;
        } catch (NumberFormatException nfe) {
            // A non-numeric attribute throws an unchecked exception that propagates out of compare
            // instead of placing the record.
            throw new RuntimeException("TrainingSequenceComparator.getSequenceNumber - " +
                    "Wrong format of seq attr: " + value);
        }
    }
    
    public final int compare(byte[] item1, byte[] item2) {

        int seq1 = getSequenceNumber(item1);
        int seq2 = getSequenceNumber(item2);

        // e.g. 2 against 5 gives PRECEDES, so lower numbers come first.
        if (seq1 < seq2) {
            return RecordComparator.PRECEDES;
        }
        if (seq1 > seq2) {
            return RecordComparator.FOLLOWS;
        }
        return RecordComparator.EQUIVALENT;
    }
}
