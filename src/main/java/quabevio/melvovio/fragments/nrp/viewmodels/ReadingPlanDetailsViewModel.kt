package quabevio.melvovio.fragments.nrp.viewmodels

private const val TEMPLATE_NAME_PATTERN = "readingtemplate_%d.sqlite"
