/*
 * Turns a deep link's attribute map into the id, flag and optional message that the funnel handler
 * applies to the current device registration; a record is built only when both the id and the flag
 * entries have the expected types.
 */
package quabevio.melvovio.util.url

import unnamed.AttributeMap
import unnamed.LongValue
import unnamed.OTString

class MessagingOtUrlData(val id: Long, val value: Boolean, val message: String?) {

    companion object {
        // Returns null when the params are missing or "id" / "value" are not of the expected type.
        fun createDataFromParams(attributes: AttributeMap?): MessagingOtUrlData? {
            attributes ?: return null

            val idEntity = attributes.getAttribute("id")
            if (idEntity is LongValue) {
                val id = idEntity.value

                val valueEntity = attributes.getAttribute("value")
                if (valueEntity is OTString) {
                    // Any other text, such as "yes" or "1", gives false; matching ignores case, so
                    // "TRUE" counts.
                    val value = valueEntity.value.equals("true", ignoreCase = true)

                    // A missing message, or one that is not an OTString, becomes null; unlike id
                    // and value, it never rejects the whole record.
                    val text = attributes.getAttribute("message")?.let {
                        if (it is OTString) {
                            it.value
                        } else {
                            null
                        }
                    }

                    return MessagingOtUrlData(id, value, text)
                }
            }

            return null
        }
    }
}
