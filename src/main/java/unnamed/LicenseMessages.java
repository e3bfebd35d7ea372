/*
 * Maps the license result codes #0136 to #0139 to German user messages. Any other code, including
 * one without the leading #, yields null.
 */
package unnamed;

final class LicenseMessages extends StringSplitter {
 
  public final String getMessage(final String code) {
    
    if (code.equals("#0136")) return "0136 Keine Lizenz gefunden!";
    if (code.equals("#0137")) return "0137 Lizenzen Freigabe fehlgeschlagen.\nBitte wende dich an support@vendor.example";
    if (code.equals("#0138")) return "0138 Lizenzen Freigabe fehlgeschlagen.\nMax Anzahl erreicht.\nBitte wende dich an support@vendor.example";
    if (code.equals("#0139")) return "0139 Lizenz erfolgreich freigegeben.\nSie können die Lizenz nun von einem anderen Telefon anfordern!";
    
    return null;
  }

}
