/* Stand-in for AUTOSAR Builder's model service RunnableEntity_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it, both metamodels having the same features): creates runnables, their RTE events, data accesses and server call points (asking in dialogs), edits a runnable's name and inter-runnable variables. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.validators.RegexValidator;
import java.util.*;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class RunnableEntity_ExtendedApi {
	protected RunnableEntity_ExtendedApi() {
	}

	public static <T> T createRunnableEntity(EObject internalBehavior) {
		List<EObject> l = createSeveralRunnableEntities(internalBehavior, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}

	/** Creates runnables, the symbol of each being its short name. */
	public static List<EObject> createSeveralRunnableEntities(EObject internalBehavior, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		List<EObject> runnables = ModelUtil.createSeveral(internalBehavior, "runnables", "RunnableEntity", null, null);
		runnables.forEach(r -> ModelUtil.set(r, "symbol", ModelUtil.name(r)));
		return runnables;
	}

	private static List<EObject> createEvent(EObject runnable, String eventClass, IField... extra) {
		List<EObject> events = ModelUtil.createSeveral(runnable.eContainer(), "events", eventClass, null, null, extra);
		events.forEach(e -> ModelUtil.set(e, "startOnEvent", runnable));
		return events;
	}

	/** Creates timing events of the period asked (in seconds). */
	public static List<EObject> createTimingEvent(EObject runnable) {
		TextField period = new TextField("Period (s)", null, new RegexValidator("[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?", "The period must be a number", 3));
		List<EObject> events = createEvent(runnable, "TimingEvent", period);
		events.forEach(e -> ModelUtil.set(e, "period", Double.valueOf(period.getValue())));
		return events;
	}

	public static List<EObject> createModeSwitchEvent(EObject runnable) {
		return createEvent(runnable, "ModeSwitchEvent");
	}

	public static List<EObject> createModeSwitchAckEvent(EObject runnable) {
		return createEvent(runnable, "ModeSwitchedAckEvent");
	}

	public static List<EObject> createOperationInvokedEvent(EObject runnable) {
		return createEvent(runnable, "OperationInvokedEvent");
	}

	public static List<EObject> createDataReceivedEvent(EObject runnable) {
		return createEvent(runnable, "DataReceivedEvent");
	}

	public static List<EObject> createDataSendCompletedEvent(EObject runnable) {
		return createEvent(runnable, "DataSendCompletedEvent");
	}

	public static List<EObject> createReceivedErrorEvent(EObject runnable) {
		return createEvent(runnable, "DataReceiveErrorEvent");
	}

	public static List<EObject> createAsynchronousServerCallReturnsEvent(EObject runnable) {
		return createEvent(runnable, "AsynchronousServerCallReturnsEvent");
	}

	/** Creates data accesses of the chosen kind (feature of the runnable: dataReadAccess, dataWriteAccess, dataReceivePoints, dataSendPoints) to a data element of a port: required to read or receive, provided to write or send. */
	public static void dataAccessWizardCreation(EObject runnable, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		String kind = toolkit.question("Which data access do you want to create?", null, new String[] { "DataReadAccess", "DataWriteAccess", "DataReceivePoint", "DataSendPoint" });
		if (kind != null)
			createAccessPoints(runnable, "d" + kind.substring(1) + (kind.endsWith("Access") ? "" : "s"), kind, kind.startsWith("DataRe"), "dataElement", "dataElements", "Data element", toolkit);
	}

	/** Creates server call points of the chosen kind to an operation of a required port. */
	public static void serverCallPointWizardCreation(EObject runnable, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		String kind = toolkit.question("Which server call point do you want to create?", null, new String[] { "SynchronousServerCallPoint", "AsynchronousServerCallPoint" });
		if (kind != null)
			createAccessPoints(runnable, "serverCallPoints", kind, true, "operations", "operations", "Operation", toolkit);
	}

	/**
	 * Asks for the names, the port (of the behaviour's component, required or provided, whose interface holds elements) and
	 * the element of its interface, then creates the access points, each referring to both through a new refFeature child.
	 */
	private static void createAccessPoints(EObject runnable, String feature, String kind, boolean required, String refFeature, String elements, String elementLabel, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		List<EObject> ports = new ArrayList<>();
		for (EObject p : ModelUtil.<EObject>list((EObject) ModelUtil.get(runnable.eContainer(), "component"), "ports"))
			if (ModelUtil.provides(p) != required && !ModelUtil.list(ModelUtil.portInterface(p), elements).isEmpty())
				ports.add(p);
		if (ports.isEmpty()) {
			toolkit.info("No " + (required ? "required" : "provided") + " port of the component has " + elementLabel.toLowerCase() + "s.");
			return;
		}
		ChoiceField<EObject> port = ModelUtil.choice("Port", ports), element = ModelUtil.choice(elementLabel, List.of());
		port.addPropertyChangeListener(e -> {
			element.setValueRange(new ArrayList<>(ModelUtil.list(ModelUtil.portInterface(port.getValue()), elements)));
			element.setValue(null);
		});
		String elementFeature = elements.equals("operations") ? "operationPrototype" : "dataElementPrototype";
		for (EObject point : ModelUtil.<EObject>createSeveral(runnable, feature, kind, null, null, port, element)) {
			EObject ref = ModelUtil.createChild(point, refFeature);
			ModelUtil.set(ref, required ? "rPortPrototype" : "pPortPrototype", port.getValue());
			ModelUtil.set(ref, elementFeature, element.getValue());
		}
	}

	/** Edits the runnable's short name and the behaviour's inter-runnable variables it reads and writes (set on OK only). */
	public static void editRunnableEntity(EObject runnable) {
		TextField name = com.calveria.ab.common30.ui.treeitems.UiUtil.createShortNameTextField(ModelUtil.name(runnable), new ArrayList<>(runnable.eContainer().eContents()) {
			{
				remove(runnable);
			}
		});
		ListField<EObject> read = variables("Read variables", runnable, "readVariables"), written = variables("Written variables", runnable, "writtenVariables");
		try {
			new com.calveria.ab.common.ui.dialogs.DialogToolkit() {
			}.openDialog(0, "Edit RunnableEntity", new IField[] { name, read, written });
		} catch (OperationCanceledException e) {
			return;
		}
		ModelUtil.set(runnable, "shortName", name.getValue());
		ECollections.setEList(ModelUtil.list(runnable, "readVariables"), read.getCheckedElements());
		ECollections.setEList(ModelUtil.list(runnable, "writtenVariables"), written.getCheckedElements());
	}

	/** The behaviour's inter-runnable variables, those of the runnable's feature checked. */
	private static ListField<EObject> variables(String label, EObject runnable, String feature) {
		ListField<EObject> f = new ListField<>(label, new ArrayList<>(ModelUtil.list(runnable.eContainer(), "interRunnableVariables"))) {
			@Override
			public String getText(EObject e) {
				return ModelUtil.name(e);
			}
		};
		f.setCheckable(true);
		f.getCheckedElements().addAll(ModelUtil.list(runnable, feature));
		return f;
	}
}
