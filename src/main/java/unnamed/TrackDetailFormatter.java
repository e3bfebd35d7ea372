package unnamed;

public class TrackDetailFormatter
{
  /**
  * @return the filename with the '#'-separated details removed
  */
  public String removeFragment (String filename)
  {
    if (filename == null) {
	  return "";
	}
    
    // Cuts from the first '#' up to the last '.'. For example, "/tracks/6/3#1942.96#1175.22.gpx"
    // becomes "/tracks/6/3.gpx".
    int pos_open = filename.indexOf('#');
    int pos_close = filename.lastIndexOf('.');
    if ((pos_open != -1) && (pos_close != -1))
    {
      String name_fragment = filename.substring(0, pos_open);
      String ext_fragment = filename.substring(pos_close);
      return name_fragment + ext_fragment;
    }
    return filename;
  }

  

  /**
   * <p>Get the "detail", ie: length, height and duration from the given track name</p>
   * <p>Example:</p>
   * <pre>/tracks/6/3#1942.96#1175.22.gpx</pre>
   * <p>becomes</p>
   * <pre>Länge:1942.96 Höhe:1175.22</pre>
   * @return a string containing the detail, "" if no details found
   */
  public String getDetail (String String2)
  {
    if (String2 == null) {
      return "";
    }
    
	try {
	  int pos_open = String2.indexOf('#');
	  int pos_close = String2.lastIndexOf('.');
	  // no detail
	  if ((pos_open == -1) || (pos_close == -1)) {
	    return "";
	  }
	  
	  // Only the text between the first '#' and the last '.' is tokenized, so the extension never
	  // becomes a detail.
	  Tokenizer stPos = new Tokenizer(
	      String2.substring(pos_open, pos_close), "#");
	  StringBuffer detail = new StringBuffer();
	  int i = 0;
	  
	  while (stPos.hasMoreTokens()) {
        if (i == 0) {
          detail.append("Länge:");
          detail.append(stPos.nextToken());
        }
        if (i == 1) {
          detail.append(" Höhe:");
          detail.append(stPos.nextToken());
        }
        if (i == 2) {
          detail.append(" Dauer:");
          detail.append(stPos.nextToken());
          break;
        }
        i++;
      }
	  return detail.toString();
	} 
	catch (Exception ex) {
      // Any failure is logged and yields "".
      Log.logException("TrackDetailView.getDetail()" + String2, ex);
    }
	return "";
  }

  
  
  
  /**
   * Replaces the extension of the destination path with the details
   * (from the first '#' on) of the source path.
   * @return the joined path, or destPath if either part is missing
   */
  public String joinFragment (String destPath, String sourcePath)
  {
    String out = destPath;
    // For example, destPath "/a/b.gpx" with sourcePath "/x/3#12.5#7.gpx" gives "/a/b#12.5#7.gpx".
    int pos_dst = destPath.lastIndexOf('.');
    int pos_src = sourcePath.indexOf('#');
    
    if ((pos_src != -1) && (pos_dst != -1)) {
      out = destPath.substring(0, pos_dst) + sourcePath.substring(pos_src);
    }
    return out;
  }
	
  
}
