/*
 * Manages topic subscriptions for one device. Each key/value pair becomes a Firebase Messaging
 * topic named appId%key%%%value, the current set is read back from the instance-info service, and
 * the resulting changes are reported to the push server. fetchTopicMap parses that instance info
 * into a key→value map. subscribeTopics (through removeStaleTopics) and unsubscribeTopics consult
 * that map to rebuild old topic names before unsubscribing them. Every public topic operation
 * blocks the calling thread on network calls or task results, and one shared instance is created
 * lazily by getInstance.
 */
package com.zaltelio.service;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

class ApiProvider {
    /**
     * Created on the first getInstance call and reused afterwards; nothing in this class resets
     * it.
     */
    private static ApiProvider instance;
    /**
     * Prefix of every topic name this class builds, taken from the senderId passed to the first
     * getInstance call.
     */
    private final String appId;
    /**
     * Built with the scalars converter so getInstanceInfo yields the raw JSON text, which
     * fetchTopicMap and unsubscribeAll parse by hand.
     */
    private FirebaseApi firebaseApi;
    /**
     * Receives every manageTopic call here and every reportAction call made through
     * getZaltelioApi; its base URL can be overridden with the zaltelio.server system property.
     */
    private ZaltelioApi primaryApi;
    private ZaltelioApi fallbackApi;

