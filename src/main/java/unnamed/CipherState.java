/*
 * Mutable state for Sha1Cipher: three key-derived int tables, a counter, a subkey number, and a
 * 4096-byte keystream buffer with its read position. toString dumps all seven fields as labelled
 * sections separated by "\n\r" for debugging.
 */
package unnamed;

final class CipherState {
   int[] expandedKey = new int[520];
   int[] substitutionTable = new int[265];
   int[] roundKeys = new int[20];
   int counter;
   byte[] keystreamBuffer = new byte[4096];
   /**
    * Index of the next keystream byte to use; Sha1Cipher treats 4096 as used up and wraps it to 0.
    */
   int keystreamPos;
   int subkeyNumber = 0;

   /**
    * Appends a space after each value, so the result ends with a trailing space; an empty array
    * gives an empty string.
    */
   private static String formatInts(int[] arr) {
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < arr.length; ++i) {
         sb.append(new StringBuffer().append("").append(arr[i]).append(" ").toString());
      }

      return sb.toString();
   }

   public final String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(new StringBuffer().append("subkeynr: ").append(this.subkeyNumber).append("\n\r").toString());
      sb.append(new StringBuffer().append("counter : ").append(this.counter).append("\n\r").toString());
      sb.append(new StringBuffer().append("ks_pos  : ").append(this.keystreamPos).append("\n\r").toString());
      sb.append(new StringBuffer().append("ks_buf  :\n\r").append(PathUtil.toHex(this.keystreamBuffer)).append("\n\r").toString());
      sb.append(new StringBuffer().append("t       :\n\r").append(formatInts(this.expandedKey)).append("\n\r").toString());
      sb.append(new StringBuffer().append("s       :\n\r").append(formatInts(this.substitutionTable)).append("\n\r").toString());
      sb.append(new StringBuffer().append("r       :\n\r").append(formatInts(this.roundKeys)).append("\n\r").toString());
      return sb.toString();
   }
}
