package common.lqnModel;

import java.util.Vector;

/**
 * A piece of work with a mean service time and the calls it makes.
 */
public class Phase {
	String serviceTime = "0.0";
	Vector<GenericCall> callsOut = new Vector<GenericCall>();

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTimeByString(String serviceTimeI) {
		serviceTime = serviceTimeI;
	}

	public void addCallOut(GenericCall callI) {
		callsOut.add(callI);
	}

	/**
	 * @return a copy of the calls, so a caller may remove calls while it goes through them
	 */
	public Vector<GenericCall> getCallsOut() {
		return new Vector<GenericCall>(callsOut);
	}

	public void removeCallOut(GenericCall callI) {
		callsOut.remove(callI);
	}
}
