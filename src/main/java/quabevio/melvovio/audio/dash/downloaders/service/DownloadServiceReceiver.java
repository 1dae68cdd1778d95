/*
 * Turns a download-service broadcast back into a typed event and reposts it in this process. The
 * intent's extras name the event type, the type string is then used as the key of the JSON
 * payload, and that string is matched against each event class's static type to pick the class
 * Gson decodes into.
 */
package quabevio.melvovio.audio.dash.downloaders.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;

import com.google.gson.Gson;

/**
 * Receives the download service's broadcasts ("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION").
 * Each carries the event's class name under "type" and the event as JSON under that same name;
 * the event is decoded and posted on the audio bus, a library reload on the library bus.
 */
public class DownloadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras carries nothing to decode, so it is dropped.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String type = extras.getString("type");
        // The type doubles as the payload key: type "DownloadControllerFinishedEvent" reads the
        // JSON stored under "DownloadControllerFinishedEvent". A missing type or missing payload
        // ends the call quietly.
        String json = type == null ? null : extras.getString(type);
        if (json == null) {
            return;
        }
        // A type that matches none of the branches below falls through, and nothing is posted.
        Gson gson = new Gson();
        // type cannot be null here, because a null type leaves json null and returns above.
        if (type.equals(LibraryReloadEvent.type)) {
            // The library reload is the one event posted on the library bus; every other matched
            // type goes to the audio bus.
            EventBusLibrary.getDefault().post(gson.fromJson(json, LibraryReloadEvent.class));
        } else if (type.equals(ProductDownloadStatusEvent.type)) {
            EventBusAudio.getDefault().post(gson.fromJson(json, ProductDownloadStatusEvent.class));
        } else if (type.equals(AudioPubDownloadStatusEvent.type)) {
            EventBusAudio.getDefault().post(gson.fromJson(json, AudioPubDownloadStatusEvent.class));
        } else if (type.equals(BookDownloadStatusEvent.type)) {
            EventBusAudio.getDefault().post(gson.fromJson(json, BookDownloadStatusEvent.class));
        } else if (type.equals(TaskInfoEvent.type)) {
            EventBusAudio.getDefault().post(gson.fromJson(json, TaskInfoEvent.class));
        } else if (type.equals(DownloadControllerFinishedEvent.type)) {
            EventBusAudio.getDefault().post(gson.fromJson(json, DownloadControllerFinishedEvent.class));
        }
    }
}