    private ApiProvider(String senderId) {
        this.appId = senderId;
        firebaseApi = new Retrofit.Builder()
                .baseUrl("https://iid.googleapis.com/iid/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(FirebaseApi.class);
        primaryApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("zaltelio.server", "https://push-service.example:4949/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ZaltelioApi.class);
        fallbackApi = new Retrofit.Builder()
                .baseUrl(System.getProperty("zaltelio.server", "https://push-service.example/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ZaltelioApi.class);
    }

    /**
     * Only the first call's senderId takes effect; later calls return the existing instance and
     * ignore their argument.
     */
    public static ApiProvider getInstance(String senderId) {
        if (instance == null) {
            instance = new ApiProvider(senderId);
        }
        return instance;
    }

    /**
     * Unsubscribes the topic currently held for each requested key before new values are
     * subscribed. Example: if the server reports color→blue and topics contains color,
     * appId%color%%%blue is dropped, so subscribing color→red leaves one value for that key. Keys
     * not currently subscribed are skipped, and failed or interrupted unsubscriptions are ignored.
     */
    private void removeStaleTopics(String key, String token, @NonNull Set<String> topics) throws IOException {

        Map<String, String> currentTopics = fetchTopicMap(key, token);

        Set<String> staleTopics = new HashSet<>();
        for (String topic : topics) {
            if (currentTopics.containsKey(topic)) {
                staleTopics.add(topic);
            }
        }
        for (String topic : staleTopics) {
            Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(
                    appId + "%" + topic + "%%%" + currentTopics.get(topic));
            // ignoring success/fail
            try {
                // Waits for each unsubscribe in turn, so the method returns only after all of them
                // have finished or failed.
                Tasks.await(task);
            } catch (ExecutionException | InterruptedException ignore) {
            }
        }
    }

    /**
     * Returns the primary client; Helper.sendAction uses it for reportAction.
     */
    public ZaltelioApi getZaltelioApi() {
        return primaryApi;
    }

    /**
     * Looks up the instance info with "key=" plus key as authorization and maps topic key to value
     * for each topic name matching appId%key%%%value, each part [a-zA-Z0-9-_.]{1,200}. Example:
     * "42%color%%%red" yields color→red. The first part is not compared with appId. A null body
     * throws IOException; any parse problem, such as a missing rel or topics object, is swallowed,
     * and the entries collected so far are returned, possibly none.
     */
    public Map<String, String> fetchTopicMap(String key, String token) throws IOException {
        Map<String, String> topicValueMap = new HashMap<>();
        Response<String> response = firebaseApi.getInstanceInfo("key=" + key, token).execute();
        if (response.body() == null) throw new IOException("InitResponse is empty");
        try {
            String body = response.body();

            JsonObject jobj = new JsonParser().parse(body).getAsJsonObject();

            // topic values
            JsonObject topicsObject = jobj.getAsJsonObject("rel").getAsJsonObject("topics");

            // topic names have the form appId%key%%%value
            for (String topic : topicsObject.keySet()) {
                if (Pattern.matches("([a-zA-Z0-9-_.]{1,200})%([a-zA-Z0-9-_.]{1,200})%%%([a-zA-Z0-9-_.]{1,200})", topic)) {
                    // Each replaceAll rewrites the whole name to one capture group, $2 for the key
                    // and $3 for the value; if two topics share a key, the one iterated last wins.
                    topicValueMap.put(
                            topic.replaceAll("([a-zA-Z0-9-_.]{1,200})%([a-zA-Z0-9-_.]{1,200})%%%([a-zA-Z0-9-_.]{1,200})", "$2"),
                            topic.replaceAll("([a-zA-Z0-9-_.]{1,200})%([a-zA-Z0-9-_.]{1,200})%%%([a-zA-Z0-9-_.]{1,200})", "$3")
                    );
                }
            }
        } catch (Exception ignore) {
        }
        return topicValueMap;
    }

    /**
     * Subscribes each pair as topic appId%key%%%value and returns the pairs whose task completed
     * without an exception. Existing values for the same keys are unsubscribed first. A key or
     * value not matching [a-zA-Z0-9-_.]{1,200} throws IllegalArgumentException at that point in
     * the loop; pairs subscribed earlier stay subscribed and the server is not notified.
     */
    public Map<String, String> subscribeTopics(String key, String token, String androidId, @NonNull Map<String, String> topics) throws IOException {
        // remove stale topics
        removeStaleTopics(key, token, topics.keySet());

        // Holds only the pairs actually subscribed; Gson sends them to the server as a JSON object
        // such as {"color":"red"}.
        Map<String, String> subscribedTopics = new HashMap<>();

        // add new topics
        for (String keypart : topics.keySet()) {
            if (!(Pattern.matches("[a-zA-Z0-9-_.]{1,200}", keypart))) {
                throw new IllegalArgumentException("Key(" + keypart + ") should follow this pattern: [a-zA-Z0-9-_.]{1,200}");
            }
            String valuepart = topics.get(keypart);
            if (!(Pattern.matches("[a-zA-Z0-9-_.]{1,200}", valuepart))) {
                throw new IllegalArgumentException("Value(" + valuepart + ") should follow this pattern: [a-zA-Z0-9-_.]{1,200}");
            }
            Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(
                    appId + "%" + keypart + "%%%" + valuepart);
            try {
                Tasks.await(task);
                subscribedTopics.put(keypart, topics.get(keypart));
            } catch (ExecutionException | InterruptedException ignore) {
            }
        }
        // send info to Zaltelio if topics were subscribed
        if (subscribedTopics.size() > 0)
            // manage topic 1 = subscribe
            primaryApi.manageTopic(androidId, 1, token, new Gson().toJson(subscribedTopics)).execute();

        return subscribedTopics;
    }

    /**
     * Unlike subscribeTopics, androidId comes before token here. Only keys the instance info
     * currently lists are unsubscribed, using the value found there to rebuild the topic name;
     * other requested keys are skipped silently. Returns the keys whose task completed, which the
     * server receives as a JSON array such as ["color"].
     */
    public Set<String> unsubscribeTopics(String key, String androidId, String token, @NonNull Set<String> topics) throws IOException {
        Map<String, String> currentTopics = fetchTopicMap(key, token);

        Set<String> freshTopics = new HashSet<>();
        for (String topic : topics) {
            if (currentTopics.containsKey(topic)) {
                freshTopics.add(topic);
            }
        }
        Set<String> unsubscribedTopics = new HashSet<>();
        for (String topic : freshTopics) {
            Task<Void> task = FirebaseMessaging.getInstance().unsubscribeFromTopic(
                    appId + "%" + topic + "%%%" + currentTopics.get(topic));
            try {
                Tasks.await(task);
                unsubscribedTopics.add(topic);
            } catch (ExecutionException | InterruptedException ignore) {
            }
        }
        // send info to Zaltelio if topics were unsubscribed
        if (unsubscribedTopics.size() > 0)
            // manage topic 2 = unsubscribe
            primaryApi.manageTopic(androidId, 2, token, new Gson().toJson(unsubscribedTopics)).execute();

        return unsubscribedTopics;
    }

    /**
     * Unsubscribes every topic name the instance info lists, unchanged, including names not in
     * appId%key%%%value form. The androidId argument serves as the instance token in the lookup.
     * Tasks are started but not awaited, the push server is not notified, and a reply without rel
     * returns at once.
     */
    public void unsubscribeAll(String key, String androidId) throws IOException {
        Response<String> response = firebaseApi.getInstanceInfo("key=" + key, androidId).execute();
        if (response.body() == null) throw new IOException("InitResponse is empty");

        String body = response.body();

        JsonObject jobj = new JsonParser().parse(body).getAsJsonObject();

        JsonObject rel = jobj.getAsJsonObject("rel");
        if (rel == null) return;
        JsonObject topicsObject = rel.getAsJsonObject("topics");

        for (String topic : topicsObject.keySet()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
