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
    private Vector weightFields;
    private Vector repsFields;
    private Vector newWeightFields;
    private Vector newRepsFields;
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
     * weightFields carry the "Weight" label (id 24), and those in repsFields carry "Reps" (id 23).
     */
    public final void buildFields(String name, int sets)
    {
        deleteAll();
        setCount = sets;
        exerciseName = name;
        weightFields = new Vector(sets);
        repsFields = new Vector(sets);
        for( int i=0; i<setCount; i++ )
        {
            StringItem si = new StringItem(null, exerciseName+" "+(i+1)+"/"+setCount);
            si.setLayout( Item.LAYOUT_CENTER );
            append( si );
            TextField tw = new TextField(Dict.text( 24 ), null, 6, TextField.DECIMAL);
            weightFields.addElement( tw );
            append( tw );
            TextField tr = new TextField(Dict.text( 23 ), null, 4, TextField.DECIMAL);
            repsFields.addElement( tr );
            append( tr );
        }
    }

    /**
     * Keeps the existing text fields for the first sets so entered values survive a change in set
     * count. Extra fields are dropped when sets shrinks, and blank ones are added when it grows.
     */
    public final void rebuildFields(String name, int sets)
    {
        deleteAll();
        setCount = sets;
        exerciseName = name;
        newWeightFields = new Vector(sets);
        newRepsFields = new Vector(sets);
        for( int i=0; i<setCount; i++ )
        {
            StringItem si = new StringItem(null, exerciseName+" "+(i+1)+"/"+setCount);
            si.setLayout( Item.LAYOUT_CENTER );
            append( si );
            TextField tw, tr;
            if (i < weightFields.size()) {
              tw = (TextField)weightFields.elementAt( i );
              tr = (TextField)repsFields.elementAt( i );
            } else {
              tw = new TextField(Dict.text( 24 ), null, 6, TextField.DECIMAL);
              tr = new TextField(Dict.text( 23 ), null, 4, TextField.DECIMAL);
            }
            newWeightFields.addElement( tw );
            append( tw );
            newRepsFields.addElement( tr );
            append( tr );
        }
        weightFields = newWeightFields;
        repsFields = newRepsFields;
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
                TextField tw = (TextField)weightFields.elementAt(i);
                String strWeight = tw.getString();
                // The text of the field labelled Weight becomes the exercise weight, and the text
                // of the field labelled Reps becomes its reps. Empty input becomes 0.
                float weight = Utils.parseFloatOrZero(strWeight);
                TextField tr = (TextField)repsFields.elementAt(i);
                String strReps = tr.getString();
                int reps = Utils.parseIntOrZero(strReps);
                Exercise activity = new Exercise(exerciseName, reps, weight);
                // Appends at the end without renumbering; each Exercise keeps whatever setNumber its
                // constructor sets.
                training.addActivity(activity);
            }
            owner.showConfirm();
        } else if( c == backCommand ) {
            owner.resume();
        }
    }
}
