/*
 * Builds a list of license dialogs from an XML response with SAX and then runs them in order.
 * During parsing, startElement and endElement share currentDialog, currentSelect and actions to
 * assemble each dialog's fields, text and pre- and post-actions, while property elements fill one
 * map. After parsing, processDialog starts the dialog at index. DialogStepCallback advances index
 * through nextIndex and calls processDialog again until every dialog is done.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LicenseDialogParser extends DefaultHandler {
  private Vector dialogs = new Vector();
  /**
   * Position of the dialog being run. Only nextIndex moves it, and nothing resets it.
   */
  private int index = 0;
  public PropertyMap properties = new PropertyMap();
  /**
   * While parsing, this is the dialog being built. After parsing, processDialog points it at the
   * dialog on screen, for cancel and onProperties.
   */
  private LicenseDialog currentDialog = null;
  private ChoiceInput currentSelect = null;
  /**
   * Non-null only between a preactions or postactions start tag and its end tag; action elements
   * outside that range are ignored.
   */
  private Vector actions = null;

  public final PropertyMap getProperties() {
    return this.properties;
  }

  public LicenseDialogParser(final InputStream in) throws IOException, ParserConfigurationException, SAXException {
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    try {
      // External entity resolution is switched off where the factory supports it. If either call
      // throws, parsing goes ahead with the factory defaults.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
      // the parser does not support these features
    }
    final SAXParser parser = factory.newSAXParser();
    // Parsing happens entirely in the constructor, so a newly built parser already holds all
    // dialogs and properties.
    parser.parse(in, this);
  }

  public final int getDialogCount() {
    return this.dialogs.size();
  }

  /**
   * True only when index is at or past the last dialog and the "last" property is "true". With one
   * dialog, index 0 gives 0 >= 0, so the property decides.
   */
  public final boolean isLast() {
    if (this.index >= this.dialogs.size() - 1) {
      return this.properties.getString("last").equals("true");
    } else {
      return false;
    }
  }

  public final void cancel() {
    if (this.currentDialog != null) {
      this.currentDialog.restoreDisplay();
    }

  }

  /**
   * Passes the given properties to the current dialog.
   * @param properties the received properties
   */
  public final void onProperties(final PropertyMap properties) {
    if (this.currentDialog != null) {
      this.currentDialog.onFinish(properties);
    }

  }

  public final void processDialog(final ResultListener listener, final PropertyMap values) {
    // With no dialogs, the listener gets 0 right away with the given values.
    if (this.dialogs.size() == 0) {
      listener.onResult(0, values);
    } else {
      final LicenseDialog dialog = (LicenseDialog)this.dialogs.elementAt(this.index);
      this.currentDialog = dialog;
      dialog.start(new DialogStepCallback(this, listener, values), values);
    }

  }

  public final String getTransactionId() {
	  return (String) this.properties.get("transactionid");
  }

  public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
    // qName is preferred; localName is the fallback when qName is empty.
    final String name = qName != null && qName.length() != 0 ? qName : localName;
    if (name.equals("dialog")) {
      final String type;
      // A dialog of type WaitForLicense becomes a LicenseWaitScreen, which also takes a timeout
      // attribute.
      if ((type = attributes.getValue("type")) != null && type.equals("WaitForLicense")) {
        this.currentDialog = new LicenseWaitScreen(attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("timeout"));
      } else {
        this.currentDialog = new LicenseDialog(attributes.getValue("id"), attributes.getValue("title"));
      }

    } else if (name.equals("select")) {
      final String type = attributes.getValue("type");
      // These are MIDP Choice constants: 1 exclusive by default, 4 popup, 2 multiple. Unknown
      // types stay exclusive.
      int choiceType = 1;
      if (type != null) {
        if (type.equals("popup")) {
          choiceType = 4;
        }

        if (type.equals("multiple")) {
          choiceType = 2;
        }
      }

      this.currentSelect = new ChoiceInput(attributes.getValue("id"), attributes.getValue("title"), choiceType, attributes.getValue("shorttitle"));
    } else if (name.equals("option")) {
      final String notAllowed = attributes.getValue("notallowed");
      final ChoiceOption option = new ChoiceOption(attributes.getValue("id"), attributes.getValue("text"), notAllowed != null && notAllowed.equals("true"));
      // Options attach to the open select, so an option element must be nested inside a select.
      this.currentSelect.addOption(option);
    } else if (name.equals("input")) {
      final ValidatedTextField field = new ValidatedTextField(attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("text"), attributes.getValue("expectedvalue"), attributes.getValue("shorttitle"));
      this.currentDialog.append(field);
    } else if (name.equals("text")) {
      this.currentDialog.append(attributes.getValue("text"));
    } else if (name.equals("preactions")) {
      // Both tags start a fresh action list. The matching end tag decides whether it becomes the
      // dialog's steps or its actions.
      this.actions = new Vector();
    } else if (name.equals("postactions")) {
      this.actions = new Vector();
    } else if (name.equals("action")) {
      if (this.actions != null) {
        final String type = attributes.getValue("type");
        DialogAction action = null;
        // Action types other than settext and sendsms are dropped.
        if (type.equals("settext")) {
          action = new SetTextAction(attributes.getValue("title"), attributes.getValue("target"), attributes.getValue("value"));
        } else if (type.equals("sendsms")) {
          action = new SendSmsAction(attributes.getValue("title"), attributes.getValue("message"), attributes.getValue("phonenr"));
        }

        if (action != null) {
          this.actions.addElement(action);
        }
      }
    } else if (name.equals("property")) {
      // Properties go into one map for the whole response, not into any dialog.
      this.properties.put(attributes.getValue("name"), attributes.getValue("value"));
    }

  }

  public final void endElement(final String uri, final String localName, final String qName) {
    final String name = qName != null && qName.length() != 0 ? qName : localName;
    if (name.equals("dialog")) {
      // A dialog enters the list only when its end tag is seen, so list order follows document
      // order.
      this.dialogs.addElement(this.currentDialog);
      this.currentDialog = null;
    } else if (name.equals("select")) {
      // The select is appended only when it closes, after all its options have been added.
      this.currentDialog.append(this.currentSelect);
      this.currentSelect = null;
    } else if (name.equals("preactions")) {
      this.currentDialog.steps = this.actions;
      this.actions = null;
    } else if (name.equals("postactions")) {
      this.currentDialog.actions = this.actions;
      this.actions = null;
    }

  }

  /**
   * Element text is ignored; all data comes from attributes.
   */
  public final void characters(final char[] chars, final int start, final int length) {
  }

  /**
   * Pre-increments, so the returned value is the new index.
   */
  static int nextIndex(final LicenseDialogParser parser) {
    return ++parser.index;
  }

  static int getIndex(final LicenseDialogParser parser) {
    return parser.index;
  }

  static Vector getDialogs(final LicenseDialogParser parser) {
    return parser.dialogs;
  }

}
