package unnamed;

import java.math.BigInteger;

public class RsaEngine
{

	RsaEngineState	state;

	public void init(boolean forEncryption, CipherParameters param)
	{
		if (state == null)
		{
			state = new RsaEngineState();
		}
		state.key = (RsaKeyParams) param;
		// the engine always runs in encryption mode, whatever the flag says
		state.forEncryption = true;
	}

	/**
	 * Since forEncryption is always true, the input may be up to one byte over the input limit.
	 * Example: for a 1024-bit modulus the limit is 127, so 128 bytes pass.
	 */
	public byte[] processBlock(byte inBuf[], int inOff, int inLen)
	{
		if (state == null)
		{
			throw new IllegalStateException("RSA engine not initialised");
		}

		byte[] toRet = null;

		if (inLen > state.getInputLimit() + 1)
		{
			throw new DataLengthException();
		}

		if (inLen == state.getInputLimit() + 1 && !state.forEncryption)
		{
			throw new DataLengthException();
		}

		byte[] block;

		// A copy is made only for a sub-range; otherwise the caller's array is used directly.
		if (inOff != 0 || inLen != inBuf.length)
		{
			block = new byte[inLen];
			System.arraycopy(inBuf, inOff, block, 0, inLen);
		}
		else
		{
			block = inBuf;
		}

		// The input is read as an unsigned big-endian number, and its value must stay below the
		// modulus.
		BigInteger res = new BigInteger(1, block);

		if (res.compareTo(state.key.modulus) >= 0)
		{
			throw new DataLengthException();
		}

		if (state.key instanceof RsaCrtKeyParams)
		{
			// the CRT key carries no components, so they are all null here
			BigInteger
				p = null,
				q = null,
				dP = null,
				dQ = null,
				qInv = null;

			BigInteger mP, mQ, h, m;

			mP = (res.remainder(p)).modPow(dP, p);
			mQ = (res.remainder(q)).modPow(dQ, q);
			h = mP.subtract(mQ);
			h = h.multiply(qInv);
			h = h.mod(p);
			m = h.multiply(q);
			m = m.add(mQ);
			res = m;
		}
		else
		{
			res = res.modPow(state.key.exponent, state.key.modulus);
		}

		toRet = res.toByteArray();

		// The output is normalised to exactly the output limit. For a 1024-bit modulus a 129-byte
		// result with a leading zero is trimmed to 128 bytes, and a 120-byte result gets 8 leading
		// zeros.
		if (state.forEncryption)
		{
			if (toRet[0] == 0 && toRet.length > state.getOutputLimit())
			{ // have
				// ended
				// up
				// with
				// an
				// extra
				// zero
				// byte,
				// copy
				// down.
				byte[] tmp = new byte[toRet.length - 1];
				System.arraycopy(toRet, 1, tmp, 0, tmp.length);
				return tmp;
			}

			if (toRet.length < state.getOutputLimit())
			{ 		// have
				// ended
				// up
				// with
				// less
				// bytes
				// than
				// normal,
				// lengthen
				byte[] tmp = new byte[state.getOutputLimit()];
				System.arraycopy(toRet, 0, tmp, tmp.length - toRet.length, toRet.length);
				return tmp;
			}
		}
		else
		{
			if (toRet[0] == 0) 				// have ended up
				// with an extra zero
				// byte, copy down.
			{
				byte[] tmp = new byte[toRet.length - 1];
				System.arraycopy(toRet, 1, tmp, 0, tmp.length);
				return tmp;
			}
		}

		return toRet;
	}
}
