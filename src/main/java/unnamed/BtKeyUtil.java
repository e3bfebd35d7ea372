/*
 * Builds and converts the fixed 20-byte keys used for Bluetooth. bluetoothKey returns a key stored
 * as hex in the PROP0001 property. On first use it derives the key from the local Bluetooth
 * address, pads it with padKey and stores it. padKey, xorKeys and keyFromString all work on
 * exactly 20 bytes. toIntArray and toByteArray switch between those bytes and five little-endian
 * ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.LocalDevice;

public class BtKeyUtil
{

  /**
   * Reads exactly 20 bytes, so a shorter array throws ArrayIndexOutOfBoundsException. Each group
   * of four becomes one little-endian int, so bytes 01 02 03 04 give 0x04030201.
   */
  public static int[] toIntArray(byte[] array)
  {
    int[] result = new int[5];
    for (int i = 0; i < 5; i++)
    {
      result[i] = 0;
      for (int j = 0; j < 4; j++)
      {
        int mask = array[(i << 2) + j] & 0xFF;
        result[i] ^= mask << 8 * j;
      }
    }
    return result;
  }

  /**
   * Reverses toIntArray: each int is written as four bytes, lowest byte first. The XOR into a
   * zeroed array works as a plain store.
   */
  public static byte[] toByteArray(int[] array)
  {
    byte[] result = new byte[array.length << 2];
    for (int i = 0; i < result.length; i++)
      result[i] = 0;
    for (int k = 0; k < array.length; k++)
    {
      result[(k << 2)] = (byte)(result[(k << 2)] ^ array[k]);
      result[(k << 2) + 1] = (byte)(result[((k << 2) + 1)] ^ array[k] >>> 8);
      result[(k << 2) + 2] = (byte)(result[((k << 2) + 2)] ^ array[k] >>> 16);
      result[(k << 2) + 3] = (byte)(result[((k << 2) + 3)] ^ array[k] >>> 24);
    }
    return result;
  }

  /**
   * Repeats the input cyclically to fill 20 bytes, so 12 bytes become those 12 followed by the
   * first 8 again. Input longer than 20 bytes is shrunk by the same loop. Empty input throws
   * ArithmeticException from the modulo.
   */
  public static byte[] padKey(byte[] input)
  {
    if (input.length != 20)
    {
      int inputLen = input.length;

      byte[] tempresult = new byte[20];
      for (int counter = 0; counter < tempresult.length; counter++)
        tempresult[counter] = input[(counter % inputLen)];
      input = tempresult;
    }

    return input;
  }

  public static byte[] xorKeys(byte[] key1, byte[] key2)
  {
    byte[] result = new byte[20];
    for (int i = 0; i < 20; i++)
    {
      result[i] = (byte)(key1[i] ^ key2[i]);
    }
    return result;
  }

  /**
   * A string shorter than 20 characters is repeated cyclically, and only the first 20 characters
   * are used. Each char keeps only its low 8 bits. An empty string throws ArithmeticException.
   */
  public static byte[] keyFromString(String key)
  {
    if (key.length() < 20)
    {
      StringBuffer hlpKey = new StringBuffer();
      int origLen = key.length();

      for (int i = 0; i < 20; i++)
      {
        hlpKey.append(key.charAt(i % origLen));
      }
      key = hlpKey.toString();
    }
    byte[] result = new byte[20];
    for (int i = 0; i < 20; i++)
      result[i] = ((byte)key.charAt(i));
    return result;
  }

  public static DataOutputStream asDataOutput(OutputStream out)
  {
    return out instanceof DataOutputStream ? (DataOutputStream)out : new DataOutputStream(out);
  }

  public static DataInputStream asDataInput(InputStream in)
  {
    return in instanceof DataInputStream ? (DataInputStream)in : new DataInputStream(in);
  }

  public static byte[] bluetoothKey()
  {
    try
    {
      PropertyManager propManager = PropertyManager.getInstance();
      String propHex = propManager.getProperty("PROP0001");
      if (propHex != null)
      {
        return TextTools.fromHex(propHex);
      }
      // A 12-character address is padded by padKey to 20 bytes. Any Throwable in this method,
      // including a failed hex parse, is replaced by the message asking the user to switch on
      // Bluetooth and restart.
      String localFriendlyName = LocalDevice.getLocalDevice().getBluetoothAddress();

      int friendlyNameLen = localFriendlyName.length();
      if (friendlyNameLen > 20) { friendlyNameLen = 20;
      }
      byte[] result = new byte[friendlyNameLen];
      for (int i = 0; i < result.length; i++) {
        result[i] = ((byte)localFriendlyName.charAt(i));
      }
      result = padKey(result);

      PropertyManager.getInstance().setProperty("PROP0001", TextTools.toHex(result));

      return result; } catch (Throwable e) {
      throw rethrow(new Exception("0119 ape@map ben\u00f6tigt beim ersten Start eingeschaltenes Bluetooth.\nBitte schalte Bluetooth ein und starte dann erneut."));
    }
  }

  /**
   * The unchecked cast lets a checked exception leave without being declared. Its RuntimeException
   * return type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
