package unnamed;

/**
 * An activity with a name, reps and weight. Finishing it only sets the state, with no timer
 * involved.
 */
public final class Exercise extends Task {

    public int reps = 0;
    public float weight = 0;
    public int nameId = -1;
    public int setNumber;

    public Exercise() {
        super();
    }

    public Exercise(String name, int reps, float weight) {
        super();
        this.name = name;
        this.reps = reps;
        this.weight = weight;
    }

    public final int getType() {
        return 0;
    }

    public final void finish() {
        this.state = 2;
    }

}
