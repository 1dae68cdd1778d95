/*
 * View type codes that Resources report and LibraryAdapter maps to row layouts.
 */
@file:JvmName("LibraryAdapterKt")

package quabevio.melvovio.fragments.library.adapters

const val TYPE_ITEM = 2
const val TYPE_ITEM_AUDIO = 3
const val TYPE_ITEM_GRID_PHONE = 4
const val TYPE_ITEM_GRID_TABLET = 6
const val TYPE_ITEM_GRID_PHONE_AUDIO = 5
const val TYPE_ITEM_GRID_TABLET_AUDIO = 7
const val TYPE_FOOTER = 8
