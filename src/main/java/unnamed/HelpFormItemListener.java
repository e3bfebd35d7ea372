/*
 * Keeps a message form in step with its choice groups. Choosing a type sets the message type code
 * and the address field's limits. Ticking the distress box fills the subject, unticking clears it,
 * and either way the form is refreshed.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class HelpFormItemListener implements ItemStateListener
{

  private final NavMessageForm form;

  HelpFormItemListener(NavMessageForm form2)
  {
    form=form2;
  }

    public final void itemStateChanged(Item item)
  {
    if (NavMessageForm.getNmsTypeGroup(form)==item)
    {
      switch (NavMessageForm.getNmsTypeGroup(form).getSelectedIndex())
      {
        case 0:
            NavMessageForm.setMessageType(form,(short)1);
          break;
        case 1:
            NavMessageForm.setMessageType(form,(short)8);
          break;
        case 2: //url
            // The URL choice allows 48 characters and adds the search command, then returns early
            // so that the phone-number limits below are not applied.
            NavMessageForm.setMessageType(form,(short)16);
            NavMessageForm.getAddressField(form).setMaxSize(48);
            NavMessageForm.getAddressField(form).setConstraints(TextField.URL);
            NavMessageForm.getAddressField(form).addCommand(NavMessageForm.getSearchCommand());
            NavMessageForm.getAddressField(form).setItemCommandListener(NavMessageForm.getItemListener(form));
          return;
        case 3:
            NavMessageForm.setMessageType(form,(short)5);
          break;
      }
      // Choices 0, 1 and 3, and any index outside 0 to 3, end with a phone-number field of at most
      // 16 characters.
      NavMessageForm.getAddressField(form).setMaxSize(16);
      NavMessageForm.getAddressField(form).setConstraints(TextField.PHONENUMBER);
    
    }
    else if (NavMessageForm.getDistressGroup(form)==item)
    {
      if (NavMessageForm.getDistressGroup(form).isSelected(0))
      {
          NavMessageForm.getSubjectField(form).setString("Hilferuf");
      }
      else
      {
          NavMessageForm.getSubjectField(form).setString("");
      }
      form.refresh();
    }
  }

}
