/*
 * Keeps a mutable string made at construction, and FindLocations takes an annotation and a library
 * document but its body does nothing with either.
 */
package quabevio.melvovio.activities.annotations;

import unnamed.Annotation;
import unnamed.LibraryDocument;
import unnamed.MutableString;

public class AnotationUpdateParserListener
{
	private MutableString the_word;
	
	public AnotationUpdateParserListener()
	{
		super();
		this.the_word = new MutableString();
	}
	
	public void FindLocations(final Annotation annotation, final LibraryDocument library_document)
	{
		
	}
}
