/*
 * Splits delimited strings into lists, normalizes path separators and matches names against '*'
 * and '?' wildcard patterns. The split methods share the static list field: each public toVector
 * or toArrayList call first stores a fresh list there, and process then fills it and returns it.
 * wildcardMatch recurses, peeling off one wildcard or literal piece per call, and handles a
 * trailing '*' by reversing both strings with RevString.
 */
package com.ibm.wplc.build.utils;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.Project;

public class StringUtil {
	/**
	 * Holds the list being filled by the current split call; its runtime type decides whether the
	 * caller's cast to Vector or ArrayList succeeds.
	 */
	private static AbstractList list;
	
	public static Vector toVector(String s, String delimiter) {
		list = new Vector();
		return (Vector) process(s,delimiter);
	}
	public static Vector toVector(String s) {
		list = new Vector();
		return (Vector) process(s, ",");
	}
	
	public static ArrayList toArrayList(String s, String delimiter) {
			list = new ArrayList();
			return (ArrayList) process(s,delimiter);	
	}
	public static ArrayList toArrayList(String s) {
			list = new ArrayList();
			return (ArrayList) process(s, ",");	
	}
	
	private static AbstractList process( String s, String delimiter) {
		if (s == null) {
			return list;
		}
	
		// The delimiter is a set of characters and StringTokenizer skips empty tokens, so "a,,b"
		// gives "a" and "b". Trimming runs after that skip, so "a, ,b" gives "a", "" and "b".
		StringTokenizer st = new StringTokenizer(s,delimiter);
		
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			list.add(token.trim());
		}
		return list;
	}
	
	public static String replaceDots(String org) {
		return org.replace('.',File.separatorChar);
	}
	
	/**
	 * Get the good ol' wsbld property, return w/ trailing slash.
	 * 
	 * @return String - the path
	 */
	public static String getProjectRoot(Project project) {
		String pRoot = project.getProperty("wsbld"); 
		// The wsbld property must be set, or pRoot is null here. Both slash kinds become the
		// platform separator, so "a\b" turns into "a/b/" on Unix.
		pRoot = pRoot.replace('/',File.separatorChar);
		pRoot = pRoot.replace('\\', File.separatorChar);

		
		if(!pRoot.endsWith(File.separator))
			pRoot = pRoot + File.separator;
		
		return pRoot;
	}
	
	/**
	 * Answers whether toCompare fits expression, where '*' matches any run of characters and '?'
	 * matches one; a doubled "**" never matches. A substring index past the end of toCompare is
	 * caught below and yields false.
	 */
	public static boolean wildcardMatch(String expression, String toCompare) {
		try {
	
			/*
			 * if there is no wildcard char in the expression, just return
			 * true if full equal
			 */
			if (expression.indexOf("*") == -1 && expression.indexOf("?") == -1) {
				return expression.equals(toCompare);
			}
			else if (expression.startsWith("*")) {
				boolean retVal = false;
				
				if (expression.startsWith("**"))
					return false;
		
				//check if there is another '*' or '?' char in the exp
				int qmCharIndex = expression.indexOf("?", 1);
				int asCharIndex = expression.indexOf("*", 1);
				
				// charIndex is the next wildcard after the leading '*', or -1, so newExpression is
				// the literal run between them; for example "*ab?c" gives "ab".
				int charIndex = -1;
				if (qmCharIndex != -1 && asCharIndex == -1)
					charIndex = qmCharIndex;
				else if (asCharIndex != -1 && qmCharIndex == -1)
					charIndex = asCharIndex;
				else
					charIndex = Math.min(asCharIndex, qmCharIndex);
		
				String newExpression = null;
				if (charIndex == -1)
					newExpression = expression.substring(1);
				else
					newExpression = expression.substring(1, charIndex);
				
				
				// Each occurrence of that literal is tried as the point where the '*' stops; "*c"
				// against "bc" finds "c" at index 1 and then matches "c" with "c".
				int subIndex = toCompare.indexOf(newExpression);
				while (subIndex != -1) {
					if (wildcardMatch(expression.substring(1), toCompare
							.substring(subIndex))) {
						retVal = true;
						break;
					}
					subIndex = toCompare.indexOf(newExpression, subIndex + 1);
				}
				return retVal;
			} else if (expression.endsWith("*")) {
				// "ab*" against "abcd" becomes "*ba" against "dcba", which the leading-'*' branch
				// handles.
				return wildcardMatch(RevString(expression), RevString(toCompare));
			} else if (expression.indexOf("*") != -1) {
				int index = expression.indexOf("*");
				if (expression.charAt(index + 1) == '*')
					return false;
				
				String exp1 = expression.substring(0, index);
				String exp2 = expression.substring(index + 1);
				// Splits at the first '*': the left part must match the start of toCompare and
				// the rest, from that '*' on, what follows it.
				return wildcardMatch(exp1, toCompare.substring(0, exp1.length()))
									 && wildcardMatch("*" + exp2, 
									 		toCompare.substring(exp1.length()));
			} else if (expression.startsWith("?")) {
				// Drops one character from each side, so "?b" against "ab" reduces to "b" against
				// "b".
				return wildcardMatch(expression.substring(1), toCompare.substring(1));
			} else if (expression.indexOf("?") != -1) {
				int	index = expression.indexOf("?");
				if ( wildcardMatch(expression.substring(0, index), toCompare.substring(0, index)) &&
					 wildcardMatch(expression.substring(index), toCompare.substring(index)))
					return true;
					
				return false;
			} else if (    (expression.equals("") && toCompare.equals(""))
						|| (expression.equals("*"))
						|| (expression.equals("?") && toCompare.equals("?"))
						) 
				return true;
		} catch (StringIndexOutOfBoundsException oobe) { 
			//keep falling through...
		}
		
		return false;
	}
	
	/**
	 * "abc" gives "cba".
	 */
	protected static String RevString(String toReverse) {
		String ret = new String();
		for (int i=toReverse.length()-1; i>=0; i--)
			ret +=toReverse.charAt(i);
		return ret;
	}
	
	/**
	 * Unlike getProjectRoot, this appends the separator only when addToEnd is true and the
	 * separator is missing.
	 */
	public static String PathFix(String path, boolean addToEnd) {
		path = path.replace('/',File.separatorChar);
		path = path.replace('\\', File.separatorChar);
		
		if (addToEnd && !path.endsWith(File.separator))
			path +=File.separator;
			
		return path;
	}
	
	public static String PathFix(String path) {
		return PathFix(path, false);
	}
	
}
