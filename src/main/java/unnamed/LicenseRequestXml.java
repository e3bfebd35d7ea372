/*
 * Builds the XML body of a license server request. The constructor seeds a property map from
 * DeviceInfo, and the setters add transaction, content, group and magic entries. appendXml writes
 * one property element per map entry, then a deviceid element, inside an ApemapLicenseRequest root
 * that carries the command.
 */
package unnamed;

import java.util.Enumeration;

import org.xml.sax.helpers.DefaultHandler;

public final class LicenseRequestXml extends DefaultHandler {
  private String command;
  private PropertyMap properties;

  public LicenseRequestXml(final String command) {
    this.command = null;
    this.properties = new PropertyMap();
    this.command = command;
    final DeviceInfo deviceInfo;
    (deviceInfo = DeviceInfo.getInstance()).copyProperties(this.properties);
  }

  public final void setTransactionId(final String id) {
    this.properties.put("transactionid", id);
  }

  public final void setContentId(final String id) {
    this.properties.put("contentid", id);
  }

  public final void setGroupIdShort(final String id) {
    this.properties.put("groupidshort", id);
  }

  public final void setMagic(final String magic) {
    this.properties.put("magic", magic);
  }

  public final PropertyMap getProperties() {
    return this.properties;
  }

  public final void appendXml(final StringBuffer out) {
    out.append((new StringBuffer()).append("<ApemapLicenseRequest command=\"").append(this.command).append("\" >\n").toString());
    out.append("    <properties>\n");
    final PropertyMap map = this.properties;
    final Enumeration keys = map.keys();

    while (true) {
      final Object key;
      final Object value;
      if (keys.hasMoreElements()) {
        key = keys.nextElement();
        value = map.get(key);
        // Names and values are escaped, so a value such as a"b becomes a&quot;b inside the
        // attribute.
        out.append((new StringBuffer()).append("        <property name=\"").append(escapeXml(key)).append("\" value=\"").append(escapeXml(value)).append("\"/>\n").toString());
        continue;
      }

      // deviceid is always added after the map entries, as hex from KeyDeriver.getKey, even if the
      // map already holds a deviceid key.
      out.append((new StringBuffer()).append("        <property name=\"deviceid\" value=\"").append(PathUtil.toHex(KeyDeriver.getKey())).append("\"/>\n").toString());
      out.append("    </properties>\n");
      out.append("</ApemapLicenseRequest>\n");
      break;
    }
  }

  // Escapes a value for use inside an XML attribute.
  private static String escapeXml(final Object value) {
    // String.valueOf turns a null key or value into the text "null". Single quotes are left as
    // they are, since attributes use double quotes.
    final String text = String.valueOf(value);
    final StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < text.length(); ++i) {
      final char ch = text.charAt(i);
      switch (ch) {
      case '&':
        escaped.append("&amp;");
        break;
      case '<':
        escaped.append("&lt;");
        break;
      case '>':
        escaped.append("&gt;");
        break;
      case '"':
        escaped.append("&quot;");
        break;
      default:
        escaped.append(ch);
      }
    }
    return escaped.toString();
  }
}
