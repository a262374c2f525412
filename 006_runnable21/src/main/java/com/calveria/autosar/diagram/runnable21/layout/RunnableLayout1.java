package com.calveria.autosar.diagram.runnable21.layout;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.layout.IElementCollection;
import com.calveria.autosar.diagram.layout.ILayout;
import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.elements.AccessPointElement;
import com.calveria.autosar.diagram.runnable21.elements.ConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.ExcludingModeElement;
import com.calveria.autosar.diagram.runnable21.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable21.elements.OneWayConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.runnable21.elements.RTEEventElement;
import com.calveria.autosar.diagram.runnable21.elements.RTEEventReferenceConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.ReadWrittenVarElement;
import com.calveria.autosar.diagram.runnable21.elements.RunnableElement;
import com.calveria.autosar.diagram.runnable21.elements.SubElement;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * This class manage the automatic placement of all elements inside this diagram.
 * To work, Layout need a {@link IElementCollection} that will prepare List of each type Autosar element.<br>
 * All finalize Autosar element will manage himself, but this class will manage the other element to create to list. All element to create are in other list than all finalize element.<br>
 * Thanks to this list, {@link #refresh()} can use it to add element for example, or to fixe the correct the position of element (ex: fixe the position of excludingmode element).<br>
 */
public class RunnableLayout1 implements ILayout {
    
    private RunnableDiagram21 diagram = null;
    private IElementCollection collection = null;
    
    public RunnableLayout1 (RunnableDiagram21 diagram, IElementCollection collection) {
        this.diagram = diagram;
        this.collection = collection;
    }

    public IElementCollection getElementCollection() {
        return this.collection;
    }

    public String getName() {
        return "Runnable layout 1";
    }

    public Image getImage() {
        // Each call acquires and releases the shared instance once, so the two calls stay paired.
        Image img = SwtResources.getSharedInstance(this.diagram.getSwtResourcesClass()).getImage("/icons/runnable_layout1.jpg");
        SwtResources.releaseSharedInstance(this.diagram.getSwtResourcesClass());
        return img;
    }

    /**
     * When the collection's reset flag is set, every element is repositioned and queued for
     * update. Otherwise only elements without a stored SElement are positioned and queued for
     * adding, and the rest are refreshed from their stored SElement.
     */
    @Override
    public void refresh() {

        // Create recensing
        // -- IRV element
        HashSet<SElement> usedSElements = new HashSet<SElement>();
        BoxElement formerElement = null;
        InterRunnableVariableElement irvEle = null;
        // Bottom edge of the lowest IRV. It starts at 140 (default top 100 plus default height 40)
        // and is raised only during a reset.
        float lowestIRV_y = 140.0f;
        for (Element element : this.collection.getLayer("irv")) {
            irvEle = (InterRunnableVariableElement)element;
            SElement irvAdmin = this.diagram.getSElement(SElement.class, irvEle);
            if (irvAdmin != null) {
                irvEle.refreshDisplay(irvAdmin);
                usedSElements.add(irvAdmin);
                if (collection.isReset()) { // update together
                    this.algorithmHorizontalStacking_IRV(irvEle, formerElement);
                    this.diagram.addElementToUpdate(irvEle);
                    if (irvEle.getRectangle()[3] > lowestIRV_y) {
                        lowestIRV_y = irvEle.getRectangle()[3];
                    }
                }
            }
            else { // new element => update
                this.diagram.addElementToAdd(irvEle);
                this.algorithmHorizontalStacking_IRV(irvEle, formerElement);
            }
            // Set even when the element was not repositioned, so the next one is stacked against
            // this one's current rectangle.
            formerElement = irvEle;
        }
        
        formerElement = null;
        RunnableElement runEl = null;
        AccessPointElement apEl = null;
        RTEEventElement rteEvtEl = null;
        PortPrototypeElement ppEl = null;
        // IRVs are laid out first because the runnable column starts 70 below their lowest bottom
        // edge, so at y 210 or lower.
        lowestIRV_y += 70;
        // Holds ports already positioned during this reset. A port reached through several access
        // points or events is placed only once, by the first one.
        List<PortPrototypeElement> resetedPPs = new ArrayList<PortPrototypeElement>(); // test if a port prototype is already updated
        for (Element element : this.collection.getLayer("runnable")) {
            // Reference connectors share this layer. Every other element here must be a
            // RunnableElement, or the cast throws.
            if (element instanceof RTEEventReferenceConnectorElement)
                continue;
            runEl = (RunnableElement)element;
            SElement runAdmin = this.diagram.getSElement(SElement.class, runEl);
            if (runAdmin != null) {
                runEl.refreshDisplay(runAdmin);
                usedSElements.add(runAdmin);
                if (collection.isReset()) { // update together
                    this.algorithmVerticalStacking_Runnable(runEl, formerElement, lowestIRV_y);
                    this.diagram.addElementToUpdate(runEl);
                }
            }
            else {
                this.diagram.addElementToAdd(runEl);
                this.algorithmVerticalStacking_Runnable(runEl, formerElement, lowestIRV_y);
            }
            formerElement = runEl;
            
            // AP element
            float lowest = runEl.getRectangle()[1] + 11;
            // Reset spacing for access points: the first sits at runnable top + 11 + 24, and each
            // next one 24 lower. Example: top 210 gives 245, 269, 293.
            float indent = 24;
            List<AccessPointElement> newAP = new ArrayList<AccessPointElement>();
            // Zigzag state shared by all access points of this runnable. Entries 0 and 1 are sign
            // flags for the in-port and out-port sides, and entries 2 and 3 are the next x
            // offsets. It is created anew per runnable, so each runnable starts from the first
            // column.
            float[] interval = {1, 1, 0, 75};
            for (AccessPointElement apEl2 : runEl.getAccessPointList()) {
                apEl = apEl2;
                SElement apAdmin = this.diagram.getSElement(SElement.class, apEl);
                if (apAdmin != null) {
                    apEl.refreshDisplay(apAdmin);
                    usedSElements.add(apAdmin);
                    if (collection.isReset()) { // update together
                        this.algorithmLowestPosition_AccessPoint(apEl, runEl, lowest, indent);
                        lowest += indent;
                        this.diagram.addElementToUpdate(apEl);
                    }
                    // PP element
                    this.positionPorts(apEl, usedSElements, resetedPPs, interval);
                }
                else {
                    // New access points are handled after all existing ones. This way they are
                    // appended below the lowest existing access point instead of landing between
                    // them.
                    newAP.add(apEl);
                }
            }
            // Grow the runnable so its bottom is at least one indent below the lowest access
            // point. It is never shrunk here.
            if (collection.isReset()) {
                float max = runEl.getLowestAccessPoint_YPosition() + indent;
                if (runEl.getRectangle()[3] < max) {
                    runEl.getRectangle()[3] = max;
                    this.diagram.addElementToUpdate(runEl);
                }
            }
            for (AccessPointElement apEl2 : newAP) {
                this.diagram.addElementToAdd(apEl2);
                this.algorithmLowestPosition_AccessPoint(apEl2, runEl, 0, indent);
                // New children of a hidden runnable are hidden too.
                if (!runEl.isVisible()) {
                    apEl2.setVisible(false);
                    apEl2.setTextVisible(false);
                }
                float max = runEl.getLowestAccessPoint_YPosition() + indent;
                if (runEl.getRectangle()[3] < max) {
                    runEl.getRectangle()[3] = max;
                    this.diagram.addElementToUpdate(runEl);
                }
                // PP element
                this.positionPorts(apEl2, usedSElements, resetedPPs, interval);
            }
            
            // RTEEvent element
            lowest = runEl.getPoints()[1] + 16;
            // Events stack from runnable top + 16 with 5 between them. Under reset, each event
            // starts below the bottom of the previous one.
            indent = 5.0f;
            
            boolean runElChangeSize = false;
            // Records how much the runnable grew for new events. Existing read/written elements
            // that overlap the runnable are shifted down by this amount below.
            float deltaHeight = 0.0f;
            if (runEl.getRTEEventList().size() != 0) {
                for (RTEEventElement rteEvtEl2 : runEl.getRTEEventList()) {
                    rteEvtEl = rteEvtEl2;
                    SElement rteAdmin = this.diagram.getSElement(SElement.class, rteEvtEl);
                    if (rteAdmin != null) {
                        rteEvtEl.refreshDisplay(rteAdmin);
                        usedSElements.add(rteAdmin);
                        if (collection.isReset()) { // update together
                            this.algorithmLowestPosition_RTEEvent(rteEvtEl, runEl, lowest, indent);
                            this.diagram.addElementToUpdate(rteEvtEl);
                            lowest = rteEvtEl.getRectangle()[3];
                        }
                    }
                    else {
                        this.diagram.addElementToAdd(rteEvtEl);
                        this.algorithmLowestPosition_RTEEvent(rteEvtEl, runEl, 0, indent);
                        if (!runEl.isVisible())
                            rteEvtEl.setVisible(false);
                        float max = runEl.getLowestEvent_YPosition() + indent;
                        if (runEl.getRectangle()[3] < max) {
                            runElChangeSize = true;
                            deltaHeight = max - runEl.getRectangle()[3];
                            runEl.getRectangle()[3] = max;
                            this.diagram.addElementToUpdate(runEl);
                        }
                    }
                    
                    // Excluding mode
                    this.drawExcludingModes(rteEvtEl);
                    
                    // RTEEventReference Connection element
                    RTEEventReferenceConnectorElement con = rteEvtEl.getRteReferenceConnectionElement();
                    if (con != null) {
                        ABElement<?> target = con.getTarget();
                        if (target instanceof AccessPointElement) { // a rteEvt connect to an access point
                            apEl = (AccessPointElement)target;
                            SConnector rteRefAdmin = (SConnector)this.diagram.getSElement(SConnector.class, con);
                            if (rteRefAdmin != null) {
                                con.refreshDisplay(rteRefAdmin);
                                usedSElements.add(rteRefAdmin);
                                if (collection.isReset()) { // update together
                                    this.drawConnection(con, apEl);
                                    this.diagram.addElementToUpdate(con);
                                }
                            }
                            else {
                                this.diagram.addElementToAdd(con);
                                this.drawConnection(con, apEl);
                                if (!rteEvtEl.isVisible())
                                    con.setVisible(false);
                            }
                            // A visible connector forces its target access point visible, even if
                            // the access point was hidden when it was created.
                            if (con.isVisible()) {
                                if (!apEl.isVisible()) {
                                    apEl.setVisible(true);
                                    this.diagram.addElementToUpdate(apEl);
                                }
                            }
                        }
                        else if (target instanceof PortPrototypeElement) {
                            // PP diagram elements
                            ppEl = (PortPrototypeElement)target;
                            if (collection.isReset()) {
                                if (!resetedPPs.contains(ppEl)) {
                                    usedSElements.add(this.diagram.getSElement(SElement.class, ppEl));
                                    this.algorithmHorizontalPortPrototype(ppEl, rteEvtEl);
                                    this.diagram.addElementToUpdate(ppEl);
                                    resetedPPs.add(ppEl);
                                }
                            }
                            else {
                                // Outside a reset, a null rectangle marks a port not yet restored
                                // or placed in this refresh. Ports already handled keep their
                                // rectangle.
                                if (ppEl.getRectangle() == null) {
                                    SElement ppAdmin = this.diagram.getSElement(SElement.class, ppEl);
                                    if (ppAdmin != null) {
                                        ppEl.refreshDisplay(ppAdmin);
                                        usedSElements.add(ppAdmin);
                                    }
                                    else {
                                        this.diagram.addElementToAdd(ppEl);
                                        this.algorithmHorizontalPortPrototype(ppEl, rteEvtEl);
                                        if (!rteEvtEl.isVisible())
                                            ppEl.setVisible(false);
                                    }
                                }
                            }
                            
                            // RTEEventReference diagram elements
                            SConnector rteRefAdmin = (SConnector)this.diagram.getSElement(SConnector.class, con);
                            if (rteRefAdmin != null) {
                                con.refreshDisplay(rteRefAdmin);
                                usedSElements.add(rteRefAdmin);
                                if (collection.isReset()) { // update together
                                    this.drawConnection(con, ppEl);
                                    this.diagram.addElementToUpdate(con);
                                }
                            }
                            else {
                                this.diagram.addElementToAdd(con);
                                this.drawConnection(con, ppEl);
                                if (!rteEvtEl.isVisible())
                                    con.setVisible(false);
                            }
                            // A visible reference connector makes its target port visible again.
                            if (con.isVisible()) {
                                if (!ppEl.isVisible()) {
                                    ppEl.setVisible(true);
                                    this.diagram.addElementToUpdate(ppEl);
                                }
                            }
                        }
                    }
                }
                if (collection.isReset()) {
                    float max = runEl.getLowestEvent_YPosition() + indent;
                    if (runEl.getRectangle()[3] < max) {
                        runElChangeSize = true;
                        deltaHeight = max - runEl.getRectangle()[3];
                        runEl.getRectangle()[3] = max;
                        this.diagram.addElementToUpdate(runEl);
                    }
                }
            }
            
            // Line stacking for IRV variable
            List<ReadWrittenVarElement> newRWEls = new ArrayList<ReadWrittenVarElement>();
            // Read/written elements whose places are fixed. New ones are stacked only after the
            // loop, so they avoid every existing position.
            List<ReadWrittenVarElement> usedRWEls = new ArrayList<ReadWrittenVarElement>(); // IRV already set
            ReadWrittenVarElement readWrittenEl = null;
            for (ReadWrittenVarElement readWrittenEl2 : runEl.getReadWrittenVarElements()) {
                readWrittenEl = readWrittenEl2;
                SElement readWrittenAdmin = this.diagram.getSElement(SElement.class, readWrittenEl);
                if (readWrittenAdmin != null) {
                    readWrittenEl.refreshDisplay(readWrittenAdmin);
                    usedSElements.add(readWrittenAdmin);
                    if (collection.isReset()) {
                        this.algorithmLineStacking_ReadWritten(readWrittenEl, usedRWEls, runEl);
                        this.diagram.addElementToUpdate(readWrittenEl);
                    }
                    else {
                        // Outside a reset, an existing element is moved only when the runnable
                        // grew for a new event and the element overlaps the runnable.
                        if (runElChangeSize && Geometry.rectangleIntersectsRectangle(runEl.getPoints(), readWrittenEl.getRectangle())) {
                            Geometry.translatePointsBy(readWrittenEl.getPoints(), 0, deltaHeight);
                            this.diagram.addElementToUpdate(readWrittenEl);
                        }
                        usedRWEls.add(readWrittenEl);
                    }
                    
                    this.createConnectionForReadWriteVar(readWrittenEl, usedSElements);
                }
                else {
                    this.diagram.addElementToAdd(readWrittenEl);
                    if (!runEl.isVisible())
                        readWrittenEl.setVisible(false);
                    newRWEls.add(readWrittenEl);
                }
            }
            for (ReadWrittenVarElement readWrittenEl2 : newRWEls) {
                this.algorithmLineStacking_ReadWritten(readWrittenEl2, usedRWEls, runEl);
                this.createConnectionForReadWriteVar(readWrittenEl2, usedSElements);
            }
        }
        
        
        // Update element visibility
        // -- all subelement without port connector diagram element will be set to invisibility
        // -- all port without any visible element is set to invisibility
        for (Element element : this.collection.getLayer("port")) {
            PortPrototypeElement ppEle = (PortPrototypeElement)element;
            boolean hasAtLeast1VisibleEle = false;
            for (SubElement sub : ppEle.getDataPrototypeElementList()) {
                // A sub element is hidden when it has no connector or only hidden ones. A port
                // stays visible only if one of its sub elements or reference connectors is
                // visible.
                if (sub.getConnectionElements().size() == 0 || this.hasAllInvisibleCons(sub)) {
                    sub.setVisible(false); // set to false if no connection diagram element or if all connection diagram element is invisible
                    this.diagram.addElementToUpdate(sub);
                }
                else {
                    if (sub.isVisible()) {
                        hasAtLeast1VisibleEle = true;
                        break;
                    }
                }
            }
            for (RTEEventReferenceConnectorElement con : ppEle.getRteReferenceConnectionElements()) {
                if (con.isVisible()) {
                    hasAtLeast1VisibleEle = true;
                    break;
                }
            }
            if (!hasAtLeast1VisibleEle && ppEle.isVisible()) {
                ppEle.setVisible(false);
                this.diagram.addElementToUpdate(ppEle);
            }
        }

        
        // Check note element
        if (collection.isReset()) { // manage after all new element is inserted
            
            // Notes are taken only from the unbroken run of NoteElements at the end of the element
            // list. The non-reset branch adds notes after all layers, which puts them there.
            // Inserting at index 0 keeps their list order.
            List<NoteElement> notes = new ArrayList<NoteElement>();
            for (int i = this.diagram.getElements().size() - 1;  i >= 0 ; i--) {
                Element element = this.diagram.getElements().get(i);
                if (element instanceof NoteElement) {
                    notes.add(0, (NoteElement)this.diagram.getElements().get(i));
                }
                else {
                    break;
                }
            }

            for (int i = 0; i < notes.size(); i++) {
                NoteElement noteDisplay = notes.get(i);
                SNote noteAdmin = (SNote)this.diagram.getSElement(SNote.class, noteDisplay);
                usedSElements.add(noteAdmin);
                this.diagram.addElementToUpdate(noteDisplay);
                float startPosition[] = { 50,50 };
                // test if note is in empty area
                float width = noteDisplay.getRectangle()[2]-noteDisplay.getRectangle()[0];
                float height = noteDisplay.getRectangle()[3]-noteDisplay.getRectangle()[1];
                noteDisplay.setRectangle(new float[] {
                         startPosition[0], startPosition[1],
                         startPosition[0] + width, startPosition[1] + height
                    });
                // A note lying wholly inside an earlier note is recentred on that note's
                // bottom-right corner. Example: with an earlier note at 50,50,150,110, a 100x60
                // note at 50,50 becomes 100,80,200,140. Later checks in this loop use the moved
                // rectangle.
                for (int j = 0; j < i; j++) {
                    float[] pos = notes.get(j).getPoints();
                    if (noteDisplay.getRectangle()[0] >= pos[0] && noteDisplay.getRectangle()[1] >= pos[1] && 
                        noteDisplay.getRectangle()[2] <= pos[2] && noteDisplay.getRectangle()[3] <= pos[3]) { // note rectangle is in an another note
                        noteDisplay.setRectangle(new float[] {
                            pos[2] - width/2, pos[3] - height/2,
                            pos[2] + width/2, pos[3] + height/2
                       });
                    }
                }
            }
        }
        else {

            this.diagram.addElements(this.collection.getLayer("ap_dep"));
            this.diagram.addElements(this.collection.getLayer("runnable_irv"));
            this.diagram.addElements(this.collection.getLayer("port"));
            this.diagram.addElements(this.collection.getLayer("irv"));
            this.diagram.addElements(this.collection.getLayer("runnable"));
            
            for (SNote noteAdmin : this.diagram.getAllSElements(SNote.class)) {
                // A fresh display element is built for every stored note, and all notes are
                // appended after the layers.
                NoteElement noteDisplay = new NoteElement();
                usedSElements.add(noteAdmin);
                noteDisplay.refreshDisplay(noteAdmin);
                this.diagram.addElement(noteDisplay);
            }
        }

        // check unsused object
        List<SElement> unsusedObject = new ArrayList<SElement>(this.diagram.getAllSElements()); 
        // Every SElement that no branch above recorded in usedSElements is queued for removal. Any
        // path that keeps a diagram element must add its admin object to the set, or that object
        // is dropped.
        unsusedObject.removeAll(usedSElements);

        this.diagram.addSElementsToRemove(unsusedObject);
        // Reset is one-shot: the next refresh only places new elements.
        if (collection.isReset()) {
            collection.setReset(false);
        }
        
        this.diagram.invalidateBounds();
    }
    
    /**
     * Position PP around the given Access point
     */
    private void positionPorts(AccessPointElement apEl, HashSet<SElement> usedSElements, List<PortPrototypeElement> resetedPPs, float[] interval) {
        PortPrototypeElement ppEl;
        // Vertical offset of each port placed for this access point, growing by 70 per port. It
        // restarts at 0 for every access point.
        float y_pp = 0.0f;
        for (ConnectorElement con : apEl.getConnectionElements()) {
            ppEl = con.getTarget().getParentElement();
            if (collection.isReset()) {
                if (!resetedPPs.contains(ppEl)) {
                    usedSElements.add(this.diagram.getSElement(SElement.class, ppEl));
                    this.algorithmZigzagStacking_PortPrototype(ppEl, apEl, interval, y_pp);
                    this.diagram.addElementToUpdate(ppEl);
                    y_pp += 70.0f;
                    resetedPPs.add(ppEl);
                    
                    // Sub elements stack from port top + 11, each 19 lower, because the +19 is
                    // added in algorithmLowestPosition_Sub. Example: top 300 gives 330, 349, 368.
                    // The port then grows to end 19 below the lowest one.
                    float lowest = ppEl.getRectangle()[1] + 11;
                    // subelement 
                    for (SubElement depEl : ppEl.getDataPrototypeElementList()) {
                        usedSElements.add(this.diagram.getSElement(SElement.class, depEl));
                        this.algorithmLowestPosition_Sub(depEl, ppEl, apEl, lowest);
                        lowest += 19;
                        this.diagram.addElementToUpdate(depEl);
                    }
                    float max = ppEl.getLowestDataElementPrototype_YPosition() + 19.0f;
                    if (ppEl.getRectangle()[3] < max) {
                        ppEl.getRectangle()[3] = max;
                        this.diagram.addElementToUpdate(ppEl);
                    }
                }
            }
            else {
                if (ppEl.getRectangle() == null) {
                    SElement ppAdmin = this.diagram.getSElement(SElement.class, ppEl);
                    if (ppAdmin != null) {
                        ppEl.refreshDisplay(ppAdmin);
                        usedSElements.add(ppAdmin);
                    }
                    else {
                        this.diagram.addElementToAdd(ppEl);
                        this.algorithmZigzagStacking_PortPrototype(ppEl, apEl, interval, y_pp);
                        y_pp += 70.0f;
                        if (!apEl.isVisible())
                            ppEl.setVisible(false);
                    }
                }
            }
            // Sub elements with no points yet are restored from their admin object. If no admin
            // object exists, they are added below the port's lowest sub element.
            List<SubElement> newDEP = new ArrayList<SubElement>();
            for (SubElement depEl : ppEl.getDataPrototypeElementList()) {
                if (depEl.getPoints() == null) {
                    SElement depAdmin = this.diagram.getSElement(SElement.class, depEl);
                    if (depAdmin != null) {
                        depEl.refreshDisplay(depAdmin);
                        usedSElements.add(depAdmin);
                    }
                    else {
                        newDEP.add(depEl);
                    }
                }
            }
            for (SubElement depEl : newDEP) {
                this.diagram.addElementToAdd(depEl);
                this.algorithmLowestPosition_Sub(depEl, ppEl, apEl, 0);
                if (!apEl.isVisible() || !ppEl.isVisible())
                    depEl.setVisible(false);
                float max = ppEl.getLowestDataElementPrototype_YPosition() + 19.0f;
                if (ppEl.getRectangle()[3] < max) {
                    ppEl.getRectangle()[3] = max;
                    this.diagram.addElementToUpdate(ppEl);
                }
            }
            SubElement depEl = con.getTarget();
            SConnector conAdmin = (SConnector)this.diagram.getSElement(SConnector.class, con);
            if (conAdmin != null) {
                con.refreshDisplay(conAdmin);
                usedSElements.add(conAdmin);
                if (collection.isReset()) {
                    con.setPolyline(Manhattan.routeFor2Rects(apEl.getConnectionPoint(), apEl.getRectangle(), 15, depEl.getPoints(), ppEl.getPoints(), 15));
                    this.diagram.addElementToUpdate(con);
                }
            }
            else {
                this.diagram.addElementToAdd(con);
                con.setPolyline(Manhattan.routeFor2Rects(apEl.getConnectionPoint(), apEl.getRectangle(), 15, depEl.getPoints(), ppEl.getPoints(), 15));
                if (!apEl.isVisible())
                    con.setVisible(false);
            }
            // A visible connector makes its sub element, and that element's port, visible again.
            if (con.isVisible()) {
                if (!depEl.isVisible()) {
                    depEl.setVisible(true);
                    this.diagram.addElementToUpdate(depEl);
                    if (!depEl.getParentElement().isVisible()) {
                        depEl.getParentElement().setVisible(true);
                        this.diagram.addElementToUpdate(depEl.getParentElement());
                    }
                }
            }
        }
    }
    
    /**
     * Draw excluding modes inside a given {@link RTEEventElement} rectangle
     * 
     * @param rteEvtEl {@link RTEEventElement} to excluding modes
     */
    private void drawExcludingModes(RTEEventElement rteEvtEl) {
        int size = rteEvtEl.getExclusingModeList().size();
        RunnableElement runEl = rteEvtEl.getParentElement();
        
        // Excluding mode
        if (size > 0) { // have excluding mode to display
            // The top 34 of the event is reserved, and the rest of its height is available for the
            // modes.
            float bound_max_width = rteEvtEl.getPoints()[2] - rteEvtEl.getPoints()[0];
            float bound_max_height = rteEvtEl.getPoints()[3] - rteEvtEl.getPoints()[1] - 34;
            if (rteEvtEl.isExclusingMode_Text()) { // display excluding modes as text lines
                float font_height = 8.0f;
                // Text lines are 8 high with 4 between them, so 3 modes need 3*8 + 2*4 = 32.
                float height_need = (float) (size * font_height + 4*(size - 1));
                // When the modes do not fit with 2 to spare, the event's bottom moves to top + 34
                // + need. The runnable then grows to end 5 below its lowest event.
                if (height_need > bound_max_height - 2) { // not enought place
                    rteEvtEl.getPoints()[3] = rteEvtEl.getPoints()[1] + 34 + height_need;
                    this.diagram.addElementToUpdate(rteEvtEl);
                    float max = runEl.getLowestEvent_YPosition() + 5;
                    if (runEl.getRectangle()[3] < max) {
                        runEl.getRectangle()[3] = max;
                        this.diagram.addElementToUpdate(runEl);
                    }
                }
                float start_x = rteEvtEl.getPoints()[2] - 2;
                // Lines are laid out upward from the bottom edge, anchored 2 in from the right
                // edge. Example: bottom 200 with 3 modes gives y 172, 184, 196.
                float start_y = rteEvtEl.getPoints()[3] - font_height*size - 4*(size - 1) + 4;
                for (ExcludingModeElement exclModeEl : rteEvtEl.getExclusingModeList()) {
                    exclModeEl.setPoints(new float[] { start_x, start_y });
                    start_y += font_height + 4;
                }
            }
            else { // we must display a grid of all excluding
                // Grid cells are 8 wide and 6 tall (4 plus a gap of 2). An event 50 wide fits
                // floor(46/8) = 5 per row, so 12 modes take 3 rows needing 3*4 + 2*4 = 16. The
                // event must be at least 12 wide for one column to fit.
                int max_element = (int)Math.floor((bound_max_width - 4) / 8);
                int col_index = 0;
                int row_index = 0;
                int row = (int)Math.ceil((double)size / max_element);
                float height_need = (float) (row * 4 + 2*(row - 1));
                if (height_need > bound_max_height - 2) { // not enought place
                    rteEvtEl.getPoints()[3] = rteEvtEl.getPoints()[1] + 34 + height_need;
                    this.diagram.addElementToUpdate(rteEvtEl);
                    float max = runEl.getLowestEvent_YPosition() + 5;
                    if (runEl.getRectangle()[3] < max) {
                        runEl.getRectangle()[3] = max;
                        this.diagram.addElementToUpdate(runEl);
                    }
                }
                float start_x = rteEvtEl.getPoints()[0] + 6;
                float start_y = rteEvtEl.getPoints()[3] - 4 * row - 2*(row - 1);
                int i = 0;
                for (ExcludingModeElement exclModeEl : rteEvtEl.getExclusingModeList()) {
                    col_index = i % max_element;
                    row_index = (int)Math.floor((double)i / max_element);
                    exclModeEl.setPoints(new float[] { start_x + col_index*8, start_y + row_index*6 });
                    i++;
                }
            }
        }
    }
    
    /**
     * Create the diagram connection (in some cases), for the linked {@link InterRunnableVariableElement} target element
     * 
     * @param readWrittenEl {@link ReadWrittenVarElement} element
     * @param usedSElements HashSet which will contains all used {@link SElement} to link to diagram element. The parameter is used to drop unused object.
     */
    private void createConnectionForReadWriteVar(ReadWrittenVarElement readWrittenEl, HashSet<SElement> usedSElements) {
        // Only the first connector of the element is drawn. A new one is hidden when either of its
        // ends is hidden.
        if (readWrittenEl.getConnectionElements().size() > 0) {
            OneWayConnectorElement con = (OneWayConnectorElement)readWrittenEl.getConnectionElements().get(0);
            SConnector conAdmin = (SConnector)this.diagram.getSElement(SConnector.class, con);
            if (conAdmin != null) {
                con.refreshDisplay(conAdmin);
                usedSElements.add(conAdmin);
                if (collection.isReset()) {
                    this.drawConnection(con);
                    this.diagram.addElementToUpdate(con);
                }
            }
            else {
                this.diagram.addElementToAdd(con);
                this.drawConnection(con);
                if (!con.getTarget().isVisible() || !readWrittenEl.isVisible())
                    con.setVisible(false);
            }
        }
    }

    //////////////////////
    // DRAWER algorithm //
    //////////////////////

    /**
     * Generate points for draw connections in Runnable diagram. Direction depend of target and position of target element. This generation use Manhattan algorithm.
     * 
     * @param con {@link RTEEventReferenceConnectorElement} element which must update.
     * @param apEl Target {@link AccessPointElement} rectangle, must be set up to generate correctly the polyline.
     */
    private void drawConnection(RTEEventReferenceConnectorElement con, AccessPointElement apEl) {
        RTEEventElement rteEvtEl = con.getSource();
        // The event-side anchor is the access point's centre projected onto the event rectangle.
        // The nearer of the access point's up and down connection points is then used as the other
        // end.
        float[] rteEvtPoint = apEl.getCenterPoint();
        Geometry.projectPointOnRectangle(rteEvtPoint, rteEvtEl.getPoints());
        
        float[] apPoint1  = apEl.getConnectionPoint_Up();
        float[] apPoint2  = apEl.getConnectionPoint_Down();
        float[] apPoint = apPoint2;
        if (Geometry.distanceSquared(apPoint1, rteEvtPoint) < Geometry.distanceSquared(apPoint2, rteEvtPoint))
            apPoint = apPoint1;
        
        float[] polyline = Manhattan.routeFor2Rects(rteEvtPoint, rteEvtEl.getPoints(), 15.0f, apPoint, apEl.getRectangle(), 15.0f);
        con.setPolyline(polyline);
    }

    /**
     * Generate points for draw connections in Runnable diagram. Direction depend of target and position of target element. This generation use Manhattan algorithm.
     * 
     * @param con {@link RTEEventReferenceConnectorElement} element which must update.
     * @param ppEl Target {@link PortPrototypeElement} rectangle, must be set up to generate correctly the polyline.
     */
    private void drawConnection(RTEEventReferenceConnectorElement con, PortPrototypeElement ppEl) {
        RTEEventElement rteEvtEl = con.getSource();
        float[] polyline = null;
        // Each anchor is a point of the other rectangle projected onto this one, so the two ends
        // face each other.
        float[] ppPoint = Geometry.getRectanglePoint(rteEvtEl.getPoints(), -1);
        Geometry.projectPointOnRectangle(ppPoint, ppEl.getRectangle());

        float[] rteEvtPoint = Geometry.getRectanglePoint(ppEl.getRectangle(), -1);
        Geometry.projectPointOnRectangle(rteEvtPoint, rteEvtEl.getPoints());
        
        polyline = Manhattan.routeFor2Rects(rteEvtPoint, rteEvtEl.getPoints(), 15.0f, ppPoint, ppEl.getRectangle(), 15.0f);
        con.setPolyline(polyline);
    }

    /**
     * Generate points for draw connections in Runnable diagram. Direction depend of target and position of target element. This generation use Manhattan algorithm.
     * 
     * @param con {@link OneWayConnectorElement} element which must update.
     */
    private void drawConnection(OneWayConnectorElement con) {
        ReadWrittenVarElement readWrittenEl = con.getSource();
        // Cloned because the projection writes into the array it is given and must not move the
        // element itself.
        float[] irvPoint = readWrittenEl.getPoints().clone();
        Geometry.projectPointOnRectangle(irvPoint, con.getTarget().getRectangle());
        
        float[] polyline = Manhattan.routeFor2Rects(readWrittenEl.getConnectionPoint(), readWrittenEl.constraintRectangle(), 15.0f, irvPoint, con.getTarget().getRectangle(), 15.0f);
        con.setPolyline(polyline);
    }
    
    //////////////////////
    // STACKER algorithm //
    //////////////////////

    /**
     * Create algorithm for horizontal stacking of given irv {@link BoxElement}. This algorithm required the former element to be positioned, if this parameter is not set to null. The former element parameter is used for calculate the position of given element.<br>
     * 
     * @param irvEl Irv element to set correctly in the diagram
     * @param formerEl Former {@link BoxElement} set in the diagram, if set to null, this method sets the first position.
     */
    private void algorithmHorizontalStacking_IRV(InterRunnableVariableElement irvEl, BoxElement formerEl){
        // Default size is 170x40, otherwise the element's current size. The first IRV sits at
        // 150,100, and each next one starts 50 right of the previous one's right edge. At default
        // width that gives 150..320, then 370..540.
        float width = 170.0f;
        float height = 40.0f;
        float[] newRect;
        if (irvEl.getRectangle() != null) {
            width = irvEl.getRectangle()[2] - irvEl.getRectangle()[0];
            height = irvEl.getRectangle()[3] - irvEl.getRectangle()[1];
        }
        if (formerEl == null) { // no former element set
            newRect = new float[] { 150, 100, 150 + width, 100 + height };
        }
        else {
            newRect = new float[] { formerEl.getRectangle()[2] + 50, 100, 
                                    formerEl.getRectangle()[2] + 50 + width,
                                    100 + height};
        }
        irvEl.setRectangle(newRect);
    }

    /**
     * Create algorithm for vertical stacking of given runnable {@link BoxElement}. This algorithm required the former element to be positioned, if this parameter is not set to null. The former element parameter is used for calculate the position of given element.<br>
     * 
     * @param runEl RunnableElement element to set correctly in the diagram
     * @param formerEl Former {@link BoxElement} set in the diagram, if set to null, this method sets the first position.
     * @param firstPos_y First y position of all given {@link RunnableElement}.
     */
    private void algorithmVerticalStacking_Runnable(RunnableElement runEl, BoxElement formerEl, float firstPos_y){
        // Runnables share x 320 with a default size of 350x200, otherwise their current size. Each
        // starts 50 below the previous one's bottom.
        float width = 350.0f;
        float height = 200.0f;
        float[] newRect;
        if (runEl.getRectangle() != null) {
            width = runEl.getRectangle()[2] - runEl.getRectangle()[0];
            height = runEl.getRectangle()[3] - runEl.getRectangle()[1];
        }
        if (formerEl == null) { // no former element set
            newRect = new float[] { 320, firstPos_y, 320 + width, firstPos_y + height };
        }
        else {
            newRect = new float[] { 320, formerEl.getRectangle()[3] + 50,
                                    320 + width, formerEl.getRectangle()[3] + 50 + height};
        }
        runEl.setRectangle(newRect);
    }

    /**
     * Create algorithm for zig-zag stacking of given {@link PortPrototypeElement} in difference of given {@link AccessPointElement} target.
     * 
     * @param ppEl Element to set. 
     * @param apEl Target access point element.
     * @param interval Interval between access point and port prototype. This parameter is used for zig-zag positionnement or port prototype. 
     * This value can be refresh by method.
     * @param y_pp Vertical offset of the port prototype.
     */
    private void algorithmZigzagStacking_PortPrototype(PortPrototypeElement ppEl, AccessPointElement apEl, float[] interval, float y_pp){
        float[] newPos;
        float interval_pp_pp = 237.0f;
        float width = 200.0f;
        float height = 50.0f;
        if (ppEl.getRectangle() != null) {
            width = ppEl.getRectangle()[2] - ppEl.getRectangle()[0];
            height = ppEl.getRectangle()[3] - ppEl.getRectangle()[1];
        }
        // The flags in interval[0] and interval[1] flip sign after each placement, so the offset
        // is re-seeded on every second call. With width 200, in-ports alternate between x offsets
        // -275 and -512 (-275 - 237), and out-ports between 75 and 312. Since y_pp rises 70 per
        // port, the ports form two staggered columns.
        if(interval[0] == 1) // first call of x interval
            interval[2] = -width - 75;
        if (interval[1] == 1) // first call of x interval
            interval[3] = 75;
        if (apEl.isInPort()) {
            newPos = new float[] { apEl.getPoints()[0] + interval[2], apEl.getPoints()[1] - 30 + y_pp,
                                   apEl.getPoints()[0] + interval[2] + width, apEl.getPoints()[1] - 30 + y_pp + height};
            interval[2] -= interval_pp_pp * interval[0]; // next algoritm position
            interval[0] = -interval[0];
        }
        else {
            newPos = new float[] { apEl.getPoints()[0] + interval[3], apEl.getPoints()[1] - 30 + y_pp,
                                   apEl.getPoints()[0] + interval[3] + width, apEl.getPoints()[1] - 30 + y_pp + height};
            interval[3] += interval_pp_pp * interval[1]; // next algoritm position
            interval[1] = -interval[1];
        }
        ppEl.setRectangle(newPos);
    }

    /**
     * Create algorithm for horizontal positionning of target {@link PortPrototypeElement} element.
     * 
     * @param ppEl Element to set front of given Run time event element.
     * @param rteEvtEl Run time event element which the port prototype is vertically aligned with.
     */
    private void algorithmHorizontalPortPrototype(PortPrototypeElement ppEl, RTEEventElement rteEvtEl){
        float[] newpos = null;
        // The port's top is set 25 above the event's vertical centre, which centres a port of the
        // default height 50. R ports go 150 left of the runnable, others 150 right of it.
        float y_center_rteEvt = (float)(rteEvtEl.getPoints()[1] + rteEvtEl.getPoints()[3]) / 2.0f;
        RunnableElement runEl = rteEvtEl.getParentElement();
        float width = 200.0f;
        float height = 50.0f;
        if (ppEl.getRectangle() != null) {
            width = ppEl.getRectangle()[2] - ppEl.getRectangle()[0];
            height = ppEl.getRectangle()[3] - ppEl.getRectangle()[1];
        }
        if (ppEl.isRPort()) { // set in front of the box
            newpos  = new float[] { runEl.getPoints()[0] - 150 - width, y_center_rteEvt - 25,
                                    runEl.getPoints()[0] - 150, y_center_rteEvt - 25 + height};
        }
        else { // set behind of the box
            newpos  = new float[] { runEl.getPoints()[2] + 150, y_center_rteEvt - 25,
                                    runEl.getPoints()[2] + 150 + width, y_center_rteEvt - 25 + height};
        }
        ppEl.setRectangle(newpos);
    }

    /**
     * Update given access point position, only position y (we can change access point height). 
     * 
     * @param apEl Element to set.
     * @param runEl Runnable Element which parent of given Access Point element.
     * @param lowest_y Current lowest y access position.
     * @param indent Indent for next Access point position.
     */
    private void algorithmLowestPosition_AccessPoint(AccessPointElement apEl, RunnableElement runEl, float lowest_y, float indent){
        float[] newpos;
        // Under reset with existing points, y comes from lowest_y and the third entry is kept.
        // Otherwise the access point goes one indent below the runnable's lowest access point, and
        // its third entry is the runnable width minus 17. In-ports sit on the left edge, others on
        // the right.
        if (collection.isReset() && apEl.getPoints() != null) {
            if (apEl.isInPort()) { // set in front of the box
                newpos = new float[] { runEl.getRectangle()[0], lowest_y + indent, apEl.getPoints()[2] };
            }
            else { // set behind of the box
                newpos = new float[] { runEl.getRectangle()[2], lowest_y + indent, apEl.getPoints()[2] };
            }
        }
        else {
            if (apEl.isInPort()) { // set in front of the box
                newpos = new float[] { runEl.getRectangle()[0], runEl.getLowestAccessPoint_YPosition() + indent, runEl.getRectangle()[2] - runEl.getRectangle()[0] - 17 };
            }
            else { // set behind of the box
                newpos = new float[] { runEl.getRectangle()[2], runEl.getLowestAccessPoint_YPosition() + indent, runEl.getRectangle()[2] - runEl.getRectangle()[0] - 17 };
            }
        }
        apEl.setPoints(newpos);
    }

    /**
     * Update given run time event element position 
     * 
     * @param rteEvtEl Element to set.
     * @param runEl Runnable Element which parent of given run time event element.
     * @param lowest_y Current lowest y position.
     * @param indent Indent for next run time event position.
     */
    private void algorithmLowestPosition_RTEEvent(RTEEventElement rteEvtEl, RunnableElement runEl, float lowest_y, float indent){
        float width = 50.0f;
        float height = 40.0f;
        if (rteEvtEl.getRectangle() != null) {
            width = rteEvtEl.getRectangle()[2] - rteEvtEl.getRectangle()[0];
            height = rteEvtEl.getRectangle()[3] - rteEvtEl.getRectangle()[1];
        }
        // Centred horizontally in the runnable, at the default size 50x40 or the event's current
        // size.
        float x_tmp = (float)(runEl.getRectangle()[0] + runEl.getRectangle()[2]) / 2.0f - width / 2.0f;
        float y_tmp = runEl.getLowestEvent_YPosition() + 5;
        // Under reset, lowest_y drives the y. Otherwise the event goes one indent below the
        // runnable's lowest event.
        if (collection.isReset())
            y_tmp = lowest_y + indent;
        else
            y_tmp = runEl.getLowestEvent_YPosition() + indent;
        float[] newpos = new float[] {
            x_tmp, y_tmp,
            x_tmp + width,
            y_tmp + height
        };
        rteEvtEl.setRectangle(newpos);
    }

    /**
     * Create algorithm for lowest positionning of target {@link SubElement} element \ DEP connector.
     * 
     * @param depEl Element to set.
     * @param ppEl Parent Port prototype element
     * @param apEl Target access point element.
     * @param lowest Actual lowest position of the DEP connector.
     */
    private void algorithmLowestPosition_Sub(SubElement depEl, PortPrototypeElement ppEl, AccessPointElement apEl, float lowest){
        float[] newpos;
        // Under reset the sub element keeps its third entry, so its points must already be set.
        // New ones get 150. Elements on the in-port side sit on the port's right edge, others on
        // its left.
        if (collection.isReset()) {
            if (apEl.isInPort()) {
                newpos = new float[] {
                    ppEl.getPoints()[2],
                    lowest + 19,
                    depEl.getPoints()[2]
                };
            }
            else {
                newpos = new float[] {
                    ppEl.getPoints()[0],
                    lowest + 19,
                    depEl.getPoints()[2]
                };
            }
        }
        else {
            if (apEl.isInPort()) {
                newpos = new float[] {
                    ppEl.getPoints()[2],
                    ppEl.getLowestDataElementPrototype_YPosition() + 19,
                    150
                };
            }
            else {
                newpos = new float[] {
                    ppEl.getPoints()[0],
                    ppEl.getLowestDataElementPrototype_YPosition() + 19,
                    150
                };
            }
        }
        depEl.setPoints(newpos);
    }
    
    /**
     * Create algorithm for staggering line {@link ReadWrittenVarElement}.<br>
     * The element is placed at the top right of the runnable, then moved left while it overlaps an already placed element, without going beyond the runnable's left edge.
     * 
     * @param readWrittenEl Element to set.
     * @param usedRWEls List of used {@link ReadWrittenVarElement} object.
     * @param runEl {@link RunnableElement} which contains all element.
     */
    private void algorithmLineStacking_ReadWritten(ReadWrittenVarElement readWrittenEl, List<ReadWrittenVarElement> usedRWEls, RunnableElement runEl){
        // Start on the runnable's top edge, 40 in from the right, then move left in steps of 30
        // past taken positions. Example: a runnable 320..670 gives 630, 600, 570. The result is
        // clamped to the left edge.
        float runEltPoint[] = new float[] { runEl.getPoints()[2] - 40, runEl.getPoints()[1] };
        readWrittenEl.setPoints(runEltPoint);
        while(this.isOverlapped(readWrittenEl, usedRWEls))
            readWrittenEl.getPoints()[0] -= 30;
        if (readWrittenEl.getPoints()[0] < runEl.getPoints()[0])
            readWrittenEl.getPoints()[0] = runEl.getPoints()[0];
        usedRWEls.add(readWrittenEl);
    }

    //////////////////////
    // COMPUTATION tool //
    //////////////////////
    
    /**
     * Test if all element connection are invisible for given {@link SubElement}.
     * @param sub Element to test.
     * @return True, if all of the element connection of given element is invisible.
     */
    private boolean hasAllInvisibleCons(SubElement sub) {
        // An element without connectors yields true.
        for (ConnectorElement con : sub.getConnectionElements())
            if (con.isVisible())
                return false; // at least one visible element
        return true;
    }
    
    /**
     * Test if given {@link ReadWrittenVarElement} has the same position as one of the given {@link ReadWrittenVarElement}.
     *
     * @param rwEle IRV element to set.
     * @param readWrittenVars List of {@link ReadWrittenVarElement} object set before.
     * @return True, if position collision is detected.
     */
    private boolean isOverlapped(ReadWrittenVarElement rwEle, List<ReadWrittenVarElement> readWrittenVars){
        // Only exact equality of both coordinates counts as a collision, which matches the fixed
        // 30 steps of the line stacking.
        for (ReadWrittenVarElement tmp : readWrittenVars) {
            if (tmp.getPoints()[0] == rwEle.getPoints()[0] && tmp.getPoints()[1] == rwEle.getPoints()[1])
                return true;
        }
        return false;
    }
}
