/*
 * Mutable pair of a string and an int; toString reads like "s=abc i=3".
 */
package unnamed;

public class StringIntPair {
   public String text;
   public int number;

   public StringIntPair(String text, int number) {
      this.text = text;
      this.number = number;
   }

   public String toString() {
      return new StringBuffer().append("s=").append(this.text).append(" i=").append(this.number).toString();
   }
}
