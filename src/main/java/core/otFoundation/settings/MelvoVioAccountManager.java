/*
 * Posts account requests to the account service as form bodies, reads the XML replies, and keeps
 * the results in three places: the customer id under reader setting 1232, the email and password
 * in the password manager, and the last id and server reason in fields. Those fields are written
 * by sendLoginRequest under lock and read back under the same lock by login and getStatusMessage.
 * login sends the request, saves credentials and the id on success, then tells the weakly held
 * listeners the old and new id. getCustomerId(true) and isSignedIn can send a login request with
 * the stored credentials when the saved id is missing.
 */
package core.otFoundation.settings;

import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.FlaggedText;
import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpSession;
import unnamed.IndexedIterable;
import unnamed.IntState;
import unnamed.LoginListener;
import unnamed.OTString;
import unnamed.NumericValue;
import unnamed.RandomAccessStream;
import unnamed.ServiceUrls;
import unnamed.SettingsManager;
import unnamed.StringUtil;
import unnamed.TaggedValues;
import unnamed.TextSequence;
import unnamed.TypedArray2;
import unnamed.WeakList;
import unnamed.Localizer;

// Signs in to the account service and keeps the customer id in the reader settings.
public class MelvoVioAccountManager extends ComparableObject implements NumericValue
{
	/**
	 * Filled on the first getInstance call from the IoC graph and reused after that.
	 */
	static MelvoVioAccountManager instance;

	// otPasswordManager passwordManager
	protected otPasswordManager passwordManager;

	// SettingsManager readerSettings
	protected SettingsManager readerSettings;

	// WeakList<LoginListener> listeners
	protected WeakList<LoginListener> listeners;

	// long customerId
	protected long customerId;

	// String status
	protected String status;
	
	// Object lock
	protected Object lock = new Object();

	// MelvoVioAccountManager(otPasswordManager, SettingsManager)
	private MelvoVioAccountManager( otPasswordManager passwordManager, SettingsManager readerSettings )
	{
		// Each argument is checked before it is stored, so a null password manager throws before
		// readerSettings is looked at.
		if( (passwordManager) == (null) )
		{
			throw new otArgumentNullException( "passwordManager" );
		}
		this.passwordManager = passwordManager;
		if( (readerSettings) == (null) )
		{
			throw new otArgumentNullException( "readerSettings" );
		}
		this.readerSettings = readerSettings;
		// A null status means no server reason yet, and a customerId of 0 means not signed in;
		// isSignedIn and the login result both need an id above zero.
		this.status         = null;
		this.customerId     = 0;
		this.listeners      = new WeakList<LoginListener>( LoginListener.class );
	}

	// MelvoVioAccountManager getInstance()
	public static MelvoVioAccountManager getInstance()
	{
		// Lazy lookup: later calls return the same object without asking the graph again.
		if( instance == null )
		{
			instance = IoC.Graph().AccountManager();
		}
		return instance;
	}

	public static MelvoVioAccountManager Instance()
	{
		return getInstance();
	}

	// MelvoVioAccountManager()
	public MelvoVioAccountManager()
	{
		// Uses the shared password manager and settings, so a null from either getInstance ends in
		// the constructor's otArgumentNullException.
		this ( otPasswordManager.getInstance(), SettingsManager.getInstance() );
	}

	// String getStatusMessage()
	public final String getStatusMessage()
	{
		String status;
		// The field is copied under the lock that sendLoginRequest writes it under; localizing
		// happens after the lock is released.
		synchronized (lock)
		{
			status = this.status;
		}
		// Known server reasons become localized text; any other value, such as "server error" or
		// null, is returned unchanged.
		if ( (status == "existing email") || StringUtils.equals( status, "existing email" ) )
		{
			status = Localizer.localize( "account_email_address_in_use" );
		}
		else if ( (status == "invalid email") || StringUtils.equals( status, "invalid email" ) )
		{
			status = Localizer.localize( "account_invalid_email_address_02" );
		}
		else if ( (status == "invalid credentials") || StringUtils.equals( status, "invalid credentials" ) )
		{
			status = Localizer.localize( "account_bad_account_credentials" );
		}
		else if ( (status == "missing email or password") || StringUtils.equals( status, "missing email or password" ) )
		{
			status = Localizer.localize( "account_invalid_credentials" );
		}
		return status;
	}

