package quabevio.melvovio.store.data

/**
 * One row of the store home feed. Each row type's companion parses it (IStoreRowParser), and the
 * store home screen picks the view by the row's type.
 */
interface IStoreRow
