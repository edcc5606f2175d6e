package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Collects weight and reps for several sets of one new exercise, then appends one Exercise per set
 * to the training.
 */
public final class ExerciseForm extends Form implements CommandListener
{
    private EntryEditForm owner;
    private String exerciseName;
    private int setCount;
    private Vector repsFields;
    private Vector weightFields;
    private Vector newRepsFields;
    private Vector newWeightFields;
    private Training training;
    private Command backCommand = new Command(Dict.text( 8 ), Command.BACK, 1);
    private Command saveCommand = new Command(Dict.text( 48 ), Command.OK, 1);

    public ExerciseForm( Training t, EntryEditForm owner )
    {
        super( t.getName() );
        this.owner = owner;
        this.training = t;
        this.addCommand(saveCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    /**
     * Must run before rebuildFields, which reads the vectors created here. The fields kept in
     * repsFields carry the "Weight" label (id 24), and those in weightFields carry "Reps" (id 23).
     */
    public final void buildFields(String name, int col)
    {
        deleteAll();
        setCount = col;
        exerciseName = name;
        repsFields = new Vector(col);
        weightFields = new Vector(col);
        for( int i=0; i<setCount; i++ )
        {
            StringItem si = new StringItem(null, exerciseName+" "+(i+1)+"/"+setCount);
            si.setLayout( Item.LAYOUT_CENTER );
            append( si );
            TextField tr = new TextField(Dict.text( 24 ), null, 6, TextField.DECIMAL);
            repsFields.addElement( tr );
            append( tr );
            TextField tw = new TextField(Dict.text( 23 ), null, 4, TextField.DECIMAL);
            weightFields.addElement( tw );
            append( tw );
        }
    }

    /**
     * Keeps the existing text fields for the first sets so entered values survive a change in set
     * count. Extra fields are dropped when col shrinks, and blank ones are added when it grows.
     */
    public final void rebuildFields(String name, int col)
    {
        deleteAll();
        setCount = col;
        exerciseName = name;
        newRepsFields = new Vector(col);
        newWeightFields = new Vector(col);
        for( int i=0; i<setCount; i++ )
        {
            StringItem si = new StringItem(null, exerciseName+" "+(i+1)+"/"+setCount);
            si.setLayout( Item.LAYOUT_CENTER );
            append( si );
            TextField tr, tw;
            if (i < repsFields.size()) {
              tr = (TextField)repsFields.elementAt( i );
              tw = (TextField)weightFields.elementAt( i );
            } else {
              tr = new TextField(Dict.text( 24 ), null, 6, TextField.DECIMAL);
              tw = new TextField(Dict.text( 23 ), null, 4, TextField.DECIMAL);
            }
            newRepsFields.addElement( tr );
            append( tr );
            newWeightFields.addElement( tw );
            append( tw );
        }
        repsFields = newRepsFields;
        weightFields = newWeightFields;
    }

    /**
     * Only reacts to commands from this form.
     */
    public final void commandAction( Command c, Displayable d )
    {
        if (d != this) {
            return;
        }
        if( c == saveCommand ) {
            for(int i=0; i<setCount; i++) {
                TextField tr = (TextField)repsFields.elementAt(i);
                String strReps = tr.getString();
                // The text of the field labelled Weight becomes the exercise weight, and the text
                // of the field labelled Reps becomes its count. Empty input becomes 0.
                float weight = Utils.parseFloatOrZero(strReps);
                TextField tw = (TextField)weightFields.elementAt(i);
                String strWeight = tw.getString();
                int quantity = Utils.parseIntOrZero(strWeight);
                Exercise activity = new Exercise(exerciseName, quantity, weight);
                // Appends at the end without renumbering; each Exercise keeps whatever repeats its
                // constructor sets.
                training.addActivity(activity);
            }
            owner.showConfirm();
        } else if( c == backCommand ) {
            owner.resume();
        }
    }
}
