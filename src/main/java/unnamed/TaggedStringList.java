/*
 * Splits text via PathUtil.split and moves the first character of each later part into prefixes;
 * part 0 keeps its text and a zero prefix.
 */
package unnamed;

public final class TaggedStringList {
   public String[] parts;
   public char[] prefixes;

   public TaggedStringList(String text) {
      String[] split = PathUtil.split(text, 64, 99);
      this.prefixes = new char[split.length];
      this.parts = split;

      for(int i = 1; i < split.length; ++i) {
         this.prefixes[i] = this.parts[i].charAt(0);
         this.parts[i] = this.parts[i].substring(1);
      }

   }
}
