/*
 * Builds text describing the running application. describeVersion gives a multi-line report of
 * version, edition, language, build and memory, which showAboutDialog shows under a credits
 * header. getVersionTag gives a short tag, and buildSettingsText gives key=value entries.
 */
package unnamed;

import java.util.Date;

/**
 * Informationen über die aktuelle Midlet Version.
 */
public final class AppInfo {
  
  private static Date expirationDate = DateUtil.createDate(2016, 4, 1, 23, 59, 0, 0);
    
  public static String describeVersion() {
    StringBuffer buffer = new StringBuffer();  
    new StringBuffer().append("expiration date: ").append(expirationDate).toString();
    LicenseManager.getInstance().hasFullLicense();
    // The edition label depends on whether LicenseManager reports a full license at call time.
    String version = LicenseManager.getInstance().hasFullLicense() ? "Voll Version"
                                                                   : "Standard Version";
    buffer.append("version: ").append("1.3").append(" (").append(version).append(")\n");
    buffer.append("language: ").append("German").append("\n");
    buffer.append("build time: ").append("18:19 MESZ 20 Jul 2012").append("\n");
    buffer.append("java version: ").append("1.6.0_17").append("\n");
    // Free and total heap in bytes, read from Runtime on each call, so every report shows current
    // values.
    buffer.append("free memory: ").append(Runtime.getRuntime().freeMemory()).append("\n");
    buffer.append("total memory: ").append(Runtime.getRuntime().totalMemory());
    return buffer.toString();
  }
  
  public static String getVersionTag() {
    // The status letter is "V" with a full license and "S" otherwise, followed by "V" and the
    // version number.
    String status = LicenseManager.getInstance().hasFullLicense() ? "V" : "S";
    return "ape@map " + status +"V" + "1.3";
  }
  
  /**
   * Every entry, the last included, ends with sep, so passing "\n" gives three terminated lines.
   */
  public static String buildSettingsText(String sep) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("apemap_version=");
    buffer.append("1.3");
    buffer.append(sep);
    buffer.append("apemap_language=").append("German").append(sep);
    buffer.append("apemap_build_time=");
    buffer.append("18:19 MESZ 20 Jul 2012");
    buffer.append(sep);
    return buffer.toString();
  }
  

  public static void showAboutDialog() {
    String title = "Ape@map Info";
    StringBuffer msg = new StringBuffer();
    msg.append("(c) Sample Works, all rights reserved\n");
    msg.append("3D-Programming: Max Mustermann\n\n");
    msg.append(describeVersion());
    Dialogs.showConfirm(title, msg.toString());
  }
  
}
