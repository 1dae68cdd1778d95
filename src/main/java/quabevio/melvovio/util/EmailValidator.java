package quabevio.melvovio.util;

import java.util.regex.Pattern;

/**
 * Checks that a text has the form of an email address: name@domain.tld, with no spaces.
 */
public class EmailValidator
{
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public boolean validate(String email)
    {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
