package unnamed;

public abstract class Task {

	public String name = "";
	
	/**
	 * 0 initially, 1 after activate and 2 after finish; setState accepts any value.
	 */
	public int state = 0;

	public Training training;
	
	public void activate() {
		this.state = 1;
	}
	
	public void finish() {
		this.state = 2;
	}
	
	
	/**
	 * Returns exercise name.
	 * @return name
	 * */
	public String getName() {
		return name;
	}
	
	public void setState( int set ) {
		this.state = set;
	}
	
	/**
	 * Looks this task up in its training.
	 * @return value returned by the training
	 * */
	public final int save() {
		// Stores nothing; it only returns training.indexOf(this).
		int index = this.training.indexOf( this );
		return index;
	}
	
	public abstract int execute();
}
