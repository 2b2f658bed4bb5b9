/*
 * Holds the current content's metadata, which AgentUtil.getContent reads to build VOD or live
 * content. Every accessor is synchronized on the instance, so a value set on one thread is seen by
 * a getter on another. Reading several fields one after another is still not atomic as a group.
 */
package dorsafen.insight.agent.utils;

import java.util.Collections;
import java.util.List;

public class ContentInfoHolder {
    /**
     * String fields start as empty strings rather than null, so getters return "" until set;
     * getContent treats an empty type as undefined.
     */
    private String mContentId = "";
    private String mChannelId = "";
    private String mChannelName = "";
    private String mEventId = "";
    private String mEventName = "";
    private String mUri = "";
    private String mType = "";
    private String mName = "";
    private String mContentName = "";
    private List<Integer> mBitrates;
    private List<String> mGenreList;
    private String mSubtitleLanguage = "";
    private String mAudioLanguage = "";
    private Boolean mScrambled = false;
    private int mDuration = 0;
    private int mFramesPerSecondNominal = 0;

    public synchronized void setContentId(String xContentId) {
        this.mContentId = xContentId;
    }

    public synchronized void setChannelId(String xChannelId) {
        this.mChannelId = xChannelId;
    }

    public synchronized void setChannelName(String xChannelName) {
        this.mChannelName = xChannelName;
    }

    public synchronized void setEventId(String xEventId) {
        this.mEventId = xEventId;
    }

    public synchronized void setEventName(String xEventName) {
        this.mEventName = xEventName;
    }

    public synchronized void setUri(String xUri) {
        this.mUri = xUri;
    }

    /**
     * Decides in getContent whether VOD or live content is built; the live path parses it with
     * ContentType.valueOf, so it must be an exact constant name.
     */
    public synchronized void setType(String xType) {
        this.mType = xType;
    }

    public synchronized void setContentName(String xContentName) {
        this.mContentName = xContentName;
    }

    public synchronized void setDuration(int xDuration) {
        this.mDuration = xDuration;
    }

    public synchronized String getContentId() {
        return mContentId;
    }

    public synchronized String getChannelId() {
        return mChannelId;
    }

    public synchronized String getChannelName() {
        return mChannelName;
    }

    public synchronized String getEventId() {
        return mEventId;
    }

    public synchronized String getEventName() {
        return mEventName;
    }

    public synchronized String getUri() {
        return mUri;
    }

    public synchronized String getType() {
        return mType;
    }

    public synchronized String getContentName() {
        return mContentName;
    }

    /**
     * Unlike getBitrates, this returns the stored list itself, not a read-only view.
     */
    public synchronized List<String> getGenreList() {
        return mGenreList;
    }

    public synchronized List<Integer> getBitrates() {
        // An unset list stays null rather than becoming empty. Otherwise callers get a read-only
        // view that cannot be modified but still reflects later changes to the stored list.
        if (mBitrates == null) {
            return null;
        } else {
            return Collections.unmodifiableList(mBitrates);
        }
    }

    public synchronized int getDuration() {
        return mDuration;
    }

    public synchronized int getFramesPerSecondNominal() {
        return mFramesPerSecondNominal;
    }
}
