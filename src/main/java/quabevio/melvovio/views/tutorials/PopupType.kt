package quabevio.melvovio.views.tutorials

/**
 * Which tutorial popup a mask shows. Passed between screens by ordinal.
 */
enum class PopupType {
    VerseChooser1,
    VerseChooser2,
    Close,
    VerseChooserItems,
    TextEngine,
    Welcome,
    OpenStudyCenter,
    ResourceGuide
}
