/*
 * Holds one verse-of-the-day entry: title, text, verse reference, link, image URL, date and
 * product. It is built either by the constructor from the bundled JSON or by Gson from a JSON
 * string in Create. toGsonString writes the same fields back out. getVerseLocation and getDocument
 * turn the reference and the product into library objects.
 */
package quabevio.melvovio.fragments.vofd.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LibraryDocument;
import unnamed.MutableString;

public class VerseOfTheDayResult {
    private String  title;
    private String  text;
    private String  url;
    private String  image_url;
    private String  verses;
    private String  date;
    private String  product;
    private String  translation;
    private int     day;
    private int     month;

    /**
     * Gson fills the fields by name without running the constructor, so translation, day and month
     * come straight from the JSON.
     */
    public static VerseOfTheDayResult Create(String json)
    {
        Type type = new TypeToken<VerseOfTheDayResult>() {}.getType();

        Gson gson = new Gson();

        return gson.fromJson(json, type);
    }

    public VerseOfTheDayResult(JSONObject obj,
                               String verses,
                               String url,
                               String date,
                               String product) throws JSONException {
        this.title = obj.getString("title");
        this.text = obj.getString("text");
        this.url = url;
        this.verses = verses;
        this.date = date;
        this.product = product;

        // the translation is written in parentheses inside the title
        this.translation = this.title.substring(this.title.indexOf('(') + 1, this.title.indexOf(')'));

        // The date has the form "month.day", so "3.7" gives month 3 and day 7. The dot is escaped
        // because split takes a regular expression.
        String[] dateTokens = date.split("\\.");

        this.month = Integer.valueOf(dateTokens[0]);
        this.day = Integer.valueOf(dateTokens[1]);


        // Locale.US keeps the digits ASCII, and %02d pads them: month 3 and day 7 become 03_07,
        // followed by the translation.
        this.image_url = String.format(Locale.US, "https://votd-images.example/%02d_%02d_%s.jpg", this.month, this.day, this.translation);
    }

    public otVerseLocation getVerseLocation()
    {
        otVerseLocation location = new otVerseLocation();

        MutableString value = new MutableString(this.verses);
        location.parseReference(value, true, true);

        return location;
    }

    public LibraryDocument getDocument()
    {
        // product must parse as a long; the receiver passes the numeric translation id here.
        return otLibrary.getInstance().getDocumentCached(Long.valueOf(this.product));
    }

    public String       getTitle(){ return title;}
    public String       getText(){ return text;}
    public String       getUrl(){ return url;}
    public String       getImageUrl(){ return image_url; }
    public String       getVerses(){ return verses; }

    public String toGsonString()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
