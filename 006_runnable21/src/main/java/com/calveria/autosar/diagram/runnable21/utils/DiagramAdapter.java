package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EAttribute;

/**
 * Implement an adapter to catch event when user edit or change some thing at Model Tree
 * Handle the event type:
 * - alter the short name of elements
 */
public class DiagramAdapter extends AdapterImpl {

    private RunnableDiagram21 diagram;

    private IOperationHistoryListener operationHistoryListenner = null;

    private int eventType = OperationHistoryEvent.DONE;

    /**
     * Constructor.
     * Initialize Listeners
     * @param d an instance of class {@link RunnableDiagram21}
     */
    public DiagramAdapter( RunnableDiagram21 d ) {
        diagram = d;

        operationHistoryListenner = new IOperationHistoryListener() {

            @Override
            public void historyNotification( OperationHistoryEvent event ) {
                eventType = event.getEventType();
            }
        };

        // Add Operation History Listener:
        OperationHistoryFactory.getOperationHistory().addOperationHistoryListener( operationHistoryListenner );
    }

    /**
     * Remove the operation history listener. <br/>
     * Using this function to safely remove the listeners before changing the input for the diagram 
     */
    public void dispose() {
        if( operationHistoryListenner != null ) {
            OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener( operationHistoryListenner );
            operationHistoryListenner = null;
        }
    }

    /**
     * Updates the description in the admin data when the short name of an element is changed,
     * except while an undo or redo is about to run.
     */
    @Override
    public void notifyChanged( Notification msg ) {
        // For undo/redo operations, do nothing:
        if( eventType != OperationHistoryEvent.ABOUT_TO_REDO && eventType != OperationHistoryEvent.ABOUT_TO_UNDO ) {
            // If the short name of an element is edited:
            if( msg.getEventType() == Notification.SET && msg.getFeature() instanceof EAttribute
                && ( (EAttribute)msg.getFeature() ).getName().equals( "shortName" ) && msg.getNewValue() != null ) {
                String newAbsoluteQualifiedName = AutosarURIFactory.getAbsoluteQualifiedName( msg.getNotifier() );
                String oldAbsoluteQualifiedName = newAbsoluteQualifiedName.substring( 0,
                    newAbsoluteQualifiedName.length() - ((String)msg.getNewValue()).length() );
                oldAbsoluteQualifiedName += (String)msg.getOldValue();
                diagram.updateChangedModelDescriptionForAdminData( oldAbsoluteQualifiedName, newAbsoluteQualifiedName );
            }
        }
        super.notifyChanged( msg );
    }
}
