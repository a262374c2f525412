package com.calveria.autosar.diagram.modemanagers30.utils;

import com.calveria.autosar.diagram.modemanagers30.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This singleton offers access of preference values from
 * <ul>
 * <li> Autosar Statemachine Diagram Preference
 * </ul>
 *
 */
public class PreferenceValueUtils {
   public static final PreferenceValueUtils eINSTANCE = new PreferenceValueUtils();
   
   private PreferenceValueUtils(){
   }
   
   /**
    * Get Zoom value from Preference store
    * Usage : Obtain the Diagram zoom value from Preference store
    * @return value
    */
   public String getZoomValue(){
      String zoom = "1f";
      //Specific preference
      IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
      boolean isInheritCommonSetting = preferenceStore.getBoolean("inherit_common");
      if(isInheritCommonSetting){
         //If use common preference
         IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
         zoom = commonpreferenceStore.getString("zoom");     
      }else{
         zoom = preferenceStore.getString("zoom");
      }
      return zoom;
   }
   
   /**
    * Get snap to grid value from Preference store
    * @return
    */
   public Boolean isSnapToGrid(){
      boolean snapToGrid = true;
      //Specific preference
      IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
      boolean isInheritCommonSetting = preferenceStore.getBoolean("inherit_common");
      if(isInheritCommonSetting){
         //If use common preference
         IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
         snapToGrid = commonpreferenceStore.getBoolean("snap_to_grid");      
      } else {
         snapToGrid = preferenceStore.getBoolean("snap_to_grid");
      }
      return snapToGrid;
   }
   
   /**
    * Get show grid value from Preference store
    * @return
    */
   public Boolean isShowGrid(){
      boolean showGrid = true;
      //Specific preference
      IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
      boolean isInheritCommonSetting = preferenceStore.getBoolean("inherit_common");
      if(isInheritCommonSetting){
         //If use common preference
         IPreferenceStore commonpreferenceStore = com.calveria.autosar.diagram.internal.Activator.getDefault().getPreferenceStore();
         showGrid = commonpreferenceStore.getBoolean("show_grid");      
      } else {
         showGrid = preferenceStore.getBoolean("show_grid");      
      }
      return showGrid;
   }

}
