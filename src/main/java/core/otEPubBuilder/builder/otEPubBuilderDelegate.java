/*
 * Base callback receiver for a pub builder. Subclasses must handle error and plain messages.
 * Progress and indexed-word callbacks do nothing by default, and the exception callback only sets
 * the error flag that HasErrors reports.
 */
package core.otEPubBuilder.builder;

import core.otFoundation.exception.otException;

import unnamed.ComparableObject;
import unnamed.MutableString;
import unnamed.OTString;

public abstract class otEPubBuilderDelegate extends ComparableObject {
	protected otPubBuilder mBuilder;
	
	protected boolean _hasErrors;
	
	public otEPubBuilderDelegate(){
		super();
		_hasErrors = false;
	}
	
	/**
	 * mBuilder stays null until this is called.
	 */
	public void SetBuilder(otPubBuilder builder){
		mBuilder = builder;
	}
	
	public abstract void EPubBuilderErrorMessage(OTString description);
	public abstract void EPubBuilderMessage(OTString description);
	public void EPubBuilderProgressUpdate(float percentComplete){}
	public void DidAddWordToSearchIndex(MutableString word){}
	public void EPubBuilderException(otException ex){
		SetHasErrors(true);
	}
	
	public boolean HasErrors(){
		return _hasErrors;
	}
	public void SetHasErrors(boolean hasErrors){ _hasErrors = hasErrors; }

}
