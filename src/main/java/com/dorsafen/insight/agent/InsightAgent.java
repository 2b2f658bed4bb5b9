/*
 * Player calls come in on the app's threads as synchronized methods that update the session fields
 * and the state machine, while one scheduler thread runs the sampling and reporting timers and
 * does all sending. takeReport runs under the lock: it turns the gathered samples, events and
 * network events into a JSON string, then replaces or clears them, so the post later runs outside
 * the lock on a string no player call can change. The pending queue and retry flag are used only
 * on the scheduler thread. Until the first initialise the state calls do nothing, because
 * stateMachine is still null.
 */
package com.dorsafen.insight.agent;

import android.content.Context;
import android.util.Log;

import com.dorsafen.insight.agent.annotation.ContainsJsonEntities;
import com.dorsafen.insight.agent.api.AbstractJsonEntity;
import com.dorsafen.insight.agent.api.ContentInformation;
import com.dorsafen.insight.agent.api.ContentQuality;
import com.dorsafen.insight.agent.api.UserInfo;
import com.dorsafen.insight.agent.api.enums.ErrorType;
import com.dorsafen.insight.agent.api.enums.MediaType;
import com.dorsafen.insight.agent.api.enums.RequestType;
import com.dorsafen.insight.agent.lib.Check;
import com.dorsafen.insight.agent.lib.FiniteStateMachine;
import com.dorsafen.insight.agent.lib.FsmState;
import com.dorsafen.insight.agent.lib.FsmTransition;
import com.dorsafen.insight.agent.lib.TimestampInterval;
import com.dorsafen.insight.agent.lib.time.NetworkEventsBreakdown;
import com.dorsafen.insight.agent.lib.time.TimeManagement;
import com.dorsafen.insight.agent.lib.time.WaitTimeService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The agent of the process. initialise starts a session in state "idle"; the player events move it
 * through "loading", "playing", "paused", "buffering" and "seeking"; stop ends it in "stopped".
 * Every sampling interval the state, position, bitrate, frame drops since the last sample and
 * content quality are sampled. Every reporting interval a report is posted to the collector URL
 * and the samples, events and network events start again; stop takes a last sample and posts the
 * last report. A report the collector refuses, or that cannot be sent, is kept and sent again
 * after ExponentialWaitTimeWithJitter's wait, before any later report.
 *
 * Report format: the JSON that AbstractJsonEntity.toJson gives for the Report below, posted as
 * application/json:
 * {"sessionId", "reportTime", "deviceId", "operatorId", "deviceType", "deviceManufacturer",
 * "deviceModel", "appName", "appVersion", "osName", "osVersion", "screenWidth", "screenHeight",
 * "screenDensity", "timezone", "screenRefreshRate", "playerName", "playerVersion",
 * "content": {the VodContent or LiveContent fields}, "userInfo", "offsetFromLive",
 * "availableBitrates": [bit/s],
 * "samples": [{"time", "state", "position", "bitrate", "framedrops", "contentQuality"}],
 * "events": [{"time", "type": "state", "state"} | {"time", "type": "seek", "position"}
 *            | {"time", "type": "error", "code", "message", "errorType"}],
 * "networkEvents": {"Video": {"licence"|"manifest"|"segment":
 *                   {"timestamps": [{"start", "end"}], "totalDuration"}}, "Audio": ...},
 * "sessionEnd": true on the session's last report}.
 * Times are epoch ms, positions ms; values that are not known are left out.
 */
public class InsightAgent implements Agent {
    private static final String TAG = "InsightAgent";
    private static InsightAgent instance;

    /**
     * Creates the one agent lazily; synchronized, so two threads calling at once cannot each
     * create an instance.
     */
    public static synchronized InsightAgent getInstance() {
        if (instance == null) {
            instance = new InsightAgent();
        }
        return instance;
    }

    /** Samples, reports and sends on one background thread. */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        // A daemon thread, so waiting timers and retries do not keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    });

    /** Reports not yet accepted, oldest first. Used on the scheduler thread only. */
    private final Deque<PendingReport> pendingReports = new ArrayDeque<>();
    /**
     * Failures in a row since the last accepted post; the retry wait is computed from it, and it
     * goes back to 0 on success.
     */
    private int failedAttempts;
    /**
     * True while a retry is scheduled; send then only queues, so only one timer drives the queue
     * at a time.
     */
    private boolean retryScheduled;

    private InsightConfig config;
    private boolean active;
    private String sessionId;
    private ContentInformation content;
    private UserInfo userInfo;
    private Long offsetFromLive;
    private List<Integer> availableBitrates;
    /**
     * Last position from setPosition or seekTo, in ms; each sample copies it.
     */
    private long position;
    /**
     * Null until setBitrate is called, so samples leave the bitrate out until then.
     */
    private Integer bitrate;
    /**
     * Frame drops added since the last sample; sample sets it back to 0.
     */
    private int framedrops;
    private ContentQuality contentQuality;
    /**
     * Gathered since the last report; takeReport hands these lists to the report and puts new ones
     * in their place.
     */
    private List<Sample> samples = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    /**
     * Breakdowns are kept per media type across reports and only cleared, so a type keeps its
     * entry once it has been seen.
     */
    private Map<MediaType, NetworkEventsBreakdown> networkEvents = new LinkedHashMap<>();
    private FiniteStateMachine stateMachine;
    private FsmState idle, loading, playing, paused, buffering, seeking, stopped;
    /**
     * Kept so that stop can cancel both timers.
     */
    private ScheduledFuture<?> samplingTask;
    private ScheduledFuture<?> reportingTask;

    private InsightAgent() {
    }

    /**
     * Starts a new session. A session still running is stopped first, so its last report is sent.
     */
    @Override
    public synchronized void initialise(Context context, InsightConfig config, UserInfo userInfo) {
        // Both checks run before a running session is stopped or any field changes.
        Check.requireNonNull("config", config);
        Check.requireNonNull("collectorUrl", config.getCollectorUrl());
        // Stopping here sends the old session's last report under the old session id, before the
        // fields below are reset.
        if (active) {
            stop();
        }
        this.config = config;
        this.userInfo = userInfo;
        sessionId = UUID.randomUUID().toString();
        // Values the player set for the last session are dropped, so any it does not set again are
        // left out of the new reports.
        content = null;
        offsetFromLive = null;
        availableBitrates = null;
        position = 0;
        bitrate = null;
        framedrops = 0;
        contentQuality = null;
        samples = new ArrayList<>();
        events = new ArrayList<>();
        networkEvents = new LinkedHashMap<>();

        idle = state("idle");
        loading = state("loading");
        playing = state("playing");
        paused = state("paused");
        buffering = state("buffering");
        seeking = state("seeking");
        stopped = state("stopped");
        // Allowed moves: idle to any other state, loading only from idle, playing or paused, no
        // state back to idle, and none out of stopped; for example, play() while buffering asks
        // for buffering to loading, which the table does not list.
        List<FsmTransition> transitions = new ArrayList<>();
        link(transitions, idle, loading, playing, paused, buffering, seeking, stopped);
        link(transitions, loading, playing, paused, buffering, seeking, stopped);
        link(transitions, playing, loading, paused, buffering, seeking, stopped);
        link(transitions, paused, loading, playing, buffering, seeking, stopped);
        link(transitions, buffering, playing, paused, seeking, stopped);
        link(transitions, seeking, playing, paused, buffering, stopped);
        stateMachine = new FiniteStateMachine(Arrays.asList(idle, loading, playing, paused, buffering, seeking, stopped), idle, transitions);

        // Set before the timers start, so their first runs sample and report. Intervals are in
        // seconds and must be above 0, as scheduleAtFixedRate requires; the first sample and the
        // first report each come one interval after initialise.
        active = true;
        samplingTask = scheduler.scheduleAtFixedRate(this::sample, config.getSamplingInterval(), config.getSamplingInterval(), TimeUnit.SECONDS);
        reportingTask = scheduler.scheduleAtFixedRate(this::report, config.getReportingInterval(), config.getReportingInterval(), TimeUnit.SECONDS);
        Log.i(TAG, "Session " + sessionId + " started, reporting to " + config.getCollectorUrl());
    }

    /** Entering a state is an event of the report. */
    private FsmState state(String name) {
        // The action reads the events field when it runs, so after takeReport swaps the list,
        // state events land in the new one, stamped with the time of entry.
        return new FsmState(name, () -> events.add(Event.state(now(), name)), null);
    }

    private static void link(List<FsmTransition> transitions, FsmState from, FsmState... to) {
        for (FsmState state : to) {
            transitions.add(new FsmTransition(from, state));
        }
    }

    /**
     * Samples, events and report times all read this one clock.
     */
    private static long now() {
        return TimeManagement.getTimeManagement().getCurrentTime();
    }

    /**
     * Does nothing before the first initialise, while there is no state machine.
     */
    private void transition(FsmState state) {
        if (stateMachine != null) {
            stateMachine.transition(state);
        }
    }

    @Override
    public synchronized void setContentInformation(ContentInformation contentInformation) {
        content = contentInformation;
    }

    @Override
    public synchronized void setOffsetFromLive(Long offsetFromLive) {
        this.offsetFromLive = offsetFromLive;
    }

    @Override
    public synchronized void setPosition(long position) {
        this.position = position;
    }

    @Override
    public synchronized void addFramedrops(int framedrops) {
        // Adds rather than replaces, so several calls between samples add up: 3 then 2 give a
        // sample of 5.
        this.framedrops += framedrops;
    }

    /**
     * The load interval goes to the breakdown of its media type, under its request type.
     */
    @Override
    public synchronized void addNetworkEvent(Integer statusCode, String originatingUrl, Map<String, String> httpHeaders, RequestType requestType,
                                             MediaType mediaType, Long loadStartedTimeStamp, Long loadCompletedTimeStamp) {
        // A breakdown is made the first time a media type is seen; later events of that type add
        // to it.
        NetworkEventsBreakdown breakdown = networkEvents.get(mediaType);
        if (breakdown == null) {
            breakdown = new NetworkEventsBreakdown();
            networkEvents.put(mediaType, breakdown);
        }
        breakdown.add(requestType, new TimestampInterval(loadStartedTimeStamp, loadCompletedTimeStamp));
    }

    @Override
    public synchronized void playing() {
        transition(playing);
    }

    @Override
    public synchronized void buffering() {
        transition(buffering);
    }

    @Override
    public synchronized void pause() {
        transition(paused);
    }

    @Override
    public synchronized void play() {
        transition(loading);
    }

    @Override
    public synchronized void seeking() {
        transition(seeking);
    }

    @Override
    public synchronized void seekTo(long position) {
        // Only the position and a seek event change; the state stays as it was, for example
        // seeking, until the next state call.
        this.position = position;
        events.add(Event.seek(now(), position));
    }

    /**
     * Ends the session with a last sample and report. Does nothing when no session runs.
     */
    @Override
    public synchronized void stop() {
        // Also makes a second stop, or a stop before initialise, do nothing.
        if (!active) {
            return;
        }
        // Moving to stopped first makes the last sample read stopped and puts the stopped event
        // into the last report.
        transition(stopped);
        // sample only records while active, so it must run before active is cleared.
        sample();
        PendingReport last = takeReport(true);
        // Cleared under the lock, so a report task waiting for the lock finds the session ended
        // and returns without sending a second report.
        active = false;
        samplingTask.cancel(false);
        reportingTask.cancel(false);
        // The post runs on the scheduler thread, which owns the pending queue, after any task
        // already running there; stop itself does not wait for the network.
        scheduler.execute(() -> send(last));
        Log.i(TAG, "Session " + sessionId + " stopped");
    }

    @Override
    public synchronized void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public synchronized void setAvailableBitrates(List<Integer> bitrates) {
        // Copied, so later changes to the caller's list do not reach the reports; a null list
        // throws NullPointerException.
        availableBitrates = new ArrayList<>(bitrates);
    }

    @Override
    public synchronized void setContentQuality(ContentQuality contentQuality) {
        this.contentQuality = contentQuality;
    }

    @Override
    public synchronized void addErrorEvent(String code, String message, ErrorType errorType) {
        events.add(Event.error(now(), code, message, errorType));
    }

    private synchronized void sample() {
        if (active) {
            // Only an explicit FALSE turns frame drops off; null counts as on. When off, the field
            // is null and is left out of the sample.
            boolean framedropsEnabled = !Boolean.FALSE.equals(config.getFramedropsEnabled());
            samples.add(new Sample(now(), stateMachine.getCurrentState().getName(), position, bitrate,
                    framedropsEnabled ? framedrops : null, contentQuality));
            // Reset on each sample, so every sample holds the drops since the one before it.
            framedrops = 0;
        }
    }

    private void report() {
        PendingReport report;
        // The report is taken under the lock but posted outside it, so player calls are not held
        // up by the network.
        synchronized (this) {
            // A run that starts after stop has cleared active sends nothing, because stop already
            // sent the last report.
            if (!active) {
                return;
            }
            report = takeReport(false);
        }
        send(report);
    }

    /** Writes the report of what was gathered since the last one, and starts gathering again. */
    private PendingReport takeReport(boolean sessionEnd) {
        // Media types with no events in this period are left out; for example, an audio breakdown
        // that was used earlier but is empty now is not sent.
        Map<MediaType, NetworkEventsBreakdown> reported = new LinkedHashMap<>();
        for (Map.Entry<MediaType, NetworkEventsBreakdown> entry : networkEvents.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                reported.put(entry.getKey(), entry.getValue());
            }
        }
        Report report = new Report(config, sessionId, now(), content, userInfo, offsetFromLive, availableBitrates,
                samples, events, reported, sessionEnd ? Boolean.TRUE : null);
        // Turned into JSON before the lists are replaced and the breakdowns cleared; the reported
        // map holds the same breakdown objects, so clearing first would send them empty.
        String body = report.toJson().toString();
        samples = new ArrayList<>();
        events = new ArrayList<>();
        for (NetworkEventsBreakdown breakdown : networkEvents.values()) {
            breakdown.clear();
        }
        // The URL is fixed now, so a report retried after a new initialise still goes to its own
        // session's collector.
        return new PendingReport(config.getCollectorUrl(), body);
    }

    /** On the scheduler thread: queues the report and sends the queue unless a retry is waiting. */
    private void send(PendingReport report) {
        // Added at the tail, so reports go out in the order they were taken.
        pendingReports.add(report);
        if (!retryScheduled) {
            sendPending();
        }
    }

    private void sendPending() {
        // The head is removed only once it is accepted, so a failing report holds back every later
        // one: with A and B queued, if A fails, B waits; if A fails again the wait is computed for
        // 1, then 2, until A is accepted.
        while (!pendingReports.isEmpty()) {
            if (post(pendingReports.peek())) {
                pendingReports.poll();
                failedAttempts = 0;
            } else {
                long wait = WaitTimeService.getWaitTimeImpl().getWaitTime(failedAttempts++);
                Log.w(TAG, "Collector failed, " + pendingReports.size() + " report(s) sent again in " + wait + " ms");
                retryScheduled = true;
                scheduler.schedule(() -> {
                    retryScheduled = false;
                    sendPending();
                }, wait, TimeUnit.MILLISECONDS);
                // Returning here leaves one timer at a time to retry the queue.
                return;
            }
        }
    }

    /** True when the collector accepts the report (a 2xx answer). */
    private static boolean post(PendingReport report) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(report.url).openConnection();
            // Connecting and reading each give up after 10 s; a timeout is an IOException, which
            // counts as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report.body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any answer outside 200 to 299 keeps the report for a retry; for example, 204 is
            // accepted and 503 is not.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            Log.w(TAG, "Report not sent: " + e);
            return false;
        } finally {
            // Runs on every path, whether the report was sent or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A report as it will be posted: the collector URL and the finished JSON body, both fixed when
     * the report is taken.
     */
    private static final class PendingReport {
        final String url;
        final String body;

        PendingReport(String url, String body) {
            this.url = url;
            this.body = body;
        }
    }

    /**
     * One entry of samples; bitrate, framedrops and contentQuality are null, and so left out, when
     * unknown or turned off.
     */
    private static final class Sample extends AbstractJsonEntity {
        private final Long time;
        private final String state;
        private final Long position;
        private final Integer bitrate;
        private final Integer framedrops;
        private final ContentQuality contentQuality;

        Sample(Long time, String state, Long position, Integer bitrate, Integer framedrops, ContentQuality contentQuality) {
            this.time = time;
            this.state = state;
            this.position = position;
            this.bitrate = bitrate;
            this.framedrops = framedrops;
            this.contentQuality = contentQuality;
        }
    }

    /**
     * Each factory sets the time, the type and only that type's fields; the other fields stay null
     * and are left out of the JSON.
     */
    private static final class Event extends AbstractJsonEntity {
        private Long time;
        private String type;
        private String state;
        private Long position;
        private String code;
        private String message;
        private ErrorType errorType;

        static Event state(long time, String state) {
            Event event = new Event();
            event.time = time;
            event.type = "state";
            event.state = state;
            return event;
        }

        static Event seek(long time, long position) {
            Event event = new Event();
            event.time = time;
            event.type = "seek";
            event.position = position;
            return event;
        }

        static Event error(long time, String code, String message, ErrorType errorType) {
            Event event = new Event();
            event.time = time;
            event.type = "error";
            event.code = code;
            event.message = message;
            event.errorType = errorType;
            return event;
        }
    }

    /**
     * Device, app and player fields are copied from the session's config each time a report is
     * made; sessionEnd is null, and so absent, except on the last report. The annotated fields are
     * written as nested objects, while availableBitrates, which is not annotated, goes out as a
     * plain array of numbers.
     */
    private static final class Report extends AbstractJsonEntity {
        private final String sessionId;
        private final Long reportTime;
        private final String deviceId;
        private final String operatorId;
        private final InsightConfig.DeviceType deviceType;
        private final String deviceManufacturer;
        private final String deviceModel;
        private final String appName;
        private final String appVersion;
        private final String osName;
        private final String osVersion;
        private final Integer screenWidth;
        private final Integer screenHeight;
        private final Integer screenDensity;
        private final Integer timezone;
        private final Integer screenRefreshRate;
        private final String playerName;
        private final String playerVersion;
        @ContainsJsonEntities private final ContentInformation content;
        @ContainsJsonEntities private final UserInfo userInfo;
        private final Long offsetFromLive;
        private final List<Integer> availableBitrates;
        @ContainsJsonEntities private final List<Sample> samples;
        @ContainsJsonEntities private final List<Event> events;
        @ContainsJsonEntities private final Map<MediaType, NetworkEventsBreakdown> networkEvents;
        private final Boolean sessionEnd;

        Report(InsightConfig config, String sessionId, Long reportTime, ContentInformation content, UserInfo userInfo, Long offsetFromLive,
               List<Integer> availableBitrates, List<Sample> samples, List<Event> events,
               Map<MediaType, NetworkEventsBreakdown> networkEvents, Boolean sessionEnd) {
            this.sessionId = sessionId;
            this.reportTime = reportTime;
            deviceId = config.getDeviceId();
            operatorId = config.getOperatorId();
            deviceType = config.getDeviceType();
            deviceManufacturer = config.getDeviceManufacturer();
            deviceModel = config.getDeviceModel();
            appName = config.getAppName();
            appVersion = config.getAppVersion();
            osName = config.getOsName();
            osVersion = config.getOsVersion();
            screenWidth = config.getScreenWidth();
            screenHeight = config.getScreenHeight();
            screenDensity = config.getScreenDensity();
            timezone = config.getTimezone();
            screenRefreshRate = config.getScreenRefreshRate();
            playerName = config.getPlayerName();
            playerVersion = config.getPlayerVersion();
            this.content = content;
            this.userInfo = userInfo;
            this.offsetFromLive = offsetFromLive;
            this.availableBitrates = availableBitrates;
            this.samples = samples;
            this.events = events;
            this.networkEvents = networkEvents;
            this.sessionEnd = sessionEnd;
        }
    }
}
