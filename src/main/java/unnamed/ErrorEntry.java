/*
 * A named value that can instead wrap a property entry, in which case the name is null and the
 * index is -1.
 */
package unnamed;

final class ErrorEntry extends NamedValue
{
  PropertyInfo entry=null;

  public ErrorEntry(String name,int index)
  {
    super(name,index);
  }

  public ErrorEntry(PropertyInfo entry2)
  {
    super(null,-1);
    entry=entry2;
  }

}
