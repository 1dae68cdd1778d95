/*
 * Runs as an Android AsyncTask that produces an RCEntity, then, back on the UI thread, posts an
 * EntityLoadedEvent on the default UXEventBus. The event carries the result together with the
 * adapter holder, list position and query the task was built with. Subscribers use those getters
 * to match the result to the row that started the load.
 */
package quabevio.melvovio.tasks;

import android.os.AsyncTask;

import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.LookupAdapter;

import core.otRelatedContent.entity.RCEntity;

public class EntityTask extends AsyncTask<Void, Void, RCEntity>
{

    private final LookupAdapter.EntityHolder sHolder;
    private final String sQuery;
    private final int sPosition;

    public EntityTask(LookupAdapter.EntityHolder holder, String query, int position)
    {
        this.sHolder = holder;
        this.sQuery = query;
        this.sPosition = position;
    }

    @Override
    protected RCEntity doInBackground(Void... voids)
    {
       return null;
    }

    @Override
    protected void onPostExecute(RCEntity entity)
    {
       // onPostExecute runs on the main thread, so bus subscribers get the event there. The
       // constructor's argument order here (holder, position, entity, query) differs from this
       // task's own field order.
       UXEventBus.getDefault().post(new EntityLoadedEvent(this.sHolder,this.sPosition,entity,this.sQuery));
    }

    /**
     * Plain result carrier: the fields are written only in the constructor and are read back
     * through the getters.
     */
    public static class EntityLoadedEvent
    {
        private LookupAdapter.EntityHolder holder;
        private int position;
        private RCEntity entity;
        private String query;

        public EntityLoadedEvent(LookupAdapter.EntityHolder holder, int position,  RCEntity entity,String query)
        {
            this.holder = holder;
            this.position = position;
            this.entity = entity;
            this.query = query;
        }

        public LookupAdapter.EntityHolder getHolder() { return holder; }

        public int getPosition() { return position; }

        public RCEntity getEntity() { return entity; }

        public String getQuery() { return query; }
    }
}
