/*
 * Exception raised for reading-template parsing failures that can carry an integer error code with
 * its message; the code stays 0 unless the two-argument constructor sets it.
 */
package core.otBook.dailyReading.templateParser;

import core.otFoundation.exception.otException;

public class otReadingTemplateParserException extends otException {
    protected int errorCode;

    public otReadingTemplateParserException() {
    }

    public otReadingTemplateParserException(String errorMessage) {
        super(errorMessage);
    }

    public otReadingTemplateParserException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }
}
