/*
 * Abstract store that saves and looks up an account user name and password by domain name;
 * subclasses supply the storage, and the shared instance comes from the IoC graph. normalizeHost
 * reduces a URL or host string to a lowercase two-label domain, maps several listed hosts to the
 * account domain, and caches each result under the string it was given, so repeated lookups skip
 * the parsing.
 */
package core.otFoundation.settings;

import core.otFoundation.application.android.IoC;

import unnamed.ComparableObject;
import unnamed.OTString;
import unnamed.MutableString;
import unnamed.ObjectCache;

// Stores account credentials per domain name.
public abstract class otPasswordManager extends ComparableObject
{
	// abstract void saveCredentials(String domainName, String userName, String password)
	public abstract void saveCredentials( String domainName, String userName, String password );

	// static otPasswordManager getDefault()
	public static otPasswordManager getDefault()
	{
		return IoC.Graph().getPasswordManager();
	}
		
	// static otPasswordManager getInstance()
	public static otPasswordManager getInstance()
	{
		return getDefault();
	}

	// abstract String getUsername(String domainName)
	public abstract String getUsername( String domainName );

	// Cache of normalized hosts, keyed by the string that was normalized
	static ObjectCache urlCache = new ObjectCache();

	// abstract String getPassword(String domainName)
	public abstract String getPassword( String domainName );
	
	// static String normalizeHost(String)
	public static String normalizeHost( String domainName )
	{
		// A cached entry is returned at once, keyed by the exact input string.
		OTString string = asType( otPasswordManager.urlCache.get( domainName ), OTString.class );
		if( string != null )
		{
			return string.value;
		}

		MutableString buffer = new MutableString( domainName );
		int indexOfScheme = buffer.indexOfFrom( 0, "://" );
		
		if( indexOfScheme >= 0 )
		{
			buffer.setSubstring( indexOfScheme + 3, buffer.buffer.length() - indexOfScheme - 3 );
		}
			
		int indexOfQuery = buffer.indexOfAnyFrom( 0, "?" );

		if( indexOfQuery > 0 )
		{
			buffer.setSubstring( 0, indexOfQuery );
		}
		
		int indexOfFirstFileSlash  = buffer.indexOfFrom( 0, '/' );
		int indexOfFirstFileSlash2 = buffer.indexOfFrom( 0, '\\' );
		
		// Chooses the earlier of '/' and '\\'; if there is no '/', the backslash position is used,
		// which may be -1.
		if( (indexOfFirstFileSlash2 < indexOfFirstFileSlash && indexOfFirstFileSlash2 >= 0) || indexOfFirstFileSlash < 0 )
		{
			indexOfFirstFileSlash = indexOfFirstFileSlash2;
		}
		if( indexOfFirstFileSlash > 0 )
		{
			buffer.setSubstring( 0, indexOfFirstFileSlash );
		}

		// Keep only the last two labels of the host
		while( buffer.countChar( '.' ) > 1 )
		{
			indexOfFirstFileSlash = buffer.indexOfFrom( 0, '.' );
			// Each pass drops the first label: "a.b.Mirror.Example" becomes "b.Mirror.Example" and
			// then "Mirror.Example".
			buffer.setSubstring( indexOfFirstFileSlash + 1, buffer.buffer.length() - indexOfFirstFileSlash - 1 );
		}

		buffer.toLowerCaseInPlace();

		if( buffer.indexOfFrom( 0, "accounts.example" ) < 0 )
		{
			// After lowercasing, "mirror.example" matches here and becomes "accounts.example".
			if( (buffer.indexOfFrom( 0, "legacy.example" ) >= 0) || (buffer.indexOfFrom( 0, "staging.example" ) >= 0) || (buffer.indexOfFrom( 0, "mirror.example" ) >= 0) || (buffer.indexOfFrom( 0, "local.example" ) >= 0) )
			{
				buffer.setString( "accounts.example" );
			}
		}

		OTString ot = buffer.ToOTString();
		otPasswordManager.urlCache.put( domainName, ot );
		return ot.value;
	}
}
