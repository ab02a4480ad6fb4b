/*
 * Walks the working directory tree and strips @ParamName, @Description and @ReturnDescription
 * annotations from every .java file found. Without --apply it only prints what each changed file
 * would become; with it, files are overwritten in place. The static apply flag must be set in main
 * before the recursive walk starts, because removeInJava reads it.
 */
package test.ca.pelvirex.service;

import ca.pelvirex.java.util.IOUtil;

import java.io.File;
import java.io.IOException;

/**
 * Command-line tool for rapid removal of 
 * those irritating pre-rizn ParamName/Description attributes.
 *
 */
public class ParamNameRemover {
	public static void main(String[] params) {
		if(params.length>0 && params[0].equals("--apply")) {
			apply = true;
		} else {
			System.out.println("Specify --apply to apply the changes");
		}
		try {
			removeOccurences(new File("."));
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}		
	}
	
	private static boolean apply = false;

	/**
	 * Depth-first recursion: subdirectories are entered before later siblings are checked.
	 */
	private static void removeOccurences(File dir) throws IOException {
		File[] files = dir.listFiles();
		int x;
		File curr;
		for(x=0; x<files.length; x++) {
			curr = files[x];
			if(curr.isDirectory()) removeOccurences(curr);
			else {
				if(curr.getName().endsWith(".java")) {
					removeInJava(curr);
				}
			}
		}
	}
	
	private static void removeInJava(File curr) throws IOException {
		if(curr.getName().contains("ParamNameRemover")) return; // ignore this file
		String asStr = IOUtil.readFromFile(curr);
		boolean replaced = false;
		String currTag;
		int pos;
		int pos2;
		String[] tags = new String[] {
				"@ParamName(",
				"@Description(",
				"@ReturnDescription("
				};
		for(int i=0; i<tags.length; i++) {
			currTag = tags[i];
			pos = asStr.indexOf(currTag);
			// The search restarts from the start of the edited string after each removal, so
			// adjacent or repeated tags are all caught.
			while(pos>-1) {
				// A tag ends at the first ')' after its quoted text, which may hold a ')' of its own.
				pos2 = pos+currTag.length();
				// For @ParamName("a)b"), pos2 moves to the closing quote, so the next search finds
				// the ')' after it, not the one inside the text.
				if(asStr.startsWith("\"", pos2)) pos2 = asStr.indexOf("\"", pos2+1);
				if(pos2>-1) pos2 = asStr.indexOf(")", pos2);
				if(pos2>-1) {
					// The remainder after ')' is trimmed, so whitespace following the tag is
					// dropped along with it.
					asStr = asStr.substring(0,pos)+asStr.substring(pos2+1).trim();
					replaced = true;
				} else break; // unterminated tag
				pos = asStr.indexOf(currTag); // continue
			}
		}
		if(replaced) {
			if(apply) {
				IOUtil.write(asStr, curr);
				System.out.println("Changed: "+curr.getAbsolutePath());
			} else { 
				System.out.println("would change: "+curr.getAbsolutePath()+" to:\n"+asStr);
			}
		}
	}
}
