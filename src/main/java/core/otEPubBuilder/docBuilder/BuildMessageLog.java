/*
 * Keeps an in-memory log of the error, warning and info messages raised during a document build,
 * and forwards each one as a formatted notification through otNotificationCenter. Every Add*Msg
 * method takes a slot from GetNextMsg and fills in the line number, the book/chapter/verse where
 * given, the text and a type code (0 error, 1 warning, 2 info). It then calls LogEventNow and
 * posts a notification named "Error", "DocBuilderWarning" or "DocBuilderInfo". Error and warning
 * totals are counted as messages arrive, while the info total is found by scanning the stored
 * entries. Instance gives a shared log, but the public constructor can still make separate ones.
 */
package core.otEPubBuilder.docBuilder;

import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;
import unnamed.MutableString;
import unnamed.VerseLocation;

/**
 * message logging class
 */

public class        BuildMessageLog     extends       ComparableObject
{	
// declaration section
	static BuildMessageLog  mInstance;		              // singleton instance
	/**
	 * Preallocated store; slots at or beyond mNumberMessages are blank placeholders whose msg is
	 * null.
	 */
	protected MessageLogEntry[]   mMessages;	              // message vector
	protected int              mNumberMessages;	              // number of messages
	/**
	 * Capacity of mMessages, which grows in steps of 1000.
	 */
	protected int              mMessagesSize;                         // number messages allocated
	/**
	 * Set by either AddErrorMsg overload and never cleared in this class, so it stays true for the
	 * life of the log.
	 */
	protected boolean          mAnyErrors;		//  was there an error?
	protected int              mNumberWarnings;  //  number of warnings reported
	protected int              mNumberErrors;  //  number of errors reported
	/**
	 * Overflow entry, made on the first GetNextMsg call; every message past the storage limit is
	 * written into this single object, each overwriting the last.
	 */
	protected  MessageLogEntry    temp_msg;


	public
      static BuildMessageLog  Instance ()
	{
		// Created on the first call; every later call returns the same object.
		if (mInstance == null)
		{
			mInstance = new BuildMessageLog ();
		}
		return mInstance;
	}

	public	BuildMessageLog ()
	{
        // Each slot is filled with an empty entry, so GetNextMsg can hand out an existing object
        // without allocating.
        mMessages = new MessageLogEntry[1000];
        mNumberMessages = 0;
        mMessagesSize = 1000;
              {
                int ii = 0;
                while ( (ii < 1000) )
                {
                   mMessages[ii] = new MessageLogEntry();
                   mMessages[ii].msg =  null;
                   ii = (ii + 1);
                }
              }
        mAnyErrors = false;
        mNumberWarnings = 0;
        mNumberErrors = 0;
        temp_msg = null;
// End constructor
	}

	public
      MessageLogEntry GetNextMsg ()
	{
        // Made before the limit check so the overflow entry exists whenever it has to be returned.
        if (temp_msg == null)
        {
            temp_msg = new MessageLogEntry();
            temp_msg.msg =  null;
        }
        // At most 200000 messages are stored; past that, the Add methods still post notifications
        // and update the error and warning totals, but the text goes only into temp_msg.
        if ( (mNumberMessages < 200000) )
        {
           // Example: with 1000 messages stored and a capacity of 1000, the array grows to 2000,
           // the first 1000 entries are copied and the rest stay blank.
           if ( (mNumberMessages >= mMessagesSize) )
           {
              // grow the message vector by another 1000 entries
              mMessagesSize = (mMessagesSize + 1000);
              MessageLogEntry[] messages=new MessageLogEntry[mMessagesSize];
              {
                 int ii = 0;
                 while ( (ii < mMessagesSize) )
                 {
                    messages[ii] = new MessageLogEntry();
                    messages[ii].msg =  null;
                    ii = (ii + 1);
                 }
              }
              {
		       // Fields are copied into new entry objects, so an entry obtained before the array
		       // grew is no longer the one held in the log.
		       for ( int ii = 0;  ii < mNumberMessages; ii = (ii + 1) )
		       {
		         messages[ii].context = mMessages[ii].context;
                        messages[ii].lineNum = mMessages[ii].lineNum;
                        messages[ii].mBook = mMessages[ii].mBook;
                        messages[ii].mChapter = mMessages[ii].mChapter;
                        messages[ii].mVerse = mMessages[ii].mVerse;
                        messages[ii].msg = mMessages[ii].msg;
                        messages[ii].msgType = mMessages[ii].msgType;
		       }// end for
                 mMessages = messages;
              }
           }// end if
           mNumberMessages = (mNumberMessages + 1);
           // Returns the slot just counted; the caller fills in its fields.
           return mMessages[mNumberMessages-1];
        }// end if
// the following is used as a blackhole to capture calls beyond the message limit
        return temp_msg;
// End GetNextMsg
	}


