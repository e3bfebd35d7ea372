/*
 * Stream cipher that derives int tables from the first 20 key bytes with a SHA-1-style compression
 * function, then expands them into a 4096-byte keystream that is XORed into data. setKey does all
 * table setup and fills the whole keystream buffer at once. applyKeystream and decrypt only
 * consume that buffer from the position shared through CipherState, and resetPosition rewinds to
 * its start. Before setKey runs, the buffer holds only zeros, so data passes through unchanged.
 */
package unnamed;

public final class Sha1Cipher extends XorCipher {
   private CipherState state = new CipherState();
   private boolean ready = false;

   /**
    * Rotates left by 30 bits, the same as right by 2; e.g. 4 becomes 1.
    */
   private static int rotateLeft30(int x) {
      return x >>> 2 | x << 30;
   }

   /**
    * Rotates left by 23 bits, the same as right by 9; e.g. 512 becomes 1.
    */
   private static int rotateLeft23(int x) {
      return x >>> 9 | x << 23;
   }

   private static int rotateLeft5(int x) {
      return x >>> 27 | x << 5;
   }

   private static int readBigEndianInt(byte[] data, int offset) {
      return data[offset] << 24 | data[offset + 1] << 16
              | data[offset + 2] << 8 | data[offset + 3];
   }

   /**
    * Runs 80 SHA-1-style rounds with the first 20 input bytes as the chaining value and a block
    * whose only nonzero word is blockIndex, so each index gives its own five-word result in
    * out[0..4]. The return value is always 0.
    */
   private static int expandBlock(byte[] input, int blockIndex, int[] out) {
      int[] w = new int[80];
      byte[] buf = input;
      // read 5 32-bit words
      int h0 = readBigEndianInt(buf, 0);
      int h1 = readBigEndianInt(buf, 4);
      int h2 = readBigEndianInt(buf, 8);
      int h3 = readBigEndianInt(buf, 12);
      int h4 = readBigEndianInt(buf, 16);

      // prepare SHA-1 message schedule
      w[0] = blockIndex;
      for (int i = 1; i < 16; i++) {
         w[i] = 0;
      }
      // Each later word XORs four earlier ones, which spreads blockIndex from w[0] through the
      // schedule.
      for (int i = 16; i < 80; i++) {
         w[i] = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
      }

      int a = h0, b = h1, c = h2, d = h3, e = h4;

      // rounds 0–19
      for (int t = 0; t < 20; t++) {
         int f = (b & c) | ((~b) & d);
         int temp = rotateLeft5(a) + f + e + w[t] + 0x5A827999;
         e = d;
         d = c;
         c = rotateLeft30(b);
         b = a;
         a = temp;
      }

      // rounds 20–39
      for (int t = 20; t < 40; t++) {
         int f = b ^ c ^ d;
         int temp = rotateLeft5(a) + f + e + w[t] + 0x6ED9EBA1;
         e = d;
         d = c;
         c = rotateLeft30(b);
         b = a;
         a = temp;
      }

      // rounds 40–59
      for (int t = 40; t < 60; t++) {
         int f = (b & c) | (b & d) | (c & d);
         // Subtracting 0x70E44324 equals adding 0x8F1BBCDC modulo 2^32.
         int temp = rotateLeft5(a) + f + e + w[t] - 0x70E44324;
         e = d;
         d = c;
         c = rotateLeft30(b);
         b = a;
         a = temp;
      }

      // rounds 60–79
      for (int t = 60; t < 80; t++) {
         int f = b ^ c ^ d;
         // Likewise, subtracting 0x359D3E2A equals adding 0xCA62C1D6 modulo 2^32.
         int temp = rotateLeft5(a) + f + e + w[t] - 0x359D3E2A;
         e = d;
         d = c;
         c = rotateLeft30(b);
         b = a;
         a = temp;
      }

      // add processed block to initial state
      out[0] = h0 + a;
      out[1] = h1 + b;
      out[2] = h2 + c;
      out[3] = h3 + d;
      out[4] = h4 + e;
      return 0;
   }

