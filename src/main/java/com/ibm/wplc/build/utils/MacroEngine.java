package com.ibm.wplc.build.utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * The instance of a macro engine.  Each macro engine has namespace which they evaluate.
 * This is a simple symbol translation engine.
 * A word with the characters that match the regexp "${.*}" is the extent of a simple macro 
 * for symbol (regardless of portable/non-portable ant properties).
 * 
 * If the symbol exists in the namespace, it is not possible to stop that entity from being included.
 */
public class MacroEngine {
	/** The macro engine's private symbol/namepace table */
   Properties _symbols;

	/** Thrown when a ${} token in the text is not terminated */
	public static class InvalidMacroException extends Exception {
		/** Encapsulate the error message */
		InvalidMacroException(String s) { super(s);	}
	}

	/**
	 * Create a macro engine with an existing namespace
	 * @param symbols the table of symbols to use
	 */
	public MacroEngine(Properties symbols) {
		_symbols = symbols;
	}

	/**
	 * Create a macro engine with an existing namespace
	 * @param props the table of symbols to use
	 */
	public MacroEngine(Hashtable props) {
		// This starts from a fresh, empty table. The Properties constructor instead keeps the
		// caller's table, and later additions change that table.
		this();
		addProperties(props);
	}

	/**
	 * The default constructor creates an empty namespace
	 */
	public MacroEngine() {
		_symbols = new Properties();
	}

	/**
	 * Add a property name value pair to the namespace
	 * @param name the name of the value
	 * @param v the value that will be returned if name is found in the namespace
	 * @see #replace
	 */
	public void addProperty(String name,String v) {
		_symbols.setProperty(name,v);
	}
	
	/**
	 * Add a set of properties to the namespace
	 * @param xp an enumeration of Properties objs
	 */
	public void addProperties(Properties xp) {
		Iterator itr = xp.keySet().iterator();
		while(itr.hasNext()) {
			String s = (String) itr.next();
			_symbols.setProperty(s,xp.getProperty(s));
		}
	}
	
	/**
	 * Add a set of properties to the namespace
	 * @param props a table of String names and values
	 */
	public void addProperties(Hashtable props) {
		Iterator itr = props.keySet().iterator();
		while(itr.hasNext()) {
			String s = (String) itr.next();
			// Values are cast to String, so a non-String value throws ClassCastException.
			_symbols.setProperty(s,(String)props.get(s));
		}
	}

	
	/**
	 * Add a set of properties to the namespace
	 * @param xp an enumeration of Properties objs
	 */
	public void addProperties(String namespace, Properties xp) {
		Iterator itr = xp.keySet().iterator();
		while(itr.hasNext()) {
			String s = (String) itr.next();
			// A dot is appended once, so "a" and "a." both give keys like "a.x". A null namespace
			// throws NullPointerException.
			if (!namespace.endsWith(".")) namespace = namespace + ".";
			_symbols.setProperty(namespace + s,xp.getProperty(s));
		}
	}
	
	/** Extract the interesting bits of the string and evaluate it
	 *  @param line the text to process
	 *  @return the interpreted replacement string, or a modified line 
	 *          if no catches exist
	 */
	public String expand( String line ) throws InvalidMacroException {
		if( line == null ) return line;

 	    StringBuffer sb = new StringBuffer();
	    int prev = 0,
	        pos;

          // search for the next instance of $ from the 'prev' position
        while( (pos = line.indexOf("$", prev)) >= 0 )
        {
            // When pos is 0, nothing precedes the $, so there is no text to copy.
            if( pos > 0 )
                sb.append(line.substring(prev, pos));

            // A trailing $ is kept as a literal.
            if( pos == line.length()-1 )
            {
                sb.append('$');
                prev = pos+1;
            }
            else if( line.charAt(pos+1) != '{' )
            {
                // A $ not followed by { is copied along with the next character, so "$$" stays
                // "$$" and the second $ does not start a macro.
                sb.append(line.charAt(pos));
                sb.append(line.charAt(pos+1));
                prev = pos+2;
            }
            else {
				int endName = -1, from = pos;
                do {
				    // Each pass searches from after the last backslashed }, so it looks past that
				    // point; for example in "${a\\}b}" the name becomes "a\\}b".
				    endName = line.indexOf('}', from);

                    if( endName < 0 )
				        throw new InvalidMacroException("Invalid  ${} property token: " + line );
						
                   // If find a backslashed }
                   // repeat search for unbacksl-ed } after that point in the string.
				   // repeat is necessary because we are NOT going to do escaped expansion at this level
					if (line.charAt(endName - 1) == '\\') {
					   from = endName +1;
					   endName = -1;
					}
                }
				while (endName == -1  );

                // The name runs from just after "${" to the closing }, backslashed ones included.
                String name = line.substring(pos+2, endName);
                String result = _symbols.getProperty(name);
                // The value is expanded recursively, so a symbol that refers to itself recurses
                // until the stack overflows. A missing symbol stays as ${name}.
                String v       = expand(result);             
			    if(v == null) v = "${" + name + "}";

                sb.append(v);
                prev = endName+1;
            }
        }

        if( prev < line.length() ) {
        	sb.append(line.substring(prev));
        }
        
        return sb.toString();
    }

    /** expand the text, returning it unchanged if expansion fails */
	public String replace(String s) {
		// Any failure, including an unterminated ${, returns the input unchanged.
		try { return expand(s); }
		catch(Exception e)      { return s; }
	}
}
