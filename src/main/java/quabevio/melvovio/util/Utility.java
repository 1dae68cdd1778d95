package quabevio.melvovio.util;

import java.util.ArrayList;

import unnamed.Listener;
import unnamed.SortableList;

public class Utility {

	private Utility() {
	}

	private static Utility singletonObject;

	/** 
	 * Use this method to clean up the Title for display! 
	 * @param title - The original title
	 * @return cleaned up title
	 */
	public String cleanUpTitle(String title) {
		StringBuilder sb = new StringBuilder();

		if (title.length() < 2) {
			return title;
		}

		char tempChar = title.charAt(1);
		boolean nospacing = false;

		if (tempChar >= 'A' && tempChar <= 'Z'){
			nospacing = true;
		}


		if (!nospacing) {
			// insert a space before capitals and digits after the second character
			for (int i = 0; i < title.length(); i++) {
				tempChar = title.charAt(i);
				if (i > 1 && tempChar != ' ') {
					if ((tempChar >= 'A' && tempChar <= 'Z') || (tempChar >= '0'
							&& tempChar <= '9')) {
						sb.append(' ');
					}
				}

				//we don't want underlines!
				if (tempChar != '_') {
					sb.append(tempChar);
				}
			}

		} else {
			return title;
		}

		return sb.toString();
	}

	
	public static synchronized Utility Instance(){
		if (singletonObject == null){
			singletonObject = new Utility();
		}

		return singletonObject;
	}
	
	public static<T> ArrayList<T> getRealArrayList(SortableList<? extends Listener> source)
	{
		ArrayList<T> ret = new ArrayList<>(source.size());
		for(int x = 0; x < source.size(); x++)
		{
			Listener l = source.getAt(x);
			ret.add((T) l);
		}

		return ret;
	}
}