	public  // send the message to a notification tray
      void   AddErrorMsg  (String theMessage,   int lineNum, int[] charRange)
	{
        MutableString msg = new MutableString();
        MessageLogEntry msg_entry = GetNextMsg();
        msg_entry.context =  null;
        msg_entry.lineNum = lineNum;
        msg_entry.msg = new MutableString(theMessage);
        msg_entry.msgType = 0;
        LogEventNow ( "ERROR",  theMessage,  lineNum);
        // Example text: "Error at line: 12 - " followed by the message.
        msg.appendString ("Error at line: ");
        msg.appendInt (lineNum);
        msg.appendString (" - ");
        msg.appendString (theMessage);
        otNotificationCenter.Instance().PostNotification(this, "Error", msg);
        mAnyErrors = true;
        mNumberErrors = mNumberErrors + 1;
	}


	public  void   AddErrorMsg  (String theMessage,   int lineNum, int theBook, int theChapter, int theVerse)
	{
        MutableString msg = new MutableString();
        MessageLogEntry msg_entry = GetNextMsg();
        msg_entry.context =  null;
        msg_entry.lineNum = lineNum;
        msg_entry.mBook = theBook;
        msg_entry.mChapter = theChapter;
        msg_entry.mVerse = theVerse;
        msg_entry.msg = new MutableString(theMessage);
        msg_entry.msgType = 0;
        LogEventNow ( "ERROR",  theMessage,  lineNum);
        {
          // Adds the formatted verse, giving "Error at line: 12 - verse: " then the location, " -
          // " and the message.
          VerseLocation loc=new VerseLocation(theBook, theChapter, theVerse);
          msg.appendString ("Error at line: ");
          msg.appendInt (lineNum);
          msg.appendString (" - verse: ");
          msg.appendMutable(loc.toFormattedText(false));
          msg.appendString (" - ");
          msg.appendString (theMessage);
        }
        otNotificationCenter.Instance().PostNotification(this, "Error", msg);
        mAnyErrors = true;
        mNumberErrors = mNumberErrors + 1;
// End AddErrorMsg
	}


	public  // send the message to a notification tray
      void   AddWarningMsg  (String theMessage,   int lineNum, int theBook, int theChapter, int theVerse)
	{
        MutableString msg = new MutableString();
        MessageLogEntry msg_entry = GetNextMsg();
        msg_entry.context =  null;
        msg_entry.lineNum = lineNum;
        msg_entry.mBook = theBook;
        msg_entry.mChapter = theChapter;
        msg_entry.mVerse = theVerse;
        msg_entry.msg = new MutableString(theMessage);
        msg_entry.msgType = 1;
        LogEventNow ( "Warning",  theMessage,  lineNum);
        // Warnings raise the warning count only; mAnyErrors is left unchanged.
        mNumberWarnings = mNumberWarnings + 1;
        {
          VerseLocation loc=new VerseLocation(theBook, theChapter, theVerse);
          msg.appendString ("Warning at line: ");
          msg.appendInt (lineNum);
          msg.appendString (" - verse: ");
          msg.appendMutable(loc.toFormattedText(false));
          msg.appendString (" - ");
          msg.appendString (theMessage);
        }
        // Posted under a different notification name than errors, so observers can tell the two
        // kinds apart.
        otNotificationCenter.Instance().PostNotification(this, "DocBuilderWarning", msg);
// End AddWarningMsg
	}


