/*
 * Wraps bytes that PathUtil.fromHex decodes from text, with a position starting at zero.
 */
package unnamed;

public final class ByteCursor {
 public int position = 0;

	public byte[] data;

  public ByteCursor(final String text) {
    this.data = PathUtil.fromHex(text);
  }
}
