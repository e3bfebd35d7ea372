/*
 * A Hashtable of properties filled from key/value pairs read off a stream. Its lookups either
 * throw on a missing or non-numeric value or fall back to an empty string or 0.
 */
package unnamed;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyTable extends Hashtable
{

  public PropertyTable(int i)
  {
    // The argument is ignored: the initial capacity is always 20.
    super(20);
  }

  public PropertyTable()
  {
  }

  public final String getRequired(String s)
  {
    Object obj=get(s);
    if   (obj==null)
      throw new RuntimeException("Eigenschaft \""+s+"\" "+"Nicht gefunden"+"!");
    return obj.toString();
  }

  public final String getOrDefault(String s)
  {
    Object obj=get(s);
    if   (obj==null)
      return "";
    else
      return obj.toString();
  }

  public final int getInt(String s)
  {
    String s1=getRequired(s);
    try
    {
      return Integer.parseInt(s1);
    }
    catch (Exception exception)
    {
      throw new RuntimeException("Eigenschaft \""+s+"\" "+"ist keine ganze Zahl"+"!");
    }
  }

  public final int getIntOrDefault(String s) {
      String s1;
      // getOrDefault never returns null, so only the empty check and the parse matter; for example
      // "12x" gives 0.
      if ((s1 = getOrDefault(s)) == null) {
          return 0;
      }

      if (s1.length() == 0) {
          return 0;
      }


      try {
          return Integer.parseInt(s1);
      } catch (Exception exception) {
          return 0;
      }
  }

  public final void dump(PrintStream printstream)
  {
    Enumeration enumeration=keys();
    while   (enumeration.hasMoreElements())
    {
      Object obj=enumeration.nextElement();
      printstream.println(obj+"="+get(obj));
    }

  }

  public final void load(InputStream inputstream) throws java.io.IOException
  {
    LineReader propertyreader=new LineReader(inputstream);
    // Reading stops at the first null pair, and a repeated key keeps the last value read.
    for   (String pair[]=propertyreader.readPair(); pair!=null; pair=propertyreader.readPair())
      put(pair[0],pair[1]);
  }

}
