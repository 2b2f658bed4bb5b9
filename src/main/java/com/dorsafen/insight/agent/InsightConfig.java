/*
 * Holds, as final fields set once in the constructor, the collector URL, the two timer intervals,
 * and the device, app and player description that InsightAgent copies into every report. The
 * shorter constructor passes its arguments on to the full one and fills in the rest. Nothing is
 * checked here; InsightAgent.initialise rejects a null config or a null collector URL before a
 * session starts.
 */
package com.dorsafen.insight.agent;

/**
 * The agent's settings: where and how often to report, and the device, app and player that the
 * reports describe. Intervals are in seconds. Immutable: AgentUtil copies it to change a value.
 */
public class InsightConfig {

    /**
     * Written in reports by its constant name, STB or HANDHELD.
     */
    public enum DeviceType {
        STB,
        HANDHELD
    }

    /**
     * Where InsightAgent posts reports; each report keeps the URL that was current when it was
     * taken, even across a later session.
     */
    private final String collectorUrl;
    private final String deviceId;
    private final String operatorId;
    /**
     * Seconds between samples and between reports; both must be above 0, since InsightAgent gives
     * them to scheduleAtFixedRate as periods. With 10 and 60, each report holds about six samples.
     */
    private final int samplingInterval;
    private final int reportingInterval;
    private final DeviceType deviceType;
    private final String deviceManufacturer;
    private final String deviceModel;
    private final String appName;
    private final String appVersion;
    private final String osName;
    private final String osVersion;
    /**
     * Boxed, unlike the intervals, so that null can mean unknown; null values are left out of the
     * report JSON.
     */
    private final Integer screenWidth;
    private final Integer screenHeight;
    private final Integer screenDensity;
    private final Integer timezone;
    /**
     * Only Boolean.FALSE turns frame drop counts off; null and TRUE both keep them in the samples.
     */
    private final Boolean framedropsEnabled;
    private final Boolean integrationMode;
    private final String playerName;
    private final String playerVersion;
    private final Integer screenRefreshRate;

    /**
     * Integration mode is off, and no player name, version or screen refresh rate is known.
     */
    public InsightConfig(String collectorUrl, String deviceId, String operatorId, int samplingInterval, int reportingInterval,
                         DeviceType deviceType, String deviceManufacturer, String deviceModel, String appName, String appVersion,
                         String osName, String osVersion, Integer screenWidth, Integer screenHeight, Integer screenDensity,
                         Integer timezone, Boolean framedropsEnabled) {
        this(collectorUrl, deviceId, operatorId, samplingInterval, reportingInterval, deviceType, deviceManufacturer, deviceModel,
                appName, appVersion, osName, osVersion, screenWidth, screenHeight, screenDensity, timezone, framedropsEnabled,
                false, null, null, null);
    }

    /**
     * Stores each argument exactly as given, with no checks or defaults.
     */
    public InsightConfig(String collectorUrl, String deviceId, String operatorId, int samplingInterval, int reportingInterval,
                         DeviceType deviceType, String deviceManufacturer, String deviceModel, String appName, String appVersion,
                         String osName, String osVersion, Integer screenWidth, Integer screenHeight, Integer screenDensity,
                         Integer timezone, Boolean framedropsEnabled, Boolean integrationMode, String playerName,
                         String playerVersion, Integer screenRefreshRate) {
        this.collectorUrl = collectorUrl;
        this.deviceId = deviceId;
        this.operatorId = operatorId;
        this.samplingInterval = samplingInterval;
        this.reportingInterval = reportingInterval;
        this.deviceType = deviceType;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.appName = appName;
        this.appVersion = appVersion;
        this.osName = osName;
        this.osVersion = osVersion;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
        this.timezone = timezone;
        this.framedropsEnabled = framedropsEnabled;
        this.integrationMode = integrationMode;
        this.playerName = playerName;
        this.playerVersion = playerVersion;
        this.screenRefreshRate = screenRefreshRate;
    }

    public String getCollectorUrl() { return collectorUrl; }

    public String getDeviceId() { return deviceId; }

    public String getOperatorId() { return operatorId; }

    /**
     * Read by initialise once per session, so changes take effect only from the next session.
     */
    public int getSamplingInterval() { return samplingInterval; }

    public int getReportingInterval() { return reportingInterval; }

    public DeviceType getDeviceType() { return deviceType; }

    public String getDeviceManufacturer() { return deviceManufacturer; }

    public String getDeviceModel() { return deviceModel; }

    public String getAppName() { return appName; }

    public String getAppVersion() { return appVersion; }

    public String getOsName() { return osName; }

    public String getOsVersion() { return osVersion; }

    public Integer getScreenWidth() { return screenWidth; }

    public Integer getScreenHeight() { return screenHeight; }

    public Integer getScreenDensity() { return screenDensity; }

    public Integer getTimezone() { return timezone; }

    public Boolean getFramedropsEnabled() { return framedropsEnabled; }

    public Boolean getIntegrationMode() { return integrationMode; }

    public String getPlayerName() { return playerName; }

    public String getPlayerVersion() { return playerVersion; }

    public Integer getScreenRefreshRate() { return screenRefreshRate; }
}
