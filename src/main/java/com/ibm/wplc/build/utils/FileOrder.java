package com.ibm.wplc.build.utils;

import java.util.Vector;

public class FileOrder {
	
	/**
	 * Sorts the filenames into descending order.  This algorithim starts with the deepest
	 * filename set and works it's way up to the root.  Useful when needing to empty a directory
	 * then an empty way to sort the data.
	 * @param filenames the filenames to sort
	 * @return the sorted filenames, or null if there are none
	 */
	public static String[] sortDescending(String filenames[]) {
		
		Vector files = new Vector();
		Vector filesSorted = new Vector();
		String retVal[] = null;
		
		if (filenames != null) {
			for (int i = 0 ; i < filenames.length; i++) {
				files.add(filenames[i]);
			}
			
			while(!files.isEmpty()) {
				int deepest = 0;
				int indexToRemove = 0;
				// Find the deepest filename
				for (int i = 0; i < files.size(); ++i) {
					String file = (String)files.elementAt(i);
					int currentDepth = 0;
					file = file.replace('\\','/');
					// Depth is the number of separators after backslashes become slashes; for
					// example "a\\b/c" has depth 2.
					for (int j = 0; j < file.length(); ++j) {
						if (file.charAt(j) == '/') {
							currentDepth++;
						}
					}
					// Strict comparison means ties keep the earliest entry, and depth-0 names come
					// out in their original order once deeper ones are gone.
					if (deepest < currentDepth) {
						indexToRemove = i;
						deepest = currentDepth;
					}
				}
				
				// Each pass picks the deepest remaining name, so the sort is quadratic in the
				// number of names.
				filesSorted.add(files.remove(indexToRemove));
			}
		}
		// Both null input and an empty array give null, never an empty array.
		if (!filesSorted.isEmpty()) {
			retVal = new String[filesSorted.size()];
			filesSorted.copyInto(retVal);
		}
		
		return retVal;
		
	}
	
	/**
	 * Sorts the filenames into ascending order.  This algorithim starts at the base filename
	 * and works its way down to the deepest directory.
	 * 
	 * @param filenames the filenames to sort
	 * @return the sorted filenames, or null if there are none
	 */
	public static String[] sortAscending(String filenames[]) {
		String ascending[] = null;
		
		if (filenames != null) {
			String descending[] = sortDescending(filenames);
			if (descending != null) {
				ascending = new String[descending.length];
				int indexOffset = descending.length - 1;
				// This reverses the descending result, so names of equal depth also come out in
				// reverse order.
				for (int i = indexOffset ; i >= 0; --i) {
					ascending[indexOffset - i] = descending[i];
				}
			}
			
		}
		
		return ascending;
		
	}
}
