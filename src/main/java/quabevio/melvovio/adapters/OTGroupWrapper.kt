package quabevio.melvovio.adapters

import unnamed.TitledType

/**
 * An OTGroupWrapper extends TitledType.
 * In addition, this OTGroupWrapper indicates whether or not to show this header
 */
open class OTGroupWrapper<T>(clazz: Class<T>, title: String, val showHeader: Boolean) :
    TitledType<T>(clazz, title)
