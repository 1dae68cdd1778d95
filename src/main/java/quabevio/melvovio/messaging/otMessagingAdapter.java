package quabevio.melvovio.messaging;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageItem;

/**
 * A list adapter over messages. It keeps its own copy of the list, which callers may change in
 * place (and then notify); setMessages does not notify by itself.
 */
public abstract class otMessagingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    protected final Context mContext;
    private List<MessageItem> mMessages;

    public otMessagingAdapter(Context c)
    {
        this(c, null);
    }

    public otMessagingAdapter(Context c, ArrayList<MessageItem> messages)
    {
        mContext = c;
        mMessages = messages != null ? messages : new ArrayList<MessageItem>();
    }

    public List<MessageItem> getMessages()
    {
        return mMessages;
    }

    public void setMessages(List<MessageItem> messages)
    {
        mMessages = messages != null ? new ArrayList<MessageItem>(messages) : new ArrayList<MessageItem>();
    }

    /**
     * Fills a row for the message at position.
     */
    public abstract void onBindViewHolder(VH holder, int position, MessageItem message);

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        onBindViewHolder(holder, position, mMessages.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mMessages.size();
    }
}