	public  // send the message to a notification tray
      void   AddWarningMsg  (String theMessage,   int lineNum, int[] charRange)
	{
        MutableString msg = new MutableString();
        MessageLogEntry msg_entry = GetNextMsg();
        msg_entry.context =  null;
        msg_entry.lineNum = lineNum;
        msg_entry.msg = new MutableString(theMessage);
        msg_entry.msgType = 1;
        LogEventNow ( "Warning",  theMessage,  lineNum);
        mNumberWarnings = mNumberWarnings + 1;
        msg.appendString ("Warning at line: ");
        msg.appendInt (lineNum);
        msg.appendString (" - ");
        msg.appendString (theMessage);
        otNotificationCenter.Instance().PostNotification(this, "DocBuilderWarning", msg);
// End AddWarningMsg
	}



	public  // supplemental info
      void   AddInfoMsg  (String theMessage,   int lineNum, int[] charRange)
	{
        MessageLogEntry msg_entry = GetNextMsg();
        msg_entry.context =  null;
        msg_entry.lineNum = lineNum;
        msg_entry.msg = new MutableString(theMessage);
        msg_entry.msgType = 2;
        // A single space is passed as the context for info messages.
        LogEventNow ( " ",  theMessage,  lineNum);
        MutableString msg = new MutableString();
        // The line prefix is added only for positive line numbers; for 0 or a negative number the
        // notification carries just the message text.
        if ( (lineNum > 0) )
        {
           msg.appendString ("line: ");
           msg.appendInt (lineNum);
           msg.appendString (" - ");
        }// end if
        msg.appendString (theMessage);
        otNotificationCenter.Instance().PostNotification(this, "DocBuilderInfo", msg);
	}


	public
      int GetNumberMessages ()
	{
        return mNumberMessages;
	}


	public
   MessageLogEntry		GetMessageAt  (int i)
	{
        // An index at or beyond the count gets the overflow entry, which is still null if
        // GetNextMsg has never run.
        if ( (i < mNumberMessages) )
        {
           return mMessages[i];
        }// end if
        return temp_msg;   // this provides a black hole for error calls
	}

	public
      int GetNumberErrorMessages ()
	{
        return mNumberErrors;
	}


	public
      int GetNumberWarningMessages ()
	{
        return mNumberWarnings;
	}


	public
      int GetNumberInfoMessages ()
	{
// counts the messages of the info type
        int ret = 0;
        // Counts only stored entries, so info messages dropped after the 200000 limit are missed,
        // whereas the error and warning totals count every call.
        for ( int k = 0;  k < mNumberMessages; k = (k + 1) )
        {
          if ( (mMessages[k].msgType == 2) )
          {
             ret = (ret + 1);
          }// end if
        }// end for
        return ret;
// End GetNumberInfoMessages
	}



// returns true if the msg log contains any error messages 
	public
      boolean AnyErrors ()
	{
        // True once at least one error message has been added.
        return mAnyErrors;
// End AnyErrors
	}





	public
      void GetFormatedMessageAt_ErrorOnly (int k,   String text)
	{
	}


	public
      void GetFormatedMessageAt (int k,   String text)
	{
	}


// start boiler plate stubs
public void    SetLogFileName (char[] theFileName)
{
// End SetLogFileName
}

public boolean    GenerateLogFile (char[] theBuildDirename,char[] theFilename,boolean truncate,boolean autogenerated)
{
        return false;
// End GenerateLogFile
}

public    void    LogEventNow (String theContext,   String theMessage,   int lineNum)
{
// End LogEventNow
}

// end boiler plate stubs
}

// End class BuildMessageLog
