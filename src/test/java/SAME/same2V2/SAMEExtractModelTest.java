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
		File trace = folder.newFile("trace.txt");
		Files.write(trace.toPath(), (String.join("\n", lines) + "\n").getBytes());
		new SAMEExtractModel(trace.getPath());
		File[] written = folder.getRoot().listFiles((dir, name) -> name.endsWith(".lqnx"));
		assertEquals(1, written.length);
		model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(written[0]);
	}

	String xpath(String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, model);
	}

	String phase(String entry, int phase) {
		return "//entry[@name='" + entry + "']/entry-phase-activities/activity[@phase='" + phase + "']";
	}

	@Test
	public void syncCallsBecomeEntriesWithPhasesAndCallRates() throws Exception {
		run("S client server 10 50 login 100 140", "S server db 20 30 query 200 205",
				"S client server 60 90 login 150 170", "S server db 70 80 query 210 214");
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
		assertEquals("1.0", xpath(phase("login_E_1S", 1) + "/asynch-call[@dest='log_E_2A']/@calls-mean"));
		assertEquals("logger", xpath("//entry[@name='log_E_2A']/../@name"));
	}

	@Test
	public void missingFileWritesNothing() throws Exception {
		new SAMEExtractModel(new File(folder.getRoot(), "missing.txt").getPath());
		assertEquals(0, folder.getRoot().listFiles().length);
	}

	@Test
	public void forwardingChainBecomesForwardingBetweenEntries() throws Exception {
		run("F 3 web auth store 0 2 5 0 2 5", "S web auth 10 14 x 10 14");
		assertEquals("1.0", xpath("//task[@name='auth']/entry[@name='E_1S']/forwarding[@dest='E_2F']/@prob"));
		assertEquals("3.0", xpath("//task[@name='store']/entry[@name='E_2F']/entry-phase-activities/activity[@phase='1']/@host-demand-mean"));
		assertEquals("1.0", xpath(phase("sourceweb", 1) + "/synch-call[@dest='E_1S']/@calls-mean"));
	}

	@Test
	public void shortForwardingRecordIsSkippedAlone() throws Exception {
		run("S client server 10 50 login 100 140", "F 2 client server 55 56 141 142", "S client server 60 90 login 150 170");
		assertEquals("2.0", xpath(phase("sourceclient", 1) + "/synch-call[@dest='login_E_1S']/@calls-mean"));
	}
}
