/*
 * Holds one process-wide string for a single hand-off: getAndPurge returns it and resets it to
 * empty.
 */
package quabevio.melvovio.util

class ChartContentHolder {
    companion object {
        private var content: String = ""

        fun setContent(content: String) {
            this.content = content
        }

        fun getAndPurge(): String {
            val returned = this.content
            this.content = ""
            return returned
        }
    }
}
