package SAME.same2V2;

import common.lqnModel.Activity;
import common.lqnModel.Entry;
import common.lqnModel.GenericCall;
import common.lqnModel.Model;
import common.lqnModel.Phase;
import common.lqnModel.Processor;
import common.lqnModel.Task;
import common.lqnXML.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Builds an LQN model from a trace of S, A and F call records and E activity records, each
 * carrying wall-clock and CPU times. It schedules the calls per task, fits activities into call
 * phases, merges entries and writes the model as an lqnx file.
 */
public class SAMEExtractModel {

	public InputStream inputStream;
	public Scanner inputScanner;

	// basic data about calls
	String type;
	String task;
	// for temp string handling
	String tString;
	String ident;
	String target;
	Double t1, t2, t3, cput1, cput2, cput3;
	Double timeEps = -3.0;
	String targetEntry;

	int listSize;
	int callRecordCount = 1;
	int actListSize;
	boolean isLeaf;

	// lists of records about calls and entities
	SameCallRecord sameCallRecord;
	SameActivityRecord sameActivityRecord;
	ArrayList<SameCallRecord> sameCallRecordList = new ArrayList<SameCallRecord>();
	ArrayList<String> activityEvent = new ArrayList<String>();
	ArrayList<ArrayList<String>> activityEventList = new ArrayList<ArrayList<String>>();
	ArrayList<SameActivityRecord> activityRecordList = new ArrayList<SameActivityRecord>();
	// different versions of the call counts
	HashMap<String, Double> calls;

	// need a set of tasks for the model...
	HashSet<String> tasks;

