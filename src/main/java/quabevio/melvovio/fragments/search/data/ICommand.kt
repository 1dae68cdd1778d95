/*
 * Contract for a search command: its type and its ordered rows.
 */
package quabevio.melvovio.fragments.search.data

interface ICommand {
    fun getType(): CommandType
    fun getItems(): List<CommandItem>
}
