/*
 * Converts search queries between three forms: plain typed text, a pill form where recognised
 * operators and parentheses are wrapped in braces such as {AND} or {(}, and a compact search
 * syntax using &, |, parentheses and quoted phrases. pillifiedStringForString turns plain text
 * into pills. cleanPillifiedString reads pills back into plain operator text, and
 * compilePillifiedStringForSearch reads them into the search syntax. Both readers make one pass
 * over the space-split tokens, holding the last plain word until the next token shows how to write
 * it, counting open groups so unclosed ones are closed at the end, and collecting THEN chains
 * before writing them. DEBUG_PILLIFICATION is shared state that switches on step-by-step logging
 * in the conversions.
 */
package quabevio.melvovio.fragments.search.util

import android.util.Log
import java.util.Locale

/**
 * Holds no instance state; every function sits in the companion object and is called through the
 * class name.
 */
class SearchCommandUtil {
    companion object {
        /**
         * Mutable flag shared by every caller; when true the conversions log their input, each
         * intermediate string and their result through Log.i.
         */
        var DEBUG_PILLIFICATION : Boolean = false

        /**
         * Normalises text by pillifying it, reading the pills back as plain operator text, then
         * pillifying again; the middle step drops what the reader discards, such as empty groups,
         * an AND or OR with nothing after it, and WITHIN counts that read as zero.
         */
        fun compiledPillifiedStringForString(originalStr: String):String{
            return pillifiedStringForString(cleanPillifiedString(pillifiedStringForString(originalStr)))
        }

        /**
         * Turns plain query text into pills. Whole-word operators and parentheses become brace
         * tokens and extra spaces are kept as underscore markers, so "cat AND dog" becomes "cat
         * {AND} dog" and "(a)" becomes "{(} a {)}".
         */
        fun pillifiedStringForString(originalStr: String):String {
            if(DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Start pillification")
            }
            // Matched exactly and case-sensitively against whole tokens, so a lowercase "and"
            // stays plain text; bare GROUP, ALL and ANY are absent here and are handled separately
            // below.
            val keywords = listOf("AND","ALL_(", "OR","ANY_(","GROUP_(", "(", ")","THEN","FOLLOWED_BY","WITHIN","VERSES","WORDS","WILDCARD","STAR", null)
            var resultString:String?
            var holder:String?
            val singleUnderscoredString =
                if(DEBUG_PILLIFICATION) {
                    Log.i(javaClass.simpleName,"Original String: \"$originalStr\"")
                    // Empty input returns at once, before the first and last characters are
                    // indexed.
                    if (originalStr.isEmpty()) {
                        Log.i(javaClass.simpleName,"End pillification")
                        return ""
                    }
                    // Joins the two-word operator so it survives the split on spaces as the single
                    // keyword FOLLOWED_BY.
                    var str = originalStr.replace("FOLLOWED BY","FOLLOWED_BY")
                    // A trailing space or ')' gets a '_' marker after it. For ')' this makes ")_",
                    // which the steps below turn into a separate " )" token, so "(a)" becomes
                    // "(a)_".
                    if (str[str.count() - 1] == ' ' || str[str.count() - 1] == ')') {
                        str = "${str}_"
                    }
                    // The same marker goes before a leading space or '(', so "(a)_" becomes
                    // "_(a)_"; the edge pair is rewritten further down.
                    str = if (str[0] == ' ' || str[0] == '(') String.format(
                        Locale.getDefault(),
                        "_%s",
                        str
                    ) else str
                    Log.i(javaClass.simpleName,"Massaged String: \"$str\"")
                    // Parentheses joined to GROUP, ANY or ALL, those in the existing pills "{("
                    // and "{)", and those next to edge markers are hidden as '<' and '>' so the
                    // padding of every other parenthesis skips them. The next lines restore them.
                    // Traced: "_(a)_" becomes "_<a>_" and later "( a )".
                    holder = str.replace("GROUP (","GROUP_<")
                    holder = holder.replace("ANY (","ANY_<")
                    holder = holder.replace("ALL (","ALL_<")
                    holder = holder.replace("{(","{<")
                    holder = holder.replace("{)","{>")
                    holder = holder.replace("_(","_<")
                    holder = holder.replace(")_",">_")
                    holder = holder.replace("(", " ( ")
                    holder = holder.replace(")", " ) ")
                    holder = holder.replace("{<","{(")
                    holder = holder.replace("{>","{)")
                    holder = holder.replace("GROUP_<","GROUP_(")
                    holder = holder.replace("ANY_<","ANY_(")
                    holder = holder.replace("ALL_<","ALL_(")
                    // Edge markers lose their underscore and leave the parenthesis standing apart
                    // from the word next to it.
                    holder = holder.replace("_<","( ")
                    holder = holder.replace(">_"," )")
                    // An operator written directly against its parenthesis, as in "GROUP(a)", only
                    // gets a space from the padding above, so here it is joined into the same
                    // "GROUP_(" form: "GROUP(a)" ends as "GROUP_( a )".
                    holder = holder.replace("GROUP (","GROUP_(")
                    holder = holder.replace("ANY (","ANY_(")
                    holder = holder.replace("ALL (","ALL_(")
                    Log.i(javaClass.simpleName,"Massaged String: \"$holder\"")
                    // Shortens space runs: four spaces become a four-underscore token, three a
                    // two-underscore token, and two a single space. The split below attaches each
                    // underscore token to the word before it, and the last step turns "__" into a
                    // space, so "cat   dog" comes out as "cat  dog".
                    resultString = holder.replace("    ", " ____ ")
                    resultString = resultString!!.replace("   ", " __ ")
                    resultString = resultString!!.replace("  ", " ")
                    // Drops a '_' marker that sits just before a pill or parenthesis, since that
                    // token is already separate.
                    holder = resultString!!.replace("_ {", "{")
                    holder = holder!!.replace("_ (", "(")
                    holder = holder!!.replace("_ )", ")")
                    Log.i(javaClass.simpleName,"Massaged String: \"$holder\"")
                    // Splits an opener such as "GROUP_(a" into "GROUP_( a" so the word after it is
                    // its own token, then collapses the doubled spaces this creates.
                    resultString = holder!!.replace("_(", "_( ")
                    resultString = resultString!!.replace("  ", " ")
                    if (resultString!!.isEmpty()) {
                        Log.i(javaClass.simpleName,"End pillification")
                        return ""
                    }
                    // A trailing space gets a '_' so the split never ends in an empty token,
                    // because the loop below reads spaceSplit[i + 1][0] when deciding on spacing.
                    if (resultString!![resultString!!.count() - 1] == ' ') {
                        resultString = "${resultString}_"
                    }
                    resultString!!
                } else {
                    // Same steps as the logging branch, without the log calls.
                    var str = originalStr.replace("FOLLOWED BY","FOLLOWED_BY")
                    if (str.isEmpty()) {
                        return ""
                    }
                    if (str[str.count() - 1] == ' ' || str[str.count() - 1] == ')') {
                        str = "${str}_"
                    }
                    str = if (str[0] == ' ' || str[0] == '(') String.format(
                        Locale.getDefault(),
                        "_%s",
                        str
                    ) else str
                    holder = str.replace("GROUP (","GROUP_<")
                    holder = holder.replace("ANY (","ANY_<")
                    holder = holder.replace("ALL (","ALL_<")
                    holder = holder.replace("{(","{<")
                    holder = holder.replace("{)","{>")
                    holder = holder.replace("_(","_<")
                    holder = holder.replace(")_",">_")
                    holder = holder.replace("(", " ( ")
                    holder = holder.replace(")", " ) ")
                    holder = holder.replace("{<","{(")
                    holder = holder.replace("{>","{)")
                    holder = holder.replace("GROUP_<","GROUP_(")
                    holder = holder.replace("ANY_<","ANY_(")
                    holder = holder.replace("ALL_<","ALL_(")
                    holder = holder.replace("_<","( ")
                    holder = holder.replace(">_"," )")
                    holder = holder.replace("GROUP (","GROUP_(")
                    holder = holder.replace("ANY (","ANY_(")
                    holder = holder.replace("ALL (","ALL_(")
                    resultString = holder.replace("    ", " ____ ")
                    resultString = resultString!!.replace("   ", " __ ")
                    resultString = resultString!!.replace("  ", " ")
                    holder = resultString!!.replace("_ {", "{")
                    holder = holder!!.replace("_ (", "(")
                    holder = holder!!.replace("_ )", ")")
                    resultString = holder!!.replace("_(", "_( ")
                    resultString = resultString!!.replace("  ", " ")
                    if (resultString!!.isEmpty()) {
                        return ""
                    }
                    if (resultString!![resultString!!.count() - 1] == ' ') {
                        resultString = "${resultString}_"
                    }
                    resultString!!
                }
            if (DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Massaged String: \"$singleUnderscoredString\"")
            }
            // Rebuilds the string token by token. A space follows a token only when the next token
            // doesn't start with '_', so underscore tokens stick to the word before them.
            val spaceSplit = singleUnderscoredString.split(' ')
            resultString = ""
            for (i in spaceSplit.indices) {
                holder = spaceSplit[i]
                // Empty tokens from the split add nothing.
                if (holder == null || holder.isEmpty()) {
                    if (DEBUG_PILLIFICATION) {
                        Log.i(javaClass.simpleName,"NULL?")
                    }
                    continue
                }
                // A token that is already a pill passes through unchanged, while one that starts
                // with '{' but doesn't end with '}' is dropped.
                if (holder.count() > 1 && holder[0] == '{') {
                    if (holder[holder.count() - 1] == '}') {
                        resultString += holder
                        if (i < spaceSplit.count() - 1 && spaceSplit[i + 1][0] != '_') {
                            resultString += " "
                        }
                    }
                    continue
                }
                // Only tokens starting with A to Z or a parenthesis can be operators; anything
                // else falls through and is copied as plain text.
                if ((holder[0] in 'A'..'Z') || holder[0] == '(' || holder[0] == ')') {
                    var match = false
                    for (keyword in keywords) { // else check if it's one of the "known" tokens we look for
                        if (holder == keyword) {
                            match = true
                            break
                        }
                    }
                    // finally, if we found a match, tag it; else, it's just flat text
                    val matched = if(holder == "GROUP" || holder == "ALL" || holder == "ANY") true else match
                    if (matched) {
                        resultString += if(holder == "GROUP" || holder == "ALL" || holder == "ANY") {
                            // A bare GROUP, ALL or ANY expands to an empty opener and closer with
                            // two spaces between them, so "ALL" becomes "{ALL_(}  {)}".
                            String.format(Locale.getDefault(), "{%s_(}  {)}", holder)
                        } else {
                            String.format(Locale.getDefault(), "{%s}", holder)
                        }
                        if (i < spaceSplit.count() - 1 && spaceSplit[i + 1][0] != '_') {
                            resultString += " "
                        }
                        continue
                    }
                }
                resultString += holder
                if (i < spaceSplit.count() - 1 && spaceSplit[i + 1][0] != '_') {
                    resultString += " "
                }
            }
            // Each "__" left over from the space runs becomes a space again, while a lone '_'
            // marker such as the one before a leading space stays.
            resultString = resultString!!.replace("__", " ")
            if (DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Pillified String: \"$resultString\"")
                Log.i(javaClass.simpleName,"End pillification")
            }
            return resultString!!
        }

        /**
         * Reads a pill string back into plain operator text. "cat {AND} dog" gives "cat AND dog",
         * "{ALL_(} a b {)}" gives "ALL (a b)", and "a {THEN} b {THEN} c" gives "a THEN b THEN c".
         */
        fun cleanPillifiedString(pillifiedStr: String):String {
            if(DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Start de-pillification")
            }
            if(DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Original String: \"$pillifiedStr\"")
            }
            // Quote marks become their own tokens, then the space runs this creates are collapsed.
            var str = pillifiedStr.replace("\"", " \" ")
            str = str.replace("    ", " ")
            str = str.replace("   ", " ")
            str = str.replace("  ", " ")
            // Joins the two-word and spaced operator forms in the same way the pillifier does.
            str = str.replace("FOLLOWED BY", "FOLLOWED_BY")
            str = str.replace("GROUP (", "GROUP_(")
            str = str.replace("ANY (", "ANY_(")
            str = str.replace("ALL (", "ALL_(")
            str = if(str.isNotEmpty() && str[str.count()-1] == ' ') {
                // Underscores join nearby words (as distance), so a trailing space becomes an underscore
                if(str.count() > 1 && (str[str.count()-2] == '\"' || str[str.count()-2] == ')')) {
                    // Pretty much for the case where you have { {ALL_( } "fever blisters" } - get rid of the lone trailing space
                    str.substring(0, str.count() - 1)
                } else {
                    "${str}_"
                }
            } else {
                "$str"
            }
            str = if(str.isNotEmpty() && str[0] == ' ') {   // The string starts with a space
                // Underscores join nearby words (as distance), so a leading space becomes an underscore
                if(str.count() > 1 && (str[1] == '\"' || str[1] == '(')) {
                    // Pretty much for the case where you have { {ALL_( } "fever blisters" } - get rid of the lone leading space
                    str.substring(1, str.count())
                } else {
                    "_${str}"
                }
            } else {
                "$str"
            }
            var depillifiedString = ""
            if(!str.isNullOrEmpty()) {
                val strArray = str.split(" ")
                // True from {WITHIN} until the next {WORDS} or {VERSES}; while set, plain words
                // build up in working instead of being written.
                var parenheticalsUnderscoreString : Boolean = false
                // Flips on each quote token and controls spacing and how THEN is written.
                var quotedString = false
                // Number of group openers written and not yet closed; any left at the end each get
                // a ')'.
                var closeParens = 0
                // The last plain word read but not yet written, which the next token either
                // writes, adds to a THEN chain or replaces.
                var working: String? = null
                var last: String
                var cleanedString:String=""
                // Words of a THEN chain, held until the chain ends and is written with THEN
                // between them.
                var pendIfPossible = ArrayList<String>()
                var strHolder : String?
                for(i in strArray.indices) {
                    // Neighbouring tokens, null past either end; most decisions depend on the
                    // token after.
                    val pre = if(i>0) strArray[i-1] else null
                    val post = if(i < strArray.count()-1) strArray[i+1] else null
                    // null once the token has been consumed
                    var token: String? = strArray[i]
                    when {
                        // An underscore marker writes the waiting word with a space after it.
                        // Inside WITHIN the marker isn't handled here and falls through to the
                        // later branches.
                        strArray[i][0] == '_' && !parenheticalsUnderscoreString -> {
                            if(working != null) {
                                cleanedString += working+" "
                            }
                            token = null
                        }
                        strArray[i][0] == '{' -> {
                            // Any pill other than THEN or FOLLOWED_BY first writes the waiting
                            // word with no space after it, while THEN handles the word itself.
                            if(strArray[i] != "{THEN}" && strArray[i] != "{FOLLOWED_BY}" && working != null && !parenheticalsUnderscoreString) {
                                cleanedString += working
                            }
                            when (strArray[i]) {
                                "{THEN}", "{FOLLOWED_BY}" -> {
                                    // A chain starts or grows only with a waiting word before and
                                    // a plain word after. For "a {THEN} b {THEN} c", "a" and then
                                    // "b" are added here, and "c" joins in the word branch below.
                                    if(working != null && post != null && post[0] != '{' && post[0] != '\"') {  // we need something to work with though...
                                        if (!parenheticalsUnderscoreString && !quotedString) {
                                            pendIfPossible.add(working)
                                        } else {
                                            if (quotedString) {
                                                cleanedString += "THEN "   // we're already tracking multiple THENs; extend it!
                                            } else {
                                                pendIfPossible.add(working)
                                            }
                                        }
                                    }
                                }
                                "{AND}" -> {
                                    // AND needs a token after it and either a waiting word or a
                                    // group that has just closed. After ')' a space has already
                                    // been written, so no leading space is added, and a trailing
                                    // "{AND}" writes nothing.
                                    if(post != null && (working != null || (pre != null && pre=="{)}"))) {
                                        if(pre != null && pre=="{)}") cleanedString += "AND "
                                        else cleanedString += " AND "
                                    }
                                }
                                "{OR}" -> {
                                    // Same placement rule as AND.
                                    if(post != null && (working != null || (pre != null && pre=="{)}"))) {
                                        if(pre != null && pre=="{)}") cleanedString += "OR "
                                        else cleanedString += " OR "
                                    }
                                }
                                "{GROUP_(}", "{(}" -> {
                                    // The empty pair "{GROUP_(} {)}" from the pillifier therefore
                                    // writes nothing, and neither does its closer.
                                    if(post != null && post[0] != '{') {
                                        // If post is { then the group is implied and isn't emitted
                                        closeParens++
                                        cleanedString = if(cleanedString.isEmpty()) cleanedString + "GROUP ("
                                        else cleanedString + " GROUP ("
                                    }
                                }
                                "{ANY_(}" -> {
                                    // Same as the GROUP case, with ANY as the written keyword.
                                    if(post != null && post[0] != '{') {
                                        // If post is { then the group is implied and isn't emitted
                                        closeParens++
                                        cleanedString = if(cleanedString.isEmpty()) cleanedString + "ANY ("
                                        else cleanedString + " ANY ("
                                    }
                                }
                                "{ALL_(}" -> {
                                    // Same as the GROUP case, with ALL as the written keyword.
                                    if(post != null && post[0] != '{') {
                                        // If post is { then the group is implied and isn't emitted
                                        closeParens++
                                        cleanedString = if(cleanedString.isEmpty()) cleanedString + "ALL ("
                                        else cleanedString + " ALL ("
                                    }
                                }
                                "{)}" -> {
                                    // A closer with no open group, or one ending a skipped empty group, is dropped.
                                    if(pre != null && closeParens > 0 && !pre.endsWith("(}")) {
                                        // A space follows the ')' unless input ends, the next
                                        // token is another "{)}", or a quote is open and the next
                                        // token isn't a quote mark.
                                        cleanedString += ")"
                                        if(post != null && !(quotedString && post[0] != '\"') && post != "{)}") {
                                            cleanedString += " "
                                        }
                                        closeParens--
                                    } else if(pre != null && pre.endsWith("(}") && post != null && post != "{)}" && cleanedString.isNotEmpty() && !cleanedString.endsWith(" ") && !cleanedString.endsWith("(")) {
                                        cleanedString += " "    // the skipped empty group still separates the words around it
                                    }
                                }
                                "{WITHIN}" -> {
                                    // Starts collecting the count words, and the unit pill that
                                    // follows decides how they are written.
                                    parenheticalsUnderscoreString = true
                                }
                                "{VERSES}" -> {
                                    if(parenheticalsUnderscoreString) {
                                        if(working != null) {
                                            strHolder = working
                                            // The collected words are read as a count, so "twenty
                                            // five" gives 25. A count of zero or less writes
                                            // nothing for the clause.
                                            val workingInt = nonZeroIntValueForString(strHolder)
                                            if(workingInt > 0) {
                                                cleanedString += " WITHIN ${workingInt} VERSES"
                                            }
                                        }
                                        // The span ends at the unit pill even when no count was
                                        // collected.
                                        parenheticalsUnderscoreString = false
                                    }
                                }
                                "{WORDS}" -> {
                                    if(parenheticalsUnderscoreString) {
                                        if(working != null) {
                                            strHolder = working
                                            val workingInt = nonZeroIntValueForString(strHolder)
                                            if(workingInt > 0) {
                                                cleanedString += " WITHIN ${workingInt} WORDS"
                                            }
                                        }
                                        parenheticalsUnderscoreString = false
                                    }
                                }
                            }
                            token = null
                        }
                        // Writes the waiting word first, then toggles the quote state before
                        // appending the mark, so the spacing test after it sees the new state: a
                        // space follows a closing quote, but follows an opening one only if
                        // another quote comes next.
                        strArray[i] == "\"" -> {
                            working?.let {
                                cleanedString += working
                                if(!quotedString) {
                                    cleanedString += " "    // open quotes should be prefixed with a space after the prior for separation
                                }
                            }
                            quotedString = !quotedString
                            cleanedString += strArray[i]
                            if(post != null && !(quotedString && post[0] != '\"') && post != "{)}") {
                                cleanedString += " "    // close quotes should have a space after to separate them from any trailing token
                            }
                            token = null
                        }
                        else -> {
                            // While a chain is pending, a word joins it when nothing is waiting
                            // (the previous token was THEN) and the next token isn't another THEN,
                            // which would add it instead.
                            if(pendIfPossible.size > 0) {
                                if (working == null) {
                                    if (post != null && post[0] == '{') {
                                        when (post.uppercase(Locale.getDefault())) {
                                            "{THEN}", "{FOLLOWED_BY}" -> {
                                            }
                                            else -> {
                                                pendIfPossible.add(strArray[i])
                                            }
                                        }
                                    } else {
                                        pendIfPossible.add(strArray[i])
                                    }
                                }
                                // Write out the pending words unless this one still waits on a following THEN
                                if (working != null || post == null || post[0] == '\"' || (post[0] == '{' && post.uppercase(Locale.getDefault()) != "{THEN}" && post.uppercase(Locale.getDefault()) != "{FOLLOWED_BY}")) {
                                    // The chain is written when a word is already waiting, at the
                                    // end of input, before a quote, or before a pill other than
                                    // THEN. So "a {THEN} b c" writes "a THEN b " when "c" arrives
                                    // and leaves "c" waiting.
                                    var ii = 0
                                    while (ii < pendIfPossible.size - 1) {
                                        cleanedString += pendIfPossible[ii] + " THEN "
                                        ii++
                                    }
                                    last = pendIfPossible.last()
                                    cleanedString += last     // include the last item
                                    if(working != null || (post != null && !(quotedString && post[0] != '\"') && post != "{)}")) {
                                        cleanedString += " "    // a space separates them from any trailing token
                                    }
                                    pendIfPossible = ArrayList()
                                    // A word that comes after the chain has ended stays as the waiting word
                                    if (working == null) token = null
                                }
                            } else if (working != null) {
                                // With no chain pending, a second plain word writes the one before
                                // it followed by a space; inside WITHIN the words are kept so they
                                // can be joined below.
                                if (!parenheticalsUnderscoreString) {
                                    cleanedString += working+" "
                                }
                            }
                        }
                    }
                    // The current token becomes the waiting word unless a branch consumed it, and
                    // inside WITHIN it is added to the words already waiting, so "twenty" then
                    // "five" gives "twenty five".
                    working = if(token != null && working != null && parenheticalsUnderscoreString) {
                        // inside WITHIN, words accumulate
                        working+" "+token
                    } else {
                        token
                    }
                }
                // After the last token the waiting word is written, an open quote is closed and
                // each group still open gets its ')'.
                if(working != null) {
                    cleanedString += working
                }
                if(quotedString) {
                    cleanedString += "\""
                }
                while(closeParens>0) {
                    cleanedString += ")"
                    closeParens--
                }
                depillifiedString = cleanedString
                if(DEBUG_PILLIFICATION) {
                    Log.i(javaClass.simpleName,"De-Pillified String: \"$depillifiedString\"")
                    Log.i(javaClass.simpleName,"End de-pillification")
                }
            } else {
                if(DEBUG_PILLIFICATION) {
                    Log.i(javaClass.simpleName,"End de-pillification")
                }
            }
            return depillifiedString
        }

        /**
         * Reads a pill string into the search syntax. AND and OR become & and |, groups become
         * bare parentheses, words in ALL or ANY groups are joined by & or |, a THEN chain becomes
         * one quoted phrase with * between words, and WITHIN writes only its count. "cat {AND}
         * dog" gives "cat & dog", and "{ANY_(} a b c {)}" gives "(a | b | c)".
         */
        fun compilePillifiedStringForSearch(pillifiedStr: String): String {
            if(DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Start compile")
            }
            if(DEBUG_PILLIFICATION) {
                Log.i(javaClass.simpleName,"Original String: \"$pillifiedStr\"")
            }
            // Tokenised as in cleanPillifiedString, except that spaces at either end are stripped
            // instead of becoming markers.
            var str: String = pillifiedStr.replace("\"", " \" ")
            str = str.replace("    ", " ");
            str = str.replace("   ", " ");
            str = str.replace("  ", " ");
            str = str.replace("FOLLOWED BY", "FOLLOWED_BY");
            str = str.replace("GROUP (", "GROUP_(")
            str = str.replace("ANY (", "ANY_(")
            str = str.replace("ALL (", "ALL_(")
            while(str.isNotEmpty() && str[str.count()-1] == ' ') {
                // Trailing spaces are dropped
                str = str.substring(0,str.count()-1)
            }
            while(str.isNotEmpty() && str[0] == ' ') {
                // Leading spaces are dropped
                str = str.substring(1,str.count())
            }
            var depillifiedString = ""
            if(!str.isNullOrEmpty()) {
                val strArray = str.split(" ")
                var parenheticalsUnderscoreString = false
                var quotedString = false
                var closeParens = 0
                var working : String? = null  // word(s) read but not yet written out
                var cleanedString:String=""
                // Kind of each open group, innermost last, pushed and popped alongside
                // closeParens; the innermost kind picks the joiner written between words.
                val groupStack = ArrayList<String>()
                var pendIfPossible = ArrayList<String>()
                for(i in strArray.indices) {
                    val pre = if(i>0) strArray[i-1] else null
                    val post = if(i < strArray.count()-1) strArray[i+1] else null
                    // null once the token has been consumed
                    var token: String? = strArray[i]
                    when {
                        // An underscore marker writes the waiting word and a space, preceded by
                        // the group's joiner unless output is empty or ends in '('. Unlike the
                        // plain reader, inside WITHIN the marker is consumed here and nothing is
                        // written.
                        strArray[i][0] == '_' -> {
                            if(!parenheticalsUnderscoreString) {
                                if(working != null) {
                                    if (cleanedString.isNotEmpty() && cleanedString[cleanedString.count() - 1] != '(') {
                                        // If the last character is '(', then don't write out the boolean markup, since it would be trailing...
                                        groupStack.lastOrNull()?.let {
                                            cleanedString += when(it) {
                                                "ALL" -> "& "
                                                "ANY" -> "| "
                                                else -> ""
                                            }
                                        }
                                    }
                                    cleanedString += working + " "
                                }
                            }
                            token = null
                        }
                        strArray[i][0] == '{' -> {
                            if(strArray[i] != "{THEN}" && strArray[i] != "{FOLLOWED_BY}" && working != null && !parenheticalsUnderscoreString) {
                                // Before the waiting word is written, the innermost ALL or ANY
                                // joiner goes in unless output is empty, ends in '(' or already
                                // ends with a joiner.
                                if (cleanedString.isNotEmpty() && cleanedString[cleanedString.count() - 1] != '(' && !cleanedString.endsWith("& ") && !cleanedString.endsWith("| ")) {
                                    // If the last character is '(', then don't write out the boolean markup, since it would be trailing...
                                    groupStack.lastOrNull()?.let {
                                        cleanedString += when(it) {
                                            "ALL" -> "& "
                                            "ANY" -> "| "
                                            else -> ""
                                        }
                                    }
                                }
                                cleanedString += working
                            }
                            when (strArray[i]) {
                                "{THEN}", "{FOLLOWED_BY}" -> {  // special case - the "THEN" has implied quotes around working and to the left of post!
                                    if(working != null && post != null && post[0] != '{' && post[0] != '\"') {  // we need something to work with though...
                                        // Inside quotes a * is written in place of THEN; outside,
                                        // the word waits in the chain as in the plain reader.
                                        if(quotedString) {
                                            cleanedString += "* " // space before post (which close quotes are around)
                                        } else {
                                            pendIfPossible.add(working)
                                        }
                                    }
                                }
                                "{AND}" -> {
                                    if(post != null && (working != null || (pre != null && pre=="{)}"))) {
                                        // Same placement rules as in cleanPillifiedString, with &
                                        // and | as the symbols.
                                        if(pre != null && pre=="{)}") cleanedString += "& "
                                        else cleanedString += " & "
                                    }
                                }
                                "{OR}" -> {
                                    if(post != null && (working != null || (pre != null && pre=="{)}"))) {
                                        if(pre != null && pre=="{)}") cleanedString += "| "
                                        else cleanedString += " | "
                                    }
                                }
                                "{GROUP_(}", "{ANY_(}", "{ALL_(}", "{(}" -> {
                                    // Every kept opener writes a bare '(' whatever its kind, and
                                    // only groupStack records whether it was ALL, ANY or a plain
                                    // group.
                                    if(post != null && post[0] != '{') {
                                        // If post is { then the group is implied and isn't emitted
                                        closeParens++
                                        cleanedString = if(cleanedString.isEmpty()) cleanedString + "("
                                        else cleanedString + " ("
                                        groupStack.add(when(strArray[i]) {
                                            "{ANY_(}" -> "ANY"
                                            "{ALL_(}" -> "ALL"
                                            else -> "GROUP"
                                        })
                                    }
                                }
                                "{)}" -> {
                                    // The pop below matches the push above, so groupStack stays
                                    // the same size as closeParens and is never empty while a
                                    // group is counted open.
                                    if(pre != null && closeParens > 0 && !pre.endsWith("(}")) {
                                        cleanedString += ")"
                                        if(post != null && !(quotedString && post[0] != '\"') && post != "{)}") {
                                            cleanedString += " "
                                        }
                                        closeParens--
                                        groupStack.removeAt(groupStack.count()-1)
                                    } else if(pre != null && pre.endsWith("(}") && post != null && post != "{)}" && cleanedString.isNotEmpty() && !cleanedString.endsWith(" ") && !cleanedString.endsWith("(")) {
                                        cleanedString += " "    // the skipped empty group still separates the words around it
                                    }
                                }
                                "{WITHIN}" -> {
                                    parenheticalsUnderscoreString = true
                                }
                                "{VERSES}" -> {
                                    // Both units write only " n" after the output so far. The unit
                                    // word isn't written, and a count of zero or less writes
                                    // nothing.
                                    if(parenheticalsUnderscoreString) {
                                        if(working != null) {
                                            working?.let {
                                                val workingInt = nonZeroIntValueForString(it)
                                                if(workingInt > 0) {
                                                    cleanedString += " $workingInt"
                                                }
                                            }

                                        }
                                        parenheticalsUnderscoreString = false
                                    }
                                }
                                "{WORDS}" -> {
                                    if(parenheticalsUnderscoreString) {
                                        if(working != null) {
                                            working?.let {
                                                val workingInt = nonZeroIntValueForString(it)
                                                if(workingInt > 0) {
                                                    cleanedString += " $workingInt"
                                                }
                                            }

                                        }
                                        parenheticalsUnderscoreString = false
                                    }
                                }
                            }
                            token = null
                        }
                        strArray[i] == "\"" -> {
                            working?.let {
                                // A joiner goes before the waiting word only when a quote is
                                // opening; inside a quote the words are written without joiners.
                                if (!quotedString) cleanedString += groupJoiner(cleanedString, groupStack)
                                cleanedString += working
                                if(!quotedString) {
                                    cleanedString += " "    // open quotes should be prefixed with a space after the prior for separation
                                }
                            }
                            // An opening quote in an ALL or ANY group takes the group's joiner before it, not inside it
                            if (!quotedString) cleanedString += groupJoiner(cleanedString, groupStack)
                            // Traced with "{ALL_(} a " b c " {)}": "a" is written as "(a ", the
                            // joiner gives "(a & ", and the quoted words and closer finish it as
                            // (a & "b c").
                            quotedString = !quotedString
                            cleanedString += strArray[i]
                            if(post != null && !(quotedString && post[0] != '\"') && post != "{)}") {
                                cleanedString += " "    // close quotes should have a space after to separate them from any trailing token
                            }
                            token = null
                        }
                        else -> {
                            if(pendIfPossible.size > 0) {
                                if (working == null) {
                                    if (post != null) {
                                        when (post.uppercase()) {
                                            "{THEN}", "{FOLLOWED_BY}" -> {
                                            }
                                            else -> {
                                                pendIfPossible.add(strArray[i])
                                            }
                                        }
                                    } else {
                                        pendIfPossible.add(strArray[i])
                                    }
                                }
                                // Once a chain is waiting, it is written as a single quoted phrase
                                // when a pill other than THEN, a quote or another word comes, or at the end of the input.
                                if (working != null || post == null || post[0] == '\"' || (post[0] == '{' && post.uppercase() != "{THEN}" && post.uppercase() != "{FOLLOWED_BY}")) {
                                    // the ""'s collect pendIfPossible THEN's
                                    cleanedString += "\""
                                    // The chain becomes one quoted phrase with " * " between
                                    // words, so a, b and c give "a * b * c" inside quote marks.
                                    var ii = 0
                                    while (ii < pendIfPossible.size - 1) {
                                        cleanedString += pendIfPossible[ii] + " * "
                                        ii++
                                    }
                                    // The chain is non-empty here, so lastOrNull returns its final
                                    // word.
                                    cleanedString += "${pendIfPossible.lastOrNull()}\""     // include the last item and the ending quotation mark
                                    if(working != null || (post != null && !(quotedString && post[0] != '\"') && post != "{)}")) {
                                        cleanedString += " "    // close quotes should have a space after to separate them from any trailing token
                                    }
                                    pendIfPossible = ArrayList()
                                    // A word that comes after the chain has ended stays as the waiting word
                                    if (working == null) token = null
                                }
                            } else if (working != null) {
                                if (!parenheticalsUnderscoreString) {
                                    // A plain word after another word in an ALL or ANY group is
                                    // preceded by the joiner, except right after '(', inside
                                    // quotes or after an & or | already written.
                                    if (cleanedString.isNotEmpty() && cleanedString[cleanedString.count() - 1] != '(' && !quotedString && !cleanedString.endsWith("& ") && !cleanedString.endsWith("| ")) {
                                        // If the last character is '(', then don't write out the boolean markup, since it would be trailing...
                                        groupStack.lastOrNull()?.let {
                                            cleanedString += when(it) {
                                                "ALL" -> "& "
                                                "ANY" -> "| "
                                                else -> ""
                                            }
                                        }
                                    }
                                    cleanedString += working+" "
                                }
                            }
                        }
                    }
                    working = if(token != null && working != null && parenheticalsUnderscoreString) {
                        // inside WITHIN, words accumulate
                        working+" "+token
                    } else {
                        token
                    }
                }
                // A word still waiting at the end takes the innermost joiner as well, unless
                // output is empty or ends in '('.
                if(working != null) {
                    if (cleanedString.isNotEmpty() && cleanedString[cleanedString.count() - 1] != '(') {
                        // If the last character is '(', then don't write out the boolean markup, since it would be trailing...
                        groupStack.lastOrNull()?.let {
                            cleanedString += when(it) {
                                "ALL" -> "& "
                                "ANY" -> "| "
                                else -> ""
                            }
                        }
                    }
                    cleanedString += working
                }
                if(quotedString) {
                    cleanedString += "\""
                }
                // Groups are closed and popped together, so closeParens and groupStack run out at
                // the same time.
                while(closeParens>0) {
                    cleanedString += ")"
                    closeParens--
                    groupStack.removeAt(groupStack.count()-1)
                }
                depillifiedString = cleanedString
                if(DEBUG_PILLIFICATION) {
                    Log.i(javaClass.simpleName,"Compiled String: \"$depillifiedString\"")
                    Log.i(javaClass.simpleName,"End compile")
                }
            } else {
                if(DEBUG_PILLIFICATION) {
                    Log.i(javaClass.simpleName,"End compile")
                }
            }
            return depillifiedString
        }

        /** The joiner of the innermost ALL or ANY group, or none where a group has just opened or a joiner ends the string. */
        private fun groupJoiner(cleanedString: String, groupStack: List<String>): String {
            // Adds no joiner at the start of output, right after '(' or after another joiner, so
            // no group begins with a joiner and two joiners never meet.
            if (cleanedString.isEmpty() || cleanedString.endsWith("(") || cleanedString.endsWith("& ") || cleanedString.endsWith("| ")) return ""
            return when (groupStack.lastOrNull()) {
                "ALL" -> "& "
                "ANY" -> "| "
                else -> ""
            }
        }

        /**
         * Reads a count from digits or from up to four English number words, returning 0 for
         * anything it can't read. A digit string returns its value as is, so a negative number
         * passes through, and callers keep only counts above zero.
         */
        private fun nonZeroIntValueForString(strTemp: String?) : Int {
            if (strTemp == null || strTemp.isEmpty()) {
                return 0
            }
            // Word values up to one hundred. A word not listed looks up as null and counts as 0,
            // which rejects the whole string.
            val values = HashMap<String?, String?>()
            values["one"] = "1"
            values["two"] = "2"
            values["three"] = "3"
            values["four"] = "4"
            values["five"] = "5"
            values["six"] = "6"
            values["seven"] = "7"
            values["eight"] = "8"
            values["nine"] = "9"
            values["ten"] = "10"
            values["eleven"] = "11"
            values["twelve"] = "12"
            values["thirteen"] = "13"
            values["fourteen"] = "14"
            values["fifteen"] = "15"
            values["sixteen"] = "16"
            values["seventeen"] = "17"
            values["eighteen"] = "18"
            values["nineteen"] = "19"
            values["twenty"] = "20"
            values["thirty"] = "30"
            values["forty"] = "40"
            values["fifty"] = "50"
            values["sixty"] = "60"
            values["seventy"] = "70"
            values["eighty"] = "80"
            values["ninety"] = "90"
            values["hundred"] = "100"
            values[null] = null
            // Text that isn't a number is read as number words below
            var value = strTemp.toIntOrNull() ?: 0
            // Only text that isn't a non-zero integer reaches the word rules; "0" ends here with 0
            // because it isn't a listed word.
            if (value == 0) {
                val strArr = strTemp.lowercase(Locale.getDefault()).split(" ")
                value =  (values[strArr[0]]?.toInt() ?: 0)
                if (value == 0) return 0
                // More than four words is rejected.
                if (strArr.size > 4) {
                    return 0
                }
                // Ten to nineteen are accepted only as the whole string, so "twelve three" returns
                // 0.
                if (value > 9 && value < 20) {
                    if (strArr.size == 1) return value
                    return 0
                }
                // Each further word must fit the value so far, and any unlisted word ends the read
                // with 0.
                for (i in 1 until strArr.size) {
                    var tempVal = values[strArr[i]]?.toInt() ?: 0
                    if (tempVal == 0) return 0
                    if (tempVal < 10) {
                        // A units word is allowed only as the last word and only after a round
                        // ten: "twenty five" gives 25, "five hundred five" gives 505, and "twenty
                        // five six" gives 0.
                        if (value % 10 == 0 && i == strArr.size - 1) value += tempVal; else return 0
                        continue
                    }
                    // After a leading single digit, "hundred" multiplies it ("three hundred" is
                    // 300), a tens word adds to it times 100 ("one twenty" is 120), and a teen can
                    // end the string the same way ("nine fifteen" is 915).
                    if (value < 10) {
                        if (tempVal == 100) {
                            value *= 100
                        } else if (tempVal % 10 == 0 && tempVal > 10) {
                            value *= 100
                            value += tempVal
                        } else if (tempVal in 10..19 && tempVal in 10..19 && i == strArr.size - 1) value =
                            value * 100 + tempVal else return 0
                        continue
                    }
                    // A teen after a whole hundred must end the string: "two hundred twelve" is
                    // 212.
                    if (tempVal in 10..19) {
                        if (value % 100 == 0 && i == strArr.size - 1) value += tempVal else return 0
                        continue
                    }
                    // Any other word must be a multiple of ten and is added: "two hundred fifty"
                    // is 250.
                    if (tempVal % 10 != 0) return 0
                    value += tempVal
                }
            }
            return value
        }
    }
}
