package common.lqnModel;

import java.util.Vector;

/**
 * An entry of a task. It starts with one phase; an entry with a start activity does its work in
 * the activities of its task instead.
 */
public class Entry {
	String name;
	Activity startActivity;
	Vector<Phase> phases = new Vector<Phase>();
	Vector<String> forwardingDestinations = new Vector<String>();
	Vector<String> forwardingProbabilities = new Vector<String>();

	public Entry(String nameI) {
		name = nameI;
		addPhase();
	}

	public String getName() {
		return name;
	}

	public void setName(String nameI) {
		name = nameI;
	}

	public Activity getStartActivity() {
		return startActivity;
	}

	public void setStartActivity(Activity activityI) {
		startActivity = activityI;
	}

	public int getNumberOfPhases() {
		return phases.size();
	}

	public void addPhase() {
		phases.add(new Phase());
	}

	public Vector<Phase> getAllPhases() {
		return phases;
	}

	/**
	 * @param serviceTimesI one service time per phase, phase 1 first
	 */
	public void setServiceTimesByString(Vector<String> serviceTimesI) {
		for (int i = 0; i < serviceTimesI.size(); i++)
			phases.elementAt(i).setServiceTimeByString(serviceTimesI.elementAt(i));
	}

	/**
	 * @param destinationsI names of the entries that requests are forwarded to
	 * @param probabilitiesI the probability of each destination
	 */
	public void setForwarding(Vector<String> destinationsI, Vector<String> probabilitiesI) {
		forwardingDestinations = new Vector<String>(destinationsI);
		forwardingProbabilities = new Vector<String>(probabilitiesI);
	}

	public Vector<String> getForwardingDestinations() {
		return forwardingDestinations;
	}

	public Vector<String> getForwardingProbabilities() {
		return forwardingProbabilities;
	}
}
