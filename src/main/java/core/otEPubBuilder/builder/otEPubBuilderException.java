/*
 * Exception type for ePub building; its constructors take no message, a plain String or an
 * OTString message.
 */
package core.otEPubBuilder.builder;

import core.otFoundation.exception.otException;

import unnamed.OTString;

/**
 * An exception specifically for EPub building.
 */
public class otEPubBuilderException extends otException {

	public otEPubBuilderException(){
		
	}
	public otEPubBuilderException(String message){
		super(message);
	}
	public otEPubBuilderException(OTString message){
		super(message);
	}
}
