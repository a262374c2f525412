package com.calveria.autosar.diagram.runnable30.layout;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.layout.IElementCollection;
import com.calveria.autosar.diagram.layout.ILayout;
import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.elements.AccessPointElement;
import com.calveria.autosar.diagram.runnable30.elements.ConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.ExcludingModeElement;
import com.calveria.autosar.diagram.runnable30.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable30.elements.OneWayConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventElement;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventReferenceConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.ReadWrittenVarElement;
import com.calveria.autosar.diagram.runnable30.elements.RunnableElement;
import com.calveria.autosar.diagram.runnable30.elements.SubElement;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Runnable layout 1 : redraw connections and elements
 */
public class RunnableLayout1 implements ILayout {

	private RunnableDiagram30 diagram = null;
	private IElementCollection collection = null;
	
	public RunnableLayout1(RunnableDiagram30 diagram, IElementCollection collection) {
		this.diagram = diagram;
		this.collection = collection;
	}
	
	@Override
	public IElementCollection getElementCollection() {
		return this.collection;
	}

	@Override
	public String getName() {
		return "Runnable layout 1";
	}

	@Override
	public Image getImage() {
		Image img = SwtResources.getSharedInstance(diagram.getSwtResourcesClass()).getImage("/icons/runnable_layout1.jpg");
		SwtResources.releaseSharedInstance(diagram.getSwtResourcesClass());
		return img;
	}

