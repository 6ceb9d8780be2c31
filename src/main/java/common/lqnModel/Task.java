package common.lqnModel;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A task of the model: its entries, its activities by name and the connections between them.
 */
public class Task {
	String name;
	String scheduling = "fcfs";
	Vector<Entry> entries = new Vector<Entry>();
	LinkedHashMap<String, Activity> activities = new LinkedHashMap<String, Activity>();
	String activityConnections = "";

	public Task(String nameI) {
		name = nameI;
	}

	public String getName() {
		return name;
	}

	public String getScheduling() {
		return scheduling;
	}

	public void setScheduling(String schedulingI) {
		scheduling = schedulingI;
	}

	public void addEntry(Entry entryI) {
		entries.add(entryI);
	}

	public Vector<Entry> getEntries() {
		return entries;
	}

	public void addActivity(Activity activityI) {
		activities.put(activityI.getName(), activityI);
	}

	public LinkedHashMap<String, Activity> getActivities() {
		return activities;
	}

	/**
	 * @param connectionsI activity connections in LQN notation, e.g. "a1->a2;a2[E_7S];"
	 */
	public void setActivityConnections(String connectionsI) {
		activityConnections = connectionsI;
	}

	public String getActivityConnections() {
		return activityConnections;
	}
}
