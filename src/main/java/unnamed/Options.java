/*
 * Holds no state, and the constructor's flag is ignored.
 */
package unnamed;

public class Options
{
  public Options(boolean flag)
  {
  }
}
