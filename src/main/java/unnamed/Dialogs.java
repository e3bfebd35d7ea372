/*
 * Static helpers that build LCDUI alerts, forms and lists from shared Command instances and hand
 * them to the GuiMaster display holder. Most alert helpers return silently when there is no
 * display holder and return to its current screen afterwards. showItemForm, showStatusForm and
 * showListForm wrap their work in shower Runnables queued with GuiMaster.runOnUiThread, so those
 * screens change later on the UI thread.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class Dialogs
{
  /**
   * Listeners such as AlertListener compare commands with these shared instances by identity. In
   * MIDP a lower priority number means more important, so the OK commands rank first.
   */
  public static Command noCommand = new Command ("Nein", Command.CANCEL, 2);
  public static Command yesCommand = new Command ("Ja", Command.OK, 1);
  public static Command helpCommand = new Command ("Hilfe", Command.ITEM, 4);
  public static Command exitCommand = new Command ("Exit", Command.EXIT, 3);
  public static Command cancelCommand = new Command ("Abbrechen", Command.ITEM, 3);
  public static Command nextCommand = new Command ("Weiter", Command.OK, 1);

  public static void showConfirm (String title, String text) {
	  Alert msg = null;
  	if (GuiMaster.getDisplayHolder() == null) {
      return;
    }
  	else {
    	msg = new Alert(title, text, IconLoader.loadIconNoScale("logo.png"),
				                          AlertType.CONFIRMATION);
    	// The confirmation closes by itself after 10000 ms.
    	msg.setTimeout (10000);
    	GuiMaster.getDisplayHolder().showAlert (msg, GuiMaster.getDisplayHolder().currentScreen);
  	}
  }

	public static void showInfo (String title, String text) {
		Alert msg = null;
		if (GuiMaster.getDisplayHolder() == null)
			return;
		else {
			msg = new Alert(title, text, null, AlertType.INFO);
			GuiMaster.getDisplayHolder().showAlert(msg, GuiMaster .getDisplayHolder().currentScreen);
		}
	}

	/**
	 * time goes straight to Alert.setTimeout in milliseconds; Alert.FOREVER keeps the alert until
	 * the user dismisses it.
	 */
	public static void showTimedInfo(String title, String text, int time) {
		Alert msg = null;
		if (GuiMaster.getDisplayHolder() == null)
			return;
		else {
			msg = new Alert(title, text, null, AlertType.INFO);
			msg.setTimeout(time);
			GuiMaster.getDisplayHolder().showAlert(msg, GuiMaster.getDisplayHolder().currentScreen);
		}
	}

	/**
	 * Shows an alert with a back and an exit command; back returns to the
	 * current screen.
	 * 
	 * @param title
	 * @param message
	 */
  public static void showBackDialog(String title, String message)
  {
  	if(GuiMaster.getDisplayHolder() == null) return;

    // Passes false as exitOnClose, and the back command returns to the screen that is current now.
    showAlert(title, message, GuiMaster.getDisplayHolder().currentScreen, true, false);
  }

  public static void showAlert(String title, String message, Displayable screenToReturnTo, boolean isBackDialog, boolean exitOnClose)
  {
    // A back dialog needs a screen to return to, so without one nothing is shown; a plain alert
    // may pass null.
    if ((screenToReturnTo == null) && isBackDialog) return;
    final Alert msg = new Alert (title, message, null, AlertType.CONFIRMATION);
    if (isBackDialog)
    {
      // A fresh instance each call, so AlertListener treats it as any non-exit command and
      // switches back to screenToReturnTo.
      Command backCommand = new Command ("Zurück",  Command.ITEM, 1);
      msg.addCommand (backCommand);
    }
    msg.addCommand (Dialogs.exitCommand);

    msg.setCommandListener(new AlertListener(exitOnClose, screenToReturnTo));

    msg.setTimeout(Alert.FOREVER);
    GuiMaster.getDisplayHolder().showAlert(msg, screenToReturnTo);
  }

  /**
   * Sets the screen directly on the calling thread; without a listener the yes and no commands
   * have no handler of their own.
   */
  public static void showForm (String title, String message, CommandListener commandListener)
  {
    Form form = new Form (title);
    form.setTicker (null);
    form.append (message);
    form.addCommand (Dialogs.yesCommand);
    form.addCommand (Dialogs.noCommand);
    if (commandListener != null)
      form.setCommandListener (commandListener);
    GuiMaster.getDisplayHolder().setScreen (form);
  }

	public static void showYesNo(String title, String text, CommandListener cmdList) {
	  Alert msg = null;
		if (GuiMaster.getDisplayHolder() == null) {
			return;
		}
		else {
			msg = new Alert(title, text, null, AlertType.CONFIRMATION);
			msg.addCommand(yesCommand);
			msg.addCommand(noCommand);
			// Without a listener the alert keeps the platform's default command handling.
			if (cmdList != null) {
				msg.setCommandListener(cmdList);
			}
			msg.setTimeout(Alert.FOREVER);
			GuiMaster.getDisplayHolder().showAlert(msg, GuiMaster.getDisplayHolder().currentScreen);
		}
	}

  public static void showCommandAlert (String title, String text, Command[] commands, CommandListener cmdList)
  {
    Alert msg = null;
    if (GuiMaster.getDisplayHolder() == null)
    {
      return;
    } else
    {
      msg = new Alert (title, text, null, AlertType.CONFIRMATION);
      // commands must not be null; they are added in array order.
      for (int i=0; i< commands.length; i++)
        msg.addCommand (commands[i]);

      if (cmdList != null)
      {
        msg.setCommandListener (cmdList);
      }
      msg.setTimeout (Alert.FOREVER);
      GuiMaster.getDisplayHolder().showAlert (msg, GuiMaster.getDisplayHolder().currentScreen);
    }
  }

  public static void showNextAlert (String title, String text, CommandListener cmdList)
  {
    if (GuiMaster.getDisplayHolder() == null)
    {
      return;
    } else
    {
      final Alert alert = new Alert (title, text, null, AlertType.CONFIRMATION);
      alert.addCommand (nextCommand);
      alert.addCommand (exitCommand);

      if (cmdList != null)
        alert.setCommandListener (cmdList);

      alert.setTimeout (Alert.FOREVER);

      GuiMaster.getDisplayHolder().showAlert (alert, GuiMaster.getDisplayHolder().currentScreen);
    }
  }
  
  /**
   * FormShower keeps these references and reads them later on the UI thread, so changes made to
   * the arrays before it runs are visible.
   */
  public static void  showItemForm (final String title, final Item[] items, final CommandListener commandListener, final ItemStateListener itemStateListener, final Command[] commands) 
  {
  	GuiMaster.runOnUiThread(new FormShower(title,commands, commandListener, itemStateListener,items));
  }
  
  /**
   * A fresh AcknowledgeListener ties the form's commands to status, so any command sets
   * status.acknowledged. text becomes the ticker, and title becomes the label of the status item.
   */
  public static void showStatusForm (final String title, final String text, StatusText status)
  {
  	final CommandListener commandListener = new AcknowledgeListener(status); 
    GuiMaster.runOnUiThread(new StatusFormShower(status,title,commandListener,text));
  }

  /**
   * Every entry gets the same icon, which may be null.
   */
  public static void showListForm (   String title, final String[] texts, final CommandListener commandListener,Image icon)
  {
  	GuiMaster.runOnUiThread(new ListShower(title,texts, icon, commandListener));
  }
}
