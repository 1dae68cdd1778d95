package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

public final class Hyperlink extends ComparableObject
{
    protected OTString url = null;
    protected Location location = null;
    protected long productId = 0;

    protected JsonValue data = null;
    protected Bounds clientRect = null;
    protected Size2 windowSize = null;
    protected Location sourceLocation = null;
    protected OTString target = null;
    protected int type = 0;
    protected MutableString textBuffer = null;
    protected MutableString altTextBuffer = null;
    public final int getType()

    {
        return this.type;
    }

    public final void setProductId(long v)
    {
        this.productId = v;
    }
    public final otVerseLocation getVerseLocation()
    {
        JsonValue data = this.data;
        if (data == null) 
        {
            return null;
        }

        OTString dataTerm = asType(data.toValue(), OTString.class);
        if (dataTerm == null) 
        {
            return null;
        }
        PcList<OTString> parts = dataTerm.splitChars("-");
        OTString targetTerm = parts.size() == 2 ? parts.getAt(0) : dataTerm;
        otVerseLocation result = otVerseLocation.parse(targetTerm);
        if (result != null && result.getBook() > 0 && !BookNames.isSpecialSection(result.getBook())) 
        {
            result.normalize();
        }
        return result;
    }

    

    public final Location getLocation()
    {
        return this.location;
    }

    public final Location getSourceLocation()
    {
        return this.sourceLocation;
    }

    public final Bounds getClientRect()
    {
        return this.clientRect;
    }

    public final OTString getUrl()
    {
        return this.url;
    }

    public final JsonValue getData()
    {
        return this.data;
    }

    public final OTString getTarget()
    {
        return this.target;
    }

    public static Hyperlink parse(JsonObjectValue dict)

    {
        JsonPrimitive typeValue = asType(dict.getField("hyperlinkType"), JsonPrimitive.class);
        if (typeValue == null) 
        {
            return null;
        }

        Hyperlink link = new Hyperlink();
        link.type = typeValue.toInt();
        JsonObjectValue clientRectDict = dict.getObject("clientRect");

        int clientLeft = clientRectDict.getInt("left");
        int clientTop = clientRectDict.getInt("top");
        int clientWidth = clientRectDict.getInt("width");
        int clientHeight = clientRectDict.getInt("height");
        link.clientRect = new Bounds(clientLeft, clientTop, clientWidth, clientHeight);
        JsonObjectValue windowSizeDict = dict.getObject("windowSize");
        int width = windowSizeDict.getInt("width");
        int height = windowSizeDict.getInt("height");
        link.windowSize = new Size2(width, height);
        link.sourceLocation = Location.parseLocation(dict.getObject("sourceLocation"));
        
        
        
        OTString newTarget = OTString.fromString(dict.getString("target"));
        if (link.target != newTarget) 
        {
            link.target = null;
            link.target = newTarget;
        }

        JsonValue dataValue = dict.getField("data");
        JsonObjectValue dataDict = asType(dataValue, JsonObjectValue.class);
        JsonValue parseData;
        if ((dataDict == null)) 
        {
            parseData = null;
        }
        else
        {
         parseData = dataDict.getField("data-parse");
        }
        OTString parseDataText;
        if (parseData == null)
        {
            parseDataText = null;
        }
        else
        {
        	parseDataText = asType(parseData.toValue(), OTString.class);
        }
        if (parseDataText != null) 
        {

            JsonValue parsedJson = JsonFactory.parse(EntityUnescaper.unescapeToTextNode(parseDataText, null).value);

            JsonArrayValue replacement = null;
            if (parsedJson instanceof JsonObjectValue) 
            {
                replacement = new JsonArrayValue();
                JsonObjectValue jsonObject = asType(parsedJson, JsonObjectValue.class);

                replacement.addObject(jsonObject);
            }
            else
            {
            	replacement = asType(parsedJson, JsonArrayValue.class);
            }
            
            if (parsedJson != null) 
            {
            	

                dataDict.putValue("data-parse", replacement);
            }
        }

        link.data = dataValue;


        JsonPrimitive hrefValue = asType(dict.getField("href"), JsonPrimitive.class);
        if (hrefValue == null || JsonConverter.asString(hrefValue.value) == null) 
        {
            hrefValue = asType(dict.getField("data-href"), JsonPrimitive.class);
        }
        
        
        if (hrefValue != null && JsonConverter.asString(hrefValue.value) != null)   
        {
        	OTString hrefText = new OTString(JsonConverter.asString(hrefValue.value));
            if(hrefText.value.length() > 0)
            {
            	
            	link.url = hrefText;
            	// "ot://<document>.otPub/<path>" points into another product of the library
            	if(hrefText.startsWithIgnoreCase("ot://", false) && hrefText.indexOfFrom(5, '/') > 5)
            	{
            		OTString partName = hrefText.substring2(5, hrefText.indexOfFrom(5, '/'));
            		if(partName.endsWithWithCase(".otPub", false))
            		{
            			LibraryDocument other = otLibrary.getInstance().findDocumentByPath(partName);
                		if(other == null)
                		{
                			MutableString encoded = partName.getEncoding();
                			encoded.replaceRegex(".otpub", "_otPub", false);
                			other = otLibrary.getInstance().findDocumentByPath(encoded.ToOTString());
                		}
                		if(other != null && other.getBookInfo() != null)
                		{
                			long otProductId = other.GetObjectId();
                			link.location = Hyperlink.resolveLocation(hrefText.substring2(partName.value.length() + 5, hrefText.value.length()), otProductId);
                		}
            		}
            	}
            	if(link.location == null && !hrefText.startsWithIgnoreCase("http", false))
            	{
            		link.location = Hyperlink.resolveLocation(hrefText, dict.getLong("productId"));
            	}
            	
            	
            }
        }
        return link;
    }

