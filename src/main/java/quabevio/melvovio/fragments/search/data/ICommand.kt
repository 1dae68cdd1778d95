package quabevio.melvovio.fragments.search.data

/**
 * A command pairs its CommandType with the rows shown for it.
 */
interface ICommand {
    val type: CommandType
    val items: List<CommandItem>
}
