/*
 * Passes objects between fragments by id. put stores an object and returns a new id, e.g. 16, 32,
 * 48 in turn, so 0 is never issued. get hands the object back once and removes it, so a second get
 * with the same id returns null.
 */
package quabevio.melvovio.fragments.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentParamMailBox
{
	public static String PARAM_ID_KEY = "PARAM_ID_KEY";
	
	static Map<Long, Object> map = new LinkedHashMap<Long, Object>();

	static long id = 0;
	private static long generateID()
	{
		id = id + 16;
		return id;
	}
	
	public static long put( Object data )
	{
		long id = generateID();
		map.put(id, data);
		
		return id;
	}
	
	public static Object get( long id )
	{
		Object temp = map.get(id);
		map.remove(id);
		return temp;
	}
}
