/*
 * An Activity that carries one download event across in an Intent extra. The extra is keyed by the
 * event class's type constant and holds the event as JSON. Gson rebuilds the event object and it
 * is posted on the audio event bus. The activity then finishes at once. The keys are tested in a
 * fixed order (book status, task info, product status, controller finished), so when several are
 * present only the first match is decoded and posted.
 */
package quabevio.melvovio.audio.dash.downloaders.service.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.events.EventBusAudio;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DashDownloadServiceIntentHandler extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent myIntent = getIntent();
        if (myIntent != null) {
            // getExtras() is null-checked in every branch, so an intent with no extras falls
            // through to finish() and posts nothing.
            if (myIntent.getExtras() != null && myIntent.getExtras().containsKey(BookDownloadStatusEvent.type))
            {
                String jsonData = myIntent.getExtras().getString(BookDownloadStatusEvent.type);
                // The TypeToken supplies the concrete event type to Gson. If the JSON holds fields
                // the class lacks, Gson ignores them, and fields the JSON lacks keep their Java
                // defaults.
                Type collectionType = new TypeToken<BookDownloadStatusEvent>() {}.getType();
                BookDownloadStatusEvent event = new Gson().fromJson(jsonData, collectionType);
                EventBusAudio.getDefault().post(event);
            }
            else if(myIntent.getExtras() != null && myIntent.getExtras().containsKey(TaskInfoEvent.type))
            {
                String jsonData = myIntent.getExtras().getString(TaskInfoEvent.type);
                Type collectionType = new TypeToken<TaskInfoEvent>() {}.getType();
                TaskInfoEvent event = new Gson().fromJson(jsonData, collectionType);
                EventBusAudio.getDefault().post(event);
            }
            else if(myIntent.getExtras() != null && myIntent.getExtras().containsKey(ProductDownloadStatusEvent.type))
            {
                String jsonData = myIntent.getExtras().getString(ProductDownloadStatusEvent.type);
                Type collectionType = new TypeToken<ProductDownloadStatusEvent>() {}.getType();
                ProductDownloadStatusEvent event = new Gson().fromJson(jsonData, collectionType);
                EventBusAudio.getDefault().post(event);
            }
            else if(myIntent.getExtras() != null && myIntent.getExtras().containsKey(DownloadControllerFinishedEvent.type))
            {
                String jsonData = myIntent.getExtras().getString(DownloadControllerFinishedEvent.type);
                Type collectionType = new TypeToken<DownloadControllerFinishedEvent>() {}.getType();
                DownloadControllerFinishedEvent event = new Gson().fromJson(jsonData, collectionType);
                EventBusAudio.getDefault().post(event);
            }
        }
        // Runs on every path, including a null intent or no matching key, so the activity closes
        // right after onCreate.
        finish();
    }
}