	// boolean login(ManagedString, ManagedString, boolean, int)
	public final boolean login( OTString email, OTString password, boolean create, int optionalSubscriptionId )
	{
		// Read from the settings without any network call, so listeners get the id from before
		// this login.
		long originalCustomerId = getCustomerId( false );

		boolean result = false;
		// With an empty email or password no request is sent, false is returned, and status and
		// settings stay as they were.
		if( (email.value.length() > 0) && (password.value.length() > 0) )
		{
			{
				result = sendLoginRequest( email, password, create, optionalSubscriptionId );
				if( (readerSettings) != (null) )
				{
					{
						SettingsManager readerSettings = this.readerSettings;

						// Batch mode brackets the settings write and the listener calls;
						// endBatchChanges runs whether or not the login succeeded.
						readerSettings.beginBatchChanges();

						OTString customerIdString = null;
						synchronized (lock)
						{
							{
								if ( result == false )
								{
									originalCustomerId = -1;
								}

								if ( result != false )
								{
									// Credentials are stored only after the server accepted them.
									passwordManager.saveCredentials( "accounts.example", email.value, password.value );

									// customerId was just set by sendLoginRequest; reading it
									// under the lock pairs with that write.
									customerIdString = OTString.fromLong( customerId );
									// 1232: setting that holds the customer id
									readerSettings.setString( 1232, customerIdString, false );
								}
							}
						}
						if ( result != false )
						{
							// The id is parsed back from the string that was saved, so listeners
							// see the stored value, e.g. customerId 42 is saved as "42" and passed
							// as 42.
							long newCustomerId = (long)StringUtil.parseLeadingLong( customerIdString.value );
							// Listeners are called after the lock is released; entries that come
							// back null are skipped.
							IndexedIterable<LoginListener> strongListeners = this.listeners.toStrongList();
							int iCustomer = 0;
							for( int cCustomer = strongListeners.Length(); iCustomer < cCustomer; ++iCustomer )
							{
								LoginListener listener = strongListeners.GetAt( iCustomer );
								if( listener != null )
								{
									listener.MelvoVioLoginHasChanged( originalCustomerId, newCustomerId );
								}
							}
						}
						readerSettings.endBatchChanges( true );
					}
				}
			}
		}
		return result;
	}

