/*
 * Copies a list of Long ids, in order, into a new TypedList<Long> for calls that expect that type.
 */
package quabevio.melvovio.fragments.library.util;

import java.util.List;

import unnamed.TypedList;

public class CoreListCreator{

    public static TypedList<Long> createCoreListLong(List<Long> ids){
        TypedList<Long> toReturn = new TypedList<>(Long.class);
        for(Long resource : ids){
            toReturn.Append(resource);
        }
        return toReturn;
    }

}