	/**
	 * Starts the program on the trace file named by the first argument.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("usage: java -jar same-extract-model.jar <trace file>");
			return;
		}
		new SAMEExtractModel(args[0]);
	}

	/**
	 * SAME main constructor. Reads the call and activity records line by line,
	 * fits the activities into the phases of the calls, builds an LQN model
	 * in memory and writes it to a file.
	 * @param inputFileName is a file to be parsed and processed.
	 */
	SAMEExtractModel(String inputFileName) {
		// merging rule for entries
		String mergeRule = "mergeByCallSet"; // or "mergeByTask"

		if (!mergeRule.contains("mergeByCallSet"))
			mergeRule = "mergeByTask";
		System.out.println("starting MM with merging rule " + mergeRule);
		// read through the file and fill in activity Hashmaps.
		Double maxT = 0.0;
		HashMap<String, Double> maxCpuT = new HashMap<String, Double>();
		Double baseTime = 0.0;
		try { // 1: parse the file and set up a table of calls
			FileInputStream fis = new FileInputStream(inputFileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			System.out.println("opened reader on " + inputFileName);

			// read the calls (forwarding has been prepared in the programs that generate the file)
			tasks = new HashSet<String>();
			String line = "";
			int lineCount = 0;
			try {
				while ((line = br.readLine()) != null) {
					String targetTask = "null";
					String senderTask = "null";
					lineCount++;

					Scanner sc = new Scanner(line);
					t3 = cput2 = cput1 = t3 = t2 = t1 = 0.0;

					// Records are read as "S sender target t1 t2 ident cpu1 cpu2", "A sender
					// target t1 ident cpu1" and "E task t1 ident cpu1". Times are shifted by
					// baseTime. An empty line is skipped.
					type = "";
					if (sc.hasNext())
						type = sc.next();
					if (type.equals("S") || type.equals("A")) {
						senderTask = "null";
						targetTask = "null";
						if (sc.hasNext())
							senderTask = sc.next();
						if (sc.hasNext())
							targetTask = sc.next();
						// Tracks the largest CPU reading per target task. It serves as the CPU end
						// of any message that is never cut short.
						if (!maxCpuT.containsKey(targetTask))
							maxCpuT.put(targetTask, 0.0);
						tasks.add(targetTask);

						if (sc.hasNext()) {
							t1 = Double.valueOf(sc.next()) - baseTime;
							maxT = Math.max(maxT, t1);
						}
						if (type.equals("S") && sc.hasNext()) {
							t2 = Double.valueOf(sc.next()) - baseTime;
							maxT = Math.max(maxT, t2);
						}
						if (type.equals("A"))
							t2 = -1.0; // async messages have no reply time
						if (sc.hasNext())
							ident = sc.next();
						else
							ident = "";
						pruneNullsFromIdent(ident);

						// read CPU times
						if (sc.hasNext())
							cput1 = Double.valueOf(sc.next());
						maxCpuT.put(targetTask, Math.max(maxCpuT.get(targetTask), cput1));
						if (type.equals("S")) {
							if (sc.hasNext())
								cput2 = Double.valueOf(sc.next());
							maxCpuT.put(targetTask, Math.max(maxCpuT.get(targetTask), cput2));
						}
						if (type.equals("A"))
							cput2 = -1.0;

						sameCallRecord = new SameCallRecord(lineCount, type, senderTask, targetTask, ident, t1, t2, -1.0, cput1,
								cput2, -1.0, false);
						System.out.println(sameCallRecord.makeString());
						// Calls from a task to itself are printed but not modelled.
						if (!senderTask.equals(targetTask)) {
							sameCallRecordList.add(sameCallRecord);
							System.out.println(sameCallRecord.makeString());
						}
					} else if (type.equals("F")) {
						// type = F
						int fwdCount = 0;
						if (sc.hasNext())
							fwdCount = Integer.valueOf(sc.next());
						System.out.println("forwarding count = " + fwdCount);
						String[] fwdTaskNames = new String[100];
						Double[] fwdMsgTimes = new Double[100];
						Double[] fwdMsgcpuTimes = new Double[100];
						if (fwdCount <= 2)
							continue;
						for (int i = 1; i <= fwdCount; i++) {
							if (sc.hasNext())
								fwdTaskNames[i] = sc.next();
							tasks.add(fwdTaskNames[i]);
							System.out.println("fwd no " + i + " to task " + fwdTaskNames[i]);
						}
						for (int i = 1; i <= fwdCount; i++) {
							if (sc.hasNext())
								fwdMsgTimes[i] = Double.valueOf(sc.next()) - baseTime;
							System.out.println("fwd no " + i + " at time " + fwdMsgTimes[i]);
						}
						ident = "";
						for (int i = 1; i <= fwdCount; i++) {
							if (sc.hasNext())
								fwdMsgcpuTimes[i] = Double.valueOf(sc.next());
							System.out.println("fwd no " + i + " at cpu time " + fwdMsgcpuTimes[i]);
						}
						// as for S records, each hop's target task keeps its largest CPU reading
						for (int i = 2; i <= fwdCount; i++)
							maxCpuT.put(fwdTaskNames[i], Math.max(maxCpuT.getOrDefault(fwdTaskNames[i], 0.0),
									Math.max(fwdMsgcpuTimes[i - 1], fwdMsgcpuTimes[i])));
						// first hop of the chain is an S record, the following hops are F records

						if (!fwdTaskNames[1].equals(fwdTaskNames[2])) {
							sameCallRecord = new SameCallRecord(lineCount, "S", fwdTaskNames[1], fwdTaskNames[2], ident,
									fwdMsgTimes[1], fwdMsgTimes[2], t3, fwdMsgcpuTimes[1], fwdMsgcpuTimes[2], -1.0, false);
							System.out.println(sameCallRecord.makeString());
							sameCallRecordList.add(sameCallRecord);
						}
						for (int i = 2; i <= fwdCount - 1; i++) {
							lineCount++;
							if (!fwdTaskNames[i].equals(fwdTaskNames[i + 1])) {
								sameCallRecord = new SameCallRecord(lineCount, "F", fwdTaskNames[i], fwdTaskNames[i + 1], ident,
										fwdMsgTimes[i], fwdMsgTimes[i + 1], t3, fwdMsgcpuTimes[i], fwdMsgcpuTimes[i + 1], -1.0,
										false);
								System.out.println(sameCallRecord.makeString());
								sameCallRecordList.add(sameCallRecord);
							}
						}
					} else if (type.equals("E")) {
						activityEvent.clear();
						if (sc.hasNext())
							task = sc.next();
						if (sc.hasNext())
							t1 = Double.valueOf(sc.next()) - baseTime;
						maxT = Math.max(maxT, t1);
						if (sc.hasNext())
							ident = sc.next();
						if (sc.hasNext())
							// read CPU time
							cput1 = Double.valueOf(sc.next());
						SameActivityRecord sameActivityRecord = new SameActivityRecord(lineCount, task, ident, t1, 0.0, cput1,
								0.0);
						System.out.println(sameActivityRecord.makeString());
						activityRecordList.add(sameActivityRecord);
					}
					sc.close();
				}
				// ends reading lines of the input file
				listSize = sameCallRecordList.size();
				br.close();
			} catch (IOException ex) {
				System.out.println("Error reading file " + ex.toString());
			}
		} catch (FileNotFoundException ex) {
			System.out.println("Error: file not found " + ex.toString());
			return;
		}

		// timeEps is negative, so this pulls the horizon back: a last recorded time of 100.0 gives
		// maxT 97.0. maxT then bounds every reply and phase-2 end that nothing cuts short, and the
		// end of each task's last activity.
		maxT += timeEps;
		System.out.println(maxT + " " + maxCpuT);
		// Step 2 scans forward from each message for the next one to the same target task. That is
		// its next arrival only when the list is in arrival order, so this sort must come first.
		Collections.sort(sameCallRecordList);

		Collections.sort(activityRecordList);

		// 2: fill in the end times of the messages (bounded by the next message to the same task)
		for (Integer i = 1; i < sameCallRecordList.size() + 1; i++) {
			SameCallRecord msg = sameCallRecordList.get(i - 1);
			// An asynchronous message has no reply, so t2 and t3 both start at maxT and its CPU
			// ends at the task's largest CPU reading. t3 is then cut to the next arrival at the
			// task, but kept at or after t1.
			if (msg.getType().equals("A")) {
				msg.t3 = msg.t2 = maxT;
				msg.cput2 = msg.cput3 = maxCpuT.get(msg.targetTask);
				// search for end of sender entry
				String target = msg.getTargetTask();
				for (Integer j = i + 1; j < sameCallRecordList.size() + 1; j++) {
					SameCallRecord secondMsg = sameCallRecordList.get(j - 1);
					if (secondMsg.getTargetTask().equals(target)) {
						System.out.println("pruning async message to entry " + secondMsg.getTargetEntry());
						msg.t3 = Math.min(maxT, secondMsg.t1);
						msg.t3 = Math.max(msg.t3, msg.t1);
						msg.cput3 = Math.min(maxCpuT.get(target), secondMsg.cput1);
						msg.cput3 = Math.max(msg.cput3, msg.cput1);
						break;
					}
				}
			}
			if (msg.getType().equals("S") || msg.getType().equals("F")) {
				String target = msg.getTargetTask();
				msg.cput2 = Math.max(msg.cput1, msg.cput2); // avoid reply time < arrival time
				msg.t3 = new Double(maxT);
				msg.cput3 = new Double(maxCpuT.get(target));
				for (Integer j = i + 1; j < sameCallRecordList.size() + 1; j++) {
					SameCallRecord secondMsg = sameCallRecordList.get(j - 1);
					if (secondMsg.getTargetTask().equals(target)) {
						// prune time T3 if that request overlaps
						msg.setT3(new Double(Math.min(msg.t3, secondMsg.t1))); // msg.t3 = maxT before this update
						msg.setT3(new Double(Math.max(msg.t3, msg.t2)));
						msg.setCpuT3(new Double(Math.min(msg.cput3, secondMsg.cput1)));
						msg.setCpuT3(new Double(Math.max(msg.cput3, msg.cput2)));
						break;
					}
				}
			}
		} // for loop setting fake 'reply' times

		// 2.5 schedule the messages sequentially on their target tasks
		System.out.println("task list is " + tasks);
		HashMap<String, Double> taskBusyUntil = new HashMap<String, Double>();
		HashMap<String, Double> taskCpuAtBusyLimit = new HashMap<String, Double>();
		for (String task : tasks) {
			taskBusyUntil.put(task, 0.0);
			taskCpuAtBusyLimit.put(task, 0.0);
		}

		for (SameCallRecord msg : sameCallRecordList) {
			if (taskBusyUntil.get(msg.targetTask) == null)
				System.out.println("null busy until for " + msg.targetTask);
			if (msg.getT1() == null)
				System.out.println("null t1 for msg with entry " + msg.targetEntry);
			// Requests are served first come first served on each target task: one arriving at 8.0
			// on a task busy until 10.0 starts at 10.0. Every target task was added to tasks while
			// parsing, so the busy-until lookup finds a value.
			double t = Math.max(taskBusyUntil.get(msg.targetTask), msg.getT1());
			System.out.println("schedule next task " + msg.targetTask + " at " + t);
			boolean feasible = msg.setT_start(t);
			if (!feasible) {
				System.out.println("Warning: msg has start time after reply " + msg.makeString());
			} else { // update busy until time to end time of this message
				// A delayed message takes the task's CPU reading at its busy limit as its CPU
				// start. A message that was not delayed keeps its arrival CPU time.
				if (msg.t_start > msg.t1)
					msg.setCpuT_start(taskCpuAtBusyLimit.get(msg.targetTask));
				taskBusyUntil.put(msg.targetTask, msg.getT2());
				taskCpuAtBusyLimit.put(msg.targetTask, msg.getCpuT2());
			}
			System.out.println("msg with start/end times " + msg.makeString());
		} // sequentially scheduled requests - data recorded in messages

		HashMap<String, TreeMap<Double, SameCallRecord>> msgTimeLines = new HashMap<String, TreeMap<Double, SameCallRecord>>();
		for (String task : tasks)
			msgTimeLines.put(task, new TreeMap<Double, SameCallRecord>());

		for (SameCallRecord msg : sameCallRecordList) {
			TreeMap<Double, SameCallRecord> msgTLOneTask = msgTimeLines.get(msg.targetTask);
			// add msg to list for the target task
			msgTLOneTask.put(msg.t_start, msg);
			msgTimeLines.put(msg.targetTask, msgTLOneTask);
		}

		for (String task : tasks) {
			ArrayList<SameCallRecord> msgs= new ArrayList<>();
			TreeMap<Double, SameCallRecord> msgTLOneTask = msgTimeLines.get(task);
			for (SameCallRecord msg: msgTLOneTask.values()){
				msgs.add(msg);
			}
			Collections.sort(msgs);

			// each message ends where the next message on the same task starts
			for (int i=0; i<msgs.size()-1;i++){
				SameCallRecord msg1 = msgs.get(i);
				SameCallRecord msg2 = msgs.get(i+1);
				msg1.t3=msg2.t_start;
			}
		}

		for (String task : tasks) {
			TreeMap<Double, SameCallRecord> msgTLOneTask = msgTimeLines.get(task);
			System.out.println("Message Timeline for task " + task);
			for (Double t : msgTLOneTask.keySet()) {
				SameCallRecord msg = msgTLOneTask.get(t);
				System.out.println(task + " " + t + " " + msg.targetEntry + " " + msg.t_start + " " + msg.t3);
			}
		} // loop over task message timelines (just for debugging)

		// set up activity time lines (set end times of second phase of activities)

		// checks avoid null pointer exceptions
		if (activityRecordList != null && activityRecordList.size() > 0) {
			HashMap<String, TreeMap<Double, SameActivityRecord>> activityTimeLines = new HashMap<String, TreeMap<Double, SameActivityRecord>>();
			for (String task : tasks)
				activityTimeLines.put(task, new TreeMap<Double, SameActivityRecord>());
			for (SameActivityRecord act : activityRecordList) {
				// a task that only sends calls is not in tasks, so its activities fit no message
				activityTimeLines.putIfAbsent(act.task, new TreeMap<Double, SameActivityRecord>());
				TreeMap<Double, SameActivityRecord> actTLOneTask = activityTimeLines.get(act.task);
				// The timeline is keyed by arrival time, so of two activities on one task starting
				// at the same time only the later one in the list remains.
				actTLOneTask.put(new Double(act.t1), act);
				activityTimeLines.put(act.task, actTLOneTask);
			}

			// 3: infer the second times for activities
			//	use inter-activity (not inter-msg) times for the activity end times
			for (String task : tasks) {
				TreeMap<Double, SameActivityRecord> actTLOneTask = activityTimeLines.get(task);
				// if activityTimeLine exists for this task
				if (actTLOneTask.size() > 0) {
					ArrayList<SameActivityRecord> acts = new ArrayList<SameActivityRecord>();
					for (SameActivityRecord act : actTLOneTask.values())
						acts.add(act);
					Collections.sort(acts);

					// Each activity runs until the next one on the same task starts, and the last
					// one until maxT. For example, starts 2.0, 5.0 and 9.0 give ends 5.0, 9.0 and
					// maxT. The CPU ends follow the same way, the last one at the task's largest
					// CPU reading. Phase fitting below clips these ends again.
					for (int i = 0; i < acts.size() - 1; i++) {
						acts.get(i).t2 = acts.get(i + 1).t1; // set second phase end time to next start time
						acts.get(i).cpu2 = acts.get(i + 1).cpu1;
					}

					acts.get(acts.size() - 1).t2 = maxT;
					acts.get(acts.size() - 1).cpu2 = maxCpuT.get(task);
					// above has to write across existing objects

					actTLOneTask.clear();
					for (SameActivityRecord act : acts)
						actTLOneTask.put(act.t1, act);
					// copy back to i/o list (re-use old one)

					activityTimeLines.put(task, actTLOneTask); // overwrite existing list (write back updates)

					System.out.println("Activity timeline for task " + task);
					for (Double t : actTLOneTask.keySet())
						System.out.println(task + " " + t + " " + actTLOneTask.get(t).actName);
				} // if there are activities
			} // scanning task list to enable second activity times

			// go through call times to fit the activities into the phases of the messages
			// and add the activities needed for the remaining phase times
			for (String task : tasks) {
				System.out.println("new task to check " + task);
				TreeMap<Double, SameCallRecord> msgTLOneTask = msgTimeLines.get(task);
				Iterator<SameCallRecord> msgIt = msgTLOneTask.values().iterator();
				SameCallRecord activeMsg = null;
				SameActivityRecord currentAct = null;
				SameActivityRecord prevAct = null;

				TreeMap<Double, SameActivityRecord> actTLOneTask = activityTimeLines.get(task);
				if (actTLOneTask.size() > 0) {
					ArrayList<SameActivityRecord> oneTaskActivities = new ArrayList<SameActivityRecord>();
					for (SameActivityRecord act : actTLOneTask.values())
						oneTaskActivities.add(act);
					System.out.println("act TL " + task + oneTaskActivities);

					boolean firstActPh1 = false;
					boolean firstActPh2 = false;
					boolean foundActThisMsg = false;
					boolean needsNewMsg = true;
					Double startActsPh1 = 0.0;
					Double cpuStartActsPh1 = 0.0;
					Double startActsPh2 = 0.0;
					Double cpuStartActsPh2 = 0.0;

					// the message iterator only moves on when the current activity does not fit the message
					for (int iAct = 0; iAct < oneTaskActivities.size(); iAct++) {
						currentAct = oneTaskActivities.get(iAct);
						System.out.println("new act to check " + currentAct.makeString());

						// The message only advances when the current activity did not fit. After a
						// fit, foundActThisMsg stays true and the loop breaks to the next
						// activity. The next pass then re-enters with the same activeMsg instead
						// of calling next().
						while (msgIt.hasNext() || foundActThisMsg) {
							if (msgIt.hasNext() && !foundActThisMsg) {
								activeMsg = msgIt.next();
								System.out.println("new msg to check " + activeMsg.makeString());
								startActsPh1 = 0.0;
								cpuStartActsPh1 = 0.0;
								startActsPh2 = 0.0;
								cpuStartActsPh2 = 0.0;
							}
							foundActThisMsg = false;

							if (activeMsg.activityListPh1.isEmpty())
								firstActPh1 = true;

							if (activeMsg.activityListPh2.isEmpty())
								firstActPh2 = true;

							System.out.println("active msg: " + activeMsg.makeString());

							activeMsg.phases = 1;

							Double endOfPhase = activeMsg.t2;
							if (activeMsg.type.equals("A"))
								endOfPhase = activeMsg.t3;

							Double endOfPhaseCPU = activeMsg.cput2;
							if (activeMsg.type.equals("A"))
								endOfPhaseCPU = activeMsg.cput3;

							System.out.println("act fit? " + currentAct.actName + " " + activeMsg.targetEntry + " " + currentAct.t1
									+ " " + activeMsg.t_start + " " + endOfPhase);

							// An activity fits phase 1 when it starts at least 3 time units before
							// the end of the phase, since t1 - timeEps is t1 + 3. With endOfPhase
							// 20.0, a start at 17.0 fits and a start at 18.0 does not. The first
							// activity of phase 1 must also start no earlier than t_start.
							if ((firstActPh1 && (currentAct.t1 >= activeMsg.t_start && (endOfPhase) >= (currentAct.t1 - timeEps)))
									|| !firstActPh1 && (endOfPhase >= (currentAct.t1 - timeEps))) {
								System.out.println("fitted act in Ph1 of msg" + currentAct.actName + " " + activeMsg.targetEntry);
								activeMsg.setHasActivity(true);
								if (firstActPh1) {
									startActsPh1 = currentAct.t1;
									cpuStartActsPh1 = currentAct.cpu1;
									firstActPh1 = false;
								}
								// clip the activity to the end of phase 1
								currentAct.t2 = Math.min(currentAct.t2, endOfPhase);
								currentAct.cpu2 = Math.min(currentAct.cpu2, endOfPhaseCPU);

								System.out.println("ph1 using Act " + currentAct);

								activeMsg.addToActivityListPh1(currentAct);
								foundActThisMsg = true;
							}
							// Only S and F messages get a phase 2. The activity goes there when
							// the message ends at or after its arrival and t3 lies more than 3
							// units past the activity start. The activity end is then clipped to
							// t3, and its CPU end to cput3.
							if (!foundActThisMsg && (activeMsg.type.equals("S") || activeMsg.type.equals("F")) && (activeMsg.t3
									.compareTo(activeMsg.t1) >= 0
									&& (activeMsg.t3.compareTo(currentAct.t1 - timeEps) > 0))) { // t3>=t1
								activeMsg.phases = 2;
								endOfPhase = activeMsg.t3;
								if (activeMsg.type.equals("A"))
									endOfPhase = activeMsg.t3;
								endOfPhaseCPU = activeMsg.cput3;
								if (activeMsg.type.equals("A"))
									endOfPhaseCPU = activeMsg.cput3;
								currentAct.t2 = Math.min(currentAct.t2, endOfPhase);
								currentAct.cpu2 = Math.min(currentAct.cpu2, endOfPhaseCPU);
								System.out.println("fitted act in Ph2 of msg" + currentAct.actName + " " + activeMsg.targetEntry);
								if (firstActPh2) {
									startActsPh2 = currentAct.t1;
									cpuStartActsPh2 = currentAct.cpu1;
									firstActPh2 = false;
								}

								activeMsg.addToActivityListPh2(currentAct);
								foundActThisMsg = true;
							}
							System.out.println("found? " + foundActThisMsg);

							if (foundActThisMsg) {
								System.out.println("get next Activity");
							} else
								System.out.println("get next Message");

							// This message is finished with, so the gaps it left are filled with
							// generated activities named after its target entry. They cover
							// phase-1 time before the first phase-1 activity and phase-2 time
							// before the first phase-2 activity. A message whose activities all
							// fell in phase 2 also gets one phase-1 activity from start to reply.
							if (!foundActThisMsg) { // no activity could fit, so add activities for the idle phase times
								// idle phase 1 time before the first phase 1 activity
								if(startActsPh1.compareTo(activeMsg.t_start)>0)
									makeAndAddAct(activeMsg, "_1", task, activeMsg.t_start, startActsPh1, activeMsg.cputstart,
											cpuStartActsPh1, 1);

								// idle phase 2 time before the first phase 2 activity
								if ((activeMsg.t2 + timeEps) < startActsPh2) {
									makeAndAddAct(activeMsg, "_2", task, activeMsg.t2, startActsPh2, activeMsg.cput2,
											cpuStartActsPh2, 2);
								}
								// phase 2 activities but no phase 1 activities: add a phase 1 activity up to the reply
								if( (activeMsg.activityListPh1.isEmpty())&&(!activeMsg.activityListPh2.isEmpty()) ){
									makeAndAddAct(activeMsg, "_1reply", task, activeMsg.t_start, activeMsg.t2, activeMsg.cputstart,
											activeMsg.cput2, 1);
								}

							}

							checkActivityCPUTimes(activeMsg, 1);
							checkActivityCPUTimes(activeMsg, 2);

							System.out.println("message after fitting activities " + activeMsg.makeString());
							if (foundActThisMsg)
								break;
						}
					}
				}
			}
			// sort again after adding activities
			Collections.sort(activityRecordList);
			System.out.println("sorted activity list " + activityRecordList);

		}

		// 3.5 find calls within and without activities

		// merge the entries of leaf messages per target task
		HashMap<String, String> leafEntriesS = new HashMap<String, String>();
		HashMap<String, String> leafEntriesA = new HashMap<String, String>();

		// try to merge leaves only
		for (SameCallRecord msg : sameCallRecordList) {
			if (msg.hasActivity == false) {
				Boolean hasNested = false;
				for (SameCallRecord secondMsg : sameCallRecordList) {
					if (msg.hasNestedPh1(secondMsg) || msg.hasNestedPh2(secondMsg)) {
						hasNested = true;
						break;
					}
				}
				if (hasNested == false) { // msg is a leaf
					if (msg.type.equals("A")) {
						if (!leafEntriesA.containsKey(msg.getTargetTask())) {
							leafEntriesA.put(msg.getTargetTask(), msg.getTargetEntry());
						} else {
							msg.setTargetEntry(leafEntriesA.get(msg.getTargetTask()));
						}
					} else if (msg.type.equals("S")) {
						if (!leafEntriesS.containsKey(msg.getTargetTask())) {
							leafEntriesS.put(msg.getTargetTask(), msg.getTargetEntry());
						} else {
							msg.setTargetEntry(leafEntriesS.get(msg.getTargetTask()));
						}
					}
				}
			}
		}

		for (SameCallRecord msg : sameCallRecordList) {
			System.out.println(msg.makeString());
		}

		HashSet<SameCallRecord> callRecordSet = new HashSet<SameCallRecord>();
		for (SameCallRecord msg : sameCallRecordList) {
			callRecordSet.add(msg);
		}

		// find calls made from or inside activities - add callers
		HashSet<SameCallRecord> usedCallRecordSet = new HashSet<SameCallRecord>();
		for (SameActivityRecord actRec : activityRecordList){
			System.out.println("finding calls from " +actRec);
			for (SameCallRecord msg : callRecordSet) {
				if (actRec.sendsMsg(msg)) {
					usedCallRecordSet.add(msg);
					// This marks the sender as a pseudo-entry on the activity side. The call is
					// counted in the activity's own calls, and these pseudo-entries are removed
					// from the model at the end.
					msg.senderEntry = "ZZZfromAnActivity_"+actRec.actName;
					String targetEntry = msg.getTargetEntry();
					addEntryVisit(targetEntry, actRec.calls);
					System.out.println("set actRec call for " + actRec.getActName() + " " + msg.makeString());
				}
			}
		}

		for (SameCallRecord msg : usedCallRecordSet) {
			callRecordSet.remove(msg);
		}

		Boolean done = false;

		int count = 0; 
		int mergesDone = 0;

		// repeat until no more entries are merged
		while (done == false && count < 100) {
			done = true;

			count++;
			// go through and set senders of calls
			System.out.println("merging entries pass no " + count);
			for (SameCallRecord msg : sameCallRecordList) {
				msg.callsPh1.clear();
				msg.callsPh2.clear();
			}
			// The pass works on a copy, so the set of calls already charged to activities, removed
			// above, stays fixed across passes.
			HashSet<SameCallRecord> phaseCallRecordSet = new HashSet<SameCallRecord>(callRecordSet);
			usedCallRecordSet.clear();

			for (SameCallRecord secondMsg : phaseCallRecordSet) {
				boolean nestingNotFound = true;
				for (SameCallRecord msg : sameCallRecordList) {
					// The first message whose phase-1 window holds the call becomes its sender. A
					// parent with activities takes the sender name but not the count, and the
					// search goes on.
					if (nestingNotFound && msg.hasNestedPh1(secondMsg)) {
						secondMsg.setSenderEntry(msg.getTargetEntry());
						usedCallRecordSet.add(secondMsg);
						if (!msg.hasActivity) {
							HashMap<String, Double> callList = msg.getCallsPh1();
							String targetEntry = secondMsg.getTargetEntry();
							if (!callList.containsKey(targetEntry))
								callList.put(targetEntry, 1.0);
							else
								callList.put(targetEntry, callList.get(targetEntry) + 1.0);
							msg.setCallsPh1(callList);
							nestingNotFound = false;
						}
					}
				}
				for (SameCallRecord msg : sameCallRecordList) {
					if (nestingNotFound && msg.hasNestedPh2(secondMsg)) {
						usedCallRecordSet.add(secondMsg);
						secondMsg.setSenderEntry(msg.getTargetEntry());
						if (!msg.hasActivity) {
							HashMap<String, Double> callList = msg.getCallsPh2();
							String targetEntry = secondMsg.getTargetEntry();
							if (!callList.containsKey(targetEntry))
								callList.put(targetEntry, 1.0);
							else
								callList.put(targetEntry, callList.get(targetEntry) + 1.0);
							msg.setCallsPh2(callList);
							nestingNotFound = false;
						}
					}
				}
			}
			for (SameCallRecord msg : usedCallRecordSet) {
				phaseCallRecordSet.remove(msg);
			}

			for (SameCallRecord msg : phaseCallRecordSet) {
				System.out.println("forgotten calls = " + msg.makeString());
			}

			search_phaseCallRecordSet_for_senders: for (SameCallRecord msg : phaseCallRecordSet) {
				for (SameCallRecord senderMsg : sameCallRecordList)
					if (senderMsg.targetEntry.equals(msg.senderEntry)) {
						if (!senderMsg.hasActivity)
							addEntryVisit(senderMsg.targetEntry, senderMsg.callsPh1);
						else
							addEntryVisit(senderMsg.targetEntry, senderMsg.activityList.get(0).calls);

						continue search_phaseCallRecordSet_for_senders;
					}
			}

			HashMap<String, String> uniqueSigsWithTasks = new HashMap<String, String>();
			HashMap<String, String> tempTasksWithEntries = new HashMap<String, String>();
			HashMap<EntryCallingSignature, String> uniqueSigsWithEntries = new HashMap<EntryCallingSignature, String>();

			for (SameCallRecord msg : sameCallRecordList) {
				if (msg.hasActivity)
					continue;
				msg.makeSignature();
				// put overwrites, so for each signature the entry name of the last message holding
				// it is the one all matching messages take below.
				uniqueSigsWithEntries.put(msg.getSignature(), msg.targetEntry);
			}

			for (SameCallRecord msg : sameCallRecordList) {
				if (msg.hasActivity)
					continue;
				if (mergeRule.contains("mergeByCallSet")) {
					String target = msg.getTargetEntry();
					if (uniqueSigsWithEntries.containsKey(msg.signature)) {
						msg.setTargetEntry(uniqueSigsWithEntries.get(msg.signature));
						if (!target.equals(uniqueSigsWithEntries.get(msg.signature))) {
							System.out.println("merged entry " + target + " with " + uniqueSigsWithEntries.get(msg.signature));
							mergesDone += 1;
							done = false;
						}
					}
				} else { // one entry per target task
					if (tempTasksWithEntries.containsKey(msg.targetTask)) {
						msg.setTargetEntry(tempTasksWithEntries.get(msg.targetTask));
						mergesDone += 1;
						done = false;
					} else
						tempTasksWithEntries.put(msg.targetTask, msg.targetEntry);
				}
			}

			System.out.println("merges so far= " + mergesDone);
		}

		// amend sender of calls after merging
		for (SameCallRecord secondMsg : sameCallRecordList) {
			for (SameCallRecord msg : sameCallRecordList) {
				if (!msg.hasActivity && (msg.hasNestedPh1(secondMsg) || msg.hasNestedPh2(secondMsg)))
					secondMsg.setSenderEntry(msg.getTargetEntry());
			}
		}

		System.out.println("msgs with sources separated");
		for (SameCallRecord msg : sameCallRecordList) {
			// Messages that no nesting test claimed keep the default sender "source". They get a
			// source entry and a separate task for their sender. For example, sender task "client"
			// becomes entry "sourceclient" on task "client_Source", which is later made a
			// reference task because its name ends in "Source".
			if ((msg.senderEntry).equals("source")) {
				msg.setSenderEntry(new String("source" +msg.getSenderTask()));
				msg.setSenderTask(new String(msg.getSenderTask() +"_Source"));
			}
			System.out.println(msg.makeString());
		}
		
		for (SameCallRecord msg : sameCallRecordList) {
			System.out.println("final msg " +msg.makeString());
		}

		for (SameActivityRecord act : activityRecordList) {
			System.out.println("final act " +act.makeString());
		}

		// build task, sender & unique entry collections for the model in memory...

		HashSet<String> taskSet = new HashSet<String>();
		HashMap<String, String> entriesWithTasks = new HashMap<String, String>();
		HashMap<String, ArrayList<SameActivityRecord>> entriesWithActRecordsPh1 = new HashMap<String, ArrayList<SameActivityRecord>>();
		HashMap<String, ArrayList<SameActivityRecord>> entriesWithActRecordsPh2 = new HashMap<String, ArrayList<SameActivityRecord>>();
		ArrayList<String> entriesWithPhases = new ArrayList<String>();
		for (SameCallRecord msg : sameCallRecordList) {
			String sender = msg.getSenderTask();
			String rcvr = msg.getTargetTask();

			if (!taskSet.contains(sender))
				taskSet.add(sender);

			if (!taskSet.contains(rcvr))
				taskSet.add(rcvr);

			String senderE = msg.getSenderEntry();
			String rcvrE = msg.getTargetEntry();
			if (!entriesWithTasks.containsKey(senderE))
				entriesWithTasks.put(senderE, sender);
			if (!entriesWithTasks.containsKey(rcvrE))
				entriesWithTasks.put(rcvrE, rcvr);
			// also include source entries having calls with phases in the model (just once each)
			if (senderE.contains("source") && !entriesWithPhases.contains(senderE))
				entriesWithPhases.add(senderE);

			// An entry with activities takes the activity lists of the first message seen for it.
			// Later messages merged into the same entry add none.
			if (msg.hasActivity) {
				if (!entriesWithActRecordsPh1.containsKey(rcvrE)) {
					entriesWithActRecordsPh1.put(rcvrE, msg.getActivityListPh1());
					entriesWithActRecordsPh2.put(rcvrE, msg.getActivityListPh2());
				}
			} else {
				entriesWithPhases.add(rcvrE);
			}
		}
		System.out.println("Model info created!  "+ taskSet);
		System.out.println(entriesWithTasks);
		System.out.println(entriesWithActRecordsPh1.toString()+entriesWithActRecordsPh2.toString());
		System.out.println("entries with phases "+entriesWithPhases);

		//set up model with all the elements here (to be written out below...)
		Model model = new Model();
		Processor proc = new Processor("proc1");
		model.addProcessor(proc);

		System.out.println("create tasks and entries");
		HashMap<Activity, SameActivityRecord> globalActMap = new HashMap<Activity, SameActivityRecord>();
		for (String taskName : taskSet) {
			Task thisTask = model.addTask(taskName);
			proc.addTask(thisTask);
			if (taskName.endsWith("Source"))
				thisTask.setScheduling("ref");
			// This one string collects the activity connections of all entries of this task.
			String actCon = new String("");
			System.out.println(entriesWithTasks);
			for (final String entryName : entriesWithTasks.keySet()) {

				boolean doneTaskForThisEntry = false;
				if (!doneTaskForThisEntry && taskName.equals(entriesWithTasks.get(entryName))) {
					final Entry e = model.addNewEntry(entryName);
					System.out.println("created entry " + e.getName());
					System.out.println(taskName + " " + e.getName());
					thisTask.addEntry(e);
					doneTaskForThisEntry = true;
					// here create the activities for this entry - using the entriesWithActsPh1/Ph2 record
					int actNo = 1;
					Activity aPrev = new Activity();
					Activity replyActivity = new Activity();
					// connecting each activity
					boolean hasActivitiesPh1 = false;
					boolean hasActivitiesPh2 = false;
					if (entriesWithActRecordsPh1.containsKey(entryName)) {
						hasActivitiesPh1 = true;
						final ArrayList<SameActivityRecord> activities = entriesWithActRecordsPh1.get(entryName);
						java.util.Collections.sort(activities);
						final ArrayList<String> actNames = listActivityNames(activities);
						System.out.println("activities for ph1 of entry " + entryName + ": " + actNames);

						for (final SameActivityRecord actRec : activities) {
							Activity a = new Activity(actRec.getActName(), thisTask);

							// An activity's demand is its CPU span after clipping, e.g. cpu 10.0
							// to 15.0 gives 5.0.
							a.setServiceTimeByString(Double.toString(actRec.cpu2 - actRec.cpu1));
							thisTask.addActivity(a); // writes new activity into internal lists for the task

							globalActMap.put(a, actRec);
							if(actNo==1) {
								e.setStartActivity(a);
								// The string is built up as "a1->" and then "a1->a2;a2 -> " for
								// two phase-1 activities. The truncation below turns that into
								// "a1->a2;", and the reply appends "a2[E_7S];".
								actCon+=a.getName()+"->";
								System.out.println(actNo+"Activity connections ph1 = " + actCon);
							}	else {
								actCon+=a.getName()+";"+a.getName()+" -> ";
								System.out.println(actNo+"Activity connections = " + actCon);
							}
							aPrev = a;
							actNo++;
						}
					}
					// Entries whose name ends in A are asynchronous and send no reply. Otherwise
					// the last phase-1 activity is the reply activity.
					if(hasActivitiesPh1&&!e.getName().endsWith("A")) {
						// the last phase 1 activity sends the reply
						replyActivity = aPrev;
					}
					
					actNo = 1;
					// 2nd phase activity set
					if (entriesWithActRecordsPh2.containsKey(entryName)) {
						hasActivitiesPh2 = true;
						final ArrayList<SameActivityRecord> activities = entriesWithActRecordsPh2.get(entryName);
						java.util.Collections.sort(activities);
						final ArrayList<String> actNames = listActivityNames(activities);
						System.out.println("activities for ph2 of entry " + entryName + ": " + actNames);

						for (final SameActivityRecord actRec : activities) {
							Activity a = new Activity(actRec.getActName(), thisTask);
							a.setServiceTimeByString(Double.toString(actRec.cpu2 - actRec.cpu1));
							thisTask.addActivity(a); // writes new activity into internal lists for the task
							globalActMap.put(a, actRec);
							actCon+=a.getName()+";"+a.getName()+" -> ";
							System.out.println(actNo+"Activity connections = " + actCon);
							aPrev = a;
							actNo ++;
						}
						System.out.println("Activity connections = " + actCon);
					}
					if(hasActivitiesPh1||hasActivitiesPh2) {
						// drop the trailing connection
						if(actCon.lastIndexOf(";")>0) {
							actCon = actCon.substring(0,actCon.lastIndexOf(";"))+";";
							System.out.println("truncated conn "+ actCon);
						} else // the task's first entry has one activity, so the string is just "a1->"
							actCon = "";
						if(!e.getName().endsWith("A")) {
							// reply to the entry from the reply activity
							if(hasActivitiesPh1||hasActivitiesPh2) {
								actCon+=replyActivity.getName()+"["+ entryName+"]"+";";
							}
						}
					}
				}
			}

			thisTask.setActivityConnections(actCon);
		} // for taskName
		// add the calls made by the activities
		for (Activity a : globalActMap.keySet()) {
			SameActivityRecord actRec = globalActMap.get(a);
			System.out.println("actRec " +actRec.makeString());

			HashMap<String, Double> calls = new HashMap<String, Double>(actRec.calls);
			for (String callTarget : calls.keySet()) {
				if (!callTarget.equals("none")) {
					// Target entry names end in their call type. S and F calls block the caller, A
					// calls do not.
					boolean sync = callTarget.endsWith("S") || callTarget.endsWith("F");
					System.out.println("setting call to "+callTarget+model.getEntry(callTarget));
					model.getEntry(callTarget).setName(callTarget);
					if (model.getEntry(callTarget).getName() == null) {
						model.getEntry(callTarget).setName(callTarget);
						System.out.println("anomalous entry name absent for "+ callTarget);
					}

					System.out.println("adding call from act " + a.getName() + " to entry " + callTarget + 
					    " with callTargetName " + model.getEntry(callTarget).getName());

					a.addCall(model.getEntry(callTarget), sync, Double.toString(calls.get(callTarget)));
				}
			}
		}

		for (Task task : model.getTasks().values()) {
			for (Activity a : task.getActivities().values()) {
				System.out.println("task act " + task.getName()+ " " +a.getName());
				for (GenericCall call: a.getCallsOut()) {//for each call out from this activity
					if(call.getDestination()!=null) {
						if(call.getDestination().getName() == null)
							a.removeCallOut(call);
						else{
						System.out.println("task act call-dest call-count "+task.getName()+" "+a.getName()+" "+call.getDestination().getName()+" "+Float.toString(call.getMeanCalls()));}
					}
				}
			}
		}

		OverallEntryVisits overallEntryVisits = new OverallEntryVisits();
		for (SameCallRecord msg : sameCallRecordList) {
			overallEntryVisits.incrementCountsAndCPU(msg);
		} // put the call & entry count and cpu time data in the data objects

		for (int phase = 0; phase < 2; phase++) {
			System.out.println("entryCounts= " + overallEntryVisits.entryCounts);
			System.out.println("counts vector size=" + overallEntryVisits.callsWithCounts.size());
			System.out.println("counts " + overallEntryVisits.callsWithCounts.get(phase));
			System.out.println("rates vector size=" + overallEntryVisits.getCallsWithRates().size());
			System.out.println("rates " + overallEntryVisits.getCallsWithRates().get(phase));
		}
		
		// add calls now: iterate over phase, sender entry and target entry
		System.out.println("add calls now to entries "+entriesWithPhases);

		ArrayList<HashMap<String,HashMap<String, Double>>> cwr = overallEntryVisits.getCallsWithRates();
		// one map per phase

		for (int phase = 0; phase < 2; phase++) {
			for (String sender: cwr.get(phase).keySet()) {
					// sender and target are entry names, not task names
					for (String target : cwr.get(phase).get(sender).keySet()) {
						if(sender.contains("source"))
							System.out.println("should make call from, to: " +sender+" "+target);

						// Only entries without activities, and source entries, take phase calls
						// here. Entries with activities carry their calls on the activities
						// instead.
						if(entriesWithPhases.contains(sender)) {
							addCallToModel(model, sender, phase, target, cwr.get(phase).get(sender).get(target));
						}
						System.out.println("made call from, to, rate: " +sender+" "+target +" "
								+cwr.get(phase).get(sender).get(target));
				}
			}
		}

		for (String entryName : overallEntryVisits.cpuTimes.keySet()) { // cpuTimes ranges over all calling entries
			Entry e = model.getEntry(entryName);
			Vector<Double> cpuVector = overallEntryVisits.getEntryCpuTimes().get(entryName);
			Vector<String> cpuVectorS = new Vector<String>();
			for (Double d : cpuVector) {
				cpuVectorS.add(d.toString());
			}

			// CPU vectors always hold two values, so a one-phase entry gains a second phase before
			// its times are set.
			if (e.getNumberOfPhases() < cpuVector.size())
				e.addPhase();
			e.setServiceTimesByString(cpuVectorS);
		}

		ArrayList<String> entryList = new ArrayList<String>();
		for (String e : model.getEntries().keySet())
			entryList.add(e);
		
		// The pseudo-entries named after activities only served as senders while counts were
		// built. The calls they stand for are already on the activities.
		for (String e : entryList)
			if(e.contains("ZZZfromAnActivity"))
				model.removeEntry(e);

		// print the entries of each task
		for (String taskName: model.getTasks().keySet()) {
			ArrayList entryNames = new ArrayList();
			for (Entry entry: model.getTask(taskName).getEntries())
				entryNames.add(entry.getName()); 
			System.out.println("task and entries "+ taskName+entryNames);
		}
		System.out.println(model.toString());
		// now write the complete model into an output file
		new WriteOutModel(model, inputFileName);
	} // end constructor

	/**
	 * Chains the activities of one phase through CPU time: each starts where the previous one
	 * ended, and none ends past the phase's CPU end. For example, a phase 1 from 10.0 to 20.0 with
	 * activities (12.0, 15.0) and (14.0, 25.0) gives (10.0, 15.0) and (15.0, 20.0). Phase numbers
	 * other than 1 and 2 are ignored.
	 */
	private void checkActivityCPUTimes(SameCallRecord activeMsg, int phase) {
		// set up activity CPU times
		Double c1 = 0.0;
		Double endOfPhaseCPU = 0.0;

		if (phase < 1 || phase > 2)
			return;

		Collection<SameActivityRecord> activityList;
		if (phase == 1) {
			Collections.sort(activeMsg.activityListPh1);
			activityList = activeMsg.activityListPh1;
			// ph1 of the msg (CPU start -> CPU2)
			c1 = activeMsg.cputstart;
			endOfPhaseCPU = activeMsg.cput2;
		} else {
			// ph2 of the msg (CPU2 -> CPU3)
			Collections.sort(activeMsg.activityListPh2);
			activityList = activeMsg.activityListPh2;
			c1 = activeMsg.cput2;
			endOfPhaseCPU = activeMsg.cput3;
		}

		boolean first = true;
		for (SameActivityRecord act : activityList) {
			if (first) {
				act.cpu1 = c1;
			} else {
				act.cpu1 = Math.max(c1, act.cpu1);
			}

			// never write out CPU times > the corrected slice of message time
			act.cpu2 = Math.min(endOfPhaseCPU, Math.max(act.cpu1, act.cpu2));

			c1 = act.cpu2;
		}
	}

	// ==========================

	// SAME record-type utility static methods
	/**
	 * Strips "null" and "NULL" strings out of the ident of calls.
	 * @return pruned string
	 * @param identI ident to remove the null string from.
	 */
	public String pruneNullsFromIdent(String identI) {
		if (ident.contains("null"))
			ident = "";
		if (ident.contains("NULL"))
			ident = "";
		return ident;
	}

	/**
	 * Increments a map plus makes the key if it is not there
	 */

	static HashMap<String, Double> incrementHMCounter(HashMap<String, Double> hmI, String keyI, Double valueI) {
		if (!hmI.containsKey(keyI))
			hmI.put(new String(keyI), new Double(valueI));
		else {
			Double newValue = hmI.get(keyI) + valueI;
			hmI.put(keyI, newValue);
		}
		return hmI;
	}

	// ==========================

	private void makeAndAddAct(SameCallRecord msg, String suffixI, String taskI, Double t1I, Double t2I, Double cpu1I, Double cpu2I,
			int phase) {

		SameActivityRecord act1 = new SameActivityRecord(0, new String(taskI), "", new Double(t1I), new Double(t2I),
				new Double(cpu1I), new Double(cpu2I));
		// The name is, for example, "E_7S_1" or "E_7S_1reply". It derives from the message, so
		// each suffix gives one message a distinct name.
		act1.actName = new String(msg.targetEntry + suffixI);
		if (phase <= 1)
			msg.activityListPh1.add(act1);
		else
			msg.activityListPh2.add(act1);
		msg.setHasActivity(true);
		// The activity is also added to the global list so that sendsMsg later finds calls made
		// during generated activities.
		activityRecordList.add(act1);
		System.out.println("made new activity " + act1);
	}

	private void addCallToModel(Model model, String sender, int phase, String target, Double rate) {
		// the call type is the last character of the target entry name
		String type = target.substring(target.length()-1, target.length());
		System.out.println("making call of type "+type+" for sender "+sender+" to "+target+" with call rate "+rate
				+" in phase "+phase);

		Entry senderEntry = model.getEntry(sender);
		// phase is 0-based here, so a call in phase 1 needs two phases on the sender.
		if (senderEntry.getNumberOfPhases() < phase + 1)
			senderEntry.addPhase();

		Vector<Phase> phases = senderEntry.getAllPhases();
		if (type.equals("S") || type.equals("A")) {
			boolean sync = type.equals("S");

			if(model.getEntry(target) == null ||phases.elementAt(phase) == null||rate == null) {
				// no call without target entry, phase or rate
			} else  {
				GenericCall thisCall = new GenericCall(model.getEntry(target), phases.elementAt(phase), sync,
						String.valueOf(rate));

				phases.elementAt(phase).addCallOut(thisCall);
			}
		} 
		
		// A call to a forwarding target becomes forwarding with probability 1.0 instead of a phase
		// call.
		if (type.equals("F")) {
			Vector<String> destinations = new Vector<String>();
			destinations.add(target);
			Vector<String> probFwd = new Vector<String>();
			probFwd.add("1.0");
			senderEntry.setForwarding(destinations, probFwd);
		}
	}
	
	// currently not used
	private void addActivityCallsToModel(Model model, HashMap<String, Double> entryVisits,
			HashMap<List<String>, Double> callsWithCounts, int phase) {
		for (List<String> sTT : callsWithCounts.keySet()) {
			// each key is a {sender, receiver, type} call record
			String[] ep = (String[]) sTT.toArray();
			String senderEntryName = ep[0];
			String destEntryName = ep[1];
			String type = ep[2];
			Double callRate = callsWithCounts.get(sTT) / entryVisits.get(senderEntryName);
			Entry senderEntry = model.getEntry(senderEntryName);
			if (senderEntry.getNumberOfPhases() < phase)
				senderEntry.addPhase();
			System.out.println("making call for " + type +" "+ senderEntryName +" "+  destEntryName +" "+
			  callRate + " in phase "+phase);

			Vector<Phase> phases = senderEntry.getAllPhases();
			if (type.equals("S") || type.equals("A")) {
				boolean sync = type.equals("S");
				GenericCall thisCall = new GenericCall(model.getEntry(destEntryName), phases.elementAt(phase - 1),
						sync, String.valueOf(callRate));
				phases.elementAt(phase - 1).addCallOut(thisCall);
			}
			if (type.equals("F")) {
				Vector<String> destinations = new Vector<String>();
				destinations.add(destEntryName);
				Vector<String> probFwd = new Vector<String>();
				probFwd.add("1.0");
				senderEntry.setForwarding(destinations, probFwd);
			}
		}
	}

	private void addCallFromEntry(Model model, String senderEntryName, String targetEntryName,
			String type, Double count, int phase) {
		Entry e = model.getEntry(senderEntryName);
		Vector<Phase> phases = e.getAllPhases();
		GenericCall thisCall = new GenericCall(model.getEntry(targetEntryName), phases.elementAt(phase - 1),
				type.equals("S"), String.valueOf(count));
		phases.elementAt(phase - 1).addCallOut(thisCall);
		System.out.println("making call for " + type +" "+ senderEntryName +" "+  targetEntryName +" in phase "+phase);
	}

	private void addEntryVisit(String entry, HashMap<String, Double> entryVisits) {
		if (entryVisits.keySet().contains(entry)) {
			entryVisits.replace(entry, 1.0 + entryVisits.get(entry));
		} else {
			entryVisits.put(entry, 1.0);
		}
	}

	private ArrayList<String> listActivityNames(ArrayList<SameActivityRecord> list) {
		final ArrayList<String> nameList = new ArrayList<String>();
		for (SameActivityRecord actRec : list)
			nameList.add(actRec.getActName());
		return nameList;
	}

	// ==============================
	// nested classes to avoid spreading out the model

	/**
	 * Here the SAME call message record is established as a data type
	 */
	final class SameCallRecord implements Comparable<Object> {
		Integer msgCount;
		String type;
		String senderTask;
		String ident;
		String targetTask;
		// time data
		Double t1 = 0.0;
		Double t_start = 0.0;
		Double t2 = 0.0;
		Double t3 = 0.0;
		// CPU time data
		Double cput1 = 0.0;
		Double cput2 = 0.0;
		Double cput3 = 0.0;
		Double cputstart = 0.0;
		String senderEntry;
		String targetEntry;
		boolean isLeaf;

		Boolean hasActivity = false;
		HashMap<String, Double> callsPh1;
		HashMap<String, Double> callsPh2;
		ArrayList<SameActivityRecord> activityList;
		ArrayList<SameActivityRecord> activityListPh1;
		ArrayList<SameActivityRecord> activityListPh2;
		EntryCallingSignature signature;
		int phases;

		// basic call record
		SameCallRecord(Integer msgCountI, String typeI, String senderI, String targetI, String identI, Double t1I, Double t2I,
				Double t3I, Double cput1I, Double cput2I, Double cput3I, boolean isLeafI) {
			msgCount 		= new Integer(msgCountI);
			callsPh1 		= new HashMap<String, Double>();
			callsPh2 		= new HashMap<String, Double>();
			// This placeholder keeps the map from being empty. It becomes part of every call
			// signature and is filtered out wherever calls go into the model.
			callsPh1.put("none", 0.0);
			callsPh2.put("none", 0.0);
			type 			= new String(typeI);
			ident 			= new String(identI);
			if (!ident.equals(""))
				ident += "_";
			// The entry name ends with the one-letter record type, e.g. ident "login", line 7 and
			// type S give "login_E_7S". The call type in addCallToModel, the sync test on activity
			// calls and the reply test for entries all read that last character, so the type must
			// stay last.
			targetEntry = ident + "E_" + Integer.toString(msgCount) + type;
			senderTask 	= new String(senderI);
			targetTask 	= new String(targetI);
			t1 					= new Double(t1I);
			t_start 		= new Double(t1); // init start time to arrival time; rescheduled later
			t2 					= new Double(t2I);
			t3 					= new Double(t3I);
			cput1 			= new Double(cput1I);
			cputstart 	= new Double(cput1); //FCFS approximation
			cput2 			= new Double(cput2I);
			cput3 			= new Double(cput3I);
			// The sender stays "source" until a nesting parent is found. Sender names containing
			// "source" are treated as workload sources later.
			senderEntry = new String("source");
			isLeaf 			= new Boolean(isLeafI);
			activityList 		= new ArrayList<SameActivityRecord>();
			activityListPh1 = new ArrayList<SameActivityRecord>();
			activityListPh2 = new ArrayList<SameActivityRecord>();

			signature = new EntryCallingSignature();
		}

		// helper functions

		String getType() {
			return type;
		}

		String getSenderTask() {
			return senderTask;
		}

		String getSenderEntry() {
			return senderEntry;
		}

		String getTargetTask() {
			return targetTask;
		}

		String getTargetEntry() {
			return targetEntry;
		}

		HashMap<String, Double> getCallsPh1() {
			// With activities, the phase-1 calls are summed again from the activities on every
			// call, replacing whatever was stored.
			if (hasActivity == false)
				return callsPh1;
			// with activities, sum all calls over the ph1 activities
			else {
				callsPh1.clear();
				for (SameActivityRecord actRec : activityListPh1)
					for (String target : actRec.calls.keySet())
						incrementHMCounter(callsPh1, target, actRec.calls.get(target));
				return callsPh1;
			}
		}

		HashMap<String, Double> getCallsPh2() {
			if (hasActivity == false)
				return callsPh2;
			
			else {
				callsPh2.clear();
				for (SameActivityRecord actRec : activityListPh2)
					for (String target : actRec.calls.keySet())
						incrementHMCounter(callsPh2, target, actRec.calls.get(target));
				return callsPh2;
			}
		}

		HashSet<String> getTypeAndCallTargets() {
			HashSet<String> s = new HashSet<String>();
			s.add(type);
			s.addAll(getCallsPh1().keySet());
			return s;
		}

		Double getT1() {
			return t1;
		}

		Double getT2() {
			return t2;
		}

		void setT2(Double t2I) {
			t2 = t2I;
		}

		/**
		 * Returns false when the scheduled start falls after the reply, and the reply is then
		 * pulled up to the start. For example, t2 5.0 with a start at 7.0 leaves t2 at 7.0 and
		 * phase 1 with zero length.
		 */
		boolean setT_start(Double t) {
			t_start = t;
			boolean feasible = (t_start <= t2);
			if (!feasible)
				t2 = t_start;
			return feasible;
		}

		Double getT_start() {
			return t_start;
		}

		Double getT3() {
			return t3;
		}

		void setT3(Double t3I) {
			t3 = t3I;
		}

		void setCpuT2(Double cput2I) {
			cput2 = cput2I;
		}

		void setCpuT3(Double cput3I) {
			cput3 = cput3I;
		}

		void setCpuT_start(Double cputstartI) {
			cputstart = cputstartI;
		}

		Double getCpuT1() {
			return cput1;
		}

		Double getCpuT2() {
			return cput2;
		}

		Double getCpuT3() {
			return cput3;
		}

		Boolean getIsLeaf() {
			return isLeaf;
		}

		void setSenderEntry(String senderEntryI) {
			senderEntry = senderEntryI;
		}

		void setSenderTask(String senderTaskI) {
			senderTask = senderTaskI;
		}

		void setTargetEntry(String targetEntryI) {
			targetEntry = new String(targetEntryI);
		}

		void setHasActivity(boolean h) {
			hasActivity = new Boolean(h);
		}

		void setCallsPh1(HashMap<String, Double> callsI) {
			callsPh1 = new HashMap<String, Double>(callsI);
		}

		void setCallsPh2(HashMap<String, Double> callsI) {
			callsPh2 = new HashMap<String, Double>(callsI);
		}

		void setActivityListPh1(ArrayList<SameActivityRecord> activityListI) {
			activityListPh1 = new ArrayList<SameActivityRecord>(activityListI);
		}

		void setActivityListPh2(ArrayList<SameActivityRecord> activityListI) {
			activityListPh2 = new ArrayList<SameActivityRecord>(activityListI);
		}

		ArrayList<SameActivityRecord> getActivityList() {
			activityList = new ArrayList<SameActivityRecord>(activityListPh1);
			activityList.addAll(activityListPh2);
			Collections.sort(activityList);
			return activityList;
		}

		ArrayList<SameActivityRecord> getActivityListPh1() {
			Collections.sort(activityListPh1);
			return activityListPh1;
		}

		ArrayList<SameActivityRecord> getActivityListPh2() {
			Collections.sort(activityListPh2);
			return activityListPh2;
		}

		void addToActivityList(SameActivityRecord actRecI) {
			activityList.add(actRecI);
			hasActivity = true;
		}

		void addToActivityListPh1(SameActivityRecord actRecI) {
			activityListPh1.add(actRecI);
			hasActivity = true;
		}

		void addToActivityListPh2(SameActivityRecord actRecI) {
			activityListPh2.add(actRecI);
			hasActivity = true;
		}

		void putSignature(EntryCallingSignature signatureI) {
			signature = signatureI;
		}

		void makeSignature(String taskI, Set<String> calls1I, Set<String> calls2I) {

			EntryCallingSignature signature = new EntryCallingSignature();
			signature.setSignature(taskI, calls1I, calls2I);
		}

		void makeSignature() {
			signature.setSignature(targetTask, callsPh1.keySet(), callsPh2.keySet());
		}

		EntryCallingSignature getSignature() {
			return signature;
		}

		String makeString() {
			ArrayList<String> activityListData = new ArrayList<String>();
			if (activityListPh1 != null) {
				activityListData.add(" actPh1: ");
				for (SameActivityRecord actRec : activityListPh1) {
					activityListData.add(actRec.actName);
					activityListData.add(actRec.getCalls().toString());
					activityListData.add("\n ");
				}
			}
			if (activityListPh2 != null) {
				activityListData.add(" actPh2: ");
				for (SameActivityRecord actRec : activityListPh2) {
					activityListData.add(actRec.actName);
					activityListData.add(actRec.getCalls().toString());
					activityListData.add("\n ");
				}
			}
			return new String(
					type + " " + senderTask + " " + senderEntry + " " + targetTask + " " + targetEntry + " " + t1 + " " + t_start
							+ " " + t2 + " " + t3 + " " + cput1 + " " + cputstart + " " + cput2 + " " + cput3 + " " + hasActivity
							+ "\n callsPh1 " + callsPh1.toString() + " callsPh2 " + callsPh2.toString() + "\n activities "
							+ activityListData);
		}

		/**
		 * Tests whether m was sent by this message's target task during phase 1. S calls count
		 * between the scheduled start and the reply, F and A calls between arrival and reply. Both
		 * bounds are inclusive.
		 */
		Boolean hasNestedPh1(SameCallRecord m) {
			if (m.type.equals("S") && m.getT1() <= t2.doubleValue() && m.getT1() >= t_start.doubleValue()
					&& m.getSenderTask().equals(this.targetTask)) {
				return true;
			} else if ((m.type.equals("F") || m.type.equals("A")) && m.getT1() >= t1.doubleValue()
					&& m.getT1() <= t2.doubleValue() && m.getSenderTask().equals(this.targetTask)) {
				return true;
			} else
				return false;
		}

		/**
		 * The same test for phase 2, between reply and t3.
		 */
		Boolean hasNestedPh2(SameCallRecord m) {
			if (m.type.equals("S") && m.getT1() <= t3.doubleValue() && m.getT1() >= t2.doubleValue()
					&& m.getSenderTask().equals(this.targetTask)) {
				return true;
			} else if ((m.type.equals("F") || m.type.equals("A")) && m.getT1() >= t2.doubleValue()
					&& m.getT1() <= t3.doubleValue() && m.getSenderTask().equals(this.targetTask)) {
				return true;
			} else
				return false;
		}

		Boolean hasNestedActivity(SameActivityRecord a) {
			if (a.getT1() <= t3.doubleValue() && a.getT1() >= t_start.doubleValue() && a.getTask().equals(this.targetTask))
				return true;
			else
				return false;
		}

		// ordered by arrival time
		@Override
		public int compareTo(Object m) {
			if (t1.equals(((SameCallRecord) m).getT1()))
				return 0;
			else
				return (t1 > ((SameCallRecord) m).getT1()) ? 1 : -1;
		}

	} // end of SameCallRecord nested class

	/**
	 * One activity of a task from t1 to t2, with CPU readings cpu1 and cpu2 and the calls made
	 * during it.
	 */
	final class SameActivityRecord implements Comparable<Object> {
		Integer actCount;
		Double t1;
		Double t2;
		Double cpu1;
		Double cpu2;
		HashMap<String, Double> calls;

		String task;
		String actName;
		String ident;
		SameActivityRecord(Integer actCountI, String taskI, String identI, Double t1I, Double t2I, Double CPU1I, double CPU2I) {
			actCount = new Integer(actCountI);
			task 			= new String(taskI);
			ident 		= new String(identI);
			// For example, ident "x" and line 3 give "x_A_3". Generated activities replace this
			// name with the entry name plus a suffix.
			actName 	= ident + "_A_" + Integer.toString(actCount);
			calls 		= new HashMap<String, Double>();
			calls.put("none", 0.0);
			t1 				= new Double(t1I);
			t2 				= new Double(t2I);
			cpu1 			= new Double(CPU1I);
			cpu2 			= new Double(CPU2I);
		}

		public void setCpu2(Double cpu2I) {
			cpu2 = cpu2I;
		}

		HashMap<String, Double> getCalls() {
			return calls;
		}

		Double getT1() {
			return t1;
		}

		Double getT2() {
			return t2;
		}

		void setT2(Double t2I) {
			t2 = t2I;
		}

		String getTask() {
			return task;
		}

		String getActName() {
			return actName;
		}

		void setCalls(HashMap<String, Double> callsI) {
			calls = new HashMap<String, Double>(callsI);
		}

		@Override
		public String toString() {
			return makeString() + "\n";
		}

		String makeString() {
			return new String(actName + " " + task + " " + t1 + " " + t2 + " " + cpu1 + " " + cpu2 + " " + calls.toString());
		}

		Boolean hasNested(SameCallRecord m) {
			if (m.type.equals("S") && m.getT1() <= t2 && m.getT1() >= t1 && m.getSenderTask().equals(this.task)) {
				return true;
			} else if ((m.type.equals("F") || m.type.equals("A")) && m.getT1() >= t1 && m.getT1() <= t2
					&& m.getSenderTask().equals(this.task)) {
				return true;
			} else
				return false;
		}

		/**
		 * Any message type counts, and both bounds are inclusive.
		 */
		Boolean sendsMsg(SameCallRecord m) { // any message sent by the task during the activity
			if (m.getT1() <= t2 && m.getT1() >= t1 && m.getSenderTask().equals(this.task))
				return true;
			else
				return false;
		}

		@Override
		public int compareTo(Object m) {
			if (t1.equals(((SameActivityRecord) m).getT1()))
				return 0;
			else
				return (t1 > ((SameActivityRecord) m).getT1()) ? 1 : -1;
		}

	}

	// ===================================

	/**
	 * Tracks the number of counts (CPU value and call count)
	 *
	 */
	final class OverallEntryVisits {

		/**
		 * Visit counts, summed CPU per phase and calls per phase per sender entry, all keyed by
		 * entry name.
		 */
		HashMap<String, Double> entryCounts = new HashMap<String, Double>();
		HashMap<String, Vector<Double>> cpuTimes = new HashMap<String, Vector<Double>>();
		Vector<HashMap<String, HashMap<String, Double>>> callsWithCounts = new Vector<HashMap<String, HashMap<String, Double>>>(2);
		ArrayList<HashMap<String, HashMap<String, Double>>> callsWithRates = new ArrayList<HashMap<String, HashMap<String, Double>>>(
				2);
		HashMap<String, Double> placeholderCalls = new HashMap<String, Double>();
		HashMap<String, HashMap<String, Double>> noCalls = new HashMap<String, HashMap<String, Double>>();

		HashMap<String, Double> callsThisEntryAndPhase;

		OverallEntryVisits() {
			// set up the call hashmaps
			placeholderCalls.put("none", 0.0);
			// Both phases start out sharing one empty map. Every write below copies the outer map
			// and puts the copy back with set(), which is what lets the two phases diverge.
			// Writing into the shared map in place would change both phases.
			for (int phase = 0; phase < 2; phase++) {
				callsWithCounts.add(phase, noCalls);
				callsWithRates.add(phase, noCalls);
			}
		}

		void incrementCountsAndCPU(SameCallRecord msg) {

			String entryName = msg.targetEntry;
			String senderName = msg.senderEntry;

			Vector<Double> cpuTime = new Vector<Double>();
			// Phase-1 CPU is the reply reading minus the start reading, not minus the arrival
			// reading, so queueing before the start is left out. Phase 2 counts only when both the
			// wall time and the CPU reading move past the reply; otherwise it is 0.0. The vector
			// always holds two values.
			cpuTime.insertElementAt(msg.getCpuT2() - msg.cputstart, 0); // assume one CPU value per phase.
			if (msg.getT3() > msg.getT2() && msg.getCpuT3() > msg.getCpuT2())
				cpuTime.insertElementAt(msg.getCpuT3() - msg.getCpuT2(), 1);
			else
				cpuTime.insertElementAt(0.0, 1);
			// use CPU start-cpu2 (ph1) and cpu2-cpu3 (ph2)
			System.out.println("cpu times set to " + cpuTime + " for entry " + entryName);

			ArrayList<HashMap<String, Double>> callsOfThisMsg = new ArrayList<HashMap<String, Double>>(2);
			callsOfThisMsg.add(0, new HashMap<String, Double>(msg.getCallsPh1()));
			callsOfThisMsg.add(1, new HashMap<String, Double>(msg.getCallsPh2()));
			for (int phase = 0; phase < 2; phase++)
				for (String target : callsOfThisMsg.get(phase).keySet())
					if (callsOfThisMsg.get(phase).get(target) == null)
						System.out.println("Msg null count for msg from " + msg.targetTask + " to " + target);
			System.out.println("Msg calls from " + entryName + " = " + callsOfThisMsg);
			System.out.println("Msg ph1 calls from " + entryName + " = " + callsOfThisMsg.get(0));
			System.out.println("Msg ph2 calls from " + entryName + " = " + callsOfThisMsg.get(1));

			// collect counts & cpu usages
			// source entries count one visit and a phase 1 call to the target entry
			if (senderName.contains("source")) {
				System.out.println("found source entry " + senderName + " to " + entryName);
				entryCounts.put(senderName, 1.0);

				HashMap<String, HashMap<String, Double>> callsWithCountsPhase1 = new HashMap<String, HashMap<String, Double>>(
						callsWithCounts.get(0));
				Double count = 0.0;
				if (callsWithCountsPhase1.containsKey(senderName)) {
					// add this call to the entry's overall caller record
					HashMap<String, Double> localCWC = callsWithCountsPhase1.get(senderName);
					if (localCWC.containsKey(entryName))
						localCWC.replace(entryName, localCWC.get(entryName) + 1.0);
					else
						localCWC.put(entryName, 1.0);
					callsWithCountsPhase1.put(senderName, localCWC);
				} else {
					// add the caller name to an empty counts listing plus set count to 1
					HashMap<String, Double> element = new HashMap<String, Double>();
					element.put(entryName, 1.0);
					callsWithCountsPhase1.put(senderName, element);
				}
				count = callsWithCountsPhase1.get(senderName).get(entryName);

				callsWithCounts.set(0, callsWithCountsPhase1);
				System.out.println("source call count incr from, to, count: " + senderName + " " + entryName + " " + count);
			}

			if (entryCounts.containsKey(entryName))
				entryCounts.put(entryName, entryCounts.get(entryName) + 1.0);
			else {
				entryCounts.put(entryName, 1.0);
			}

			// CPU is summed per phase across visits, and getEntryCpuTimes later divides by the
			// visit count. For example, visits with phase-1 CPU 4.0 and 6.0 give 10.0 here and 5.0
			// in the model.
			if (cpuTimes.containsKey(entryName)) { // add values at key entryName
				Vector<Double> cpuSums = new Vector<Double>(cpuTimes.get(entryName));
				Vector<Double> newCpuSums = new Vector<Double>();
				// add this visit's cpuTime to the sums so far
				for (Integer i = 0; i < cpuSums.size(); i++)
					newCpuSums.addElement(cpuSums.elementAt(i) + cpuTime.elementAt(i));
				cpuTimes.put(entryName, newCpuSums);
			} else {
				cpuTimes.put(entryName, cpuTime); // new vector added to hashmap
			}

			if (msg.getCallsPh1().size() + msg.getCallsPh2().size() > 0)
				for (int phase = 0; phase < 2; phase++)
				{
					HashMap<String, HashMap<String, Double>> callsWithCountsThisPhase = new HashMap<String, HashMap<String, Double>>(
							callsWithCounts.get(phase));

					if (callsWithCountsThisPhase.containsKey(entryName))
						callsThisEntryAndPhase = new HashMap<String, Double>(callsWithCountsThisPhase.get(entryName));
					else
						{
							callsThisEntryAndPhase = new HashMap<String, Double>();
							callsThisEntryAndPhase.put("none", 0.0);
						}
					for (String msgTarget : callsOfThisMsg.get(phase).keySet()) {
						// loop over calls for this phase in this message
						if (callsThisEntryAndPhase.containsKey(msgTarget))
							callsThisEntryAndPhase.replace(msgTarget,
									callsThisEntryAndPhase.get(msgTarget) + callsOfThisMsg.get(phase).get(msgTarget));
						else
							callsThisEntryAndPhase.put(msgTarget, callsOfThisMsg.get(phase).get(msgTarget));
					}

					System.out.println("callsETP for entry " + entryName+ " phase " +phase + callsThisEntryAndPhase);
					// merge the calls from this msg into the phase list
					callsWithCountsThisPhase.put(entryName, callsThisEntryAndPhase);
					callsWithCounts.set(phase, callsWithCountsThisPhase);
					System.out.println(callsWithCounts);
				}
		}

		public ArrayList<HashMap<String, HashMap<String, Double>>> getCallsWithRates() {
			// The rates are rebuilt from the counts on every call, so they reflect the counts at
			// the time of the call.
			callsWithRates.clear();
			for (int phase = 0; phase < 2; phase++) {
				// rate = call count / visits of the sending entry

				HashMap<String, HashMap<String, Double>> phaseCallsWithRates = new HashMap<String, HashMap<String, Double>>();

				for (String sendingEntry : callsWithCounts.get(phase).keySet())
					if (!sendingEntry.equals("none")) {
						HashMap<String, Double> phaseCallsWithCounts = callsWithCounts.get(phase).get(sendingEntry);
						HashMap<String, Double> entryPhaseCallsWithRates = new HashMap<String, Double>();
						for (String targetEntry : phaseCallsWithCounts.keySet()) {
							if (!targetEntry.equals("none") && entryCounts.get(sendingEntry) != null
									&& entryCounts.get(sendingEntry) > 0.0 && phaseCallsWithCounts.get(targetEntry) != null) {
								// The rate is the mean number of calls per visit of the sender,
								// e.g. 6 calls over 3 visits gives 2.0. Targets named "none" are
								// left out, and so are senders without a positive visit count.
								Double rate = phaseCallsWithCounts.get(targetEntry) / entryCounts.get(sendingEntry);

								entryPhaseCallsWithRates.put(targetEntry, rate); // don't store null calls!
							}
						}

						phaseCallsWithRates.put(sendingEntry, entryPhaseCallsWithRates);
					}

				if(phaseCallsWithRates!=null) {
				callsWithRates.add(phase, phaseCallsWithRates);
				}
			}
			return callsWithRates;
		}

		public HashMap<String, Vector<Double>> getEntryCpuTimes() {
			// average the CPU times over the entry visits
			HashMap<String, Vector<Double>> averageEntryCpuTimes = new HashMap<String, Vector<Double>>();
			for (String entryName : cpuTimes.keySet()) {
				Vector<Double> cpuSums = new Vector<Double>(cpuTimes.get(entryName));
				Vector<Double> averageCpuTimes = new Vector<Double>();
				for (Integer i = 0; i < cpuSums.size(); i++) {
					averageCpuTimes.insertElementAt(cpuSums.elementAt(i) / entryCounts.get(entryName), i);
					System.out.println("cpu time for entry " + entryName + " are " + averageCpuTimes);
				}
				averageEntryCpuTimes.put(entryName, averageCpuTimes);
			}
			return averageEntryCpuTimes;

		}
	}

	/**
	 * The key used to merge entries by call set: the target task plus the entries called in each
	 * phase.
	 */
	public class EntryCallingSignature {
		String task = new String();
		String type;
		boolean hasActivities;
		HashSet<String> calls1 = new HashSet<String>();
		HashSet<String> calls2 = new HashSet<String>();

		EntryCallingSignature() {
		}

		void setSignature(String taskNameI, Set<String> callsPh1I, Set<String> callsPh2I) {
			this.task = new String(taskNameI);
			this.calls1 = new HashSet<String>(callsPh1I);
			this.calls2 = new HashSet<String>(callsPh2I);
		}

		String getTask() {
			return this.task;
		}

		HashSet<String> getcallsPh1() {
			return this.calls1;
		}

		HashSet<String> getcallsPh2() {
			return this.calls2;
		}

		/**
		 * Two signatures match when the target task and both sets of called entries match; call
		 * counts play no part. hashCode uses the same three fields, and the merging map keyed by
		 * signature depends on that.
		 */
		@Override
		public boolean equals(Object otherSigI) {
			EntryCallingSignature otherSig = (EntryCallingSignature) otherSigI;
			if (otherSig != null) {
				if (task.equals(otherSig.getTask()) && calls1.equals(otherSig.getcallsPh1())
						&& calls2.equals(otherSig.getcallsPh2()))
					return true;
				else
					return false;
			} else
				return false;
		}

		@Override
		public int hashCode() {
			int result = 17;
			result = 31 * result + task.hashCode();
			result = 31 * result + calls1.hashCode();
			result = 31 * result + calls2.hashCode();
			return result;
		}

		String makeString() {
			return task + calls1.toString() + calls2.toString();
		}
	} // end EntryCallingSignature

	// writes the model to <input name without extension><date>.lqnx
	final class WriteOutModel {
		/**
		 * The time stamp has minute resolution, so two runs on the same input within one minute
		 * write the same file name. For example, "trace.txt" is written as "trace" plus the stamp
		 * plus ".lqnx".
		 */
		WriteOutModel(Model model1, String fileNameI) {
			String fileName = new String(fileNameI);
			SimpleDateFormat dtf = new SimpleDateFormat("yyMMddHHmm");
			Date dt = new Date();
			String dateString = dtf.format(dt);
			if (fileName.indexOf(".") > 0)
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			String fileNameToWrite = new String(fileName + dateString + ".lqnx");
			XmlParser xmlp = new XmlParser(model1);
			xmlp.jLQNtoXMLmodel(new File(fileNameToWrite));
		}
	}

} // end of class
