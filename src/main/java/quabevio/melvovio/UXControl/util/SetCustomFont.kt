package quabevio.melvovio.UXControl.util

interface SetCustomFont {

    /**
     * set the font family and style for this instance.
     *
     *
     * This method will only set the style if both parameters are valid.
     * For example, if family is set to "sourcesanspro" and style is set
     * to "bold", this will load sourcesanspro, then change the style based
     * on what fonts are available.
     *
     *
     * This method works by breaking down the string using | as a delimiter.
     *
     * @param fontFamily the family name to use. e.g. (sourcesanspro)
     * @param fontStyle the font style to use. e.g. (bebas bold|bebas|notosans bold|notosans bold italic)
     */
    fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?)
    /**
     * This holds the NewUx integer attribute at index 2. Implementations here return 5 when they
     * have no delegate.
     */
    val type: Int
}
