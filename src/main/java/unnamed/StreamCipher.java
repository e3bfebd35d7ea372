/*
 * XOR stream cipher. setKey expands the first 20 key bytes into three word tables with a
 * SHA-1-style compression, then generates a 4096-byte keystream window from them. xorBuffer XORs
 * data byte by byte with that window and keeps its position in the state between calls, so
 * consecutive calls continue the same keystream. setKey must run before xorBuffer; advanceKey
 * sends the next byte back to the window's start.
 */
package unnamed;

public final class StreamCipher extends XorCipher {
	private InflaterState state = new InflaterState();

	private boolean started = false;

	private static int rotr2(int x) {
		return (x >>> 2) | (x << 30);
	}

	private static int rotr9(int x) {
		return (x >>> 9) | (x << 23);
	}

	private static int rotr27(int x) {
		return (x >>> 27) | (x << 5);
	}

	/**
	 * Big-endian: the byte at i is the most significant.
	 */
	private static int readWord(byte[] bs, int i) {
		return ((bs[(i) + 0] << 24)|(bs[(i) + 1] <<16)|(bs[(i) + 2] << 8)|(bs[(i) + 3]));
	}

	/**
	 * Uses bs[0..19] as the five chaining words and a block whose first word is firstWord and
	 * whose other words are zero. The five results go into out[0..4], and the return value is
	 * always 0.
	 */
	private static int compressSha1(byte[] bs, int firstWord, int[] out) {
		int w[] = new int[80];
		int h0 = readWord(bs, 0);
		int h1 = readWord(bs, 4);
		int h2 = readWord(bs, 8);
		int h3 = readWord(bs,12);
		int h4 = readWord(bs,16);

		w[0] = firstWord;
		int i;
		for (i = 1; i < 16; i++) {
			w[i] = 0;
		}

		for (i = 16; i < 80; i++) {
			// Each schedule word XORs four earlier ones, so with only w[0] nonzero the whole
			// schedule depends on firstWord alone.
			w[i] = w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16];
		}

		int a = h0;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;

		for (i = 0; i < 20; i++) {
			int temp = rotr27(a) + ((b & c) | (~b & d)) + e + w[i] + 0x5A827999;
			e = d;
			d = c;
			c = rotr2(b);
			b = a;
			a = temp;
		}

		for ( ; i < 40; i++) {
			int temp = rotr27(a) + (b ^ c ^ d) + e + w[i] + 0x6ED9EBA1;
			e = d;
			d = c;
			c = rotr2(b);
			b = a;
			a = temp;
		}

		for ( ; i < 60; i++) {
			int temp = rotr27(a) + ((b & c) | (b & d) | (c & d)) + e + w[i] - 0x70E44324;
			e = d;
			d = c;
			c = rotr2(b);
			b = a;
			a = temp;
		}

		for ( ; i < 80; i++) {
			int temp = rotr27(a) + (b ^ c ^ d) + e + w[i] - 0x359D3E2A;
			e = d;
			d = c;
			c = rotr2(b);
			b = a;
			a = temp;
		}

