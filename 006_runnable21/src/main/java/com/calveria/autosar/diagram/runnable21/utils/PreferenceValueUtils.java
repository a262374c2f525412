/*
 * Singleton that resolves the diagram zoom, snap-to-grid and show-grid settings for this plugin.
 * Each getter first reads the boolean "inherit_common" from this plugin's preference store. When
 * that flag is true, the value comes from the common diagram plugin's store; otherwise it comes
 * from this plugin's own store under the same key.
 */
package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.autosar.diagram.runnable21.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceValueUtils {

    /**
     * The only instance; the private constructor keeps callers on it.
     */
    public final static PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();

    private PreferenceValueUtils() {}

    public String getZoomValue(){   
        // The result is the raw string stored under "zoom" in whichever store is chosen; no
        // parsing happens here.
        String zoom = "1f";
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();      
        // The same switch appears in all three getters: true defers to the shared settings of the
        // common diagram plugin.
        boolean isInheritCommonSetting = preferenceStore.getBoolean( "inherit_common" );
        if(isInheritCommonSetting){
            // Fully qualified because this Activator shares its simple name with the imported one
            // of this plugin.
            IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();               
            zoom = commonpreferenceStore.getString( "zoom" );
        }else{            
            zoom = preferenceStore.getString( "zoom" );
        }
        return zoom;
    }

    public Boolean isSnapToGrid(){
        // The result is the chosen store's "snap_to_grid" value, which is the store's default when
        // the key was never set.
        boolean snapToGrid = true;
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();      
        boolean isInheritCommonSetting = preferenceStore.getBoolean( "inherit_common" );
        if(isInheritCommonSetting){
            IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
            snapToGrid = commonpreferenceStore.getBoolean( "snap_to_grid" );            
        }else{            
            snapToGrid = preferenceStore.getBoolean( "snap_to_grid" );
        }        
        return snapToGrid;
    }

    public Boolean isShowGrid(){
        // As in isSnapToGrid, the result is the chosen store's "show_grid" value.
        boolean showGrid = true;     
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();      
        boolean isInheritCommonSetting = preferenceStore.getBoolean( "inherit_common" );
        if(isInheritCommonSetting){
            IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
            showGrid = commonpreferenceStore.getBoolean( "show_grid" );  
        }else{            
            showGrid = preferenceStore.getBoolean( "show_grid" );      
        } 
        return showGrid;
    }
}
