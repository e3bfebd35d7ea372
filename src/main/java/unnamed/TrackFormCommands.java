/*
 * Coordinate form that saves the entered position as a new track point. Back and OK both leave
 * through the owner or, when there is none, to the given screen. OK first needs validated input
 * and a non-null result. It then takes the first extra field as the comment and submits the point
 * to PoiManager with the onSaved callback.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class TrackFormCommands extends CoordinateForm {

	  private final TrackManager  owner;
	  private final Displayable displayable;
	  private final Runnable onSaved;
	  
	  TrackFormCommands (String title, Coordinate point, int altitudeMode, TrackManager owner, 
	                     Displayable displayable, Runnable onSaved) {
	    super(title, point, altitudeMode);
	    this.owner = owner;
	    this.displayable = displayable;
	    this.onSaved = onSaved;
	  }

	  public final void commandAction (Command command, Displayable screen) {
	    if (command == BACK_COMMAND) {
	      if (owner != null) {
	        owner.goBack();
	      } else {
	        GuiMaster.getDisplayHolder().show(displayable);
	      }
	    } else if (command == OK_COMMAND) {
	    	if (!this.validateInput()) {
	    		return;
	    	}
	      if (result == null) {
	        return;
	      }
	      String comment = null;
	      // An entry stays null where no text field exists.
	      String[] extras = new String[extraFields.length];
	      for (int i = 0; i < extras.length; i++) {
	        TextField field = extraFields[i];
	        extras[i] = null;
	        if (field != null) {
	          extras[i] = field.getString();
	        }
	      }
	      // Only the first extra field is used as the comment, and an empty one leaves the comment
	      // null.
	      if (extras.length > 0 && extras[0].length() > 0) {
	        comment = extras[0];
	      }
	      Coordinate point = result;
	      if (owner != null) {
	        owner.goBack();
	      } else {
	        GuiMaster.getDisplayHolder().show(displayable);
	      }
	      final PoiManager trackStore = PoiManager.getInstance();
	      trackStore.submit(new TrackPoint(point, comment, null), onSaved);
	    }
	  }
	}
