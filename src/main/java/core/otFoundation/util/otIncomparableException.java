/*
 * Exception describing a failed comparison between two typed objects, with optional attribute and
 * comparable-class details that GetErrorMessage turns into a readable message, built once and then
 * reused.
 */
package core.otFoundation.util;

import core.otFoundation.exception.otException;

import unnamed.MutableString;

public class otIncomparableException extends otException {

// -------------------------------------------------------------------------
// Data
// -------------------------------------------------------------------------

// Attributes
protected String firstType;
protected String secondType;
protected String comparableClass;
protected String attributeName;

// -------------------------------------------------------------------------
// Construction
// -------------------------------------------------------------------------

// Domain
public otIncomparableException(String inFirstType, String inSecondType, String inComparableClass, String inAttributeName) {

    firstType       = inFirstType;
    secondType      = inSecondType;
    comparableClass = inComparableClass;
    attributeName   = inAttributeName;

}

// -------------------------------------------------------------------------
// Error
// -------------------------------------------------------------------------

// Messaging
@Override
public String GetErrorMessage() {

    // The message is built on the first call only; later calls return the cached mErrorMessage.
    if (mErrorMessage == null) {

        MutableString     message;
        message = new MutableString(256);

        // The detailed form needs both type names; if either is null, the generic NULL message is
        // used even when the attribute or comparable class is set.
        if (firstType != null && secondType != null) {

            message.appendString("Tried to compare an object of type \"");
            message.appendString(firstType);
            message.appendString("\" to an object of type \"");
            message.appendString(secondType);

            if (attributeName != null) {

                message.appendString("\" on attribute \"");
                message.appendString(attributeName);

            }

            if (comparableClass != null) {

                message.appendString("\" against comparable class \"");
                message.appendString(comparableClass);

            }

            // The final quote closes whichever value was appended last, e.g. types A and B with
            // attribute x give: Tried to compare an object of type "A" to an object of type "B" on
            // attribute "x".
            message.appendChar('"');

        } else {

            message.appendString("Tried to compare NULL object(s)!");

        }

        mErrorMessage = message.buffer.toString();

    }

    return mErrorMessage;

}

}
