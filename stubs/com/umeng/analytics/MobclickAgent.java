// Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves it). Nothing leaves the
// device: each event is logged under the tag "MobclickAgent" and kept in MobclickAgent.events, so a
// run or a test can read what was sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Every event sent, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        record(eventId, params);
    }

    /** A page comes to the front: logged only. */
    public static void onResume(Context context) {
        Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    /** A page leaves the front: logged only. */
    public static void onPause(Context context) {
        Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }

    /**
     * Unlike Umeng's SDK, which reports events to Umeng's servers, this stub only copies each
     * event into events and writes it to the log.
     */
    private static void record(String eventId, Map<String, String> params) {
        Event event = new Event(eventId, params == null ? null : new HashMap<String, String>(params));
        events.add(event);
        Log.i("MobclickAgent", event.toString());
    }

    public static class Event {
        public final String id;
        /** Null when the event was sent without parameters. */
        public final Map<String, String> params;

        Event(String id, Map<String, String> params) {
            this.id = id;
            this.params = params;
        }

        @Override
        public String toString() {
            return "onEvent " + id + (params == null ? "" : " " + params);
        }
    }
}
