package unnamed;

import java.util.regex.Pattern;

public final class RegexMatcher
{
  
  public RegexMatcher(String paramString)
  {
    this.pattern = Pattern.compile(paramString);
  }
  
  /**
   * Compiles on every call. find accepts a match anywhere in the string.
   */
  public static boolean matches(String paramString1, String paramString2)
  {
    return Pattern.compile(paramString2).matcher(paramString1).find();
  }
  
  public final boolean find2(String paramString)
  {
    return this.pattern.matcher(paramString).find();
  }
  
  /**
   * The replacement follows Matcher rules, so $ and backslash are special.
   */
  public final String replaceAll2(String paramString1, String paramString2)
  {
    return this.pattern.matcher(paramString1).replaceAll(paramString2);
  }
  
  private final Pattern pattern;
}
