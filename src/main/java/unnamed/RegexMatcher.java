/*
 * A thin wrapper over java.util.regex that compiles a pattern once and reuses it for searching and
 * replacing.
 */
package unnamed;

import java.util.regex.Pattern;

public final class RegexMatcher
{
  
  public RegexMatcher(String regex)
  {
    this.pattern = Pattern.compile(regex);
  }
  
  public static boolean matches(String text, String regex)
  {
    // Compiles the pattern on every call. find succeeds when any substring matches, not only the
    // whole text.
    return Pattern.compile(regex).matcher(text).find();
  }
  
  public final boolean find(String text)
  {
    return this.pattern.matcher(text).find();
  }
  
  public final String replaceAll(String text, String replacement)
  {
    // Java replacement syntax applies, so "$1" inserts group 1 and a literal "$" must be escaped.
    return this.pattern.matcher(text).replaceAll(replacement);
  }
  
  private final Pattern pattern;
}
