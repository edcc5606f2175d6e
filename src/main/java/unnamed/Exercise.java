package unnamed;

/**
 * An activity with a name, count and weight. Finishing it only sets the state, with no timer
 * involved.
 */
public final class Exercise extends Task {

    public int count = 0;
    public float weight = 0;
    public int position = -1;
    public int repeats;

    public Exercise() {
        super();
    }

    public Exercise(String name, int count, float weight) {
        super();
        this.name = name;
        this.count = count;
        this.weight = weight;
    }

    public final int getType() {
        return 0;
    }

    public final void finish() {
        this.state = 2;
    }

}