	// boolean sendLoginRequest(ManagedString, ManagedString, boolean, int)
	private boolean sendLoginRequest( OTString email, OTString password, boolean create, int optionalSubscriptionId )
	{
		boolean result = false;
		{
			long  customerId    = 0;
			String   statusMessage = null;
			boolean success = false;
			// create picks the create-account address, otherwise the sign-in address; the reply is
			// read the same way for both.
			String url           = create ? ServiceUrls.createAccountUrl() : ServiceUrls.loginUrl();
			FormUrlEncodedBody body = new FormUrlEncodedBody( true );
			{
				// Adds the newsletter and bibles fields described in addSubscriptionParams.
				addSubscriptionParams( new TaggedValues( optionalSubscriptionId ), body );

				body.setCredentials( email.getEncoding(), password.getEncoding() );
			}
			HttpSession session = new HttpSession();
			{
				HttpRequest request = new HttpRequest( HttpMethod.POST, url );
				{
					request.setBody( body );
				}
				// A null response skips parsing, so customerId stays 0, statusMessage stays null,
				// and the status becomes "server error" below.
				HttpResponse response = session.request( request );
				try
				{
					RandomAccessStream stream = (response == null) ? null : response.stream;
					if( stream != null )
					{
						try
						{
							// The reply is read only when its root is <login>; children with empty
							// text are skipped.
							otDomTree domTree = otDomParser.CreateDOMFromStream( stream );
							otXmlElement rootElement;
							if( domTree != null )
							{
								rootElement = domTree.GetRootElement();
							}
							else
							{
								rootElement = null;
							}
							if( rootElement != null )
							{
								if( rootElement.IsTagNamed( "login" ) )
								{
									IndexedIterable<otXmlNode> children = rootElement.GetChildren();
									int iChild = 0;
									for( int cChildren = children.Length(); iChild < cChildren; ++iChild )
									{
										otXmlElement child = asType( children.GetAt( iChild ), otXmlElement.class );
										if( child != null )
										{
											OTString childText = OTString.fromString( child.GetText() );
											if( childText.value.length() > 0 )
											{
												if( child.IsTagNamed( "status" ) )
												{
													// The last non-empty <status> child decides success;
													// it counts only if a positive customerId also came
													// back.
													success = childText.containsOption( "success", true );
												}
												else if( child.IsTagNamed( "reason" ) )
												{
													statusMessage = childText.value;
												}
												else if( child.IsTagNamed( "customerId" ) )
												{
													customerId = (long)StringUtil.parseLeadingLong( childText.value );
												}
											}
										}
									}
								}
							}
						}
						finally
						{
							// The stream is disposed in the inner finally and the response in the
							// outer one, so both are released even when parsing throws.
							if( stream != null )
							{
								stream.Dispose();
							}
						}
					}
				}
				finally
				{
					if( response != null )
					{
						response.Dispose();
					}
				}
			}

			synchronized (lock)
			{
				{
					// Both fields are overwritten on every call, failure included, so a failed
					// login resets customerId to whatever the reply held, often 0.
					this.customerId = customerId;
					this.status     = statusMessage;
					// Success needs both a positive id and a success status; e.g. status "success"
					// with customerId 0 gives false, and if there is no reason the status is
					// "server error".
					if( (customerId) > (0L) )
					{
						result = success;
					}
					else
					{
						if( null == (statusMessage) )
						{
							this.status = "server error";
						}
					}
				}
			}
		}
		return result;
	}

	// static void addSubscriptionParams(TaggedValues, FormUrlEncodedBody)
	private static void addSubscriptionParams( TaggedValues optionalSubscriptionId, FormUrlEncodedBody body )
	{
		String trueOrFalseValue = null;
		String trueOrFalseName  = null;
		int id = optionalSubscriptionId.getId();
		// Id 1 sends implicit consent "yes", 2 sends subscribe "yes", 3 sends subscribe "no"; any
		// other id adds no newsletter field.
		if( id == 1 )
		{
			trueOrFalseName  = "implicit_newsletter_consent";
			trueOrFalseValue = "yes";
		}
		else if( (id == 2) || (id == 3) )
		{
			id = optionalSubscriptionId.getId();
			trueOrFalseValue = (id == 2) ? "yes" : "no";
			trueOrFalseName  = "subscribe_to_newsletter";
		}

		if( trueOrFalseValue != null )
		{
			// putParam takes the value first and the field name second.
			body.putParam( trueOrFalseValue, trueOrFalseName );
		}

		// Labels are joined with commas into one "bibles" field, e.g. A and B become "A,B"; a null
		// label array adds no field.
		TypedArray2<String> subscriptionIds = optionalSubscriptionId.getLabels();
		if( subscriptionIds != null )
		{
			String bibleList = OTString.joinCharSequences( ",", subscriptionIds );
			body.putParam( bibleList, "bibles" );
		}
	}

	// static boolean sendEmailLink(ManagedString)
	public static boolean sendEmailLink( OTString email )
	{
		// Touches no fields: the result is true only when the response text contains "Email Sent",
		// and false for a null response.
		boolean result = false;
		{
			FormUrlEncodedBody body = new FormUrlEncodedBody( false );
			{
				body.putParam( email.value, "email" );
			}

			HttpSession session  = new HttpSession();
			HttpRequest request  = new HttpRequest( HttpMethod.POST, ServiceUrls.forgotPasswordUrl() );

			request.setBody( body );

			HttpResponse response      = session.request( request );

			try
			{
				{
					OTString responseString = (response == null) ? null : OTString.fromString( response.readString() );
					if( (responseString != null) && (responseString.indexOfFrom( 0, "Email Sent" ) >= 0) )
					{
						result = true;
					}
				}
			}
			finally
			{
				if( response != null )
				{
					response.Dispose();
				}
			}
		}
		return result;
	}

