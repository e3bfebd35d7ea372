/*
 * Background task that fills an NmsListScreen. execute() loads the messages matching the mask from
 * the store when asked and falls back to a single placeholder message when there are none;
 * finish() turns each message into a row and shows the screen. After a load it may queue
 * NmsCheckTask, and both success and failure end with loading cleared and the current screen
 * displayed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class NmsLoadTask extends BackgroundTask2
{
	private final NmsListScreen screen;

	private final boolean loadFromStore;
	
	/**
	 * Mask passed to NmsMessage.loadMatching(), as handed over by loadItems().
	 */
	private final int index;

	NmsLoadTask(NmsListScreen screen, boolean loadFromStore, int index)
	{
		this.screen = screen;
		this.loadFromStore = loadFromStore;
		this.index = index;
	}

	public final void execute()
	{
		// Without loadFromStore, the items already on the screen are kept.
		if (this.loadFromStore)
		{
			NmsListScreen.setItems(this.screen, NmsMessage.loadMatching(this.index));
		}

	    if (NmsListScreen.getItems(this.screen) == null || NmsListScreen.getItems(this.screen).length == 0)
	    {
	    	NmsListScreen.setItems(this.screen, new NmsMessage[] { new NmsMessage(257, "ape@map", "", "Meine erste NMS!", null) });
	    }
    }

	public final void finish()
    {
        if (this.error == null)
        {
        	for (int i = 0; i < NmsListScreen.getItems(this.screen).length; ++i)
            {
		        final Image icon;
                // Priority messages get a locked or unlocked icon; other messages get an archived
                // or normal one.
                if (NmsListScreen.getItems(this.screen)[i].isPriority())
                {
				    icon = NmsListScreen.getItems(this.screen)[i].isLocked() ? IconLoader.loadIcon("a_tenms.png") : IconLoader.loadIcon("a_tnms.png");
                }
                else
                {
				    icon = NmsListScreen.getItems(this.screen)[i].isArchived() ? IconLoader.loadIcon("ae_nms.png") : IconLoader.loadIcon("a_nms.png");
                }

			    final String address;
                String formattedName;
			    // Row text is the message name, or its address when the name is null, followed by
			    // a space and the file name formatted by formatName(); an empty file name adds
			    // nothing.
			    if ((address = NmsListScreen.getItems(this.screen)[i].getFileName()).length() > 0)
			    {
			    	formattedName = " " + NmsListScreen.formatName(this.screen, address);
			    }
			    else
			    {
			    	formattedName = "";
			    }

			    final String line1;
			    String line2 = (line1 = ((NmsListScreen.getItems(this.screen)[i].name != null) ? NmsListScreen.getItems(this.screen)[i].name : NmsListScreen.getItems(this.screen)[i].address)) + formattedName;
                this.screen.addItem(new MenuItem2(line2, icon));
            }

            // The first row is selected only when the list has more than one row.
            if (this.screen.size() > 1)
            {
                this.screen.setSelectedIndex(0, true);
            }

            // The newFileCreated flag is cleared before the check is queued, so the check runs
            // once per new file while the address list is not loaded.
            if (!NmsMessage.isAddressListLoaded() && NmsMessage.newFileCreated)
            {
                NmsMessage.newFileCreated = false;
                final NmsCheckTask checkTask = new NmsCheckTask(this);
                TaskExecutor.execute(checkTask, 101);
            }

		    NmsListScreen.clearLoading(this.screen, false);
            GuiMaster.getDisplayHolder().setScreen(NmsListScreen.getCurrent());
        } else {
            NmsListScreen.clearLoading(this.screen, false);
            GuiMaster.getDisplayHolder().setScreen(NmsListScreen.getCurrent());
            Log.logAndShowException("0077 Konnte NMS store nicht öffnen", this.error);
        }
    }
}
