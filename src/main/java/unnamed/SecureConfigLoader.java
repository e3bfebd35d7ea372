/*
 * Derives a data block and a checksum from bluetoothKey(). The padded key is XORed word by word
 * with fixed masks and, if requested, mixed with the patch text. The size field is then set to the
 * XOR of every word of the padded result.
 */
package unnamed;

public final class SecureConfigLoader extends BtKeyUtil
{

  public static ByteChunk loadCredentials(boolean loadPatch)
  {
    String pathToPatch=null;
    if(loadPatch)
    {
      pathToPatch=PatchInfo.readPatchText();
    }
    ByteChunk chunk=new ByteChunk();
    byte[] initKey=padKey(padKey(bluetoothKey()));
    {
      int[] validatorParts=toIntArray(initKey);
      validatorParts[0]^=0xC3D2E1F0;
      validatorParts[1]^=0x8796A5B4;
      validatorParts[2]^=0x4B5A6978;
      validatorParts[3]^=0x0F1E2D3C;
      validatorParts[4]^=0x4B5A6978;
      chunk.data=toByteArray(validatorParts);
    }
    if(pathToPatch!=null)
    {
      // Mix the patch text into the key
      byte[] keyToUse=keyFromString(pathToPatch);
      chunk.data=xorKeys(keyToUse,chunk.data);
    }
    byte[] pweirdKey=padKey(chunk.data);
    int[] ints=toIntArray(pweirdKey);
    int xor=0;
    for(int i=0;i<ints.length;i++)
    {
      xor^=ints[i];
    }
    chunk.size=xor;
    return chunk;
  }
}
