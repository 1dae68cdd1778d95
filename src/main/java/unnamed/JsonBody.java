/*
 * Holds a request body as text with its content type; getDescriptor encodes the text to UTF-8
 * bytes on each call.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

public final class JsonBody extends ComparableObject implements BodyDescriptor
{
	/**
	 * A null value gives null; otherwise the body is the value's JSON string with type
	 * application/json.
	 */
	public static JsonBody fromJson(JsonValue value)
	{
		if (value == null)
			return null;
		return new JsonBody(value.toJsonString(), "application/json");
	}
	
	@Override
	public final ByteBlockData getDescriptor()
	{
		return otEncoding.Utf8().GetBytes(this.content);
	}
	
	@Override
	public final String getContentType()
	{
		return this.contentType;
	}
	
	public JsonBody(String contentVal, String contentTypeVal)
	{
		this.content = contentVal;
		this.contentType = contentTypeVal;
	}
	
	private String content;
	private String contentType;
}
