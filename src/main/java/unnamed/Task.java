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
	
	public void setState( int state ) {
		this.state = state;
	}
	
	/**
	 * Looks this task up in its training.
	 * @return the task's index in its training
	 * */
	public final int getIndex() {
		return this.training.indexOf( this );
	}
	
	/**
	 * @return 0 for an exercise, 1 for a break
	 * */
	public abstract int getType();
}