	// static IntState getSignInStatus(ManagedString, ManagedString)
	public static IntState getSignInStatus( OTString email, OTString credential )
	{
		// A new IntState is returned unchanged when there is no response or the root is not
		// <signIn>.
		IntState result = new IntState();

		String url        = ServiceUrls.informAnonymousSignInUrl();
		FormUrlEncodedBody body = new FormUrlEncodedBody( true );
		body.setCredentials( email.getEncoding(), credential.getEncoding() );

		HttpSession session  = new HttpSession();
		HttpRequest request  = new HttpRequest( HttpMethod.POST, url );

		request.setBody( body );

		HttpResponse response      = session.request( request );
		otXmlElement rootElement = null;
		try
		{
			RandomAccessStream stream = (response == null) ? null : response.stream;
			if( stream != null )
			{
				try
				{
					otDomTree domTree = otDomParser.CreateDOMFromStream( stream );
					if( domTree != null )
					{
						rootElement = domTree.GetRootElement();
					}
					if( rootElement != null )
					{
						if( rootElement.IsTagNamed( "signIn" ) )
						{
							IndexedIterable<otXmlNode> children = rootElement.GetChildren();

							int iChild = 0;
							for( int cChildren = children.Length(); iChild < cChildren; ++iChild )
							{
								otXmlElement child = asType( children.GetAt( iChild ), otXmlElement.class );
								if( child != null )
								{
									TextSequence childText = new OTString( child.GetText() );
									if( child.IsTagNamed( "action" ) )
									{
										// Actions map to 1 credential, 2 merge, 3 invalid login, 0
										// none; an unknown action leaves the value as it was.
										if( childText.isEqualTo( "credential_anonymous_account" ) )
										{
											result.setValue( 1 );
										}
										else if( childText.isEqualTo( "merge_anonymous_account" ) )
										{
											result.setValue( 2 );
										}
										else if( childText.isEqualTo( "invalid_login" ) )
										{
											result.setValue( 3 );
										}
										else if( childText.isEqualTo( "none" ) )
										{
											result.setValue( 0 );
										}
									}
									else if( child.IsTagNamed( "visibility" ) )
									{
										// <visibility> sets the flag only for "visible" or
										// "hidden"; other text leaves it unchanged.
										if( childText.isEqualTo( "visible" ) )
										{
											result.setFlag( true );
										}
										else if( childText.isEqualTo( "hidden" ) )
										{
											result.setFlag( false );
										}
									}
								}
							}
						}
					}
				}
				finally
				{
					if( stream != null )
					{
						stream.Dispose();
					}
				}
			}
		}
		finally
		{
			if( response != null )
			{
				response.Dispose();
			}
		}
		return result;
	}

	// FlaggedText mergeAccount(ManagedString, ManagedString)
	public final FlaggedText mergeAccount( OTString email, OTString credential )
	{
		String url            = ServiceUrls.mergeAnonymousAccountUrl();
		FormUrlEncodedBody body    = new FormUrlEncodedBody( true );
		body.setCredentials( email.getEncoding(), credential.getEncoding() );
		HttpSession session = new HttpSession();
		HttpRequest request = new HttpRequest( HttpMethod.POST, url );

		request.setBody( body );

		HttpResponse response = session.request( request );
		try
		{
			// The parser disposes the stream; this finally then disposes the response, whether
			// parsing returned or threw.
			return parseAccountResponse( response, "merge" );
		}
		finally
		{
			if( response != null )
			{
				response.Dispose();
			}
		}
	}

