/*
 * Holds a list of strings that are unescaped on construction and joined with ';' by toString, each
 * entry escaped again. getLine returns the entry at an index, or null at or past the end.
 */
package unnamed;

public final class EscapedStringList{
	private String[] tokens=null;

	/**
	 * ';' separates entries in toString, so it becomes \x and a newline becomes \n. A backslash is
	 * doubled.
	 */
	private static String escape(String s){
		StringBuffer b=new StringBuffer();
		for( int i=0, j=s.length();i<j;i++){
			switch( s.charAt(i)){
				case ('\\'): b.append("\\\\");break;
				case ( ';'): b.append("\\x");break;
				case ('\n'): b.append("\\n");break;      
				default: b.append(s.charAt(i));
			}
		}
		return b.toString();
	} 
	/**
	 * Reverses escape. The loop stops before the last character so that every backslash has a
	 * following character; an unknown escape keeps its backslash. For example, a\xb becomes a;b.
	 */
	private static String unescape(String s){
		StringBuffer b=new StringBuffer();
		int i=0;
		int j=s.length()-1;
		for(;i<j;i++){
			char currentChar=s.charAt(i);
			if( currentChar=='\\'){
				switch( s.charAt(i+1)){
					case ('\\'): b.append('\\');break;
					case ('x'): b.append(";");break;
					case ('n'): b.append("\n");break;
					default:             	 
						b.append('\\');
						b.append(s.charAt(i+1));                              	 
					}
				i++;
			} else {
				b.append(currentChar);
			}
		}
		// the last character is appended only when it was not part of an escape sequence
		if (i==j) b.append(s.charAt(j));
		return b.toString();                            
	}

	public String getLine(int id){
		if (id>=tokens.length) return null;
		return tokens[id];
	}

	private EscapedStringList(String[] tokens, int start){
		this.tokens=new String[tokens.length-start];
		for(int i=start;i<tokens.length;i++) this.tokens[i-start]=unescape(tokens[i]);
	}

	public EscapedStringList(String singleLine){
		this(new String[]{singleLine}, 0);
	}

	public String toString(){
		StringBuffer b=new StringBuffer();
		for(int i=0,j=tokens.length;i<j;i++){
			if (i!=0) b.append(";");
			b.append(escape(getLine(i)));
		}
		return b.toString();
	}
	/**
	 * Returns null for a null array or a start past its end. A start equal to the length gives an
	 * empty list.
	 */
	static EscapedStringList fromArray(String[] lines, int start){
		return (lines==null || lines.length-start<0) ?
				null                                     :
				new EscapedStringList(lines, start);
	}
}
