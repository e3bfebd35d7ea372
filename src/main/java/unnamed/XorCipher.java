/*
 * Repeating-key XOR over a 20-byte key: setKey stores each key byte XORed with its index, and
 * applyKeystream XORs data with key bytes starting from a position that cycles modulo 20.
 */
package unnamed;

public class XorCipher {
   private byte[] key = new byte[20];
   private int position = 0;
   private int offset = 0;
   public byte[] iv = null;

   public void resetPosition() {
      // With offset 0 after setKey, processing starts at key byte 10.
      this.position = (this.offset + 10) % this.key.length;
   }

   public void setKey(byte[] keyBytes, int keyLength) {
      for(int i = 0; i < keyBytes.length; ++i) {
         this.key[i] = (byte)(keyBytes[i] ^ i);
      }

      this.offset = 0;
      this.resetPosition();
   }

   public void applyKeystream(byte[] data, int start, int length) {
      int i = start;

      int end;
      // The end is clamped to the array, so a length that runs past the data stops at data.length.
      if ((end = length + start) > data.length) {
         end = data.length;
      }

      while (i < end) {
         data[i] = (byte)(data[i] ^ this.key[this.position]);
         ++i;
         this.position = (this.position + 1) % this.key.length;
      }

   }

   public void decrypt(byte[] data, int start, int length) {
      this.applyKeystream(data, start, length);
   }
}