	// FlaggedText createAccount(ManagedString, ManagedString, TaggedValues)
	public final FlaggedText createAccount( OTString email, OTString credential, TaggedValues optionalSubscriptionId )
	{
		String url = ServiceUrls.credentialAnonymousAccountUrl();
		FormUrlEncodedBody body = new FormUrlEncodedBody( true );
		{
			body.setCredentials( email.getEncoding(), credential.getEncoding() );
			// Credentials go in first, then the same subscription fields that login sends.
			addSubscriptionParams( optionalSubscriptionId, body );
		}

		HttpSession session = new HttpSession();
		HttpRequest request = new HttpRequest( HttpMethod.POST, url );
		
		request.setBody( body );
		
		HttpResponse response = session.request( request );
		try
		{
			// Same reply format as mergeAccount, but the root must be <credential>.
			return parseAccountResponse( response, "credential" );
		}
		finally
		{
			if( response != null )
			{
				response.Dispose();
			}
		}
	}

	// static FlaggedText parseAccountResponse(HttpResponse, String)
	private static FlaggedText parseAccountResponse( HttpResponse response, String rootTag )
	{
		String statusMessage = null;
		String statusCode = null;
		boolean success  = false;

		RandomAccessStream stream = (response == null) ? null : response.stream;
		otDomTree domTree = null;
		try
		{
			// The stream is disposed as soon as the tree is built, before any element is read.
			domTree = otDomParser.CreateDOMFromStream( stream );
		}
		finally
		{
			if( stream != null )
			{
				stream.Dispose();
			}
		}

		otXmlElement rootElement;
		if( domTree != null )
		{
			rootElement = domTree.GetRootElement();
		}
		else
		{
			rootElement = null;
		}
		if( rootElement != null )
		{
			// A root with another tag, or no tree, gives FlaggedText(false, null, null).
			if( rootElement.IsTagNamed( rootTag ) )
			{
				IndexedIterable<otXmlNode> children = rootElement.GetChildren();
				int iChild = 0;
				for( int cChildren = children.Length(); iChild < cChildren; ++iChild )
				{
					otXmlElement child = asType( children.GetAt( iChild ), otXmlElement.class );
					if( child != null )
					{
						if( child.IsTagNamed( "success" ) )
						{
							IndexedIterable<otXmlNode> grandChildren = child.GetChildren();
							int iGrandChild = 0;
							for( int cGrandChildren = grandChildren.Length(); iGrandChild < cGrandChildren; ++iGrandChild )
							{
								otXmlElement grandChild = asType( grandChildren.GetAt( iGrandChild ), otXmlElement.class );
								if( grandChild != null )
								{
									if( grandChild.IsTagNamed( "message" ) )
									{
										statusMessage = grandChild.GetText();
									}
									else if( grandChild.IsTagNamed( "code" ) )
									{
										statusCode = grandChild.GetText();
									}
								}
							}
							// A <success> child sets true even with no <message> or <code>; when
							// several are present, the last <success> or <error> child decides the
							// flag.
							success = true;
						}
						else if( child.IsTagNamed( "error" ) )
						{
							IndexedIterable<otXmlNode> grandChildren = child.GetChildren();
							int iGrandChild = 0;
							for( int cGrandChildren = grandChildren.Length(); iGrandChild < cGrandChildren; ++iGrandChild )
							{
								otXmlElement grandChild = asType( grandChildren.GetAt( iGrandChild ), otXmlElement.class );
								if( grandChild != null )
								{
									if( grandChild.IsTagNamed( "message" ) )
									{
										statusMessage = grandChild.GetText();
									}
									else if( grandChild.IsTagNamed( "code" ) )
									{
										statusCode = grandChild.GetText();
									}
								}
							}
							// E.g.
							// <credential><error><message>m</message><code>c</code></error></credential>
							// gives FlaggedText(false, "m", "c").
							success = false;
						}
					}
				}
			}
		}
		return new FlaggedText( success, statusMessage, statusCode );
	}

	// void addListener(LoginListener)
	public final void addListener( LoginListener listener )
	{
		synchronized (lock)
		{
			// addUnique keeps a listener from being registered twice, so it gets one call per
			// login.
			this.listeners.addUnique( listener );
		}
	}

	public final void AddListener( LoginListener listener )
	{
		addListener( listener );
	}

	// void removeListener(LoginListener)
	public final void removeListener( LoginListener listener )
	{
		synchronized (lock)
		{
			this.listeners.remove( listener );
		}
	}

