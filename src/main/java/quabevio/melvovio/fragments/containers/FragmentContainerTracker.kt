/*
 * Keeps a process-wide stack of container configs so views can read the style of the most recently
 * registered container.
 */
package quabevio.melvovio.fragments.containers

import java.util.Deque
import java.util.LinkedList

object FragmentContainerTracker {
    private val CONTAINER_STACK: Deque<IContainerConfig> = LinkedList()

    fun register(container: IContainerConfig) {
        CONTAINER_STACK.addFirst(container)
    }

    fun unregister(container: IContainerConfig) {
        // Removes only the first equal entry; unregistering an absent container does nothing.
        CONTAINER_STACK.remove(container)
    }

    // Most recently registered container, or null when none is registered
    fun currentContainer(): IContainerConfig? = CONTAINER_STACK.peekFirst()
}
