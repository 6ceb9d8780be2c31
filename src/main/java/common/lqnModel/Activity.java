package common.lqnModel;

/**
 * An activity of a task: a phase-like piece of work with a name.
 */
public class Activity extends Phase {
	String name;
	Task task;

	public Activity() {
	}

	public Activity(String nameI, Task taskI) {
		name = nameI;
		task = taskI;
	}

	public String getName() {
		return name;
	}

	public void addCall(Entry destinationI, boolean syncI, String meanCallsI) {
		addCallOut(new GenericCall(destinationI, this, syncI, meanCallsI));
	}
}
