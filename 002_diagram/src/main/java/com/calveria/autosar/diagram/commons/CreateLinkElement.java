package com.calveria.autosar.diagram.commons;

import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.util.GreenSquareNoteFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class CreateLinkElement extends ABElement<SPort> implements
 Element {

	protected NoteElement model; 
	private float[] rectRectangle = new float[4];
	
	/** Elements of the diagram the note can be linked to **/
	private List<Element> connectableElement = new ArrayList<Element>();
	
	//Size of the small square when hover the element for create a link
	public static final int taille = 8;
	
	private List<Displayable> feedbacks = null;

	public CreateLinkElement(NoteElement model) {
		this.setVisible( false );
		this.model = model;
	}
	
	
	public  NoteElement getModel() {
		return model;
	}

	public  void setModel( Object model) {
		if (model!=null && model instanceof NoteElement){
			this.model = ( NoteElement ) model;
		}
	}

	public List<Action> getActions(EditingContext editingContext) {
		return new  ArrayList<Action>();
	}

	public float[] getPoints() {
		return new float[]
		        {   model.getRectangle()[2] - 20,
					model.getRectangle()[3]}; 
	}

	public void setPoints (float[] points ) {
		
	}

	public void getBounds (float[] rectangle, DisplayingContext displayingContext ) {
		Geometry.copyPoints( portRectangle() , rectangle);
		// expand of 4pixel in order to have space for selection dashed lines.
		Geometry.expandRectangle(rectangle,4f,4f);
	}

	public void display( GC gc, DisplayingContext displayingContext ) {
		if ( isVisible() ) {
			gc.setBackground(displayingContext.getResources().getColor(new RGB(0, 0, 0)));
			Image image	= null	;
			image = displayingContext.getResources().getImage("/icons/full/etool16/createlink.gif");
			if (image!=null){
				DrawingKit.drawImageAligned(gc, image, getPoints()[0],getPoints()[1], -1);
			}

		}
	}

	 public int getDirectionPortElement(float[] mousePoint){
		return Geometry.positionOfPointRelativeToRectangle( this.getPoints() , mousePoint );
	} 	
	
	 public boolean hitTesting( float[] point, float[] rectangle,EditingContext editingContext) {
		if ( isVisible() ) {
			if ( point!= null ) {
				return Geometry.rectangleContainsPoint( portRectangle() , point );
			} else {
				return Geometry.rectangleContainsPoint( rectangle , this.getPoints() );
			}
		} 
		return false;
	} 
	
	public void move (Handle handle, float[] point, int moveType, EditingContext editingContext) {
		//---- Interactive rubber band for the link Connection Management
		this.dragConnector(moveType,editingContext);
	}

	public float[] portRectangle() {	
		rectRectangle[0] = getPoints()[0] - taille;
		rectRectangle[1] = getPoints()[1] - taille;
		rectRectangle[2] = getPoints()[0] + taille;
		rectRectangle[3] = getPoints()[1] + taille;
		return rectRectangle;
	}


	public boolean toolTipRequest( float [] mousePoint , EditingContext editingContext ) {
		editingContext.showBalloon("link this note to element");
		return true;
	}
	/**
	 * Method to manage the link between this note and a target element
	 * @param step the move step, -1 when the edition ends
	 * @param context
	 */
	protected void dragConnector(int step, EditingContext context) {

		FeedbackLine fbConnection = null;
		if(feedbacks == null && step!=-1 ){
			fbConnection = new FeedbackLine();
			feedbacks = new ArrayList<Displayable>();
			//
			fbConnection.color = context.getResources().getSystemColor( SWT.COLOR_BLACK);
			fbConnection.lineDash = new int[]{4};
			Geometry.copyPoints(getPoints(),fbConnection.sourcePoint);
			context.getFeedbackObjects().add(fbConnection);
			//
			this.getAllAvailableElements(feedbacks, context, connectableElement);
			context.getFeedbackObjects().addAll(feedbacks);
			feedbacks.add(fbConnection);
		}else{
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);

		}
		if (fbConnection==null){
			if(step==-1){
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				if (feedbacks==null)
					return;
				for(Displayable articulationFB : feedbacks){
					context.invalidate(articulationFB);
				}
				feedbacks = null;
			}
			return;
		}
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint() , step, context);
		// find if the move is occuring above an element 
		Element targetElt = context.findElementUnder(context.getMousePoint());
		
		boolean isConnectable = ( targetElt != null && targetElt instanceof Noteable && this.connectableElement.contains(targetElt) );
		//
		if(step==-1){// end of the edition
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			//
			for(Displayable articulationFB : feedbacks){
				context.invalidate(articulationFB);
			}
			feedbacks = null;
			//
			if (isConnectable) {
				Noteable targetBoxElement = ( Noteable )targetElt;
				this.model.setOwnerModel(targetBoxElement.getModelDescription());
				// Selects the newly linked note ....
				context.getSelectedElements().add(model);
				//Commit the model change
				((ABDiagram)context.getDiagram()).addElementToUpdate(model);
				((ABDiagram)context.getDiagram()).synchroniseAdminData();
				//Building the new diagram

				context.getDiagram().build();
				//
			} else {
				// no target: cancel the operation
				throw new OperationCanceledException();
			}
		}else{// we are updating the feedback
			// manage the cursor
			Cursor cursor = null;
			if(targetElt!=null){
				cursor = context.getResources().getSystemCursor(isConnectable?SWT.CURSOR_CROSS:SWT.CURSOR_NO);
			}
			context.getControl().setCursor(cursor);
		}


	}

	/**
	 * Fills the given lists with the visible elements that are targettable by this link and their feedbacks
	 * @param fbs a list that will be filled with the feedbacks of the elements
	 * @param editingContext 
	 * @param AutorizedElements a list that will be filled inside the method
	 */
	@SuppressWarnings("static-access")
	private void getAllAvailableElements(List<Displayable> fbs,EditingContext editingContext, List<Element> AutorizedElements) {

		AutorizedElements.clear();
		Diagram ab=editingContext.getDiagram();
		// -- search authorized elements
		for ( Element element : ab.getElements() ){
			if ( (element instanceof Noteable  && 
					(( getModel().getConnectedElement() ==null )|| element!=getModel().getConnectedElement()
					  ))){
				// Only visible ones....
				Noteable ne = ( Noteable) element;
			if (((Noteable) element).isVisible()){
					AutorizedElements.add( element );
				float [] point = new float[2] ;
				point[0] = ne.getRectangle()[0];
				point[1] =  ne.getRectangle()[1];
				Transformation.transform( editingContext.getTransformationMatrix(),point);
				GreenSquareNoteFeedback greenSquareFeedback =
						new GreenSquareNoteFeedback(
							point ,
								(Noteable) element );
				fbs.add(greenSquareFeedback);
				editingContext.invalidate(greenSquareFeedback);
			}
			}
		}
	}

	public SPort createEmptySElement() {
		return null;
	}


	public List<String> getModelDescription() {
		return Collections.singletonList(model.getUuid()+"link");
	}


	public void refreshDisplay(SPort element) {
	}


	public void updateAdminData(SPort element) {
	}


	public boolean canBeCopied() {
		return false;
	}
}
