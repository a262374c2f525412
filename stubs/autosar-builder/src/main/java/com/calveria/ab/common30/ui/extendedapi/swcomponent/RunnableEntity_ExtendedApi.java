/* Stand-in for AUTOSAR Builder's model service RunnableEntity_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it, both metamodels having the same features): creates runnables, their RTE events, data accesses and server call points (asking in dialogs), renames runnables. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class RunnableEntity_ExtendedApi {
	protected RunnableEntity_ExtendedApi() {
	}

	public static <T> T createRunnableEntity(EObject internalBehavior) {
		List<EObject> l = createSeveralRunnableEntities(internalBehavior, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}

	public static List<EObject> createSeveralRunnableEntities(EObject internalBehavior, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(internalBehavior, "runnables", "RunnableEntity", null, null);
	}

	private static List<EObject> createEvent(EObject runnable, String eventClass) {
		List<EObject> events = ModelUtil.createSeveral(runnable.eContainer(), "events", eventClass, null, null);
		events.forEach(e -> ModelUtil.set(e, "startOnEvent", runnable));
		return events;
	}

	public static List<EObject> createTimingEvent(EObject runnable) {
		return createEvent(runnable, "TimingEvent");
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

	/** Feature of the runnable holding the chosen kind: dataReadAccess, dataWriteAccess, dataReceivePoints, dataSendPoints. */
	public static void dataAccessWizardCreation(EObject runnable, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		String kind = toolkit.question("Which data access do you want to create?", null, new String[] { "DataReadAccess", "DataWriteAccess", "DataReceivePoint", "DataSendPoint" });
		if (kind != null)
			ModelUtil.createSeveral(runnable, "d" + kind.substring(1) + (kind.endsWith("Access") ? "" : "s"), kind, null, null);
	}

	public static void serverCallPointWizardCreation(EObject runnable, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		String kind = toolkit.question("Which server call point do you want to create?", null, new String[] { "SynchronousServerCallPoint", "AsynchronousServerCallPoint" });
		if (kind != null)
			ModelUtil.createSeveral(runnable, "serverCallPoints", kind, null, null);
	}

	public static void editRunnableEntity(EObject runnable) {
		com.calveria.eclipse.dialogs.TextField name = com.calveria.ab.common30.ui.treeitems.UiUtil.createShortNameTextField(ModelUtil.name(runnable), new ArrayList<>(runnable.eContainer().eContents()) {
			{
				remove(runnable);
			}
		});
		new com.calveria.ab.common.ui.dialogs.DialogToolkit() {
		}.openDialog(0, "Edit RunnableEntity", new com.calveria.eclipse.dialogs.IField[] { name });
		ModelUtil.set(runnable, "shortName", name.getValue());
	}
}
