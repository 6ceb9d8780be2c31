/*
 * Checks SAMEExtractModel end to end. Each test writes trace records to a temporary file, runs the
 * extractor on it, and queries with XPath the single lqnx file it leaves in the same folder. The
 * helpers xpath, phase and activity all read the document that run stores in the model field, so
 * run must come first in each test. The assertions pin down names, scheduling, host demands, call
 * means, forwarding probabilities, precedences and replies.
 */
package SAME.same2V2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class SAMEExtractModelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Document model;

	/** Runs the program on the trace lines and reads the .lqnx it writes beside the trace. */
	void run(String... lines) throws Exception {
		// TemporaryFolder.newFile fails on an existing name, so each test can call run only once.
		File trace = folder.newFile("trace.txt");
		// Records are joined with newlines and a final newline is added, so the last record ends
		// with a line break like the others.
		Files.write(trace.toPath(), (String.join("\n", lines) + "\n").getBytes());
		new SAMEExtractModel(trace.getPath());
		// Only .lqnx files count, so the trace itself is ignored, and exactly one output file is
		// required.
		File[] written = folder.getRoot().listFiles((dir, name) -> name.endsWith(".lqnx"));
		assertEquals(1, written.length);
		model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(written[0]);
	}

	/**
	 * Returns the string value of the expression; a path that matches nothing gives an empty
	 * string, so a missing element fails the comparison rather than throwing.
	 */
	String xpath(String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, model);
	}

	/**
	 * Builds a path to the phase activity with the given number inside the named entry's
	 * entry-phase-activities.
	 */
	String phase(String entry, int phase) {
		return "//entry[@name='" + entry + "']/entry-phase-activities/activity[@phase='" + phase + "']";
	}

	@Test
	public void syncCallsBecomeEntriesWithPhasesAndCallRates() throws Exception {
		run("S client server 10 50 login 100 140", "S server db 20 30 query 200 205",
				"S client server 60 90 login 150 170", "S server db 70 80 query 210 214");
		// The client is expected as an extra task named client_Source with ref scheduling.
		assertEquals("ref", xpath("//task[@name='client_Source']/@scheduling"));
		assertEquals("2.0", xpath(phase("sourceclient", 1) + "/synch-call[@dest='login_E_3S']/@calls-mean"));
		assertEquals("server", xpath("//entry[@name='login_E_3S']/../@name"));
		assertEquals("30.0", xpath(phase("login_E_3S", 1) + "/@host-demand-mean"));
		assertEquals("1.0", xpath(phase("login_E_3S", 1) + "/synch-call[@dest='query_E_2S']/@calls-mean"));
		assertEquals("5.0", xpath(phase("login_E_3S", 2) + "/@host-demand-mean"));
		assertEquals("4.5", xpath(phase("query_E_2S", 1) + "/@host-demand-mean"));
		assertEquals("2.5", xpath(phase("query_E_2S", 2) + "/@host-demand-mean"));
		assertEquals("3", xpath("count(/lqn-model/processor[@name='proc1']/task)"));
	}

	@Test
	public void asyncCallIsWrittenAsAsynchCall() throws Exception {
		run("S client server 10 50 login 100 140", "A server logger 20 log 300");
		// Expects an asynch-call, not a synch-call, from phase 1 of the calling entry.
		assertEquals("1.0", xpath(phase("login_E_1S", 1) + "/asynch-call[@dest='log_E_2A']/@calls-mean"));
		assertEquals("logger", xpath("//entry[@name='log_E_2A']/../@name"));
	}

	@Test
	public void missingFileWritesNothing() throws Exception {
		// The constructor must return normally for a missing trace, and the empty folder shows
		// that no lqnx file was created.
		new SAMEExtractModel(new File(folder.getRoot(), "missing.txt").getPath());
		assertEquals(0, folder.getRoot().listFiles().length);
	}

	@Test
	public void forwardingChainBecomesForwardingBetweenEntries() throws Exception {
		run("F 3 web auth store 0 2 5 0 2 5", "S web auth 10 14 x 10 14");
		// Expects entry E_1S on auth to forward with probability 1.0 to E_2F on store.
		assertEquals("1.0", xpath("//task[@name='auth']/entry[@name='E_1S']/forwarding[@dest='E_2F']/@prob"));
		assertEquals("3.0", xpath("//task[@name='store']/entry[@name='E_2F']/entry-phase-activities/activity[@phase='1']/@host-demand-mean"));
		assertEquals("1.0", xpath(phase("sourceweb", 1) + "/synch-call[@dest='E_1S']/@calls-mean"));
	}

	@Test
	public void shortForwardingRecordIsSkippedAlone() throws Exception {
		// The short F record sits between two matching S records; the expected mean of 2.0 calls
		// shows that both S records still merge into one entry despite it.
		run("S client server 10 50 login 100 140", "F 2 client server 55 56 141 142", "S client server 60 90 login 150 170");
		assertEquals("2.0", xpath(phase("sourceclient", 1) + "/synch-call[@dest='login_E_1S']/@calls-mean"));
	}

	@Test
	public void callAfterTheReplyIsAPhase2Call() throws Exception {
		// Expects the B-to-C call in phase 2 of x_E_1S, and no synch-call at all in its phase 1.
		run("S A B 0 10 x 0 10", "S B C 12 14 y 100 101", "S A B 30 40 z 30 40");
		assertEquals("1.0", xpath(phase("x_E_1S", 2) + "/synch-call[@dest='y_E_2S']/@calls-mean"));
		assertEquals("0", xpath("count(" + phase("x_E_1S", 1) + "/synch-call)"));
	}

	@Test
	public void delayedMessageCountsCpuFromItsStartOnly() throws Exception {
		run("S A B 0 10 x 0 10", "S C B 8 15 y 8 15", "S D B 20 22 z 20 22", "S E B 21 21.5 w 21 21.5");
		// Checks only the phase-1 mean host demand of B's entry, which is expected at 4.375 for
		// these four records.
		assertEquals("4.375", xpath("//task[@name='B']/entry/entry-phase-activities/activity[@phase='1']/@host-demand-mean"));
	}

	@Test
	public void mergingGoesOnAfterAMessageWithActivities() throws Exception {
		// After an E record adds activities to B, the messages to C must still merge into one
		// entry named r_E_5S that is called a mean of 2.0 times.
		run("S A B 0 10 x 0 10", "E B 2 a 2", "S A C 20 30 p 20 30", "S C D 22 25 q 50 52", "S A C 40 50 r 40 50",
				"S C D 42 45 s 60 62");
		assertEquals("r_E_5S", xpath("//task[@name='C']/entry/@name"));
		assertEquals("1", xpath("count(//task[@name='C']/entry)"));
		assertEquals("2.0", xpath(phase("sourceA", 1) + "/synch-call[@dest='r_E_5S']/@calls-mean"));
	}

	/**
	 * Builds a path to a named activity anywhere under task-activities.
	 */
	String activity(String name) {
		return "//task-activities/activity[@name='" + name + "']";
	}

	@Test
	public void activityRecordsBecomeTaskActivitiesThatShareThePhaseCpu() throws Exception {
		// With E records between requests, server's login entry becomes type NONE with a chain of
		// activities. The asserts check the bound activity, each activity's demand and calls, the
		// precedence chain and which activity replies.
		run("S client server 10 50 login 100 140", "E server 12 check 102", "S server db 15 20 query 200 205",
				"E server 25 render 120", "S client server 60 90 login 150 170", "E server 62 check 152",
				"S server db 65 70 query 210 214", "E server 75 render 160", "S client server 100 130 login 180 200");
		assertEquals("NONE", xpath("//task[@name='server']/entry[@name='login_E_1S']/@type"));
		assertEquals("login_E_1S", xpath(activity("login_E_1S_1") + "/@bound-to-entry"));
		assertEquals("2.0", xpath(activity("login_E_1S_1") + "/@host-demand-mean"));
		assertEquals("18.0", xpath(activity("check_A_2") + "/@host-demand-mean"));
		assertEquals("1.0", xpath(activity("check_A_2") + "/synch-call[@dest='query_E_3S']/@calls-mean"));
		assertEquals("20.0", xpath(activity("render_A_4") + "/@host-demand-mean"));
		assertEquals("check_A_2", xpath("//precedence[pre/activity/@name='login_E_1S_1']/post/activity/@name"));
		assertEquals("render_A_4", xpath("//precedence[pre/activity/@name='check_A_2']/post/activity/@name"));
		assertEquals("render_A_4", xpath("//reply-entry[@name='login_E_1S']/reply-activity/@name"));
		// A later request gets its own entry and its own activities, with check_A_6 bound to
		// login_E_5S.
		assertEquals("login_E_5S", xpath(activity("check_A_6") + "/@bound-to-entry"));
		assertEquals("10.0", xpath(activity("render_A_8") + "/@host-demand-mean"));
	}

	@Test
	public void loneActivityRepliesWithoutPrecedence() throws Exception {
		// A single E record gives one activity with no partner, so only a reply-entry is expected
		// and no precedence.
		run("S A B 0 10 x 0 10", "E B 2 a 2", "S A B 30 40 z 30 40");
		assertEquals("0", xpath("count(//precedence)"));
		assertEquals("a_A_2", xpath("//reply-entry[@name='x_E_1S']/reply-activity/@name"));
	}

	@Test
	public void activityOnATaskThatOnlySendsIsLeftOut() throws Exception {
		// The E record on A, which only sends, produces no activity, while the one on B is bound
		// to B's entry.
		run("S A B 0 10 x 0 10", "E A 2 a 2", "E B 3 b 3");
		assertEquals("x_E_1S", xpath(activity("b_A_3") + "/@bound-to-entry"));
		assertEquals("0", xpath("count(" + activity("a_A_2") + ")"));
	}

	@Test
	public void phase2ActivitiesGetTheirOwnDemandAndCalls() throws Exception {
		// The three activities are expected to share the demand evenly, with b before c; the later
		// call to C appears exactly once, on the last activity c_A_4.
		run("S A B 0 10 x 0 10", "E B 2 a 2", "E B 15 b 15", "E B 20 c 20", "S B C 22 24 y 100 101",
				"S A B 30 40 z 30 40");
		assertEquals("a_A_2", xpath("//reply-entry[@name='x_E_1S']/reply-activity/@name"));
		assertEquals("10.0", xpath(activity("a_A_2") + "/@host-demand-mean"));
		assertEquals("10.0", xpath(activity("b_A_3") + "/@host-demand-mean"));
		assertEquals("10.0", xpath(activity("c_A_4") + "/@host-demand-mean"));
		assertEquals("c_A_4", xpath("//precedence[pre/activity/@name='b_A_3']/post/activity/@name"));
		assertEquals("c_A_4", xpath("//task-activities/activity[synch-call/@dest='y_E_5S']/@name"));
		assertEquals("1", xpath("count(//task-activities/activity/synch-call[@dest='y_E_5S'])"));
	}
}
