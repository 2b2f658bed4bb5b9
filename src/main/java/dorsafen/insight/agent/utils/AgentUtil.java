/*
 * Static helpers for an Insight Agent: getContent turns a ContentInfoHolder into VOD or live
 * content, reportMediaPlayerError converts MediaPlayer what/extra codes into text through
 * ErrorCodeTranslator and records it on the agent, and the config helpers rebuild an InsightConfig
 * with a new device id or integration flag. No state is kept between calls. In integration
 * (strict) mode, content problems raise exceptions; otherwise they are logged and null is
 * returned.
 */
package dorsafen.insight.agent.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.Log;

import com.dorsafen.insight.agent.Agent;
import com.dorsafen.insight.agent.InsightConfig;
import com.dorsafen.insight.agent.api.AbstractContent;
import com.dorsafen.insight.agent.api.ContentInformation;
import com.dorsafen.insight.agent.api.ContentType;
import com.dorsafen.insight.agent.api.LiveContent;
import com.dorsafen.insight.agent.api.UserInfo;
import com.dorsafen.insight.agent.api.VodContent;
import com.dorsafen.insight.agent.api.enums.ErrorType;

import dorsafen.insight.agent.AgentConfig;
import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.OTVSDK;

public class AgentUtil {

    private static final String TAG = "Agent";

    /**
     * "VOD" builds a VodContent; any other type that ContentType.isMember accepts builds a
     * LiveContent, with the ContentType parsed back from the same string. The int duration is
     * widened to long. A null integrationMode counts as false.
     */
    public static ContentInformation getContent(ContentInfoHolder xContentInfoHolder, AgentConfig wrapperConfig, Boolean integrationMode) throws RuntimeException {
        AbstractContent content = null;
        String contentType = xContentInfoHolder.getType();
        boolean strictMode = Boolean.TRUE.equals(integrationMode);
        if (ContentType.isMember(contentType)) {
            if (ContentType.VOD.name().equals(contentType)) {
                content = new VodContent(
                        xContentInfoHolder.getContentId(),
                        xContentInfoHolder.getContentName(),
                        xContentInfoHolder.getGenreList(),
                        xContentInfoHolder.getBitrates(),
                        xContentInfoHolder.getUri(),
                        (long) xContentInfoHolder.getDuration(),
                        xContentInfoHolder.getFramesPerSecondNominal());
            } else {
                // A wrapper configuration is not supported for live content
                if (wrapperConfig != null) {
                    throw null;
                }
                content = new LiveContent(
                        xContentInfoHolder.getChannelId(),
                        null,
                        xContentInfoHolder.getChannelName(),
                        xContentInfoHolder.getEventId(),
                        xContentInfoHolder.getEventName(),
                        xContentInfoHolder.getGenreList(),
                        xContentInfoHolder.getBitrates(),
                        xContentInfoHolder.getUri(), (long) xContentInfoHolder.getDuration(),
                        ContentType.valueOf(xContentInfoHolder.getType()),
                        xContentInfoHolder.getFramesPerSecondNominal());
            }
        } else {
            // A null or empty type gets its own message, so "unset" is reported apart from
            // "unrecognised"; an unrecognised type X gives "The following content type is not
            // supported: X".
            if (contentType == null || contentType.length() == 0) {
                String msg = "The content type is not defined";
                handleContentError(msg, strictMode);
            } else {
                String msg = "The following content type is not supported: " + contentType;
                handleContentError(msg, strictMode);
            }
        }
        // Null whenever the type was rejected and strict mode is off, so callers must check for
        // null.
        return content;
    }

    private static void handleContentError(String error, boolean exception) {
        if (exception) throw new RuntimeException(error);
        else Log.e(TAG, error);
    }

    /**
     * Only a null holder yields a result, which is null; any non-null holder ends the call with an
     * exception.
     */
    public static UserInfo getUserInfo(UserInfoHolder xUserInfoHolder) {
        UserInfo convertedUserInfo = null;
        // Converting a user info holder is not supported
        if (xUserInfoHolder!=null){
            throw null;
        }
         return convertedUserInfo;
    }

    /**
     * The agent's error code joins both integers with a dot, e.g. what -2000 and extra -2002 give
     * "-2000.-2002" with the message "PAK Error: Could not fetch licence". The type is always
     * UNKNOWN, and a null agent only causes a warning, so the error is dropped.
     */
    public static void reportMediaPlayerError(Agent agent, MediaPlayer mp, int what, int extra) {
        OTVLog.d(TAG, "What: (onError) " + what + ",Extra: " + extra);
        String errorMessage = ErrorCodeTranslator.translate(what,extra);
        if(agent != null) {
            agent.addErrorEvent(what + "." + extra, errorMessage, ErrorType.UNKNOWN);
        } else {
            OTVLog.w(TAG, "The agent instance is null and can't therefore report the error");
        }
    }

    /**
     * Reads ANDROID_ID through the context's content resolver; a null result becomes "0", so the
     * device id put in the config is never null.
     */
    private static String getHardwareId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(deviceId == null) {
            OTVLog.w(TAG,"the device id is null from settings, so set it to 0 to avoid agent crash.");
            deviceId = "0";
        }
        return deviceId;
    }

    public static boolean isIntegrationVersion() {
        // Case-insensitive substring test: any SDK version text containing "integration" counts.
        return OTVSDK.getSdkVersion().toLowerCase().contains("integration");
    }

    /**
     * Returns a new InsightConfig that differs only in the integration flag; this code leaves the
     * input untouched.
     */
    public static InsightConfig setIntegrationMode(InsightConfig insightConfig, boolean enableIntegrationMode) {
        return updateInsightConfig(insightConfig, enableIntegrationMode, insightConfig.getDeviceId());
    }

    public static InsightConfig setDeviceIdInConfig(Context context, InsightConfig insightConfig) {
        return updateInsightConfig(insightConfig, insightConfig.getIntegrationMode(), AgentUtil.getHardwareId(context));
    }

    /**
     * Getters are passed positionally, so their order must match InsightConfig's constructor
     * exactly. Swapping two same-typed values, such as screen width and height, would still
     * compile but corrupt the config.
     */
    private static InsightConfig updateInsightConfig(InsightConfig insightConfig, boolean enableIntegrationMode, String deviceId) {
        return new InsightConfig(
                insightConfig.getCollectorUrl(),
                deviceId,
                insightConfig.getOperatorId(),
                insightConfig.getSamplingInterval(),
                insightConfig.getReportingInterval(),
                insightConfig.getDeviceType(),
                insightConfig.getDeviceManufacturer(),
                insightConfig.getDeviceModel(),
                insightConfig.getAppName(),
                insightConfig.getAppVersion(),
                insightConfig.getOsName(),
                insightConfig.getOsVersion(),
                insightConfig.getScreenWidth(),
                insightConfig.getScreenHeight(),
                insightConfig.getScreenDensity(),
                insightConfig.getTimezone(),
                insightConfig.getFramedropsEnabled(),
                enableIntegrationMode,
                insightConfig.getPlayerName(),
                insightConfig.getPlayerVersion(),
                insightConfig.getScreenRefreshRate());
    }
}
