/*
 * Turns an in-memory Model into an lqnx document. jLQNtoXMLmodel builds a fresh DOM in the doc
 * field, writes one processor element per processor and passes each of its tasks to writeTask,
 * then writes the tree into the given file. writeTask writes each entry either as numbered phases
 * or, when the entry has a start activity, as bound task activities, and it turns the task's
 * connection string into precedence and reply-entry elements. writeWork serves both phases and
 * activities. addElement reads doc, so the helpers only work inside a jLQNtoXMLmodel call.
 */
package common.lqnXML;

import common.lqnModel.Activity;
import common.lqnModel.Entry;
import common.lqnModel.GenericCall;
import common.lqnModel.Model;
import common.lqnModel.Phase;
import common.lqnModel.Processor;
import common.lqnModel.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a model in memory as an lqnx (LQN XML) file.
 */
public class XmlParser {
	Model model;
	/**
	 * Set anew by every jLQNtoXMLmodel call; addElement and the reply elements in writeTask create
	 * their nodes in it.
	 */
	Document doc;

	public XmlParser(Model modelI) {
		model = modelI;
	}

	/**
	 * Any exception while building or writing is caught and printed to standard output, so the
	 * caller gets no signal of failure.
	 */
	public void jLQNtoXMLmodel(File fileI) {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			String modelName = fileI.getName();
			// Strips only the last extension, and only when the dot is not the first character:
			// "m.lqnx" gives "m", "a.b.lqnx" gives "a.b", and ".lqnx" stays whole.
			if (modelName.lastIndexOf(".") > 0)
				modelName = modelName.substring(0, modelName.lastIndexOf("."));
			Element root = addElement(doc, "lqn-model", "name", modelName);
			root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			root.setAttribute("xsi:noNamespaceSchemaLocation", "lqn.xsd");
			for (Processor proc : model.getProcessors()) {
				Element procElement = addElement(root, "processor", "name", proc.getName());
				// Processor has no scheduling of its own, so each processor element is written as
				// fcfs.
				procElement.setAttribute("scheduling", "fcfs");
				// Only tasks registered with a processor are written; a task that is only in the
				// model's task map does not appear.
				for (Task task : proc.getTasks())
					writeTask(procElement, task);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// The transformer's declaration is suppressed and one is written by hand below, so the
			// file starts with a UTF-8 declaration that matches the writer's encoding.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(fileI), StandardCharsets.UTF_8)) {
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				transformer.transform(new DOMSource(doc), new StreamResult(writer));
			}
			System.out.println("model written to " + fileI.getPath());
		} catch (Exception ex) {
			System.out.println("Error writing model to " + fileI.getPath() + " " + ex.toString());
		}
	}

	private void writeTask(Element procElement, Task task) {
		Element taskElement = addElement(procElement, "task", "name", task.getName());
		taskElement.setAttribute("scheduling", task.getScheduling());
		for (Entry entry : task.getEntries()) {
			boolean hasPhases = entry.getStartActivity() == null;
			Element entryElement = addElement(taskElement, "entry", "name", entry.getName());
			entryElement.setAttribute("type", hasPhases ? "PH1PH2" : "NONE");
			Vector<String> probabilities = entry.getForwardingProbabilities();
			// Destinations and probabilities are read by the same index, so the probability list
			// must be at least as long as the destination list.
			for (int i = 0; i < entry.getForwardingDestinations().size(); i++)
				addElement(entryElement, "forwarding", "dest", entry.getForwardingDestinations().elementAt(i))
						.setAttribute("prob", probabilities.elementAt(i));
			if (hasPhases) {
				Element phasesElement = addElement(entryElement, "entry-phase-activities", null, null);
				// Phases are numbered from 1 in list order, so an entry "e" with two phases gets
				// activities e_ph1 with phase 1 and e_ph2 with phase 2.
				int phaseNo = 1;
				for (Phase phase : entry.getAllPhases()) {
					Element activity = addElement(phasesElement, "activity", "name", entry.getName() + "_ph" + phaseNo);
					activity.setAttribute("phase", Integer.toString(phaseNo++));
					writeWork(activity, phase);
				}
			}
		}
		if (task.getActivities().isEmpty())
			return;
		Element taskActs = addElement(taskElement, "task-activities", null, null);
		for (Activity a : task.getActivities().values()) {
			Element activity = addElement(taskActs, "activity", "name", a.getName());
			// If more than one entry starts at the same activity, setAttribute overwrites, and the
			// last such entry in the task wins.
			for (Entry entry : task.getEntries())
				if (entry.getStartActivity() == a)
					activity.setAttribute("bound-to-entry", entry.getName());
			writeWork(activity, a);
		}
		// "x->y->z" gives x before y and y before z; "x[E]" makes x reply to entry E
		Vector<Element> replies = new Vector<Element>();
		// previous is reset for each statement, so no precedence links across a ";". For example,
		// "a1 -> a2->a3;a3[E]" gives a1 before a2, a2 before a3, and a reply from a3 to E.
		for (String statement : task.getActivityConnections().split(";")) {
			String previous = "";
			for (String part : statement.split("->")) {
				String name = part.trim();
				// Expects a "]" after the "[", and any text after the "]" is dropped. The reply
				// element is built detached and kept, so it can be appended after all precedences.
				if (name.contains("[")) {
					String entryName = name.substring(name.indexOf("[") + 1, name.indexOf("]")).trim();
					name = name.substring(0, name.indexOf("[")).trim();
					Element reply = doc.createElement("reply-entry");
					reply.setAttribute("name", entryName);
					addElement(reply, "reply-activity", "name", name);
					replies.add(reply);
				}
				// Skips links with an empty side, as in "->a5". A trailing "->" adds no part at
				// all, because String.split drops trailing empty strings.
				if (!previous.isEmpty() && !name.isEmpty()) {
					Element precedence = addElement(taskActs, "precedence", null, null);
					addElement(addElement(precedence, "pre", null, null), "activity", "name", previous);
					addElement(addElement(precedence, "post", null, null), "activity", "name", name);
				}
				previous = name;
			}
		}
		for (Element reply : replies)
			taskActs.appendChild(reply);
	}

	/**
	 * Writes the demand of a phase or activity and its calls out.
	 */
	private void writeWork(Element element, Phase work) {
		// The demand string is copied unchanged, while calls-mean goes through Float.parseFloat,
		// so "2" comes out as "2.0" and a non-numeric value raises an exception.
		element.setAttribute("host-demand-mean", work.getServiceTime());
		for (GenericCall call : work.getCallsOut())
			addElement(element, call.isSync() ? "synch-call" : "asynch-call", "dest", call.getDestination().getName())
					.setAttribute("calls-mean", Float.toString(call.getMeanCalls()));
	}

	private Element addElement(org.w3c.dom.Node parent, String tag, String attribute, String value) {
		Element element = doc.createElement(tag);
		// A null attribute name means the element gets no attribute, as for grouping elements such
		// as precedence.
		if (attribute != null)
			element.setAttribute(attribute, value);
		parent.appendChild(element);
		return element;
	}
}
