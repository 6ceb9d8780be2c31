package common.lqnModel;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A layered queueing network model in memory: its processors, and its tasks and entries by name.
 */
public class Model {
	Vector<Processor> processors = new Vector<Processor>();
	LinkedHashMap<String, Task> tasks = new LinkedHashMap<String, Task>();
	LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();

	public void addProcessor(Processor processorI) {
		processors.add(processorI);
	}

	public Vector<Processor> getProcessors() {
		return processors;
	}

	public Task addTask(String nameI) {
		Task task = new Task(nameI);
		tasks.put(nameI, task);
		return task;
	}

	public Task getTask(String nameI) {
		return tasks.get(nameI);
	}

	public LinkedHashMap<String, Task> getTasks() {
		return tasks;
	}

	public Entry addNewEntry(String nameI) {
		Entry entry = new Entry(nameI);
		entries.put(nameI, entry);
		return entry;
	}

	/**
	 * @return the entry of that name, or null when the model has none.
	 */
	public Entry getEntry(String nameI) {
		return entries.get(nameI);
	}

	public LinkedHashMap<String, Entry> getEntries() {
		return entries;
	}

	/**
	 * Takes the entry out of the model and out of the task that holds it.
	 */
	public void removeEntry(String nameI) {
		Entry entry = entries.remove(nameI);
		for (Task task : tasks.values())
			task.getEntries().remove(entry);
	}

	@Override
	public String toString() {
		String s = "model with " + tasks.size() + " tasks\n";
		for (Task task : tasks.values()) {
			s += " task " + task.getName() + " (" + task.getScheduling() + ") entries";
			for (Entry entry : task.getEntries())
				s += " " + entry.getName();
			s += "\n";
		}
		return s;
	}
}