    public static Location resolveLocation(OTString hrefText, long productId) {
        Location result = null;
        PcList<OTString> urlComponents = hrefText.splitChar('#');
        if (urlComponents.size() == 2) {
        	OTString documentTerm = urlComponents.getAt(0);
            OTString idTerm = urlComponents.getAt(1);
            if (idTerm.value.length() > 0 || documentTerm.value.length() > 0)
            {
                Book lib = otLibrary.getInstance().getEpubByProductId(productId);
                if (lib != null) {
                    EpubPublication pkg = lib.getPackage();
                    AnchorRepository lexiconReader = lib.getLexiconReader();
                    if (lexiconReader != null && pkg != null) {
                    	NodeRef page = pkg.findPage(documentTerm.value);
                        if (page == null) return null;
                        AnchorsTable anchor = lexiconReader.findAnchorInSpine(idTerm.value, page.getId() + 1);
                        if (anchor == null) return null;
                        result = anchor.queryLocations();
                        if (result != null)
                        {
                            result.setAnchor(OTString.format("[id=\"%1$s\"]", idTerm.value));
                        }
                    }
                }
            }

        }
        else if (urlComponents.size() == 1)
        {
            OTString documentTerm = urlComponents.getAt(0);
            Book lib = otLibrary.getInstance().getEpubByProductId(productId);
            if (lib == null) return null;
            EpubPublication pkg = lib.getPackage();
            if (pkg == null) return null;
            NodeRef page = pkg.findPage(documentTerm.value);
            if (page == null) return null;
            BlockRepository pkgInfo = lib.getSidePart();
            long pageItemId = page.getId();
            if (pageItemId < 0) return null;
            Block pageItem = pkgInfo.getByOrdinal(page);
            if (pageItem == null) return null;
            otEPubLocation epubLocation = otEPubLocation.create(productId, pageItemId, 0);
            epubLocation.setWordLocation(otEPubWordLocation.create(productId, pageItem.GetObjectId(), 0));
            result = epubLocation;
        }
        return result;
    }


    
}