   public final void setKey(byte[] keyBytes, int keyLength) {
      CipherState cs = this.state;
      byte[] key = keyBytes;
      int[] buf = new int[5];

      // (1)  T-Box-Auffüllung 1
      for(int i = 0; i < 510; i += 5) {
         expandBlock(key, i / 5, cs.expandedKey);
      }

      expandBlock(key, 102, buf);
      System.arraycopy(buf, 0, cs.expandedKey, 510, 2);

      // (2)  S-Box-Auffüllung 1
      expandBlock(key, 819, buf);
      System.arraycopy(buf, 1, cs.substitutionTable, 0, 4);

      for(int i = 4; i < 254; i += 5) {
         expandBlock(key, (i + 4096) / 5, cs.substitutionTable);
      }

      expandBlock(key, 870, buf);
      System.arraycopy(buf, 0, cs.substitutionTable, 254, 2);

      // (3)  Roundkeys-Auffüllung 1
      expandBlock(key, 1638, buf);
      System.arraycopy(buf, 2, cs.roundKeys, 0, 3);

      for(int i = 3; i < 13; i += 5) {
         expandBlock(key, (i + 8192) / 5, cs.roundKeys);
      }

      expandBlock(key, 1641, buf);
      System.arraycopy(buf, 0, cs.roundKeys, 13, 3);

      // (4)  Einmalige Zurücksetzungen und Initialisierungen des Zustandes
      this.state.counter = 0;
      this.state.subkeyNumber = 0;
      this.state.keystreamPos = 4096;
      CipherState cipherState = this.state;
      cs = cipherState;
      int counter = cipherState.counter;
      key = cipherState.keystreamBuffer;
      int outPos = 0;

      // Four rounds of 64 steps each write 16 bytes, so outPos ends at exactly 4 × 64 × 16 = 4096
      // and the buffer is full. Each round starts from the counter and its byte rotations, XORed
      // with four consecutive roundKeys, which uses indexes 0..15 in all.
      for(int round = 0; round < 4; round++) {
         int a = counter ^ cs.roundKeys[round * 4];
         int b = (counter >>> 8 | counter << 24) ^ cs.roundKeys[round * 4 + 1];
         int c = (counter >>> 16 | counter << 16) ^ cs.roundKeys[round * 4 + 2];
         int d = (counter >>> 24 | counter << 8) ^ cs.roundKeys[round * 4 + 3];

         for(int j = 0; j < 2; j++) {
            // Masking with 2044 (0x7FC) keeps bits 2 to 10, and dividing by 4 gives a word index
            // from 0 to 511; e.g. 0x12345678 gives 0x678 / 4 = 414.
            b += cs.expandedKey[(a & 2044) / 4];
            a = rotateLeft23(a);
            c += cs.expandedKey[(b & 2044) / 4];
            b = rotateLeft23(b);
            d += cs.expandedKey[(c & 2044) / 4];
            c = rotateLeft23(c);
            a += cs.expandedKey[(d & 2044) / 4];
            d = rotateLeft23(d);
         }

         // These values are captured after two mixing passes and are added back into a and c after
         // every step, with the pair chosen by the step's parity.
         int n1 = d;
         int n2 = b;
         int n3 = a;
         int n4 = c;
         b += cs.expandedKey[(a & 2044) / 4];
         a = rotateLeft23(a);
         c += cs.expandedKey[(b & 2044) / 4];
         b = rotateLeft23(b);
         d += cs.expandedKey[(c & 2044) / 4];
         c = rotateLeft23(c);
         a += cs.expandedKey[(d & 2044) / 4];
         d = rotateLeft23(d);

         for(int step = 0; step < 64; step++) {
            int p = a & 2044;
            b += cs.expandedKey[p / 4];
            a = rotateLeft23(a);
            b ^= a;
            int q = b & 2044;
            c ^= cs.expandedKey[q / 4];
            b = rotateLeft23(b);
            c += b;
            // p and q carry running offsets that stay multiples of 4 below 2048, so p / 4 and q /
            // 4 are again indexes from 0 to 511.
            p = (p + c) & 2044;
            d += cs.expandedKey[p / 4];
            c = rotateLeft23(c);
            d ^= c;
            q = (q + d) & 2044;
            a ^= cs.expandedKey[q / 4];
            d = rotateLeft23(d);
            a += d;
            p = (p + a) & 2044;
            b ^= cs.expandedKey[p / 4];
            a = rotateLeft23(a);
            q = (q + b) & 2044;
            c += cs.expandedKey[q / 4];
            b = rotateLeft23(b);
            p = (p + c) & 2044;
            d ^= cs.expandedKey[p / 4];
            c = rotateLeft23(c);
            q = (q + d) & 2044;
            a += cs.expandedKey[q / 4];
            d = rotateLeft23(d);

            // substitutionTable is read at step * 4 through step * 4 + 3, so the 64 steps cover
            // indexes 0 to 255.
            writeLittleEndianInt(b + cs.substitutionTable[step * 4], outPos, key);
            outPos += 4;
            writeLittleEndianInt(c ^ cs.substitutionTable[step * 4 + 1], outPos, key);
            outPos += 4;
            writeLittleEndianInt(d + cs.substitutionTable[step * 4 + 2], outPos, key);
            outPos += 4;
            writeLittleEndianInt(a ^ cs.substitutionTable[step * 4 + 3], outPos, key);
            outPos += 4;

            if ((step & 1) != 0) {
               a += n3;
               c += n4;
            } else {
               a += n1;
               c += n2;
            }
         }
      }

      // The counter now reads 1 and the position 0, so the next applyKeystream starts at the first
      // generated byte.
      ++this.state.counter;
      this.state.keystreamPos = 0;
   }

   public final void resetPosition() {
      // setKey sets subkeyNumber to 0 and this class never changes it afterwards, so the counter
      // returns to 0; a position of 4096 makes the next applyKeystream wrap to byte 0.
      this.state.counter = this.state.subkeyNumber;
      this.state.keystreamPos = 4096;
   }

   /**
    * Stores the lowest byte first: 0x11223344 becomes 0x44, 0x33, 0x22, 0x11.
    */
   private static final void writeLittleEndianInt(int value, int offset, byte[] dest) {
      dest[offset] = (byte) value;
      dest[offset + 1] = (byte) (value >> 8);
      dest[offset + 2] = (byte) (value >> 16);
      dest[offset + 3] = (byte) (value >>> 24);
   }

   public final void applyKeystream(byte[] data, int offset, int length) {
      CipherState state = this.state;

      for(int i = 0; i < length; i++) {
         // Past the end the position wraps to 0, so the following bytes repeat the buffer from its
         // start; nothing here refills it.
         if (state.keystreamPos >= 4096) {
            state.keystreamPos = 0;
         }

         data[i + offset] = (byte)(data[i + offset] ^ state.keystreamBuffer[state.keystreamPos]);
         state.keystreamPos += 1;
      }

   }

   /**
    * XOR is its own inverse, so decrypting from the same position that encryption used restores
    * the original bytes.
    */
   public final void decrypt(byte[] data, int offset, int length) {
      this.applyKeystream(data, offset, length);
   }
}