		out[0] = (h0 + a);
		out[1] = (h1 + b);
		out[2] = (h2 + c);
		out[3] = (h3 + d);
		out[4] = (h4 + e);
		return 0;
	}

	public final void setKey(byte[] key, int offset) {
		// Table sizes follow from the indexing below: litLenTable is read at 0 to 511, distTable
		// at 0 to 255 and codeLenTable at 0 to 15.
		InflaterState st = state;
		// SHA-1
		{
			int[] hash = new int[5];
			int i;

			for (i = 0; i < 510; i += 5) {
				compressSha1(key, i / 5, st.litLenTable);
			}

			compressSha1(key, 102, hash);
			for (int j = 0; j < 2; j++) {
				st.litLenTable[510+j] = hash[j + 0];
			}

			compressSha1(key, 819, hash);
			for (int j = 0; j < 4; j++) {
				st.distTable[j] = hash[j+1];
			}

			for (i = 4; i < 254; i += 5) {
				compressSha1(key, (i + 4096) / 5, st.distTable);
			}

			compressSha1(key, 870, hash);
			for (int j = 0; j < 2; j++) {
				st.distTable[254+j] = hash[j+0];
			}

			compressSha1(key, 1638, hash);
			for (int j = 0; j < 3; j++) {
				st.codeLenTable[j] = hash[j+2];
			}

			for (i = 3; i < 13; i += 5) {
				compressSha1(key, (i + 8192) / 5, st.codeLenTable);
			}

			compressSha1(key, 1641, hash);
			for (int j = 0; j < 3; j++) {
				st.codeLenTable[13+j] = hash[j+0];
			}
		}
		// The window is generated for counter 0. windowPos ends at 0, so the first xorBuffer byte
		// uses the window's first byte.
		st.outCount = 0;
		st.sizeBits = 0;
		st.windowPos = 4096;

		int counter = st.outCount;
		byte[] window = st.window;
		int pos = 0;
		int x = 0, x0 = 0, x1 = 0, x2 = 0;

		// fill the 4096-byte keystream window, 1024 bytes per round
		for (int i = 0; i < 4; i++) {
			// Each round mixes the counter, rotated right by 0, 8, 16 and 24 bits, with four
			// consecutive codeLenTable words.
			x = counter ^ st.codeLenTable[i*4];
			x0 = ((counter >>>  8)|(counter << 24)) ^ st.codeLenTable[i*4+1];
			x1 = ((counter >>> 16)|(counter << 16)) ^ st.codeLenTable[i*4+2];
			x2 = ((counter >>> 24)|(counter <<  8)) ^ st.codeLenTable[i*4+3];

			for (int j = 0; j < 2; j++) {
				// The mask 0x7fc keeps bits 2 to 10, so dividing by 4 gives a table index from 0
				// to 511; for x = 0x12345678 that is 0x678 / 4 = 414.
				int a = x0 + st.litLenTable[((x & 0x7fc) / 4)];
				int b = rotr9(x);
				int c = x1 + st.litLenTable[((a & 0x7fc) / 4)];
				int d = rotr9(a);
				int e = x2 + st.litLenTable[((c & 0x7fc) / 4)];
				int f = rotr9(c);
				int g = b + st.litLenTable[((e & 0x7fc) / 4)];
				int h = rotr9(e);
				x = g;
				x0 = d;
				x1 = f;
				x2 = h;
			}

			// Saves the mixed words; each of the 64 steps below adds a pair of them back into r0
			// and r2, alternating pairs by step parity.
			int xx0 = x0, xx1 = x1, xx2 = x, xx3 = x2;

			int a = x0 + st.litLenTable[((x & 0x7fc) / 4)];
			int b = rotr9(x);
			int c = x1 + st.litLenTable[((a & 0x7fc) / 4)];
			int r1 = rotr9(a);
			int e = x2 + st.litLenTable[((c & 0x7fc) / 4)];
			int r2 = rotr9(c);
			int r0 = b + st.litLenTable[((e & 0x7fc) / 4)];
			int r3 = rotr9(e);

			for (int j = 0; j < 64; j++) {
				int p0 = r0 & 0x7fc;
				int v0 = r1 + st.litLenTable[p0 / 4];
				int w0 = rotr9(r0);
				int v1 = v0 ^ w0;
				int p1 = v1 & 0x7fc;
				int v2 = r2 ^ st.litLenTable[p1 / 4];
				int w1 = rotr9(v1);
				int v3 = v2 + w1;
				int p2 = (p0 + v3) & 0x7fc;
				int v4 = r3 + st.litLenTable[p2 / 4];
				int w2 = rotr9(v3);
				int v5 = v4 ^ w2;
				int p3 = (p1 + v5) & 0x7fc;
				int v6 = w0 ^ st.litLenTable[p3 / 4];
				int w3 = rotr9(v5);
				int v7 = v6 + w3;
				int p4 = (p2 + v7) & 0x7fc;
				int v8 = w1 ^ st.litLenTable[p4 / 4];
				int w4 = rotr9(v7);
				int p5 = (p3 + v8) & 0x7fc;
				int v9 = w2 + st.litLenTable[p5 / 4];
				r1 = rotr9(v8);
				int v10 = w3 ^ st.litLenTable[((p4 + v9) & 0x7fc) / 4];
				int w5 = rotr9(v9);
				int v11 = w4 + st.litLenTable[((p5 + v10) & 0x7fc) / 4];
				r3 = rotr9(v10);

				// Each step writes four little-endian words, 16 bytes, each combined with the next
				// distTable word, so 64 steps use all 256 distTable words.
				writeWord(r1 + st.distTable[j*4], pos, window);
				pos += 4;
				writeWord(w5 ^ st.distTable[j*4+1], pos, window);
				pos += 4;
				writeWord(r3 + st.distTable[j*4+2], pos, window);
				pos += 4;
				writeWord(v11 ^ st.distTable[j*4+3], pos, window);
				pos += 4;

				if ((j & 1) != 0) {
					r0 = v11 + xx2;
					r2 = w5 + xx1;
				} else {
					r0 = v11 + xx3;
					r2 = w5 + xx0;
				}
			}
		}

		st.outCount++;
		st.windowPos = 0;
	}

	public final void advanceKey() {
		state.outCount = state.sizeBits;
		state.windowPos = 4096;
	}

	/**
	 * Little-endian: the low byte goes to bs[pos].
	 */
	private static final void writeWord(int value, int pos, byte[] bs) {
		bs[(pos) + 0] = (byte)(value);
		bs[(pos) + 1] = (byte)(value >> 8);
		bs[(pos) + 2] = (byte)(value >> 16);
		bs[(pos) + 3] = (byte)(value >>> 24);
	}

	public final void xorBuffer(byte[] bs, int offset, int length) {
		InflaterState st = state;
		int wt;
		for (int i = 0; i < length; i++) {
			// At 4096 the position wraps to 0, so the same window is reused from its start.
			if ((wt = st.windowPos) >= 4096) {
				wt = 0;
				st.windowPos = 0;
			}
			bs[i + offset] ^= st.window[wt];
			st.windowPos++;
		}
	}

	/**
	 * Delegates to xorBuffer and shares its window position.
	 */
	public final void apply(byte[] bs, int offset, int length) {
		xorBuffer(bs, offset, length);
	}
}
