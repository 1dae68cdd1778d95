/*
 * The two kinds a search command can report through its type.
 */
package quabevio.melvovio.fragments.search.data

enum class CommandType {
    APPEND,
    INSERT
}
