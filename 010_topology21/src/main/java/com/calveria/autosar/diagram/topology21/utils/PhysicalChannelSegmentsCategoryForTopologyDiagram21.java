/*
 * Builds a physical medium segment for a physical channel from a modal dialog. The choices are
 * gathered first: the ECU instance's connectors, and each Hub found among the topology elements of
 * the channel's cluster topology type. After the dialog, the entered data lines and medium type
 * are written onto the new segment. The segment is attached to the channel and shown only when the
 * chosen connector passes the check; otherwise an info message is posted and the segment is never
 * added.
 */
package com.calveria.autosar.diagram.topology21.utils;

import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.Hub;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;
import autosar21.system.topology.PhysicalMediumSegmentPhysicalMediumTypeEnum;
import autosar21.system.topology.TopologyElement;
import autosar21.system.topology.TopologyFactory;

import com.calveria.ab.aat21.ui.mainBrowser.system.PhysicalChannelSegmentsCategory;
import com.calveria.ab.common21.ui.treeitems.DialogUtils;
import com.calveria.ab.common21.ui.treeitems.Ops;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.TextField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IMessageProvider;

public class PhysicalChannelSegmentsCategoryForTopologyDiagram21 extends PhysicalChannelSegmentsCategory {
    public void createPhysicalMediumSegment(final PhysicalChannel currentPhysicalChannel, final ECUInstance ecuinst) throws OperationCanceledException {
        // Created before the dialog so its default medium type can seed the type field; it stays
        // out of the model until the connector check passes.
        final PhysicalMediumSegment newPhysicalMediumSegment = TopologyFactory.eINSTANCE.createPhysicalMediumSegment();

        final List<Connector> connectors = new ArrayList<Connector>();
        final List<Hub> hubs = new ArrayList<Hub>();

        Connector temp = null;
        Hub temp2 = null;

        // Copied into a new list, so the choice field works on its own list rather than on the ECU
        // instance's connector collection.
        connectors.addAll(ecuinst.getConnectors());

        // Only Hub instances are kept and other kinds of topology element are skipped, so with no
        // hubs the hub field has nothing to offer.
        for (TopologyElement te : currentPhysicalChannel.getCommunicationCluster().getSystemTopologyType().getTopologyElements()) {
            if (te instanceof Hub) {
                hubs.add((Hub) te);
            }
        }

        // temp is still null here, so the field opens with no connector preselected.
        final ChoiceField<Connector> fECUinstanceconnectors = new ChoiceField<Connector>("ECU instance connectors", temp, connectors) {

            public String getText(final Connector e) {
                return dialogUtil.print(e);
            }

            @Override
            public IMessageProvider validate() {
                IMessageProvider msg = super.validate();
                // Adds a mandatory-field error only when the base validation passed, the field is
                // not optional and no connector is selected.
                if (msg == null && !optional && value == null) {
                    msg = new IMessageProvider() {

                        @Override
                        public String getMessage() {
                            return "Field is mandatory";
                        }

                        @Override
                        public int getMessageType() {
                            return IMessageProvider.ERROR;
                        }

                    };
                }
                return msg;
            }
        };

        // There is no validate override and no setOptional call here, so this field keeps the base
        // ChoiceField behaviour.
        final ChoiceField<Hub> fHubs = new ChoiceField<Hub>("hubs", temp2, hubs) {

            public String getText(final Hub e) {
                return dialogUtil.print(e);
            }
        };

        final TextField fPhysicalMediumDataLines = new TextField("physical medium data lines", "", DialogUtils.getIntegerValidator());
        fPhysicalMediumDataLines.setOptional(true);
        final ChoiceField<PhysicalMediumSegmentPhysicalMediumTypeEnum> fPhysicalMediumType = new ChoiceField<PhysicalMediumSegmentPhysicalMediumTypeEnum>("physical medium type", newPhysicalMediumSegment.getPhysicalMediumType(), PhysicalMediumSegmentPhysicalMediumTypeEnum.VALUES) {

            public String getText(final PhysicalMediumSegmentPhysicalMediumTypeEnum p) {
                return p.toString();
            }
        };
        fPhysicalMediumType.setOptional(true);

        openDialog(1, "Create Physical Medium Segment", new IField[] { fECUinstanceconnectors, fHubs, fPhysicalMediumDataLines, fPhysicalMediumType });

        temp = fECUinstanceconnectors.getValue();
        temp2 = fHubs.getValue();
        // Written whatever getIntegerValue returns, including when the optional field was left
        // empty.
        newPhysicalMediumSegment.setPhysicalMediumDataLines(fPhysicalMediumDataLines.getIntegerValue());
        newPhysicalMediumSegment.setPhysicalMediumType(fPhysicalMediumType.getValue());

        // The segment is attached only if Ops.SOME accepts the chosen connector.
        boolean val = Ops.SOME(temp);

        if (val) {
            newPhysicalMediumSegment.getConnectedEcus().add(temp);

            // The hub is optional: without one, the segment links only the chosen ECU connector.
            if (temp2 != null) {
                newPhysicalMediumSegment.getConnectedHubs().add(temp2);
            }

            currentPhysicalChannel.getPhysicalSegments().add(newPhysicalMediumSegment);
            // Shown only after it has been added to the channel's segment list.
            showObjectsInView(Collections.singleton(newPhysicalMediumSegment));
        } else {
            Ops.INFO("missing ECU instance port : action canceled");
        }
    }
}
