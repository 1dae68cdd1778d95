package quabevio.melvovio.util

import quabevio.melvovio.QuabeVioApplication
import com.google.common.io.ByteSource
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import unnamed.AppFolders
import unnamed.Log2

// We log the 20 most RECENT crashes, if we log more than that we remove old crashes.
const val LOG_LIMIT: Int = 20

const val FILE_NAME: String = "crashes.txt"

const val CRASH_DELIMITER: String = "----------CRASH START----------"

private const val LAST_SESSION_CRASHED_FILE_NAME = "LAST_SESSION_CRASHED_FILE_NAME"
private const val LAST_SESSION_CRASHED_KEY = "LAST_SESSION_CRASHED_KEY"

class DefaultExceptionHandler(private val systemHandler: Thread.UncaughtExceptionHandler) :
	Thread.UncaughtExceptionHandler {

	/**
	 * Called by the OS when an uncaught exception is thrown. In this implementation we write the exception to file
	 * before calling to the system handler.
	 */
	override fun uncaughtException(thread: Thread, ex: Throwable) {
		Log2.getInstance().printMessage(CRASH_DELIMITER)
		this.writeToFile(ex)
		// Set a flag in SharedPrefs saying that session ended in crash
		val app = QuabeVioApplication.getInstance()
		// With no application instance, the crash flag is not set, but the crash is still logged
		// and delegated.
		app?.run {
			LastSessionCrashedPersister.setSessionEndedInCrash(app, true)
		}
		// Delegated last, because the system handler normally ends the process; the log and the
		// crash flag must be written before this.
		this.systemHandler.uncaughtException(thread, ex)
	}

	/**
	 * Writes an exception to a file.
	 * If the file does not exist, it creates the file and then appends the exception to the file.
	 * If there are already LOG_LIMIT crashes stored in the file then we remove the earliest crash.
	 */
	private fun writeToFile(ex: Throwable) {
		try {
			val logFile = File(AppFolders.getConfigFolder().getPath(), FILE_NAME)
			if (!logFile.exists()) {
				// Created up front so reading it on the first crash does not fail.
				logFile.createNewFile()
			}
			// Using the Google Guava library we read the contents of the file to a string
			val inputStream = FileInputStream(logFile)
			val byteSource = object : ByteSource() {
				override fun openStream(): InputStream {
					return inputStream
				}
			}
			val contents: String = byteSource.asCharSource(Charsets.UTF_8).read()

			// If there are more than LOG_LIMIT crashes in the file then we remove the earliest crash.
			val adjustedContents: String =
				if (totalCrashesLogged(contents) > LOG_LIMIT) removeEarliestCrash(contents)
				else contents

			// Append the most recent crash with the correct delimiter.
			val updatedContents =
				adjustedContents + CRASH_DELIMITER + "\n" + getStackTrace(ex) + "\n"

			// Finally write our modified string to file.
			logFile.writeText(updatedContents, Charsets.UTF_8)
		} catch (e: IOException) {
			// Errors are only printed, so a failed write never stops the crash from reaching the
			// system handler.
			e.printStackTrace()
		}
	}

	/**
	 * Counts pieces, not delimiters, so the result is one more than the crashes stored. An empty
	 * file gives 1; three crashes give 4 (the empty text before the first delimiter counts). With
	 * 20 crashes stored, 21 > LOG_LIMIT, so one is removed before appending, which keeps the file
	 * at 20.
	 */
	private fun totalCrashesLogged(fileContents: String): Int {
		val split = fileContents.split(CRASH_DELIMITER)
		return split.size
	}

	/**
	 * Anchored at the start and lazy, so it matches only the first entry up to the second
	 * delimiter and puts that delimiter back. With one crash or none there is no match and the
	 * text is returned unchanged.
	 */
	private fun removeEarliestCrash(fileContents: String): String {
		return fileContents.replaceFirst(
			Regex("^$CRASH_DELIMITER[\\s\\S]+?($CRASH_DELIMITER)"),
			"$1"
		)
	}

	private fun getStackTrace(throwable: Throwable): String {
		val sw = StringWriter()
		val pw = PrintWriter(sw)
		throwable.printStackTrace(pw)
		val sStackTrace = sw.toString()
		return sStackTrace
	}
}
