package common.lqnModel;

import java.util.Vector;

/**
 * A processor of the model and the tasks that run on it.
 */
public class Processor {
	String name;
	Vector<Task> tasks = new Vector<Task>();

	public Processor(String nameI) {
		name = nameI;
	}

	public String getName() {
		return name;
	}

	public void addTask(Task taskI) {
		tasks.add(taskI);
	}

	public Vector<Task> getTasks() {
		return tasks;
	}
}
