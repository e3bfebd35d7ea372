/*
 * Background step that shows a property viewer. On success it reloads the viewer and opens group 2
 * titled Track; otherwise the error is logged and shown.
 */
package unnamed;

final class PropertiesDialogTask extends BackgroundTask2 {

	  private PropertyViewer dialog;
	  
	  PropertiesDialogTask (TrackManager trackManager) {
	    dialog = new PropertyViewer();
	  }

	  public final void execute () {
	    dialog.show();
	  }

	  public final void finish () {
	    if (error == null) {
	      dialog.reload(); dialog.openGroup(2, false, "Track");
	    }
	    else {
	    	Log.logAndShowException("0099 Open PropertiesDialog failed!",error);
	    }
	  }
	}