	@Override
	public void refresh() {
		// Every admin element matched during this pass is collected here; any stored SElement
		// missing from the set at the end is queued for removal. So every branch that keeps an
		// element must add its admin here.
		HashSet<SElement> usedSElements = new HashSet<SElement>();
		
		//Part 1: pre-layout all that belongs to InterRunnableVariable on the infinite canvas
		BoxElement formerElement = null;
		//the lowest point of all inter runnable variables, leave enough vertical space for connections and paddings
		float lowestIRV_y = 140;
		for (Element element : this.collection.getLayer("irv")) {
			
			InterRunnableVariableElement irvEle = (InterRunnableVariableElement) element;
			
			//refresh inter runnable variable admin data if possible
			SElement irvAdmin = diagram.getSElement(SElement.class, irvEle);
			if ( irvAdmin != null ) {
				irvEle.refreshDisplay( irvAdmin );
				usedSElements.add(irvAdmin);
				//do the math if necessary, ie when using "Refresh Layout" operation was used
				if ( this.collection.isReset() ) {
					// any element to initialized etc... should be done here
					algorithmHorizontalStacking_IRV(irvEle, formerElement);
					diagram.addElementToUpdate(irvEle);
					//save the lowestIRV_y
					if (irvEle.getRectangle()[3] > lowestIRV_y) {
						lowestIRV_y = irvEle.getRectangle()[3];
					}
				}
			} else {
				diagram.addElementToAdd(irvEle);
				algorithmHorizontalStacking_IRV(irvEle, formerElement);
			}
			
			// Updated for every IRV, so the next one stacks to the right of it whether or not this
			// one was moved.
			formerElement = irvEle;
		}
		
		formerElement = null;
		// With default IRVs, runnables therefore start at y = 210.
		lowestIRV_y += 70;//leave some gap for irv and runnable elements 

		// Shared across all runnables, so a port prototype reached from several access points or
		// events is placed only once per reset. The first placement wins.
		List<PortPrototypeElement> resetedPPs = new ArrayList<PortPrototypeElement>();
		//draw runnable element
		for (Element element : this.collection.getLayer("runnable")) {
			//if rte reference connector, ignore
			if (element instanceof RTEEventReferenceConnectorElement) {
				//this element will be handled in rtevent part from below
				continue;
			}
			
			RunnableElement runEl = (RunnableElement) element;
			
			//refresh runnable admin data if possible
			SElement runAdmin = diagram.getSElement(SElement.class, runEl);
			if ( runAdmin != null ) {
				runEl.refreshDisplay( runAdmin );
				usedSElements.add(runAdmin);
				//do the math if necessary, ie when using "Refresh Layout" operation was used
				if ( this.collection.isReset() ) {
					// any element to initialized etc... should be done here
					algorithmVerticalStacking_Runnable(runEl, formerElement, lowestIRV_y);
					diagram.addElementToUpdate(runEl);
				}							
			} else {
				diagram.addElementToAdd(runEl);
				algorithmVerticalStacking_Runnable(runEl, formerElement, lowestIRV_y);
			}
			
			formerElement = runEl;
                        
            //then draw access points, dataelementPrototypes from those access points        
            float lowest = runEl.getRectangle()[1] + 11;
            float indent = 24;                    
            List<AccessPointElement> newAP = new ArrayList<AccessPointElement>();
            
            // Shared by all access points of one runnable. Entries 0 and 1 are ±1 column toggles
            // for in- and out-ports; entries 2 and 3 are the current x offsets from the access
            // point.
            float[] interval = {1,1,0,75};//first element: for line tuning for in. Second: 75 is distance from left/right, used for out Apoints
            // Bottoms of the last port placed in each column, indexed as in-first, in-second,
            // out-first, out-second. A value of 0 means the column is still empty.
            float[] intervalHeight = {0,0,0,0};//save latest positions for tuning in-port (left 1, right 1) then out-port (left 1, right 1)
            
            sortAccessPointList( runEl.getAccessPointList() );
            
            for (AccessPointElement apEl : runEl.getAccessPointList()) {
                //refresh access point and their data elementPrototype if admin data is available 
                SElement apAdmin = diagram.getSElement(SElement.class, apEl);
                
                if ( apAdmin != null ) {
                    apEl.refreshDisplay( apAdmin );
                    usedSElements.add(apAdmin);
                    //do the math if necessary, ie when using "Refresh Layout" operation was used
                    if ( this.collection.isReset() ) {
                        // any element to initialized etc... should be done here
                        algorithmLowestPosition_AccessPoint(apEl, runEl, lowest, indent);
                        //increase lowest Y position
                        lowest += indent;
                        diagram.addElementToUpdate(apEl);
                    }
                                    
                    //PORTPROTOTYPEELEMENT PART START
                    //take care of ports plus their dataelement childrens belonging to an access point 
                    positionPorts(apEl, usedSElements, resetedPPs, interval, intervalHeight);	                
                    //PORTPROTOTYPEELEMENT PART END
                    
                } else {
                    // New access points are placed after all existing ones, below the lowest
                    // access point already present.
                    newAP.add(apEl);//these must be placed at newly calculated place in first draw mode
                }
            }
            
            //grow the runnable because we just reset location of access points
            if ( this.collection.isReset() ) {
            	// Runnable bottom must stay at least one indent below its lowest access point.
            	float max = runEl.getLowestAccessPoint_YPosition() + indent;
            	if (runEl.getRectangle()[3] < max) {
            		runEl.getRectangle()[3] = max;
            		diagram.addElementToUpdate(runEl);
            	}
            }
            
            //then the new accessPoints elements
            for (AccessPointElement apEl : newAP) {
				diagram.addElementToAdd(apEl);
                // lowest is only used when reset is on and the access point already has points;
                // otherwise the position comes from the runnable's lowest access point.
                algorithmLowestPosition_AccessPoint(apEl, runEl, 0, indent);
				//if runnable is invisible, then indicate apEl and apEl's elements are invisible as well if there are any
				if (!runEl.isVisible()) {
					apEl.setVisible(false);
	                apEl.setTextVisible(false);
				}
                float max = runEl.getLowestAccessPoint_YPosition() + indent;
                if (runEl.getRectangle()[3] < max) {
                	runEl.getRectangle()[3] = max;
                	diagram.addElementToUpdate(runEl);
                }
                
                //we also create connection to ports from those access points for defined plus undefined dataElementPrototypes
                //PORTPROTOTYPEELEMENT PART START
                positionPorts(apEl, usedSElements, resetedPPs, interval, intervalHeight);	                
                // <<PORTPROTOTYPEELEMENT PART END
            }
            
            //then we process RTEEvent (mode) elements position
			//update lowest first
			lowest = runEl.getPoints()[1] + 16;
			indent = 5;
			
			float[] intervalPPEventHeight = {0,0};//save last bottoms of port prototypes connected to rte events
			// Records the runnable's growth outside reset, so that read/written vars drawn inside
			// it can be shifted down by the same amount. Each growth overwrites deltaHeight.
			boolean runElChangeSize = false;
			float deltaHeight = 0;//how much runnable changes if changeSize occurs
			if ( runEl.getRTEEventList().size() != 0 ) {
				for (RTEEventElement rteEvtEl : runEl.getRTEEventList() ) {
					
					//first the RTEEventElement
					SElement rteAdmin = diagram.getSElement(SElement.class, rteEvtEl);
					if ( rteAdmin != null ) {
						rteEvtEl.refreshDisplay( rteAdmin );
						usedSElements.add(rteAdmin);
						//do the math if necessary, ie when using "Refresh Layout" operation was used
						if ( this.collection.isReset() ) {
							algorithmLowestPosition_RTEEvent(rteEvtEl, runEl, lowest, indent);					
							diagram.addElementToUpdate(rteEvtEl);
							// The next event in reset goes 5 below this event's bottom.
							lowest = rteEvtEl.getRectangle()[3];
						}
					} else {
						diagram.addElementToAdd(rteEvtEl);
	
						algorithmLowestPosition_RTEEvent(rteEvtEl, runEl, 0, indent);
						//if runnable is invisible, then indicate rtetEvtEl is invisible as well if there are any
						if (!runEl.isVisible()) {
							rteEvtEl.setVisible(false);
						}
						float max = runEl.getLowestEvent_YPosition() + indent;
						if (runEl.getRectangle()[3] < max) {
							runElChangeSize = true;
							deltaHeight = max - runEl.getRectangle()[3];
							runEl.getRectangle()[3] = max;
		            		diagram.addElementToUpdate(runEl);
		            	}
					}//end else are new ones
					
					//now we have to refresh/update excludingMode-Entries position because Event has been updated already
					drawExcludingModes(rteEvtEl);
					
					//finally add connections from the rte event to an AccessPoint or a PortPrototype
					//	we might have previous or undefined occurences,
					//	so we'll refresh or update rteEvent connections
		        	RTEEventReferenceConnectorElement con = rteEvtEl.getRteReferenceConnectionElement();
		        	if (con != null) {
			        	ABElement<?> target = con.getTarget();	        	
			        	//only for access points
			        	if ( target instanceof AccessPointElement ) {
			        		AccessPointElement apEl  = (AccessPointElement) target;
			        		
	                        SConnector rteRefAdmin = (SConnector) diagram.getSElement(SConnector.class, con);		
	                        if ( rteRefAdmin != null ) {
	                            con.refreshDisplay( rteRefAdmin );
	                            usedSElements.add(rteRefAdmin);
	                            //do the math if necessary, ie when using "Refresh Layout" operation was used
	                            if ( this.collection.isReset() ) {
	                                drawConnection(con, apEl);
	                                diagram.addElementToUpdate(con);
	                            }
	                        } else {
	                            diagram.addElementToAdd(con);
	                            drawConnection(con,apEl);
								//if runnable or rteEvtEl is invisible, then indicate con is invisible as well if there are any
								if (!rteEvtEl.isVisible()) {
									con.setVisible(false);
								}
	                        }
				//adjust referencecontainer rte event to ap visibility
							if (con.isVisible() && !apEl.isVisible()) {
								apEl.setVisible(true);
								diagram.addElementToUpdate(apEl);
							}
					//assume we only have 2 cases: 1 to ap or pp
			        	} else if ( target instanceof PortPrototypeElement ) {
			        		PortPrototypeElement ppEl = (PortPrototypeElement) target;
			        		//if this is in reset process
			        		if ( this.collection.isReset() ) {
			        			// Access points are handled before events, so a port already
			        			// placed by positionPorts keeps that position and is not moved
			        			// next to the event.
			        			if  (!resetedPPs.contains(ppEl) ) {
			        				usedSElements.add(diagram.getSElement(SElement.class, ppEl));
			        				//place them horizontally, far away from the former ones
			        				algorithmHorizontalPortPrototype(ppEl, rteEvtEl, intervalPPEventHeight);
			        				diagram.addElementToUpdate(ppEl);
			        				resetedPPs.add(ppEl);
			        			}		        				
			        		} else {
			        			//we still consider new drawed ports
			        			if ( ppEl.getRectangle() == null ) {
			        				//not layouted yet, we set tentative positions
			        				SElement ppAdmin = diagram.getSElement(SElement.class, ppEl);
				                    if ( ppAdmin != null ) {
				                        ppEl.refreshDisplay( ppAdmin );
				                        usedSElements.add(ppAdmin);
				                    } else {
										diagram.addElementToAdd(ppEl);
										//place them horizontally, far away from the former ones
										algorithmHorizontalPortPrototype(ppEl, rteEvtEl, intervalPPEventHeight);
										//if rte event is invisible, then indicate ppEl is invisible as well
										if (!rteEvtEl.isVisible()) {
											ppEl.setVisible(false);
										}
									}
			        			}
			        		}
			        		
			        		//then, take care of connection drawing
			        		SConnector rteRefAdmin = (SConnector) diagram.getSElement(SConnector.class, con);
				           	if ( rteRefAdmin != null ) {
					           	con.refreshDisplay(rteRefAdmin);
					           	usedSElements.add(rteRefAdmin);
									//do the math if necessary, ie when using "Refresh Layout" operation was used
									if ( this.collection.isReset() ) {
				                       drawConnection(con,ppEl);
					                   diagram.addElementToUpdate(con);
									}
				           		} else {
				               		diagram.addElementToAdd(con);
				               		drawConnection(con,ppEl);
									//if runnable or rteEvtEl is invisible, then indicate con is invisible as well if there are any
									if (!rteEvtEl.isVisible()) {
										con.setVisible(false);
									}
				           		}
							//adjust referencecontainer rte event to pp visibility
							if (con.isVisible() && !ppEl.isVisible()) {
								ppEl.setVisible(true);
								diagram.addElementToUpdate(ppEl);
							}
			        	}
		        	}
				}
				//adjust runnable height if necessary
				if ( this.collection.isReset() ) {
					float max = runEl.getLowestEvent_YPosition() + indent;
					if (runEl.getRectangle()[3] < max) {
						deltaHeight = max - runEl.getRectangle()[3];
						runEl.getRectangle()[3] = max;
						runElChangeSize = true;
						diagram.addElementToUpdate(runEl);
					}
				}
			}//end if has rte events
			
			// process read writtens
			// so far 2 groups: defined and new ones
			
			List<ReadWrittenVarElement> newRWEls = new ArrayList<ReadWrittenVarElement>();
			List<ReadWrittenVarElement> usedRWEls = new ArrayList<ReadWrittenVarElement>();
			
			for (ReadWrittenVarElement readWrittenEl : runEl.getReadWrittenVarElements()) {
				SElement readWrittenAdmin = diagram.getSElement(SElement.class, readWrittenEl);
				if (readWrittenAdmin != null) {
					readWrittenEl.refreshDisplay( readWrittenAdmin );
					usedSElements.add(readWrittenAdmin);
					if ( this.collection.isReset() ) {
						algorithmLineStacking_ReadWritten(readWrittenEl, usedRWEls, runEl);
						diagram.addElementToUpdate(readWrittenEl);
					} else {
						//only adjust any changes at 1st load since the rest are not changed
						if ( runElChangeSize ) {
							// Only read/written vars that intersect the grown runnable are
							// shifted; ones outside it stay put.
							if ( Geometry.rectangleIntersectsRectangle(runEl.getPoints(), readWrittenEl.getRectangle()) ) {
								Geometry.translatePointsBy(readWrittenEl.getPoints(), 0, deltaHeight);
								diagram.addElementToUpdate(readWrittenEl);
							}
						}
						// Existing vars are recorded first so that new ones placed below avoid
						// their exact positions.
						usedRWEls.add(readWrittenEl);
					}
					//do connection again
					createConnectionForReadWriteVar(readWrittenEl, usedSElements);
					
				} else {
					diagram.addElementToAdd(readWrittenEl);
					//if runnable is invisible, then indicate readWrittenEl is invisible as well if there are any
					if (!runEl.isVisible()) {
						readWrittenEl.setVisible(false);
					}
					newRWEls.add(readWrittenEl);
				}
			}
			
			// New vars are placed only after every existing one is recorded in usedRWEls.
			for (ReadWrittenVarElement readWrittenEl : newRWEls) {
				//place them next to the former ones
				algorithmLineStacking_ReadWritten(readWrittenEl, usedRWEls, runEl);
				createConnectionForReadWriteVar(readWrittenEl, usedSElements);
			}
		}
		
		//invisibility for portPrototypeElement
		for (Element element : this.collection.getLayer("port")) {
			PortPrototypeElement ppEle = (PortPrototypeElement) element;
			//subordinates without any visible connection become invisible,
			//and a portprototype without any visible subordinate or rte connection is invisible too
			boolean hasAtLeast1VisibleEle = false;
			for (SubElement sub : ppEle.getDataPrototypeElementList()) {
				// Subs with no connectors or only hidden ones are hidden. The loop stops at the
				// first visible sub, so later subs are not examined.
				if (sub.getConnectionElements().size() == 0  || hasAllInvisibleCons(sub)) {
					sub.setVisible(false);
					diagram.addElementToUpdate(sub);
				} else if (sub.isVisible()) {
					hasAtLeast1VisibleEle = true;
					break;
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
				diagram.addElementToUpdate(ppEle);
			}
		}
		
		/* reposition the note elements at the end of the element list */
		if ( this.collection.isReset() ) {
			List<NoteElement> notes = new ArrayList<NoteElement>();
			
			int i = diagram.getElements().size() - 1;
			// Collects only the trailing run of notes at the end of the element list, stopping at
			// the first non-note. add(0, …) keeps their original order.
			while (i > 0) {
				Element element = diagram.getElements().get(i);
				if (element instanceof NoteElement) {
					notes.add(0,(NoteElement) element);
				} else {
					break;
				}
				--i;
			}
			
			// overlap the notes
			for (i = 0; i < notes.size(); ++i) {
				NoteElement noteDisplay = notes.get(i);
				SNote noteAdmin = (SNote) diagram.getSElement(SNote.class, noteDisplay);
				usedSElements.add(noteAdmin);
				diagram.addElementToUpdate(noteDisplay);
				// Every note restarts at 50,50 with its own size kept, so overlapping is then
				// resolved only against the notes before it.
				float[] startPosition = new float[] {50f, 50f};
				float width = noteDisplay.getRectangle()[2] - noteDisplay.getRectangle()[0];
				float height = noteDisplay.getRectangle()[3] - noteDisplay.getRectangle()[1];
				noteDisplay.setRectangle(new float[] {startPosition[0], startPosition[1], startPosition[0] + width, startPosition[1] + height});
				for (int j = 0; j < i; ++j) {
					float[] pos = notes.get(j).getPoints();
					if (noteDisplay.getRectangle()[0] >= pos[0] && noteDisplay.getRectangle()[1] >= pos[1] && noteDisplay.getRectangle()[2] <= pos[2] && noteDisplay.getRectangle()[3] <= pos[3]) {
						// A note lying fully inside an earlier one is recentred on that note's
						// bottom-right corner. Example: notes of 100x60 start at 50,50,150,110.
						// The second note moves to 100,80,200,140, and a third is pushed again to
						// 150,110,250,170.
						noteDisplay.setRectangle(new float[] {pos[2] - width / 2, pos[3] - height / 2, pos[2] + width / 2, pos[3] + height / 2});
					}
				}
				
			}
		} else {
			this.diagram.addElements( this.collection.getLayer("ap_dep") );
			this.diagram.addElements( this.collection.getLayer("runnable_irv") );
			
			this.diagram.addElements( this.collection.getLayer("port") );

			this.diagram.addElements( this.collection.getLayer("irv") );
			this.diagram.addElements( this.collection.getLayer("runnable"));
			// Outside reset, note displays are rebuilt from their admin data on every refresh.
			for (SNote noteAdmin : this.diagram.getAllSElements(SNote.class)) {
				NoteElement noteDisplay = new NoteElement();
				usedSElements.add(noteAdmin);
				noteDisplay.refreshDisplay(noteAdmin);
				this.diagram.addElement(noteDisplay);
			}
		}
		//remove no longer used elements and connections at the end
		List<SElement> unsusedObject = new ArrayList<SElement>(this.diagram.getAllSElements());			
		unsusedObject.removeAll(usedSElements);
		this.diagram.addSElementsToRemove(unsusedObject);

		//set reset to be false
		if ( this.collection.isReset() ) {
			this.collection.setReset(false);
		}
		
		this.diagram.invalidateBounds();
	}

	private void sortAccessPointList(List<AccessPointElement> accessPointList) {
		new ArrayList<AccessPointElement>(accessPointList);
		
	}

	private void positionPorts(AccessPointElement apEl, HashSet<SElement> usedSElements, List<PortPrototypeElement> resetedPPs, float[] interval, float[] intervalHeight) {
		float y_pp = 0;
		//then based on this apEl's connection to port, we take care of port prototype element and its data element
		//prototype drawing and further connection
		//	note that we also might have some new occurences in this port
		for (ConnectorElement con : apEl.getConnectionElements()) {
			// Each connector from this access point leads to a sub of a port prototype. The port
			// and its subs are placed first, then the connector is routed.
			PortPrototypeElement ppEl = con.getTarget().getParentElement();
			if ( this.collection.isReset() ) {
				if (!resetedPPs.contains(ppEl) ) {
					usedSElements.add(diagram.getSElement(SElement.class, ppEl));
					algorithmZigzagStacking_PortPrototype(ppEl, apEl, interval, y_pp, intervalHeight);
					diagram.addElementToUpdate(ppEl);
					// Each further port from the same access point starts 70 lower before the
					// column check.
					y_pp += 70;
					
					//we now process data element here
					resetedPPs.add(ppEl);
					// Subs are stacked 19 apart, the first at port top + 30.
					float lowest = ppEl.getRectangle()[1] + 11;
					for (SubElement depEl : ppEl.getDataPrototypeElementList()) {
						usedSElements.add(diagram.getSElement(SElement.class, depEl));
						algorithmLowestPosition_Sub(depEl, ppEl, apEl, lowest);
						lowest += 19;
						diagram.addElementToUpdate(depEl);
					}
					
					//update portprototype to match data element protoype
                    float max = ppEl.getLowestDataElementPrototype_YPosition() + 19;
                    if (ppEl.getRectangle()[3] < max) {
                            ppEl.getRectangle()[3] = max;
                            diagram.addElementToUpdate(ppEl);
                    }
				}					
			} else {
				//we still consider new drawed ports
				if ( ppEl.getRectangle() == null ) {
					//not layouted yet, we set tentative positions
					SElement ppAdmin = diagram.getSElement(SElement.class, ppEl);
                    if ( ppAdmin != null ) {
                        ppEl.refreshDisplay( ppAdmin );
                        usedSElements.add(ppAdmin);
                    } else {
						diagram.addElementToAdd(ppEl);
						//do the math
						algorithmZigzagStacking_PortPrototype(ppEl, apEl, interval, y_pp, intervalHeight);
						y_pp += 70;
						
						//if access point is invisible, then indicate ppEl is invisible as well
						if (!apEl.isVisible()) {
							ppEl.setVisible(false);
						}
												
						//update portprototype to match data element protoype
                        float max = ppEl.getLowestDataElementPrototype_YPosition() + 19;
                        if (ppEl.getRectangle()[3] < max) {
                        	ppEl.getRectangle()[3] = max;
                        	diagram.addElementToUpdate(ppEl);
                        }
					}
				}
			}
			//process its data
			//check for all data element prototypes, they can be newly drawed
			List<SubElement> newDEP = new ArrayList<SubElement>();
			// Only subs without points are refreshed from admin data or queued as new.
			for (SubElement depEl : ppEl.getDataPrototypeElementList()) {
				if (depEl.getPoints() == null ) {
					SElement depAdmin = diagram.getSElement(SElement.class, depEl);
                    if ( depAdmin != null ) {
                    	depEl.refreshDisplay( depAdmin );
                        usedSElements.add(depAdmin);
                    } else {
                    	newDEP.add(depEl);
                    }
				}
			}
			//and set position for them
			for (SubElement depEl : newDEP) {
				diagram.addElementToAdd(depEl);
				algorithmLowestPosition_Sub(depEl, ppEl, apEl, 0);
				//if accesspoint or port prototype is invisible, then indicate depEl is invisible as well if there are any
				if (!apEl.isVisible() || !ppEl.isVisible()) {
					depEl.setVisible(false);
				}
				//update portprototype to match data element protoype
                float max = ppEl.getLowestDataElementPrototype_YPosition() + 19;
                if (ppEl.getRectangle()[3] < max) {
                        ppEl.getRectangle()[3] = max;
                        // After the toggle in the zigzag step, interval[0] or interval[1] is -1
                        // exactly when the column just used was the first one. This call therefore
                        // updates the bottom of the most recently filled column.
                        adjustIntervalHeight(interval, intervalHeight, max, apEl.isInPort());
                        diagram.addElementToUpdate(ppEl);
                }
			}
			
			//then draw the connection from apEl to the target depEl
			//	note that we also might have some new occurences in this con
			SubElement depEl = con.getTarget();
			SConnector conAdmin = (SConnector) diagram.getSElement(SConnector.class, con);
			
			if ( conAdmin != null ) {
	        	con.refreshDisplay( conAdmin );
	        	usedSElements.add(conAdmin);
		        //do the math if necessary, ie when using "Refresh Layout" operation was used
				if ( this.collection.isReset() ) {		        		        
			        con.setPolyline(
			        		Manhattan.routeFor2Rects(apEl.getConnectionPoint(), apEl.getRectangle(), 15, 
			        				depEl.getPoints(), ppEl.getPoints(), 15)
			        	);
			        diagram.addElementToUpdate(con);
		        }
	        } else {
	        	diagram.addElementToAdd(con);
		        con.setPolyline(
		        		Manhattan.routeFor2Rects(apEl.getConnectionPoint(), apEl.getRectangle(), 15, 
		        				depEl.getPoints(), ppEl.getPoints(), 15)
		        	);
				//if accesspoint is invisible, then indicate con is invisible as well if there are any
				if (!apEl.isVisible()) {
					con.setVisible(false);
				}
	        }
			
			//adjust connector to dataelement/pp visibility if assigned so
			if (con.isVisible() && !depEl.isVisible()) {
				depEl.setVisible(true);
				diagram.addElementToUpdate(depEl);
				if (!depEl.getParentElement().isVisible()) {
					depEl.getParentElement().setVisible(true);
					diagram.addElementToUpdate(depEl.getParentElement());
				}
			}
		}
	}

	private void adjustIntervalHeight(float[] interval,
			float[] intervalHeight, float max, boolean isIn) {
		if (isIn) {
			if (interval[0] == -1) {
				intervalHeight[0] = max;//left
			} else {
				intervalHeight[1] = max;
			}
		} else {
			if (interval[1] == -1) {
				intervalHeight[2] = max;//left
			} else {
				intervalHeight[3] = max;//right
			}
		}
	}

	private void drawExcludingModes(RTEEventElement rteEvtEl) {
		int size = rteEvtEl.getExclusingModeList().size();
		
		RunnableElement runEl = rteEvtEl.getParentElement();
		
		if (size > 0) {
			float bound_max_width = rteEvtEl.getPoints()[2] - rteEvtEl.getPoints()[0];		
			float bound_max_height = rteEvtEl.getPoints()[3] - rteEvtEl.getPoints()[1] - 34;			
			
			if (rteEvtEl.isExclusingMode_Text()) {
				float font_height = 8;//should be defined at one place
				//position them from top to bottom
				//first update event position if exceeding available height
				float height_need = size * font_height + 4 * (size-1); 
				if ( height_need > (bound_max_height - 2)) {//another 2 is top padding
					// Example: 3 modes with only 24 free make the event bottom top + 34 + 32.
					rteEvtEl.getPoints()[3] = rteEvtEl.getPoints()[1] + 34 + height_need;
					diagram.addElementToUpdate(rteEvtEl);
					
					//update runnable height if not exceeding
					float max = runEl.getLowestEvent_YPosition() + 5;//5 is indent used in moving event element
		        	if (runEl.getRectangle()[3] < max) {			        		
		        		runEl.getRectangle()[3] = max;
		        		diagram.addElementToUpdate(runEl);
		        	}
				}
				
				float start_x = rteEvtEl.getPoints()[2] - 2;//2 is right padding
				// Modes are bottom-aligned. For 3 modes the first is at bottom − 28 and each next
				// one is 12 lower, right-aligned 2 inside the event.
				float start_y = rteEvtEl.getPoints()[3] - font_height * size - 4 * (size-1) + 4;//4 is vgap between each
				for (ExcludingModeElement exclModeEl : rteEvtEl.getExclusingModeList()) {
					exclModeEl.setPoints(new float[]{start_x, start_y});
					start_y += font_height + 4;
				}
			} else {
				//position them evenly at multiple row, height of each row is 4, cell width is 8
				int max_element = (int) Math.floor((bound_max_width - 4) / 8);//padding 4 and cell width is 8
				//ceil to at least have 1 row even if there is 1 item
				int row = (int) Math.ceil( (double) size / max_element );
				// Example: 12 modes at 5 per row need 3 rows, which is 3·4 + 2·2 = 16 high.
				float height_need = row * 4 + 2 * (row-1);//row 4 is cell height, 2 is vgap between each row		
				if (height_need > (bound_max_height - 2) ) {//another 2 is top padding
					rteEvtEl.getPoints()[3] = rteEvtEl.getPoints()[1] + 34 + height_need;
					diagram.addElementToUpdate(rteEvtEl);
					
					//update runnable height if not exceeding
					float max = runEl.getLowestEvent_YPosition() + 5;//5 is indent used in moving event element
		        	if (runEl.getRectangle()[3] < max) {			        		
		        		runEl.getRectangle()[3] = max;
		        		diagram.addElementToUpdate(runEl);
		        	}
				}
				
				//ok, now go through, starting top-left
				float start_x = rteEvtEl.getPoints()[0] + 6;//2 is left padding, 4 is inside runnable padding for new mode(non-text)
				float start_y = rteEvtEl.getPoints()[3] - 4 * row - 2 * (row-1);//2 is vgap between row
				int index = 0;
				int col_index = 0;
				int row_index = 0;
				for (ExcludingModeElement exclModeEl : rteEvtEl.getExclusingModeList()) {
					col_index = index % max_element;
					row_index = (int) Math.floor( (double) index / max_element );
					// Cells advance 8 in x and 6 in y (4 high + 2 gap), filling each row left to
					// right.
					exclModeEl.setPoints(new float[] {start_x + col_index * 8, start_y + row_index * 6});//8 is width avaiable for a cell, 6 is height per cell (4 + vgap(2))
					index++;
				}				
			}
		}
		
	}

	private void createConnectionForReadWriteVar(
			ReadWrittenVarElement readWrittenEl, HashSet<SElement> usedSElements) {
		if ( readWrittenEl.getConnectionElements().size() > 0 ) {
			//first we assume there is only 1 connection since our data model only have 1:1 relation here
			OneWayConnectorElement con = (OneWayConnectorElement) readWrittenEl.getConnectionElements().get(0);
			//first we check wether this connection already existed, then update it if necessary or just add it
			SConnector conAdmin = (SConnector) diagram.getSElement(SConnector.class, con);
			if ( conAdmin != null ) {
				con.refreshDisplay( conAdmin );
				usedSElements.add(conAdmin);
				//do the math if necessary, ie when using "Refresh Layout" operation was used
				if ( this.collection.isReset() ) {
					drawConnection(con);
					diagram.addElementToUpdate(con);
				}
			} else {
				diagram.addElementToAdd(con);
				drawConnection(con);
				//if readwriteVar or its target is invisible, then indicate con is invisible as well
				if (!con.getTarget().isVisible() || !readWrittenEl.isVisible()) {
					con.setVisible(false);
				}
			}
		}		
	}

	private void drawConnection(
			RTEEventReferenceConnectorElement con,
			AccessPointElement apPID) {
		RTEEventElement rteEvtEl = con.getSource();
		
		//find proper place on border of rteEvent
		float[] rteEvtPoint = apPID.getCenterPoint();		
		// The access point's centre is moved onto the event border, giving the event-side end
		// point.
		Geometry.projectPointOnRectangle(rteEvtPoint,rteEvtEl.getPoints());
		
		float[] apPoint1 = apPID.getConnectionPoint_Up();
		float[] apPoint2 = apPID.getConnectionPoint_Down();
		//take the access point connection point closest to the rte event
		float[] apPoint = apPoint2;
		// Uses whichever of the up/down connection points lies nearer to that border point.
		if ( Geometry.distanceSquared(apPoint1, rteEvtPoint) < Geometry.distanceSquared(apPoint2, rteEvtPoint) ) {
			apPoint = apPoint1;
		}

		float [] polyline = Manhattan.routeFor2Rects(rteEvtPoint,rteEvtEl.getPoints(), 15, 
				apPoint, apPID.getRectangle(), 15);
		
        con.setPolyline(polyline);		
	}
	
	private void drawConnection(
			RTEEventReferenceConnectorElement con,
			PortPrototypeElement ppEl) {
		RTEEventElement rteEvtEl = con.getSource();
		float[] polyline = null;
		
		// Each end point is taken from the other element's rectangle and then projected onto its
		// own border.
		float[] ppPoint = Geometry.getRectanglePoint(rteEvtEl.getPoints(), -1);//not constrainted
		Geometry.projectPointOnRectangle(ppPoint, ppEl.getRectangle());
		float[] rteEvtPoint = Geometry.getRectanglePoint(ppEl.getRectangle(), -1);//not constrainted
		Geometry.projectPointOnRectangle(rteEvtPoint,rteEvtEl.getPoints());
		polyline = Manhattan.routeFor2Rects(rteEvtPoint,rteEvtEl.getPoints(), 15, 
				ppPoint, ppEl.getRectangle(), 15);
			
        con.setPolyline(polyline);		
	}	
	
	private void drawConnection(OneWayConnectorElement con) {
		ReadWrittenVarElement readWrittenEl = con.getSource();
		//Rectangle target
		float[] irvPoint = readWrittenEl.getPoints().clone();
		Geometry.projectPointOnRectangle(irvPoint, con.getTarget().getRectangle());
		
		float[] polyline = Manhattan.routeFor2Rects(readWrittenEl.getConnectionPoint(),readWrittenEl.constraintRectangle(), 15, 
				irvPoint, con.getTarget().getRectangle(), 15);
		
        con.setPolyline(polyline);		
	}

	private void algorithmHorizontalStacking_IRV(InterRunnableVariableElement irvEl, BoxElement formerEl) {
		float width = 170;
        float height = 40;
        
        if ( irvEl.getRectangle() != null ) {
        	// we use the rectangle data element
        	width = irvEl.getRectangle()[2] - irvEl.getRectangle()[0];
        	height = irvEl.getRectangle()[3] - irvEl.getRectangle()[1];
        }
        
        float[] newRect;
        
        if (formerEl == null ) {
                // Default IRVs are 170x40 at y = 100. The first starts at x = 150, and each next
                // one 50 right of the previous, so the second spans 370–540.
                newRect = new float[] { 150, 100, 150 + width, 100 + height};
        } else {
                newRect = new float[] { formerEl.getRectangle()[2] + 50, 100, formerEl.getRectangle()[2] + 50 + width, 100 + height};
        }
        
        irvEl.setRectangle(newRect);        
	}
	
	private void algorithmVerticalStacking_Runnable(RunnableElement runEl, BoxElement formerEl, float firstPos_y) {
        float width = 350;
        float height = 200;
        
        if ( runEl.getRectangle() != null ) {
        	// we use the rectangle data element
        	width = runEl.getRectangle()[2] - runEl.getRectangle()[0];
        	height = runEl.getRectangle()[3] - runEl.getRectangle()[1];
        }
        
        float[] newRect;
        
        if (formerEl == null ) {
                // Default runnables are 350x200 at x = 320; each next one starts 50 below the
                // previous bottom.
                newRect = new float[] { 320, firstPos_y, 320 + width, firstPos_y + height};
        } else {
                newRect = new float[] { 320, formerEl.getRectangle()[3] + 50, 320 + width, formerEl.getRectangle()[3] + 50 + height};
        }
        
        runEl.setRectangle(newRect);        
	}
	
	/**
	 * places port prototypes alternately on two columns beside the access point
	 * @param ppEl
	 * @param apEl
	 * @param interval
	 * @param y_pp
	 * @param intervalHeight
	 */
	private void algorithmZigzagStacking_PortPrototype(PortPrototypeElement ppEl, AccessPointElement apEl, float[] interval, float y_pp, float[] intervalHeight) {
        float interval_pp_pp = 237;
        
        float width = 200;
        float height = 50;
        
        if ( ppEl.getRectangle() != null ) {
        	// we use the rectangle from data element (probably manually changed by user) 
        	width = ppEl.getRectangle()[2] - ppEl.getRectangle()[0];
        	height = ppEl.getRectangle()[3] - ppEl.getRectangle()[1];
        }
        
        //build interval for left
        boolean b = interval[0] == 1;
        if ( b ) {
        	interval[2] = -width - 75;//set original for left
        }
        
        boolean c = interval[1] == 1;
        if ( c ) {
        	interval[3] = 75;//set original for right
        }
    		
        // Starting height is 30 above the access point plus the per-access-point offset y_pp.
        float pHeight = apEl.getPoints()[1] - 30 + y_pp;
        
        float[] newPos;
        if ( apEl.isInPort() ) {
	        pHeight = checkHeight(true, pHeight, b, intervalHeight);
        
	        newPos = new float[] {apEl.getPoints()[0] + interval[2], pHeight, apEl.getPoints()[0] + interval[2] + width, pHeight +  height};
    		// Worked example for in-ports with a width of 200. The first call sets interval[2] to
    		// -275, so the port spans ap.x-275 to ap.x-75, and interval[2] becomes -512. The
    		// second call places the port at ap.x-512 and moves interval[2] back to -275. Ports
    		// therefore alternate between two columns.
    		interval[2] -= interval_pp_pp * interval[0];
    		if ( b ) {
    			intervalHeight[0] = newPos[3];
    		} else {
    			intervalHeight[1] = newPos[3];
    		}		        	
    		// The sign flip selects the other column for the next port, and the `b` check above
    		// resets the offset whenever the sign is back at 1.
    		interval[0] = - interval[0];     		
    		
        } else {
        	pHeight = checkHeight(false, pHeight, c, intervalHeight);
   	        newPos = new float[] {apEl.getPoints()[0] + interval[3], pHeight, apEl.getPoints()[0] + interval[3] + width, pHeight + height};     
	        
    		// Out-ports alternate the same way between ap.x+75 and ap.x+312, because 237 is added
    		// and the sign flips after each placement.
    		interval[3] += interval_pp_pp * interval[1];
    		if ( c ) {
    			intervalHeight[2] = newPos[3];        			
    		} else {
    			intervalHeight[3] = newPos[3];
    		}		
    		interval[1] = - interval[1];
        }
        
        ppEl.setRectangle(newPos);
                
	}
	
	private float checkHeight(boolean isIn, float pHeight, boolean b, float[] intervalHeight) {
		float p = pHeight;
    	// A column bottom of 0 means nothing is placed there yet; otherwise the port goes 10 below
    	// it.
    	if (isIn){
        	if (b) {
    			if (intervalHeight[0] != 0 && pHeight  < intervalHeight[0]) {
    				p = intervalHeight[0] + 10;
    			}
        	} else {
    			if (intervalHeight[1] != 0 && pHeight  < intervalHeight[1]) {
    				p = intervalHeight[1] + 10;
    			}        		
        	}
    	} else {
        	if (b) {
    			if (intervalHeight[2] != 0 && pHeight  < intervalHeight[2]) {
    				p = intervalHeight[2] + 10;
    			}
        	} else {
        		if (intervalHeight[3] != 0 && pHeight  < intervalHeight[3]) {
    				p = intervalHeight[3] + 10;
    			}  
        	}        		
    	}
		
		return p;
	}

	/**
	 * places the port prototype beside the runnable, level with the rte event
	 * @param ppEl
	 * @param rteEvtEl
	 * @param intervalPPEventHeight 
	 */
	private void algorithmHorizontalPortPrototype(PortPrototypeElement ppEl, RTEEventElement rteEvtEl, float[] intervalPPEventHeight) {
		float[] newpos = null;
		//try to get y from event (in the middle)
		float y_center_rteEvt = (rteEvtEl.getPoints()[1] + rteEvtEl.getPoints()[3]) / 2;
		RunnableElement runEl = rteEvtEl.getParentElement();
        float interval_pp_pp = 37;
        
        float width = 200;
        float height = 50;
        
        if ( ppEl.getRectangle() != null ) {
        	// we use the rectangle from data element: maybe updated by user
        	width = ppEl.getRectangle()[2] - ppEl.getRectangle()[0];
        	height = ppEl.getRectangle()[3] - ppEl.getRectangle()[1];
        }
        
        // Centres a default 50-high port on the event.
        float y0 = y_center_rteEvt - 25;//25 is halfHeight , 75 is indent between runnable bound and pp
        y0 = checkHeightPPConnectToEvent(y0, ppEl.isRPort(), intervalPPEventHeight);
        
        if (ppEl.isRPort()) {
			// With a width of 200, R-ports span run.left−749 to run.left−549, and other ports span
			// run.right+549 to run.right+749. This keeps them beyond the zigzag columns.
			newpos = new float[] {runEl.getPoints()[0] - 75 - 3 * width - 2 * interval_pp_pp, y0, 
					runEl.getPoints()[0] - 75 - 2 * width - 2 * interval_pp_pp, y0 + height};
			intervalPPEventHeight[0] = newpos[3];
		} else {
			newpos = new float[] {runEl.getPoints()[2] + 75 + 2 * width + 2 * interval_pp_pp, y0, 
					runEl.getPoints()[2] + 75 + 3 * width + 2 * interval_pp_pp, y0 + height};
			intervalPPEventHeight[1] = newpos[3];
		}
        
        ppEl.setRectangle(newpos);		
	}
	
	private float checkHeightPPConnectToEvent(float y0, boolean rPort,
			float[] intervalPPEventHeight) {
		float val = y0;
    	if (rPort){
    			// Ports on the same side stack 10 below the previous one; index 0 is the R-port
    			// side.
    			if (intervalPPEventHeight[0] != 0 && val < intervalPPEventHeight[0]) {
    				val = intervalPPEventHeight[0] + 10;
    			}
    	} else {
			if (intervalPPEventHeight[1] != 0 && val < intervalPPEventHeight[1]) {
				val = intervalPPEventHeight[1] + 10;
			}        		
    	}
		return val;
	}

	private void algorithmLowestPosition_AccessPoint(AccessPointElement apEl, RunnableElement runEl, float lowest, float indent) {
		float[] newpos;
		if ( this.collection.isReset() && apEl.getPoints() != null ) {
			if (apEl.isInPort()) {
				// In-ports sit on the runnable's left edge and out-ports on the right. The third
				// entry is kept from the existing points.
				newpos = new float[] {runEl.getRectangle()[0], lowest + indent, apEl.getPoints()[2]};
			} else {
				newpos = new float[] {runEl.getRectangle()[2], lowest + indent, apEl.getPoints()[2]};
			}
		} else {
			if (apEl.isInPort()) {
				// Third entry is the runnable width minus 17; for a width of 350 that is 333.
				newpos = new float[] {runEl.getRectangle()[0], runEl.getLowestAccessPoint_YPosition() + indent, runEl.getRectangle()[2] - runEl.getRectangle()[0] - 2 * 8 - 1};//8 is width of AP
			} else {
				newpos = new float[] {runEl.getRectangle()[2], runEl.getLowestAccessPoint_YPosition() + indent, runEl.getRectangle()[2] - runEl.getRectangle()[0] - 2 * 8 - 1};
			}
		}
		apEl.setPoints(newpos);
	}
	
	/**
	 * 
	 * @param rteEvtEl
	 * @param runEl
	 * @param lowest : used only when reset
	 * @param indent : gap below the lowest position
	 */
	private void algorithmLowestPosition_RTEEvent(RTEEventElement rteEvtEl, RunnableElement runEl, float lowest, float indent) {
		float width = 50;
        float height = 40;
        
        if ( rteEvtEl.getRectangle() != null ) {
        	// we use the rectangle data element if it has been layouted
        	width = rteEvtEl.getRectangle()[2] - rteEvtEl.getRectangle()[0];
        	height = rteEvtEl.getRectangle()[3] - rteEvtEl.getRectangle()[1];
        }
		
		// Events are centred horizontally in the runnable; the default size is 50x40.
		float x_tmp = (runEl.getRectangle()[0] + runEl.getRectangle()[2]) / 2 - width / 2;
		float y_tmp = runEl.getLowestEvent_YPosition() + 5;
		if ( this.collection.isReset() ) {
			y_tmp = lowest + indent;
		} else {
			//outside reset mode, position incrementally below the lowest existing event
			y_tmp = runEl.getLowestEvent_YPosition() + indent;
		}
		float[] newpos = {x_tmp, y_tmp, x_tmp+width, y_tmp+height};
		rteEvtEl.setRectangle(newpos);		
	}
	

	private void algorithmLowestPosition_Sub(SubElement depEl,
			PortPrototypeElement ppEl, AccessPointElement apEl, float lowest) {
		float[] newpos;
		if ( this.collection.isReset() ) {
			if (apEl.isInPort()) {
				// Subs of in-port access points sit on the port's right edge and others on its
				// left. Each is 19 below lowest.
				newpos = new float[] {ppEl.getPoints()[2], lowest + 19, depEl.getPoints()[2]};
			} else {
				newpos = new float[] {ppEl.getPoints()[0], lowest + 19, depEl.getPoints()[2]};
			}
		} else {
			if (apEl.isInPort()) {
				newpos = new float[] {ppEl.getPoints()[2], ppEl.getLowestDataElementPrototype_YPosition() + 19, 150};
			} else {
				newpos = new float[] {ppEl.getPoints()[0], ppEl.getLowestDataElementPrototype_YPosition() + 19, 150};
			}
		}
		
		depEl.setPoints(newpos);		
	}
	
	/**
	 * note: this function will try to check possibly overlapping and adjust
	 * @param readWrittenEl
	 * @param usedRWEls
	 * @param runEl
	 */
	private void algorithmLineStacking_ReadWritten(ReadWrittenVarElement readWrittenEl, List<ReadWrittenVarElement> usedRWEls, RunnableElement runEl) {
		// Starts 40 left of the runnable's top-right corner, then steps left by 30 while the exact
		// spot is taken, clamped to the runnable's left edge.
		float[] runEltPoint = new float[] {runEl.getPoints()[2]-40, runEl.getPoints()[1]};
		readWrittenEl.setPoints(runEltPoint);
		
		while ( isOverlapped(readWrittenEl, usedRWEls) ) {
			//adjust new posistion
			readWrittenEl.getPoints()[0] -= 30;
		}
		
		//if beyond the runnable's left border, clamp to it
		if (readWrittenEl.getPoints()[0] < runEl.getPoints()[0]) {
			readWrittenEl.getPoints()[0] = runEl.getPoints()[0];
		}
		
		//keep this new one in the used set
		usedRWEls.add(readWrittenEl);
	}	
	
	private boolean hasAllInvisibleCons(SubElement sub) {
		for (ConnectorElement con : sub.getConnectionElements()) {
			if (con.isVisible()) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isOverlapped(ReadWrittenVarElement rwEle, List<ReadWrittenVarElement> readWrittenVars ) {
		for (ReadWrittenVarElement tmp : readWrittenVars) {
			// Only exact x and y matches count as an overlap.
			if ( tmp.getPoints()[0] == rwEle.getPoints()[0] && tmp.getPoints()[1] == rwEle.getPoints()[1] ) {
				return true;
			}				
		}
		return false;
	}
}
