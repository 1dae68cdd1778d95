package quabevio.melvovio.util;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A named stack. Index 0 is the bottom and size() - 1 the top; reads past either end give null,
 * as does popping an empty stack.
 */
public class Stack<T> {

    private final String mName;
    private final List<T> mItems = new ArrayList<>();

    public Stack(String name) {
        mName = name;
    }

    public synchronized void push(T item) {
        mItems.add(item);
    }

    public synchronized T pop() {
        if (mItems.isEmpty()) {
            return null;
        }
        return mItems.remove(mItems.size() - 1);
    }

    public synchronized T peekTop() {
        return peek(mItems.size() - 1);
    }

    public synchronized T peek(int index) {
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public synchronized int size() {
        return mItems.size();
    }

    public synchronized boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Empties the stack.
     */
    public synchronized void purge() {
        mItems.clear();
    }

    /**
     * Removes the first occurrence of item; true when one was removed.
     */
    public synchronized boolean remove(T item) {
        return mItems.remove(item);
    }

    /**
     * Removes the entry for a fragment: the fragment itself or the FragmentData that holds it.
     * True when one was removed.
     */
    public synchronized boolean removeFragment(Fragment fragment) {
        for (int i = 0; i < mItems.size(); i++) {
            T item = mItems.get(i);
            if (item == fragment
                    || (item instanceof FragmentData && ((FragmentData) item).getfragment() == fragment)) {
                mItems.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized String toString() {
        return mName + mItems;
    }
}