	// long getValue()
	@Override
	public final long getValue()
	{
		// Reads only the saved setting, so it never sends a network request.
		return getCustomerId( false );
	}

	// long getCustomerId(boolean)
	public final long getCustomerId( boolean isInternal )
	{
		long customerId;
		// true goes through loadCustomerId, which can send a login request with the stored
		// credentials; false only parses setting 1232 and gives 0 when it is missing.
		if( isInternal )
		{
			synchronized (lock)
			{
				customerId = loadCustomerId();
			}
		}
		else
		{
			OTString customerIdString = readerSettings.getString( 1232, (OTString)null );
			customerId = (customerIdString != null) ? (long)StringUtil.parseLeadingLong( customerIdString.value ) : 0;
		}
		return customerId;
	}

	// long loadCustomerId()
	private long loadCustomerId()
	{
		long result = 0;
		OTString customerIdString = readerSettings.getString( 1232, (OTString)null );
		// The stored credentials are checked when the setting is missing or its text matches "0".
		if( (customerIdString == null) || (customerIdString.containsOption( "0", true )) )
		{
			OTString credentialsCustomerIdString = validateStoredCredentials();
			if( credentialsCustomerIdString != null )
			{
				customerIdString = new OTString( credentialsCustomerIdString );
				// The id that comes back is written back to the setting, so a failed check stores
				// the id from that attempt, often 0.
				readerSettings.setString( 1232, customerIdString, false );
			}
		}

		if( customerIdString != null )
		{
			result = (long)StringUtil.parseLeadingLong( customerIdString.value );
		}
		return result;
	}

	// ManagedString validateStoredCredentials()
	private OTString validateStoredCredentials()
	{
		long customerId = (long)0;
		OTString email = getEmail();
		OTString credential = this.getPassword();
		// Without a stored email and password no request is made and the id stays 0.
		if( (email != null) && (0 < email.value.length()) )
		{
			if( (credential != null) && (0 < credential.value.length()) )
			{
				// A plain login with no subscription fields; it also overwrites the shared status
				// and customerId.
				if( sendLoginRequest( email, credential, false, 0 ) )
				{
					// sendLoginRequest has just written this field.
					customerId = this.customerId;
				}
			}
		}
		return OTString.fromLong( customerId );
	}

	// boolean isSignedIn()
	public final boolean isSignedIn()
	{
		{
			OTString username = getEmail();
			if( (username != null) && (0 != username.value.length()) )
			{
				OTString password = getPassword();
				if( (password != null) && (0 != password.value.length()) )
				{
					// This call can send a login request when the saved id is missing, so
					// isSignedIn may block on the network.
					if( (loadCustomerId()) > (0L) )
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	// boolean isAnonymousAccount()
	public final boolean isAnonymousAccount()
	{
		boolean result = false;

		// Reads from SettingsManager.getInstance() rather than the readerSettings passed to the
		// constructor.
		OTString customerIdString = SettingsManager.getInstance().getString( 1232, (OTString)null );
		long customerId       = (customerIdString == null) ? 0 : (long)StringUtil.parseLeadingLong( customerIdString.value );
		OTString email          = getEmail();
		// Anonymous means a positive saved id with no stored email.
		if( (customerId) > (0L) )
		{
			if( (email == null) || (0 == email.value.length()) )
			{
				result = true;
			}
		}
		return result;
	}

	// ManagedString getEmail()
	public final OTString getEmail()
	{
		// Credentials are stored under the same domain key that login saves them with.
		String username = passwordManager.getUsername( "accounts.example" );
		return username == null ? null : OTString.fromString( username );
	}

	// ManagedString getPassword()
	public final OTString getPassword()
	{
		String password = passwordManager.getPassword( "accounts.example" );
		return password == null ? null : OTString.fromString( password );
	}

	// The sync server signs in with the stored account email and password.
	public final OTString GetCurrentHotSyncUserName()
	{
		return getEmail();
	}

	public final OTString GetCurrentPasswordHash()
	{
		// Returns the stored password as it is; nothing here hashes it.
		return getPassword();
	}
}
