/*
 * Form that shows a coordinate's latitude, longitude and altitude and has a single Back command;
 * subclasses decide what Back does through onBack. The three text items are static, so each new
 * instance replaces the items that the static showCoordinates writes to. That method therefore
 * needs some instance to have been built first, or the items are still null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public abstract class GpsCoordinatesForm extends Form  implements CommandListener {
	  private static Command backCommand = new Command("Back",
	      Command.BACK, 1);
	  private static StringItem latitudeItem;
	  private static StringItem longitudeItem;
	  private static StringItem altitudeItem;
	  private boolean active;
	  
	  public GpsCoordinatesForm() {
	    super("GPS Coordinates");

	    latitudeItem = new StringItem("Breite","");
	    append(latitudeItem);
    
	    longitudeItem = new StringItem("L\u00e4nge","");
	    append(longitudeItem);
    
	    altitudeItem = new StringItem("H\u00f6he","");
	    append(altitudeItem);
	    
	    addCommand(backCommand);
	    setCommandListener(this); 
	  }
	  
	  public final void setActive(boolean active0) {
		  active = active0;
	  }
	  
	  public final boolean isActive() {
		  return active;
	  }
	  
	  /**
	   * A null coordinate is ignored and the previous text stays; latitude and longitude are
	   * formatted with argument 3, altitude as plain text.
	   */
	  public static void showCoordinates(Coordinate coordinate) {
		  if (coordinate!=null) {
	      latitudeItem.setText(Coordinate2.formatCoordinate(coordinate.getLatitude(), 3));
	      longitudeItem.setText(Coordinate2.formatCoordinate(coordinate.getLongitude(), 3));
	      altitudeItem.setText(""+coordinate.getAltitude());
		  }
	  }
	  
	  public abstract void onRefresh();
	  
	  public abstract void onBack();
	  
	  public void commandAction(Command c, Displayable d) {
	    onBack();
	  }
}
