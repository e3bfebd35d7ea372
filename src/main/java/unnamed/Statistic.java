package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Statistic
 * Model for a concrete Statistic element
 */
public abstract class Statistic {
   /** Indicates the previous value, in order to detect changes
    */
   protected boolean updated = false;
   
   /**
    * The divisor used to show values with fractions stored in an int.
    * Default is 1, no scaling.
    */
   private int scale = 1;
   
   /**
    * The value of the statistical value.
    */
   protected int rawValue = -3000000;

   private String key = null;
 
   private boolean active = false;
   
   private int id = -3000000; // the id of the value
   
   static {
      // Triggers creation of the StatisticsManager singleton the first time this class is
      // initialised.
      StatisticsManager.getInstance(); // to have the first call in the initialisation phase.
   }
   
   private static Route2 icons           = null; // static destination for the icons to be displayed.
   private static int[]     iconIndices     = null; // a index, so you have not to load allways 2 times the same icon.
   private static String[]  iconPathentries = null;
   
   /**
    * Returns the concrete value as text,
    * to be displayed on the view.
    * Overwrite if your rawValue is scaled and has a unit.
    * @return 0.0 if rawValue is initial, else rawValue
    */
   public String getValueText() {
      // -3000000 marks "no value yet"; every getter maps it to 0 or "0.0".
      if (rawValue != -3000000) {
         if (scale > 1) {
            String txt = String.valueOf((float)rawValue / scale);
            int iPos = txt.indexOf('.');
            // Truncates instead of rounding. Example: rawValue 12345 with scale 1000 gives
            // "12.345", shown as "12.34".
            if (txt.length() - iPos > 2) { // limit to 2 decimal places
               txt = txt.substring(0, iPos + 3);
            }
            return txt;
         } else {
            return String.valueOf(rawValue);
         }
      } else {
         return "0.0";
      }
   }

   /**
    * Returns the represented int value
    * Overwrite if your value has a scale and has a unit.
    * @return 0 if rawValue is initial, else rawValue
    */
   public int getIntValue() {
      if (rawValue != -3000000) {
         if (scale > 1) {
            // Integer division truncates, so 1999 with scale 1000 gives 1.
            return rawValue / scale;
         } else {
            return rawValue;
         }
      } else {
         return 0;
      }
   }

   /**
    * Returns the represented float value
    * @return 0 if rawValue is initial, else rawValue
    */
   public float getFloatValue() {
      if (rawValue != -3000000) {
         if (scale > 1) {
            return (float)rawValue / scale;
         } else {
            return rawValue;
         }
      } else {
         return 0;
      }
   }

   /**
    * Resets the value to its initial value
    */
   public void reset() {
      rawValue = -3000000;
      // Marks the value updated so views redraw the blank value.
      updated = true;
   }

   /**
    * Needs to be overwritten by all Statistic. For calculation of the new value.
    * @param fix
    */
   public abstract void update(LocationFix fix);

   /**
    * The resource value name of the i18N values
    */
   public final String getKey() {
      return key;
   }   

   /**
    * Indicates if the Statistic is active or not.
    */
   public final boolean isActive() {
      return active;
   }
   
   /**
    * Indicates if the StatisticValue holds a new value to show.
    */
   public final boolean isUpdated() {
      return updated;
   }
   
   /**
    * The id of the Statistic
    */
   public final int getId() {
      return id;
   }
   
   /**
    * Enables/disables the rendering of the StatisticValue
    */
   protected final boolean setActive(boolean isActive) {
      // Returns true only on an actual change. StatisticsManager relies on this to keep its active
      // count exact.
      if (active == isActive) {
         return false; // nothing has changed.
      } else {
         active = isActive;
         return true; // something changed
      }
   }
   
   /**
    * Returns the icon for the Statistic, null if none found, 
    */
   public final synchronized Image getIcon() {
      // iconIndices has 20 slots, so only ids 0 to 19 can have an icon.
      if (id >=0 && id < iconIndices.length){
         return (Image)Statistic.icons.get(iconIndices[id]);
      } else {
         return null;
      }
   }   
   
   
   /**
    * @param statisticId the id, also the index of the icon
    * @param valueId the resource key of the value name
    * @param valueName not used
    * @param iconPathentry the icon resource
    */
   public Statistic(int statisticId, String valueId, String valueName, String iconPathentry) {       
      this (statisticId, valueId, valueName); 
      loadIcon(iconPathentry);
   }

   /**
    * @param statisticId the id, also the index of the icon
    * @param valueId the resource key of the value name
    * @param valueName not used
    * @param displayScale the divisor for the displayed value
    * @param iconPathentry the icon resource
    */
   public Statistic(int statisticId, String valueId, String valueName, int displayScale, String iconPathentry) {       
      this (statisticId, valueId, valueName); 
      scale = displayScale;
      loadIcon(iconPathentry);
   }
   

   /**
    * @param statisticId the id, also the index of the icon
    * @param valueId the resource key of the value name
    * @param valueName not used
    */
   private Statistic(int statisticId, String valueId, String valueName) { // shuld not called directly.
      this.id = statisticId;
      key = valueId; 
      active = true; // activate the Statisticelement, because if somebody creates one, it will always be displayed.
      updated = true; // to display the blank value from the beginning 
 
      // The icon tables are shared by all statistics and created once, by the first constructor
      // call, with room for 20 icons.
      if (Statistic.icons == null) {
         Statistic.icons           = new Route2(20);
         Statistic.iconIndices     = new int[20];
         Statistic.iconPathentries = new String[20];
      }

      String[] arr = PathUtil.split(key, 40, 99);
      if (id == -3000000) Log.logError("ERROR: No key value was assigned to the StatisticValue! : "+key);
      
   }

   private synchronized void loadIcon (String iconPathentry) {
      // Paths are deduplicated: a path already loaded reuses its slot. If all 20 slots hold other
      // paths, iconIndices[id] keeps its default 0. id must be below 20, otherwise the index
      // assignment throws.
      for (int i = 0; i < iconPathentries.length; i++) {
         if (iconPathentries[i] != null) { // an existing entry, compare it.
            if (iconPathentries[i].equals(iconPathentry)) { // found one
               iconIndices[id] = i; // found the IndexOfObjekt
               break;
            } 
         } else { // first free entry, the icon is loaded.
            iconPathentries[i] = iconPathentry;
            Image img = IconLoader.loadIconNoScale(iconPathentry);// if it not exist, the IconLoader returns me a null value, so it has to be checked
            if (img != null){ // check if there was an icon loaded by the icon loader
               icons.add(img); // set the image to the position where the free pathentry is.
            } else {
               // A missing icon still adds exactly one element, so an index in icons always
               // matches the slot in iconPathentries.
               icons.add(IconLoader.loadIconNoScale("hot_menu.png"));
            }
            iconIndices[id] = i; // set the index of the object to the last position.
            break;
         }
      }
   }

}
