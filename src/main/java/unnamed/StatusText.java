/*
 * setText stores the text and queues this object on the UI thread, where run copies the text into
 * the item once StatusFormShower has created it.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

public final class StatusText implements Runnable
{
    public boolean acknowledged;
    StringItem textItem;
  
   public final void run ()
   {
       if (textItem != null)
       {
           textItem.setText(text);
       }
   }
  
	 public final void setText (String text)
	 {
	 	 this.text = text;
	 	 GuiMaster.runOnUiThread (this);
	 }
	 
	 private String text;
}
