/*
 * Eager singleton holding the most recently stored text; putText logs and overwrites it, and
 * getText returns null until something is stored.
 */
package quabevio.melvovio.util;

import unnamed.Log2;

public class TextSelectionCache {

	private static TextSelectionCache singleton = new TextSelectionCache();
	
	String cache;
	
	private TextSelectionCache(){
		
	}
	
	
	public static TextSelectionCache getInstance(){
		return singleton;
	}
	
	public void putText(String cache){
		
		Log2.getInstance().printMessage(" ---------------------- >> "+cache);
		this.cache = cache;
	}
	
	
	public String getText(){
		return cache;
	}
	
}
