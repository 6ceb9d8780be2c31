package common.lqnModel;

/**
 * A call from a phase or an activity to an entry: synchronous or asynchronous, with a mean number
 * of calls.
 */
public class GenericCall {
	Entry destination;
	Phase source;
	boolean sync;
	String meanCalls;

	public GenericCall(Entry destinationI, Phase sourceI, boolean syncI, String meanCallsI) {
		destination = destinationI;
		source = sourceI;
		sync = syncI;
		meanCalls = meanCallsI;
	}

	public Entry getDestination() {
		return destination;
	}

	public boolean isSync() {
		return sync;
	}

	public float getMeanCalls() {
		return Float.parseFloat(meanCalls);
	}
}
