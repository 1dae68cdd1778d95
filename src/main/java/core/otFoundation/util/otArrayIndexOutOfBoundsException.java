/*
 * Exception for an out-of-range index, keeping the list and the offending index that were passed
 * to its constructor.
 */
package core.otFoundation.util;

import core.otFoundation.exception.otException;

import unnamed.PcList;

public class otArrayIndexOutOfBoundsException extends otException {

    protected PcList<?> array;
    protected long      index;

    public otArrayIndexOutOfBoundsException(PcList<?> inArray, long inIndex) {
        array = inArray;
        index = inIndex;
    }

}
