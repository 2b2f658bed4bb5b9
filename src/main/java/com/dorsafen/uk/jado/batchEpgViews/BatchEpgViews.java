/*
 * A React Native module that draws the guide's channel column and event tiles natively, on views
 * that JavaScript creates and names by id. renderChannelList parses a channel array and, through a
 * UI block, inflates one row per channel into a container inside the channel bar: the requested
 * batch right away and the rest after a delay. batchUpdateCells carries packed positions and flags
 * for each tile; updateAllCells then moves the bars and tiles on the UI thread, adds or updates
 * each tile's label, record icon and TV-only children, hides cells reported out of view and
 * answers through the callback. TV focus highlighting, the teal bar and accessibility text are
 * driven by focus listeners and by the currentFocusedItemId field. Many settings are static fields
 * shared with static helpers such as updateLabel; JavaScript setters and the platform config fill
 * them, and the bar ids must be set before the calls that look those views up.
 */
package com.dorsafen.uk.jado.batchEpgViews;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.view.ReactViewGroup;
import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.config.ConfigProvider;
import com.dorsafen.uk.jado.config.DynamicConfigProvider;
import com.dorsafen.uk.jado.config.JsonConverter;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through create, which loads the shared typeface first; the private constructor keeps
 * other code from skipping that step.
 */
public class BatchEpgViews extends ReactContextBaseJavaModule {

    private String TAG = "BatchEpgViews";
    /**
     * Colour string for the bar added to TV tiles, read from the colour theme's
     * primaryHighlightColor in readPlatformConfig.
     */
    private String teelBarColor = "";
    /**
     * Parsed with Color.parseColor for highlighted forward cells on mobile; the JavaScript setter
     * and readPlatformConfigForMobile both write it, and the config value is used only while this
     * is still empty.
     */
    private String epgMarkerHighlightColor = "";
    /**
     * Focused and unfocused sizes are half the configured values; the unfocused one is also copied
     * into textFontSize.
     */
    private int focusedEventTileFontSize = 0;
    private int eventTileFontSize = 0;
    private static int count;
    private String focusedEventTileBgColor = "";
    private String unfocusedEventTileBgColor = "";
    private String focusedEventTileFontColor = "";
    /**
     * Static, unlike its siblings; readPlatformConfig writes it from the unFocusedLabelColor key.
     */
    private static String unfocusedEventTileFontColor = "";
    private ReadableMap colorConfig;
    private ReadableMap epgWindowConfig;
    /**
     * Stays null until readPlatformConfig converts the config map; batchUpdateCells uses null to
     * decide whether config still needs reading, and the mobile path never sets it, so mobile
     * reads its config on every batch.
     */
    private JSONObject config;
    private DisplayMetrics displayMetrics;
    /**
     * Set from JavaScript; switches label gravity, which side gets the padding, and the maths for
     * the teal bar and record icon.
     */
    private boolean isRightToLeftEpg = false;

    /**
     * Sizes and offsets here are raw pixels passed to layout and setX, not scaled by density; the
     * offset is half the icon, 18.
     */
    private static final int catchupIconSize = 36;
    /**
     * Static because the static updateLabel reads it; recomputed from the UI mode service in
     * renderChannelRange and batchUpdateCells.
     */
    private static boolean isTV = false;
    private static boolean isLauncher = false;
    private static boolean isThirdPartyAppsEnabled = false;
    private static final int catchupIconOffset = catchupIconSize / 2;
    private static boolean isLargeFontEnabled = false;
    private static boolean isSmallFontEnabled = false;
    private static final int recordIconSize = 27;
    private static final int textLabePaddingLeft = 15;
    private static final int textLabelPaddingLeftFocused = 18;
    private static final int netflixGridSize = 500;
    /**
     * Mutable: createThirdPartyAppCell and createNetflixCell set it to 89 when large font is off,
     * and it keeps that value for later tiles.
     */
    private static int netflixCellHeight = 99;
    private static final int netflixCellWidth = 1660;
    /**
     * Stays 60 on mobile; changeLabelOffsetForRTL sets it to 15 on TV before each batch of tile
     * updates.
     */
    private static int gridLabelPaddingLeftRecord = 60;
    /**
     * Right padding for RTL labels without a recording, scaled by density in
     * changeLabelOffsetForRTL; at density 2 it is 30 pixels.
     */
    private static int gridLabelPaddingRightRTL;
    private static final String typefacePath = "fonts/Nunito-Regular.ttf";
    /**
     * Loaded from assets in create and shared by updateLabel and getTextPaint, so label drawing
     * and text measuring use the same font.
     */
    private static Typeface typeface;

    private static final int LABEL_WIDTH_500 = 500;
    /**
     * Pixel width at or below which the record icon is hidden or the wide-padding rule is skipped.
     */
    private static final int SMALL_EVENTS_WIDTH = 100;
    private static final int seriesRecordIconWidth = 49;
    private static final int seriesRecordIconHeight = 30;
    /**
     * Static, read by every accessibility delegate installed by handleAccessibilityFocus whenever
     * node info is built, so each such tile reports the most recent string.
     */
    private static String accessibleFinalString = "";
    /**
     * Stored when a TV tile first claims focus; setEventTileFocus and
     * setAccessibleStringAndHighlightEventView look tiles up through it and stay null until then.
     */
    private Activity eventViewActivityRef = null;
    private boolean showFavourites = false;
    private static final String THIRD_PARTY_IMAGE_CELL = "THIRD_PARTY_IMAGE_CELL";
    private boolean isEpgMarkerEnabled = false;
    private Paint recordingTextPaint;
    /**
     * One paint reused for all measuring; getTextPaint resets its typeface and size from a given
     * label before each measurement.
     */
    private TextPaint textPaint = new TextPaint();

    /**
     * The first batch covers indexes from chStartIndex up to chStartIndex + chBatchSize, capped by
     * the list size; the rest is drawn later.
     */
    private int chBatchSize = 12, chStartIndex = 0;
    /**
     * Height is in dp and converted with PixelUtil; width is multiplied by the display density.
     */
    private float chHeight = 0;
    private int chWidth = 0;
    /**
     * In seconds; renderChannelCell multiplies it by 1000 for the delayed pass.
     */
    private int renderTimeout = 0;
    private List<ChannelData> channelDataList = new ArrayList<>();
    /**
     * The channel bar view resolved from channelBarId; its first child, layout, holds the rows.
     */
    private ReactViewGroup chViewGroup = null;
    /**
     * Container for channel rows, each tagged with its Integer list index so that rows can be
     * found, replaced and removed by index.
     */
    RelativeLayout layout = null;
    /**
     * Index of the bold channel number, or -1; an index given before the rows exist is kept here
     * and applied after the delayed pass.
     */
    private int curerntFocusedChannelIndex = -1;
    /**
     * Posts to the main looper so the delayed rows are built on the UI thread.
     */
    private final android.os.Handler channelRenderHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Number of channels in the last render; removeExtraChannelCells needs it to drop rows past
     * the new list's end.
     */
    private int renderedChannelListSize = 0;

    /**
     * Bar positions arrive in dp from JavaScript and are multiplied by density in updateAllCells;
     * the ids are React view tags sent as doubles and cast to int before lookup.
     */
    private static float channelBarPosition;
    private static float dayBarPosition;
    private static float revDayBarPosition;
    private static double channelBarId;
    private static double dayBarId;
    private static double revDayBarId;

    private BatchEpgViews(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Because the typeface is static, each call replaces it for every instance.
     */
    public static BatchEpgViews create(ReactApplicationContext reactContext) {
        typeface = Typeface.createFromAsset(reactContext.getAssets(), typefacePath);
        return new BatchEpgViews(reactContext);
    }

    /**
     * Following are styles that can be changed using the below methods:
     * 1. Change font colour -> setFontColour(String colour)
     * 2. Change viewport width -> setViewPortWidth(float width)
     * 3. Change the grid background colour -> setGridColour(String colour)
     */
    private static String fontColour = "#ffffff";
    /**
     * In dp; getRecordingIconXPos multiplies it by density, while getTealBarPosition uses
     * viewPortWidth * 2 - 4 directly.
     */
    private static float viewPortWidth = 827;
    private static String gridColour = "gray";
    private static final int gridLabelColour = Color.WHITE;
    /**
     * Replaced by the "pL" value in setupCells and set to 10 on RTL TV by changeLabelOffsetForRTL.
     */
    private static int gridLabelPaddingLeft = 25;
    /**
     * Subtracted from a tile's pixel width to give the label room; on TV changeLabelOffsetForRTL
     * sets it to 30 for RTL and 20 otherwise.
     */
    private static int gridLabelOffset = 10 + 20;
    /**
     * View id of the TV tile tracked as focused, or -1; while it is -1 the first tile whose
     * payload has isCurrentFocus claims it, and resetCurrentFocus returns it to -1.
     */
    private static int currentFocusedItemId = -1;
    /**
     * Text size for unfocused labels, changed by setupCells and readPlatformConfig.
     */
    private static float textFontSize = 17;

    private static final int MAX_LINES = 1;
    /**
     * Pixels the record icon moves down when its tile is highlighted.
     */
    private static final int EXPAND_DIFF_5 = 5;

    private void setEventViewActivityRef(Activity activity) {
        eventViewActivityRef = activity;
    }

    private Activity getEventViewActivityRef() {
        return eventViewActivityRef;
    }

    @ReactMethod
    public void setFontColour(String colour) {
        // Must be a colour string Color.parseColor accepts; it takes effect on labels drawn or
        // un-highlighted afterwards.
        fontColour = colour;
    }

    @ReactMethod
    public void setViewPortWidth(float width) {
        viewPortWidth = width;
    }

    @ReactMethod
    public void setGridColour(String colour) {
        gridColour = colour;
    }

    @ReactMethod
    public void setEpgMarkerHighlightColor(String colour) {
        epgMarkerHighlightColor = colour;
    }

    /**
     * Pointing every direction at the tile itself keeps key navigation on that tile; the tile is
     * made focusable again only in setEventTileFocus or handleEventHighlightForTv.
     */
    private void setNextFocus(int id, ReactViewGroup tempView) {
        tempView.setFocusable(false);
        tempView.setNextFocusDownId(id);
        tempView.setNextFocusLeftId(id);
        tempView.setNextFocusRightId(id);
        tempView.setNextFocusUpId(id);
    }

    @ReactMethod
    public void setChannelBarID(double id) {
        channelBarId = id;
    }

    @ReactMethod
    public void renderChannelList(ReadableMap channelBatchData, float cellHeight, int cellWidth, int startIndex, int batchSize, int renderTimeout) {
        chBatchSize = batchSize;
        chStartIndex = startIndex;
        chHeight = cellHeight;
        chWidth = cellWidth;
        this.renderTimeout = renderTimeout;

        getChannelData(channelBatchData);
    }

    private void getChannelData(ReadableMap channelBatchData) {
        // The list is replaced on every call, so favourite toggles on older ChannelData objects
        // are not carried over.
        ReadableArray channelInfoJSON = channelBatchData.getArray("channel_list");
        channelDataList = null;
        channelDataList = new ArrayList<>();

        for (int i = 0; i < channelInfoJSON.size(); i++) {
            channelDataList.add(new ChannelData(channelInfoJSON.getMap(i)));
        }

        checkChannelView(channelDataList);
    }


    /**
     * A UI block runs after React's queued view operations, on the UI thread, so a channel bar
     * just created in JavaScript can be resolved; an unknown id only prints the exception and
     * nothing is drawn.
     */
    private void checkChannelView(final List<ChannelData> list) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);

        uiManager.addUIBlock(new UIBlock() {

            @Override
            public void execute(NativeViewHierarchyManager nvhm) {
                try {
                    chViewGroup = (ReactViewGroup) nvhm.resolveView((int) channelBarId);
                    renderChannelCell(list);
                } catch (IllegalViewOperationException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Example: 30 channels, start 10, batch 12 draws rows 10 to 21 now, then rows 0 to 9 and 22 to
     * 29 after the timeout.
     */
    private void renderChannelCell(List<ChannelData> list) {
        if (chViewGroup == null || list == null || list.size() == 0) {
            return;
        }

        final int listEnd = list.size();
        final int currentChIndex = chStartIndex;              // inclusive
        final int endCurrentChIndex = Math.min(chStartIndex + chBatchSize, listEnd); // endCurrentChIndex exclusive
        final List<ChannelData> channelList = list;
        // A zero timeout still posts, so the remaining rows are drawn after the current work ends.
        int timeout = renderTimeout * 1000;
        // Has to run before renderedChannelListSize changes, since it reads the previous size.
        removeExtraChannelCells(listEnd);
        renderedChannelListSize = listEnd;
        renderChannelRange(list, currentChIndex, endCurrentChIndex);
        // A delayed pass of an earlier list that has not run yet would draw that list's channels.
        channelRenderHandler.removeCallbacksAndMessages(null);
        channelRenderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // render the channels outside the first batch
                renderChannelRange(channelList, 0, currentChIndex);
                renderChannelRange(channelList, endCurrentChIndex, listEnd);
                // Re-applies the stored index once every row exists, so a focus request that came
                // before the rows gets its bold number.
                setChannelFocus(curerntFocusedChannelIndex);
            }
        }, timeout);
    }

    /**
     * Example: 30 rows drawn before and 25 now removes the rows tagged 25 to 29; autoboxed int
     * tags match the Integer tags set in renderChannelRange.
     */
    private void removeExtraChannelCells(final int currentListSize) {
        if(layout != null) {
            int oldListSize = renderedChannelListSize;
            for (int tag = currentListSize; tag < oldListSize; tag++) {
                try {
                    View view = layout.findViewWithTag(tag);
                    if (view != null) {
                        layout.removeView(view);
                    }
                } catch (IllegalViewOperationException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the UI mode, favourites flag and metrics again on every call, so the immediate and the
     * delayed pass both use current values.
     */
    private void renderChannelRange(List<ChannelData> list, int start, int end) {
        isTV = ((UiModeManager) getReactApplicationContext().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        if (!isTV) {
            // getIsFavFlag turns a missing or malformed features entry into a RuntimeException,
            // which ends this call.
            showFavourites = getIsFavFlag();
        }
        displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
        // Width is scaled and truncated, height rounded; with density 2 and chHeight 40.5 a row is
        // 81 pixels high.
        int cellWidth = (int) (chWidth * displayMetrics.density);
        int cellHeight = Math.round(PixelUtil.toPixelFromDIP(chHeight));
        LayoutInflater inflater = (LayoutInflater) getReactApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reusing the first child keeps rows from earlier calls, which are then replaced index by
        // index.
        if(chViewGroup.getChildCount() > 0) {
            layout = (RelativeLayout) chViewGroup.getChildAt(0);
        } else {
            layout = new RelativeLayout(getReactApplicationContext());
            chViewGroup.addView(layout);
        }

        for (int i = start; i < end; i++) {
            View channelCell;
            // Both layouts must contain main_box, channel_no, channel_name and channel_logo, and
            // fav_logo when mobile favourites are shown.
            if (isTV) {
                channelCell = inflater.inflate(R.layout.channel_item, layout, false);
            } else {
                channelCell = inflater.inflate(R.layout.channel_item_mob, layout, false);
            }
            try {
                // Removes the old row with this index so that a redraw replaces it instead of
                // stacking a second row.
                View view = layout.findViewWithTag(i);
                if (view != null) {
                    layout.removeView(view);
                }
            } catch (IllegalViewOperationException ex) {
                ex.printStackTrace();
            }
            channelCell.setTag(i);
            // Rows are placed absolutely by index: with 81 pixel rows, row 3 sits at y 243.
            channelCell.setY(i * cellHeight);
            LinearLayout parentView = channelCell.findViewById(R.id.main_box);
            parentView.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
            TextView channelNumber = channelCell.findViewById(R.id.channel_no);
            TextView channelName = channelCell.findViewById(R.id.channel_name);
            ImageView channelLogo = channelCell.findViewById(R.id.channel_logo);
            channelNumber.setContentDescription("channel_num_" + i);
            channelLogo.setContentDescription("channel_logo_" + i);
            // For app channels the promo value is a drawable name; unknown names give
            // fallback_image_4 through getDrawableByName, and Glide shows the error drawable if
            // loading fails.
            if (list.get(i).isApp()) {
                int drawableResourceId = getDrawableByName(list.get(i).getPromoImageURL());
                channelLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(getReactApplicationContext())
                    .load(drawableResourceId)
                    .error(R.drawable.sport_fallback_image_5)
                    .into(channelLogo);
            } else if (CollectionUtil.isEmpty(list.get(i).getPromoImageURL())) {
                channelLogo.setVisibility(View.GONE);
                channelName.setVisibility(View.VISIBLE);
                String chName = list.get(i).getChannelName();
                if (chName.length() > 3) chName = chName.substring(0, 3);
                channelName.setText(chName.toUpperCase());
            } else {
                channelName.setVisibility(View.GONE);
                channelLogo.setVisibility(View.VISIBLE);
                Glide.with(getReactApplicationContext())
                    .load(list.get(i).getPromoImageURL())
                    .error(R.drawable.sport_fallback_image_5)
                    .into(channelLogo);
            }
            // The star is shown on every mobile row; only subscribed favourites start in the on
            // state, and only subscribed rows get a click listener.
            if (!isTV && showFavourites) {
                ImageView favLogo = channelCell.findViewById(R.id.fav_logo);
                favLogo.setContentDescription("fav_logo_" + i);
                favLogo.setVisibility(View.VISIBLE);
                boolean isFav = list.get(i).getIsFav();
                boolean isSub = list.get(i).isSubscribed();
                if (isFav && isSub) {
                    favLogo.setImageDrawable(getReactApplicationContext().getDrawable(R.drawable.icon_favourite_on));
                }
                // The star holds its own ChannelData, the same object as in channelDataList, so a
                // tap toggles that entry.
                favLogo.setTag(list.get(i));
                if(isSub) {
                    favLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ChannelData data = (ChannelData) view.getTag();
                            data.toggleFav();
                            boolean favFlag = data.getIsFav();
                            favLogo.setImageDrawable(favFlag ? getReactApplicationContext().getDrawable(R.drawable.icon_favourite_on) : getReactApplicationContext().getDrawable(R.drawable.icon_favourite_off));
                            view.setTag(data);
                            // JavaScript receives only the service id, not the new favourite
                            // state.
                            favUnfavEventEmitter(data.getServiceId());
                        }
                    });
                }
            }
            channelNumber.setText(list.get(i).getChannelNumber());
            layout.addView(channelCell);
        }

        // Rows added outside React's own layout pass are measured and laid out explicitly on the
        // next frame.
        choreograph(chViewGroup);
    }

    public void choreograph(final ViewGroup parent) {
        Choreographer choreographer = Choreographer.getInstance();
        choreographer.postFrameCallback(new Choreographer.FrameCallback() {

            @Override
            public void doFrame(long frameTimeNanos) {
                Choreographer.getInstance().removeFrameCallback(this);

                for (int i = 0; i < parent.getChildCount(); i++) {
                    final View child = parent.getChildAt(i);
                    // Each child is measured to exactly the parent's measured size and laid out at
                    // the origin.
                    child.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                }

                // Lets global-layout listeners on the parent see the new layout.
                parent.getViewTreeObserver().dispatchOnGlobalLayout();
            }
        });
    }

    /**
     * Reads features.FAVOURITES from the dynamic config converted to JSON; a missing key becomes a
     * RuntimeException.
     */
    private boolean getIsFavFlag() {
        try {
            JSONObject json = JsonConverter.toJsonObject(DynamicConfigProvider.getInstance().getConfigMap());
            JSONObject features = (JSONObject) json.get("features");
            return features.getBoolean("FAVOURITES");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Without a layout only the index is stored; otherwise, on the UI thread, the old number goes
     * back to size 12 normal and the new one to 14 bold, and the index is stored even when no row
     * has that tag.
     */
    @ReactMethod
    private void setChannelFocus(final int index) {
        if (layout == null) {
            curerntFocusedChannelIndex = index;
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curerntFocusedChannelIndex != -1) {
                    View channelCell = layout.findViewWithTag(curerntFocusedChannelIndex);
                    if (channelCell != null) {
                        TextView channelNumber = channelCell.findViewById(R.id.channel_no);
                        channelNumber.setTextSize(12);
                        channelNumber.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                View channelCell = layout.findViewWithTag(index);
                if(channelCell != null) {
                    TextView channelNumber = channelCell.findViewById(R.id.channel_no);
                    channelNumber.setTextSize(14);
                    channelNumber.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                curerntFocusedChannelIndex = index;

            }
        });
    }

    @ReactMethod
    public void setChannelListDirection(boolean isReverse) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int layoutDirection = isReverse ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                if(chViewGroup != null && chViewGroup.getLayoutDirection() != layoutDirection && currentFocusedItemId != -1) {
                    chViewGroup.setLayoutDirection(layoutDirection);
                    choreograph(chViewGroup);
                }
            }
        });
    }

    /**
     * Sends a "favUnfavChannel" event to JavaScript with the service id.
     */
    public void favUnfavEventEmitter(String serviceId) {
        WritableMap params = new WritableNativeMap();

        params.putString("serviceId", serviceId);
        if (getReactApplicationContext() != null) {
            getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("favUnfavChannel", params);
        }
    }

    @ReactMethod
    public void setEventTileFocus() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentFocusedItemId != -1) {
                        ReactViewGroup tileView = getEventViewActivityRef().findViewById(currentFocusedItemId);
                        tileView.setFocusable(true);
                        tileView.requestFocus();
                    }
                } catch (Exception e){}
            }
        });
    }

    @ReactMethod
    public void setAccessibleStringAndHighlightEventView(final String accesibleString) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentFocusedItemId != -1) {
                    accessibleFinalString = accesibleString;
                    ReactViewGroup tileView = getEventViewActivityRef().findViewById(currentFocusedItemId);
                    tileView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                    handleAccessibilityFocus(tileView);
                    tileView.announceForAccessibility(accesibleString);
                }
            }
        });
    }

    @ReactMethod
    public void updateChannelBar(final float cy) {
        channelBarPosition = cy;
    }

    @ReactMethod
    public void setDayBarId(double id) {
        dayBarId = id;
    }

    @ReactMethod
    public void setRevDayBarId(double id) {
        revDayBarId = id;
    }

    @ReactMethod
    public void updateDayBar(final float cx) {
        dayBarPosition = cx;
    }

    @ReactMethod
    public void updateRevDayBar(final float cx) {
        revDayBarPosition = cx;
    }

    @ReactMethod
    public void batchUpdateCells(ReadableMap channelBarPayload, Callback result) {
        channelBarPosition = (float) channelBarPayload.getDouble("channelBarPosition");
        if(!channelBarPayload.getBoolean("reverse")) {
            dayBarPosition = (float) channelBarPayload.getDouble("timeBarPosition");
        } else {
            revDayBarPosition = (float) channelBarPayload.getDouble("timeBarPosition");
        }
        ReadableArray cellPositions = channelBarPayload.getArray("cellPositions");
        ReadableArray outOfViewCells = channelBarPayload.getArray("outOfViewCells");
        boolean isPageAnimating = channelBarPayload.getBoolean("isPageAnimating");
        Activity activity = getReactApplicationContext().getCurrentActivity();
        // Config is read before the first tile update with an activity; on TV this stops once
        // config is set, on mobile it repeats each call.
        if (activity != null && config == null) {
            isTV = ((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            if (isTV) {
                readPlatformConfig();
            } else {
                readPlatformConfigForMobile();
            }
        }
        updateAllCells(cellPositions, result, isPageAnimating, outOfViewCells);
    }

    @ReactMethod
    public void resetCurrentFocus(Promise promise) {
        currentFocusedItemId = -1;
        promise.resolve("success");
    }

    /**
     * Metrics and label offsets are set on the calling thread before the work is posted; the
     * UI-thread run reads them afterwards.
     */
    public void updateAllCells(final ReadableArray cellPositions, final Callback result, final boolean isPageAnimating, final ReadableArray outOfViewCells) {
        final Activity activity = getReactApplicationContext().getCurrentActivity();
        displayMetrics = getCurrentActivity().getResources().getDisplayMetrics();
        changeLabelOffsetForRTL();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Bars move only when the channel bar and day bar are found; a failure here,
                    // including a missing reverse bar, is dropped so the tiles are still updated.
                    View mChannelBar = activity.findViewById((int)channelBarId);
                    View mDayBar = activity.findViewById((int)dayBarId);
                    View mRevDayBar = activity.findViewById((int)revDayBarId);
                    boolean isDayBarSet = mDayBar != null;

                    if(mChannelBar != null && isDayBarSet) {
                        mChannelBar.setY(channelBarPosition * displayMetrics.density);
                        mDayBar.setX(dayBarPosition * displayMetrics.density);
                        mRevDayBar.setX(revDayBarPosition * displayMetrics.density);
                    }
                } catch (Exception exception) {}

                // A failure on one tile, such as an id with no view, marks the result but the loop
                // goes on with the other tiles.
                boolean isNullViewEncountered = false;
                int size = cellPositions.size();
                TextView tv = null;
                ImageView netflixGridView = null;
                for (int k = 0; k < size; k++) {
                    try {
                        ReadableMap cellPosition = cellPositions.getMap(k);
                        ReadableMap payload = cellPosition.getMap("cl");
                        int eventViewId = payload.getInt("cId");
                        ReactViewGroup eventView = activity.findViewById(eventViewId);
                        eventView.setOpacityIfPossible(1);
                        eventView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        String cellTitle = payload.getString("t");
                        // The packed "cx" string holds nine space-separated fields: label offset,
                        // x, y, reverse flag, catchup flag, day column width, recording, series
                        // recording and highlighted; flags are "1" for true.
                        String cellDimen = payload.getString("cx");
                        String packageName = null;
                        boolean isAppEvent = false;
                        // App fields are read only in a TV launcher with third-party apps enabled;
                        // elsewhere packageName stays null.
                        if (isTV && isLauncher && isThirdPartyAppsEnabled) {
                            packageName = payload.getString("applicationId");
                            isAppEvent = payload.getBoolean("isAppEvent");
                        }
                        String parts[] = cellDimen.split(" ");
                        // Example: "-12 150 80 0 1 300 1 0 0" at density 2 gives a 600 pixel wide
                        // forward recording tile at x 300 and y 160; fewer fields throw and count
                        // as a failed tile.
                        float labelOffset = Float.parseFloat(parts[0]);
                        float cellX = Float.parseFloat(parts[1]);
                        float cellY = Float.parseFloat(parts[2]);
                        boolean isReverse = parts[3].equals("1");//1 is reverse else forward
                        boolean isCatchup = parts[4].equals("1");
                        float dayColumnWidth = Float.parseFloat(parts[5]);
                        boolean isRecording = parts[6].equals("1");
                        boolean isSeriesRecording = parts[7].equals("1");
                        boolean isHighlighted = parts[8].equals("1");
                        int width = (int) (dayColumnWidth * displayMetrics.density);
                        eventView.setX(cellX * displayMetrics.density);
                        eventView.setY(cellY * displayMetrics.density);
                        eventView.setEnabled(true);
                        boolean isCurrentFocus = false;
                        if (isTV) {
                            handleEventHighlightForTv(activity, payload, eventView, eventViewId);
                            isCurrentFocus = payload.getBoolean("isCurrentFocus");
                        }
                        // Child order matters: 0 is the label, 1 the record icon, 2 the teal bar
                        // on TV and 3 the third-party image; other methods fetch the label and
                        // icon by index.
                        if (eventView.getChildCount() == 0) {
                            // If view has no children then add the label, record icon and TV-only views as children
                            tv = updateLabel(new TextView(activity.getApplicationContext()), "", 0, 0, isCatchup, isReverse, isRightToLeftEpg, isRecording, false);
                            tv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            eventView.addView(tv, 0);
                            ImageView scheduleRecordingIcon = createRecordIcon(activity, eventView, isSeriesRecording);
                            eventView.addView(scheduleRecordingIcon, 1);

                            if (isTV) {
                                addTealBar(activity, eventView, eventViewId);
                            }
                            if (isTV && isLauncher && isThirdPartyAppsEnabled) {
                                ImageView thirdPartyApp = createThirdPartyAppCell(activity, eventView, isAppEvent, packageName);
                                eventView.addView(thirdPartyApp, 3);
                            }
                        } else {
                            // Tiles that already have children on TV only re-pad the label and
                            // move the teal bar.
                            if (isTV) {
                                drawTvElements(eventView, eventViewId, cellX, width, labelOffset, isReverse, isRecording);
                            }
                        }

                        // The third-party image is null unless the launcher branch added one.
                        tv = (TextView) eventView.getChildAt(0);
                        netflixGridView = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
                        // An empty title leaves the label's old text and the tile's visibility as
                        // they were.
                        if (cellTitle.length() != 0) {
                            // Example: width 600 and offset 20 leave 580; getUpdatedAvailableWidth
                            // then shifts that by the scaled label offset.
                            int availableWidth = width - gridLabelOffset;
                            float updatedAvailableWidth = getUpdatedAvailableWidth(isReverse, availableWidth, labelOffset);
                            updateLabel(tv, cellTitle, (int) updatedAvailableWidth, eventView.getHeight(), isCatchup, isReverse, isRightToLeftEpg, isRecording, isCurrentFocus);
                            eventView.setVisibility(View.VISIBLE);
                        }

                        // The tile is laid out to the new pixel width and keeps its current
                        // height.
                        eventView.layout(0, 0, width, eventView.getHeight());
                        if (tv == null) {
                            throw new NullPointerException();
                        }
                        // Returns the label's pixel x, which drawRecordIcon needs to place the
                        // icon after the text.
                        float newX = drawAdjustedLabel(eventView, tv, netflixGridView, width, dayColumnWidth, labelOffset, isCatchup, isReverse, isRecording);
                        drawRecordIcon(eventView, width, tv, isRecording, isSeriesRecording, cellX, newX);
                        if (isTV && isLauncher && isThirdPartyAppsEnabled) {
                            drawThirdPartyAppCell(eventView, tv,  packageName, isAppEvent);
                        } else if (!isTV && isEpgMarkerEnabled && !isReverse) {
                            if (isHighlighted) {
                                eventView.setBackgroundColor(Color.parseColor(epgMarkerHighlightColor));
                            } else {
                                eventView.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isNullViewEncountered = true;
                    }
                }

                // Out-of-view cells are hidden after the visible ones are positioned.
                if (outOfViewCells != null) {
                    removeViews(activity, outOfViewCells);
                }

                // The page-animating flag is echoed back so JavaScript can match the reply to its
                // request.
                if (isNullViewEncountered) {
                    result.invoke("NULL_VIEW_ENCOUNTERED", isPageAnimating);
                } else {
                    result.invoke("SUCCESS", isPageAnimating);
                }
            }
        });
    }

    /**
     * A tile that holds focus but is not the tracked one loses its highlight; the first flagged
     * tile becomes tracked when none is, and with autoFocus it is highlighted directly if it
     * already has focus, otherwise it asks for focus.
     */
    private void handleEventHighlightForTv(Activity activity, ReadableMap payload, ReactViewGroup eventView, int eventViewId) {
        boolean isCurrentFocus = payload.getBoolean("isCurrentFocus");

        if (eventView.hasFocus() && currentFocusedItemId != eventViewId) {
            removeHighlight(eventView);
        }

        if(currentFocusedItemId == -1 && isCurrentFocus) {
            boolean autoFocus = payload.getBoolean("autoFocus");
            setEventViewActivityRef(activity);
            currentFocusedItemId = eventViewId;
            if(autoFocus) {
                if(eventView.hasFocus()) {
                    highlightEventTile(eventView);
                } else {
                    eventView.setFocusable(true);
                    eventView.requestFocus();
                }
            }
        }

    }

    /**
     * Picks the large or small grid drawable, lays it out at the fixed cell size and centres it
     * vertically; with a 120 pixel tile and height 89, y is 60 - 44 = 16.
     */
    private ImageView createNetflixCell(Activity activity, ReactViewGroup eventView) {
        ImageView netflixGridView = new ImageView(activity.getApplicationContext());
        if(isLargeFontEnabled) {
            netflixGridView.setImageResource(R.drawable.large_epg_grid);
            netflixGridView.layout(0, 0, netflixCellWidth, netflixCellHeight);
        } else {
            netflixGridView.setImageResource(R.drawable.small_epg_grid);
            netflixCellHeight = 89;
            netflixGridView.layout(0, 0, netflixCellWidth, netflixCellHeight);
        }
        netflixGridView.setY((eventView.getHeight() / 2) - (netflixCellHeight / 2));
        netflixGridView.setTag(THIRD_PARTY_IMAGE_CELL);
        netflixGridView.setImageAlpha(153);
        netflixGridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return netflixGridView;
    }


    /**
     * Builds an empty, vertically centred image child; drawThirdPartyAppCell sets its image later,
     * and the tag lets other methods find it.
     */
    private ImageView createThirdPartyAppCell(Activity activity, ReactViewGroup eventView, boolean isApp, String packageName) {
        ImageView thirdPartyCell = new ImageView(activity.getApplicationContext());

        if (isLargeFontEnabled) {
            thirdPartyCell.layout(0, 0, netflixCellWidth, netflixCellHeight);
        } else {
            netflixCellHeight = 89;
            thirdPartyCell.layout(0, 0, netflixCellWidth, netflixCellHeight);
        }
        thirdPartyCell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thirdPartyCell.setY((eventView.getHeight() / 2) - (netflixCellHeight / 2));
        thirdPartyCell.setTag(THIRD_PARTY_IMAGE_CELL);
        thirdPartyCell.setImageAlpha(153);
        thirdPartyCell.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return thirdPartyCell;
    }


    /**
     * A half-transparent icon sized 36 pixels and centred vertically on the tile.
     */
    private ImageView createCatchupIcon(Activity activity, ReactViewGroup eventView) {
        ImageView catchUpTv = new ImageView(activity.getApplicationContext());
        catchUpTv.setImageResource(R.drawable.icon_no_catchup);
        catchUpTv.setImageAlpha(127); // 50% alpha
        catchUpTv.layout(0, 0, catchupIconSize, catchupIconSize);
        catchUpTv.setY(eventView.getHeight() / 2 - catchupIconOffset);
        catchUpTv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return catchUpTv;
    }

    /**
     * setRecordingIcon gives the icon a 27 by 27 pixel layout; the drawable stays
     * icon_single_record.
     */
    private ImageView createRecordIcon(Activity activity, ReactViewGroup eventView, boolean isSeriesRecording) {
        ImageView scheduleRecordingIcon = new ImageView(activity.getApplicationContext());
        scheduleRecordingIcon.setImageResource(R.drawable.icon_single_record);
        setRecordingIcon(isSeriesRecording, scheduleRecordingIcon);
        scheduleRecordingIcon.setY(eventView.getHeight() / 2 - 13);
        scheduleRecordingIcon.setTag("scheduleRecordingIcon");
        scheduleRecordingIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return scheduleRecordingIcon;
    }

    /**
     * Gives the tile its unfocused background at 80 percent alpha, keeps navigation on the tile,
     * installs the focus listener and adds the hidden bar as child 2.
     */
    private void addTealBar(Activity activity, ReactViewGroup eventView, int eventViewId) {
        eventView.setBackgroundColor(getColorWithAlpha(Color.parseColor(unfocusedEventTileBgColor), 0.8f));
        setNextFocus(eventViewId, eventView);
        handleFocus(eventView, eventView.getX());
        View teelBar = new TeelBarView(activity, eventView.getHeight(), teelBarColor, 0);
        teelBar.setAlpha(0);
        teelBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        eventView.addView(teelBar, 2);
    }

    /**
     * For forward tiles the label's width and side paddings are recomputed for recordings; the
     * teal bar moves only on the tracked tile.
     */
    private void drawTvElements(ReactViewGroup eventView, int eventViewId, float cellX, int width, float labelOffset, boolean isReverse, boolean isRecording) {
        if(!isReverse) {
            TextView tv = (TextView) eventView.getChildAt(0);
            float updatedAvailableWidth = getUpdatedAvailableWidth(isReverse, width, labelOffset);
            float selectableWidth = updatedAvailableWidth - gridLabelOffset;
            tv.layout(0, 0, (int) selectableWidth , eventView.getHeight());
            int updatedRightPaddingWidth = getRightPadding(tv.getMeasuredWidth(), selectableWidth, isRecording, eventView.getX(), width, isRightToLeftEpg);
            int updatedLeftPaddingWidth = getLeftPaddingForRTL(tv.getMeasuredWidth(), selectableWidth, isRecording, eventView.getX(), width, isRightToLeftEpg, tv.getPaddingLeft());
            tv.setPadding(updatedLeftPaddingWidth, tv.getPaddingTop(), updatedRightPaddingWidth, tv.getPaddingBottom());
        }
        if (currentFocusedItemId == eventViewId) {
            View tealBar = eventView.findViewWithTag("teelBar");
            float tealBarPosition = getTealBarPosition(width, cellX * displayMetrics.density);
            if (tealBar != null) {
                tealBar.setX(tealBarPosition);
            }
        }
    }

    /**
     * The label's x is built in dp as n + labelOffset + newX and then scaled; the branches only
     * choose n and newX, and TV forward tiles later override it with the absolute offset.
     */
    private float drawAdjustedLabel(ReactViewGroup eventView, TextView tv, ImageView netflixGridView, int width, float dayColumnWidth, float labelOffset, boolean isCatchup, boolean isReverse, boolean isRecording) {
        float newX = 0;
        final float absX = Math.abs(labelOffset);
        float n = 0;
        if (isReverse) {
            float eventWidth = eventView.getWidth() / displayMetrics.density;
            float txtViewWidth = tv.getMeasuredWidth() / displayMetrics.density;
            tv.setText(tv.getText());  //This step is required to apply the ellipsize after modifying the width
            float updatedAvailableWidth = getUpdatedAvailableWidth(isReverse, width, labelOffset);
            int selectableWidth = (int)updatedAvailableWidth - gridLabelOffset;
            tv.layout(0, 0, selectableWidth , eventView.getHeight());
            if (!isRightToLeftEpg) {
                // Reverse, left to right: when the text is wider than the tile, it shifts by the
                // offset's size only if the visible part cannot hold it.
                if (txtViewWidth > eventWidth) {
                    if ((eventWidth - absX) < txtViewWidth) {
                        newX = absX;
                    } else {
                        newX = 0;
                    }
                    n = 0;
                } else {
                    if (isTV) {
                        // On TV a tile that starts left of the screen moves its label back into
                        // view by that distance in dp.
                        if (eventView.getX() < 0) {
                            newX = Math.abs(eventView.getX()) / displayMetrics.density;
                            n = absX;
                        } else if (labelOffset < 0) {
                            newX = 0;
                            n = absX;
                        } else {
                            newX = 0;
                            n = 0;
                        }
                    } else {
                        // On mobile the label is pushed right to the tile's end, and it is pulled
                        // back when the visible part minus any catchup space is narrower than the
                        // label.
                        n = eventWidth - txtViewWidth - gridLabelPaddingLeft;
                        float labelWidth = txtViewWidth + gridLabelPaddingLeft;
                        float catchupSpace = isCatchup ? 0 : catchupIconOffset;
                        if ((eventWidth - absX - catchupSpace) < labelWidth) {
                            newX = -(dayColumnWidth - absX - labelWidth);
                        } else if (isCatchup) {
                            newX = 0;
                        } else {
                            newX = -catchupIconOffset;
                        }
                    }
                }
            }
        } else {
            // Mobile forward recordings whose text is wider than the tile shift the label left so
            // the text and icon fit the day column.
            if (!isReverse && isRecording && !isTV) {
                float eventWidth = eventView.getWidth() / displayMetrics.density;
                float txtViewWidth = tv.getMeasuredWidth() / displayMetrics.density;
                if (eventWidth < txtViewWidth) {
                    newX = -(dayColumnWidth - absX - txtViewWidth);
                }
            }
        }

        // Example: offset -12, n 0 and newX 0 at density 2 give -24 pixels.
        newX = (n + labelOffset + newX) * displayMetrics.density;

        if (!isRightToLeftEpg) {
            if (isTV) {
                if (isReverse) {
                    tv.setLeft((int) newX);
                    if (netflixGridView != null) {
                        netflixGridView.setX((int) newX);
                    }
                } else {
                    // TV forward tiles ignore the computed value and use the offset's size, so -12
                    // at density 2 becomes 24.
                    newX = absX * displayMetrics.density;
                    tv.setX(newX);
                    if (netflixGridView != null) {
                        netflixGridView.setX(newX);
                    }
                }
            } else {
                tv.setX(newX);
            }

        } else {
            // In RTL the image cell is moved by the tile's distance from the origin.
            if (netflixGridView != null) {
                netflixGridView.setX(Math.abs(eventView.getX()));
            }

            if (!isReverse) {
                tv.setX(gridLabelPaddingLeft);
            } else if (newX > 0) {
                tv.setX(newX - catchupIconSize);
            } else {
                tv.setX(0);
            }
        }
        //This step is required to truncate the text and apply the ellipsize
        tv.setText(tv.getText());
        if (!isRightToLeftEpg && isTV) {
            tv.setMaxLines(MAX_LINES);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        }
        return newX;
    }

    /**
     * Shows the image cell and hides the label and child 1 when the package equals a fixed package
     * name; otherwise it shows the label and hides the image.
     */
    private void drawNetflixCell(ReactViewGroup eventView, TextView tv, String packageName) {
        ImageView netflixGridView = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
        if (netflixGridView != null) {
            ImageView catchUpIconView = (ImageView) eventView.getChildAt(1);
            if(!CollectionUtil.isEmpty(packageName) && packageName.equalsIgnoreCase("com.netflix.ninja")) {
                netflixGridView.setVisibility(View.VISIBLE);
                if (catchUpIconView != null) {
                    catchUpIconView.setVisibility(View.GONE);
                }
                tv.setVisibility(View.GONE);
            } else {
                netflixGridView.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }


    private void drawThirdPartyAppCell(ReactViewGroup eventView, TextView tv, String packageName, boolean isAppEvent) {
        ImageView thirdPartyCell = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
        if (thirdPartyCell != null) {
            ImageView catchUpIconView = (ImageView) eventView.getChildAt(1);
            if(!CollectionUtil.isEmpty(packageName) && isAppEvent) {
                thirdPartyCell.setVisibility(View.VISIBLE);
                if (catchUpIconView != null) {
                    catchUpIconView.setVisibility(View.GONE);
                }
                // Dots become underscores and a size prefix is added, so "a.b.c" looks up
                // "cell_small_a_b_c" without large font; unknown names give fallback_image_4.
                packageName = packageName.replaceAll("\\.", "_");
                int drawableResId = isLargeFontEnabled ? getDrawableByName("cell_large_" + packageName) : getDrawableByName("cell_small_" + packageName);
                thirdPartyCell.setImageResource(drawableResId);
                tv.setVisibility(View.GONE);
            } else {
                thirdPartyCell.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Child 1 is shown for non-catchup tiles unless a visible image cell covers it, placed after
     * the padding in LTR and measured from the right edge in RTL.
     */
    private void drawCatchupIcon(ReactViewGroup eventView, int width, boolean isCatchup, float newX) {
        ImageView catchUpIconView = (ImageView) eventView.getChildAt(1);
        ImageView netflixGridView = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
        if (catchUpIconView != null) {
            if (netflixGridView != null && netflixGridView.getVisibility() == View.VISIBLE) {
                catchUpIconView.setVisibility(View.GONE);
            } else {
                if (!isCatchup) {
                    catchUpIconView.setVisibility(View.VISIBLE);
                    if (isRightToLeftEpg) {
                        catchUpIconView.setX(width + newX - (catchupIconSize + catchupIconOffset));
                    } else {
                        catchUpIconView.setX(newX + gridLabelPaddingLeft);
                    }
                } else {
                    catchUpIconView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Child 1 is the record icon; its x follows the label's start plus the measured text and
     * paddings, and it is hidden when there is no recording.
     */
    private void drawRecordIcon(ReactViewGroup eventView, int width, TextView tv, boolean isRecording, boolean isSeriesRecording, float cellX, float newX) {
        ImageView scheduleRecordingIcon = (ImageView) eventView.getChildAt(1);
        ImageView netflixGridView = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
        float txtViewWidth = tv.getMeasuredWidth();
        if(scheduleRecordingIcon != null) {
            if (isRecording) {
                if (netflixGridView != null && netflixGridView.getVisibility() == View.VISIBLE) {
                    scheduleRecordingIcon.setVisibility(View.GONE);
                }
                scheduleRecordingIcon.setVisibility(View.VISIBLE);
                setRecordingIcon(isSeriesRecording, scheduleRecordingIcon);
                if (isRightToLeftEpg) {
                    // In RTL, series recordings on tiles of 100 pixels or less are hidden, but
                    // their x is still set.
                    if (isSeriesRecording && width <= SMALL_EVENTS_WIDTH) {
                        scheduleRecordingIcon.setVisibility(View.GONE);
                    }
                    scheduleRecordingIcon.setX(getRecordingIconXPos(eventView, tv));
                } else {
                    if (isTV) {
                        // On TV the title is first ellipsized to the space the label has, so the
                        // icon sits after the text actually drawn.
                        String truncatedTitle = getTruncatedTitle(tv, cellX, width);
                        float recordIconX = newX + gridLabelPaddingLeft + textPaint.measureText(truncatedTitle) + gridLabelPaddingLeftRecord;
                        int recordIconXPos = (int) recordIconX;
                        if (tv.getWidth() > SMALL_EVENTS_WIDTH) {
                            scheduleRecordingIcon.setVisibility(View.VISIBLE);
                            scheduleRecordingIcon.setX(recordIconXPos);
                            scheduleRecordingIcon.setY(eventView.getHeight() / 2 - 13);
                        } else {
                            scheduleRecordingIcon.setVisibility(View.GONE);
                        }
                    } else {
                        scheduleRecordingIcon.setX(newX + gridLabelPaddingLeftRecord + txtViewWidth);
                    }
                }
            } else {
                scheduleRecordingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Available width is the label width minus its recording right padding and 15; the text is
     * ellipsized with the shared paint.
     */
    private String getTruncatedTitle(TextView textView, float cellX, float dayColumnWidth) {
        int updatedRightPaddingWidth = getRightPadding(textView.getMeasuredWidth(), textView.getWidth(), true, cellX, dayColumnWidth, isRightToLeftEpg);
        int availableWidth =  textView.getWidth() - (updatedRightPaddingWidth + textLabePaddingLeft);
        return TextUtils.ellipsize(textView.getText(), getTextPaint(textView), availableWidth, TextUtils.TruncateAt.END).toString();
    }

    /**
     * Mutates and returns the shared paint, so callers must measure before another label resets
     * it.
     */
    private TextPaint getTextPaint(TextView textView) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textView.getTextSize());
        return textPaint;
    }

    /**
     * Disables and hides each reported cell, drops its highlight if it has focus and lays it out
     * at zero width; because the loop is inside the try, one failure ends the pass for the rest.
     */
    private void removeViews(Activity activity, ReadableArray outOfViewCells) {
        ReactViewGroup eventLayout;
        try {
            for(int i = 0; i < outOfViewCells.size(); i++) {
                ReadableMap outOfViewCell = outOfViewCells.getMap(i);
                ReadableMap payload = outOfViewCell.getMap("cl");
                int viewId = payload.getInt("cId");
                eventLayout = activity.findViewById(viewId);
                if (eventLayout != null) {
                    if (eventLayout.hasFocus()) {
                        removeHighlight(eventLayout);
                    }
                    eventLayout.setEnabled(false);
                    eventLayout.setVisibility(View.GONE);
                    eventLayout.layout(0,0, 0, eventLayout.getHeight());
                }
            }
        } catch (Exception exception) {
            // null view encountered
        }
    }

    private void setRecordingIcon(boolean isSeriesRecording, ImageView scheduleRecordingIcon) {
        scheduleRecordingIcon.layout(0, 0, recordIconSize, recordIconSize);
    }

    /**
     * At density 2 the RTL right padding is 30; on TV the record padding becomes 15, and the label
     * offset becomes 30 for RTL, with left padding 10, or 20 otherwise.
     */
    private void changeLabelOffsetForRTL() {
        gridLabelPaddingRightRTL = (int) (textLabePaddingLeft * displayMetrics.density);
        if (isTV) {
            gridLabelPaddingLeftRecord = textLabePaddingLeft;
            if (isRightToLeftEpg) {
                gridLabelOffset = 30;
                gridLabelPaddingLeft = 10;
            } else {
                gridLabelOffset = 20;
            }
        }
    }

    /**
     * Static and driven by shared static state: isTV, fontColour, typeface, textFontSize and the
     * padding fields set elsewhere.
     */
    public static TextView updateLabel(TextView tv, String desc, int availableWidth, int height,
                                                 boolean isCatchup, boolean isReverse, boolean isRightToLeftEpg, boolean isRecording, boolean isCurrentFocus) {
        tv.setText(desc);
        tv.setTag("textView");
        tv.setIncludeFontPadding(false);
        // On TV an unfocused label gets the font colour at 60 percent alpha; a focused one keeps
        // the colour highlightEventTile gave it.
        if (isTV) {
            if (!isCurrentFocus) {
                tv.setTextColor(getColorWithAlpha(Color.parseColor(fontColour), 0.6f));
            }
        } else {
            tv.setTextColor(Color.parseColor(fontColour));
        }
        tv.setTypeface(typeface);
        if (!isRightToLeftEpg) {
            tv.setGravity(Gravity.LEFT);
        } else {
            tv.setGravity(Gravity.RIGHT);
        }
        tv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        if (!isCurrentFocus) {
            tv.setTextSize(textFontSize);
        }
        int updatedRightPaddingWidth = 0;
        if (!isRightToLeftEpg && tv.length() > 0 && isRecording && isTV) {
            // measure(0, 0) is an unspecified measure, giving the text's natural width for the
            // padding maths.
            tv.measure(0, 0);
            updatedRightPaddingWidth = getRightPadding(tv.getMeasuredWidth(), availableWidth, isRecording, 10f, availableWidth + gridLabelOffset, isRightToLeftEpg);
        }
        tv.measure(0, 0);
        tv.layout(0, 0, availableWidth, height);
        tv.setAlpha(1);

        // Reverse tiles that are not catchup leave room for the catchup icon, 36 + 18 = 54 pixels,
        // and are dimmed on mobile.
        boolean isReconciledCatchup = (isReverse && !isCatchup);
        int updatedLeftPaddingWidth = 0;
        if (isReconciledCatchup) {
            if (!isTV) {
                tv.setAlpha(0.5f);
            }
            updatedLeftPaddingWidth = catchupIconSize + catchupIconOffset;
        }
        if (isRightToLeftEpg) {
            if (isRecording) {
                updatedLeftPaddingWidth = getLeftPaddingForRTL(tv.getMeasuredWidth(), availableWidth, isRecording, 10f, availableWidth + gridLabelOffset, isRightToLeftEpg, 0);

            } else {
                updatedRightPaddingWidth = gridLabelPaddingRightRTL;
            }
        }
        if (isRightToLeftEpg && isReconciledCatchup && isTV) {
            // The top padding centres one line: a 100 pixel tile with 40 pixel lines gets 30.
            tv.setPadding(gridLabelPaddingLeft, (height - tv.getLineHeight()) / 2, catchupIconSize + catchupIconOffset, 0);
        } else {
            int paddingLeft = gridLabelPaddingLeft + updatedLeftPaddingWidth;
            // On mobile, labels 55 pixels wide or less get no side padding.
            paddingLeft = !isTV && availableWidth <= 55.0 ? 0 : paddingLeft;
            updatedRightPaddingWidth = !isTV && availableWidth <= 55.0 ?  0 : updatedRightPaddingWidth;
            tv.setPadding(paddingLeft, (height - tv.getLineHeight()) / 2, updatedRightPaddingWidth, 0);
        }
        tv.setMaxLines(MAX_LINES);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        return tv;
    }

    /**
     * getIdentifier returns 0 for unknown names, which falls back to fallback_image_4.
     */
    private int getDrawableByName(String imageName) {
        int resourceId = getReactApplicationContext().getResources().getIdentifier(imageName,
                "drawable", getReactApplicationContext().getPackageName());
        if(resourceId <= 0) resourceId = R.drawable.fallback_image_4;
        return resourceId;
    }

    /**
     * Example: offset 10 at density 2 is 20 pixels, so a 300 pixel forward left-to-right label
     * gets 280 and a reverse one gets 320.
     */
    private float getUpdatedAvailableWidth(boolean isReverse, float availableWidth, float labelOffset) {
        float updatedWidth;
        float x = labelOffset * displayMetrics.density;
        if(!isRightToLeftEpg) {
            if (isReverse) {
                updatedWidth = availableWidth + x;
            } else {
                updatedWidth = availableWidth - x;
            }
        } else {
            if (isReverse) {
                if (x < 0) {
                    updatedWidth = availableWidth + x ;
                } else {
                    updatedWidth = availableWidth - x ;
                }
            } else {
                updatedWidth = availableWidth + x;
            }
        }
        return updatedWidth;
    }

    /**
     * Scales only the alpha: white at full alpha with ratio 0.6 gives alpha 153, and the red,
     * green and blue parts stay as they are.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int newColor = 0;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    /**
     * Places the icon after the ellipsized title; in RTL the visible part of the tile is found
     * first and the icon sits left of the title.
     */
    private int getRecordingIconXPos(ReactViewGroup eventView, TextView tv) {
        int newX = 0;
        if (isRightToLeftEpg) {
            int availableWidth = getAvailableWidthForFocus(eventView.getWidth(), 0f, tv.getPaddingLeft());
            String titleText = TextUtils.ellipsize(tv.getText(), getTextPaint(tv), availableWidth, TextUtils.TruncateAt.END).toString();
            float eventWidth = eventView.getWidth();
            float viewWidthPx = (viewPortWidth * displayMetrics.density);
            float x = eventView.getX();
            x += eventWidth;

            // Example: viewport 827 at density 2 is 1654; a tile at 1500 with width 400 ends at
            // 1900, so 246 is cut and 154 stays visible.
            if (x > viewWidthPx) {
                x = x - viewWidthPx;
                eventWidth = eventWidth - x;
            }
            if (eventWidth > viewWidthPx) {
                if (x < viewWidthPx) {
                    eventWidth = x;
                } else {
                    eventWidth = viewWidthPx;
                }
                if (eventView.getX() < 0) {
                    eventWidth = eventWidth - eventView.getX();
                }
            }
            // Subtracts the title, label offset, series icon width and 10 from the visible width.
            newX = (int) (eventWidth - textPaint.measureText(titleText) - gridLabelOffset - seriesRecordIconWidth - 10f);
        } else {
            int availableWidth = getAvailableWidthForFocus(eventView.getWidth(), eventView.getX(), tv.getPaddingRight());
            String titleText = TextUtils.ellipsize(tv.getText(), getTextPaint(tv), availableWidth, TextUtils.TruncateAt.END).toString();
            float recordIconX = tv.getX() + gridLabelPaddingLeft + textPaint.measureText(titleText) + gridLabelPaddingLeftRecord;
            newX = (int) (recordIconX);
        }
        return newX;
    }

    /**
     * Reverts a tile: 20 percent background, base font size, 60 percent text, hidden bar, icon
     * moved back to the label's end and image alpha 153.
     */
    private void removeHighlight(ReactViewGroup eventView) {
        TextView childTextView = eventView.findViewWithTag("textView");
        View teelBar = eventView.findViewWithTag("teelBar");
        ImageView recordingIcon = eventView.findViewWithTag("scheduleRecordingIcon");
        ImageView netflixGridView = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
        if (childTextView != null) {
            eventView.setBackgroundColor(getColorWithAlpha(Color.parseColor(unfocusedEventTileBgColor), 0.2f));
            eventView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            childTextView.setTextSize(textFontSize);
            childTextView.measure(0, 0);
            childTextView.setText(childTextView.getText());
            childTextView.setTextColor(getColorWithAlpha(Color.parseColor(fontColour), 0.6f));
            if (childTextView.getMeasuredWidth() > LABEL_WIDTH_500) {
                childTextView.setMaxLines(MAX_LINES);
            }

            if (teelBar != null) {
                teelBar.setAlpha(0);
            }
            if (recordingIcon != null) {
                recordingIcon.setX(getRecordingIconXPos(eventView, childTextView));
                recordingIcon.setY(eventView.getHeight() / 2 - 13);
            }

            if(netflixGridView != null) {
                netflixGridView.setImageAlpha(153);
            }
        }
    }

    private float getTealBarPosition(float width, float x) {
        float tealBarPosition = 0;
        if (isRightToLeftEpg) {
            // part of the event that lies beyond the visible area
            float overflow = x + width - (viewPortWidth * 2 - 4);
            if (overflow > 0) {
                tealBarPosition = (int) Math.abs(width - overflow);
            } else {
                tealBarPosition = width - 4;
            }
        } else {
            // A tile that starts left of the screen puts its bar at the visible left edge. For
            // example, x = -120 gives 120.
            if (x < 0) {
                tealBarPosition = (int) Math.abs(x);
            } else {
                tealBarPosition = 0;
            }
        }
        return tealBarPosition;
    }

    /**
     * Shows the bar at the visible edge, enlarges and recolours the text, sets the focused
     * background at 80 percent and moves the icon down; the tracked id changes only when one is
     * already set.
     */
    private void highlightEventTile(ReactViewGroup eventView) {
        TextView childTextView = eventView.findViewWithTag("textView");
        View teelBar = eventView.findViewWithTag("teelBar");
        ImageView recordingIcon = eventView.findViewWithTag("scheduleRecordingIcon");
        ImageView netflixGridView = eventView.findViewWithTag(THIRD_PARTY_IMAGE_CELL);
        if (childTextView != null) {
            if (currentFocusedItemId != -1) {
                currentFocusedItemId = eventView.getId();
            }

            if (teelBar != null) {
                float x = eventView.getX();
                x = getTealBarPosition(eventView.getWidth(), x);
                teelBar.setX(x);
                teelBar.setAlpha(1);
            }
            childTextView.setTextSize(focusedEventTileFontSize);
            childTextView.measure(0, 0);
            childTextView.setText(childTextView.getText());
            childTextView.setTextColor(Color.parseColor(focusedEventTileFontColor));
            eventView.setBackgroundColor(getColorWithAlpha(Color.parseColor(focusedEventTileBgColor), 0.8f));

            if (recordingIcon != null) {

                /** Used to get the correct text view width to apply ellipsize and to get exact text
                 * measured width for recording icon position adjustment
                 */
                if(childTextView.getMeasuredWidth() > LABEL_WIDTH_500) {
                    childTextView.setMaxLines(MAX_LINES);
                }
                recordingIcon.setX(getRecordingIconXPos(eventView, childTextView));
                recordingIcon.setY(recordingIcon.getY() + EXPAND_DIFF_5);
            }

            // With an image cell the bar is brought in front of it and the image goes to full
            // alpha.
            if(netflixGridView != null && teelBar != null) {
                teelBar.bringToFront();
                netflixGridView.setImageAlpha(255);
            }

        }
    }

    /**
     * Only left-to-right recordings get right padding; everything else returns 0.
     */
    public static int getRightPadding(float measuredWidth, float width, boolean isRecording, float x, float cellWidth, boolean isRightToLeftEpg) {
        int padding = 0;
        if(!isRightToLeftEpg) {
            if (isRecording) {
                float updatedRightPadding = measuredWidth + gridLabelPaddingLeftRecord + recordIconSize + gridLabelPaddingLeftRecord;
                padding = getPaddingForRecording(width, x, (int) cellWidth, 0, updatedRightPadding);
            }
        }
        return padding;
    }

    /**
     * Only RTL recordings change the left padding; otherwise the given padding comes back
     * unchanged.
     */
    public static int getLeftPaddingForRTL(float measuredWidth, float width, boolean isRecording, float x, float cellWidth, boolean isRightToLeftEpg, int leftPadding) {
        int padding = leftPadding;
        if (isRecording && isRightToLeftEpg) {
            float updatedLeftPadding = measuredWidth + gridLabelPaddingLeftRecord + recordIconSize + gridLabelPaddingLeftRecord;
            padding = getPaddingForRecording(width, x, (int) cellWidth, leftPadding, updatedLeftPadding);
        }
        return padding;
    }

    private static int getPaddingForRecording(float width, float x, int cellWidth, int basePadding, float updatedRightPadding) {
        int padding = basePadding;
        // Example with TV paddings of 15: text 250 wide in a 300 tile needs 250 + 15 + 27 + 15 =
        // 307, so padding becomes 57.
        if(updatedRightPadding > width && width > SMALL_EVENTS_WIDTH) {
            padding = gridLabelPaddingLeftRecord + recordIconSize + gridLabelPaddingLeftRecord;
        } else {
            // Otherwise the icon's 27 pixels are added to the base padding only when the free
            // width plus icon and both paddings exceeds the width.
            int availableWidth = getAvailableWidthForFocus(cellWidth, x, basePadding) + recordIconSize;
            if(availableWidth + gridLabelPaddingLeftRecord + gridLabelPaddingLeftRecord > width) {
                padding = basePadding + recordIconSize;
            }
        }

        return padding;
    }

    /**
     * Example: width 400, x -50 and padding 20 give 400 - 50 = 350, less 50 for the off-screen
     * start, so 300.
     */
    private static int getAvailableWidthForFocus(int width, float x, int rightPadding) {
        int availableWidth = width - (rightPadding + 30);
        float textStart = x;
        if (textStart < 0) {
            availableWidth += textStart;
        }
        return availableWidth;
    }

    /**
     * Reads TV launcher flags, font sizes and colours; config is assigned before the keys are
     * read, so a missing key later logs, leaves the remaining fields unchanged and is not retried.
     */
    public void readPlatformConfig() {
        try {
            Log.e(TAG, "BatchEpgViews readPlatformConfig(): map enter");
            ReadableMap configMap = DynamicConfigProvider.getInstance().getConfigMap();
            config = JsonConverter.toJsonObject(configMap);
            isLauncher = configMap.getBoolean("isLauncher");
            isThirdPartyAppsEnabled = configMap.getMap("features").getBoolean("THIRDPARTY_APPS");
            isEpgMarkerEnabled = configMap.getMap("features").getBoolean("EPG_LIVE_MARKER");
            Log.e(TAG, "BatchEpgViews readPlatformConfig(): map " + " isLauncher " + isLauncher + " isThirdPartyAppsEnabled " + isThirdPartyAppsEnabled + " isEpgMarkerEnabled " + isEpgMarkerEnabled);
            epgWindowConfig = configMap.getMap("epgWindow");
            isLargeFontEnabled = epgWindowConfig.getBoolean("epgLargeFont");
            isSmallFontEnabled = epgWindowConfig.getBoolean("epgSmallFont");
            if(isLargeFontEnabled) {
                // Configured sizes are halved, so 36 becomes 18.
                eventTileFontSize = epgWindowConfig.getInt("labelLargeFontSize")/2;
                focusedEventTileFontSize = epgWindowConfig.getInt("focusedLabelLargeFontSize")/2;
            } else if(isSmallFontEnabled){
                eventTileFontSize = epgWindowConfig.getInt("labelSmallFontSize")/2;
                focusedEventTileFontSize = epgWindowConfig.getInt("focusedLabelSmallFontSize")/2;
            } else {
                eventTileFontSize = epgWindowConfig.getInt("labelFontSize")/2;
                focusedEventTileFontSize = epgWindowConfig.getInt("focusedLabelFontSize")/2;
            }
            textFontSize = eventTileFontSize;
            focusedEventTileFontColor = epgWindowConfig.getString("focusedLabelColor");
            unfocusedEventTileFontColor = epgWindowConfig.getString("unFocusedLabelColor");
            colorConfig = DynamicConfigProvider.getInstance().getUiConfig().getMap("colourTheme");
            teelBarColor = colorConfig.getString("primaryHighlightColor");
            focusedEventTileBgColor = colorConfig.getString("primaryFocusBgColor");
            unfocusedEventTileBgColor = colorConfig.getString("primaryBaseColor");
            epgMarkerHighlightColor = colorConfig.getString("epgMarkerHighlightColor");
            Log.e(TAG, "BatchEpgViews readPlatformConfig(): uiConfig "+ " teelBarColor " + teelBarColor + " focusedEventTileBgColor " + focusedEventTileBgColor + " unfocusedEventTileBgColor " + unfocusedEventTileBgColor + " epgMarkerHighlightColor " + epgMarkerHighlightColor);
            Log.e(TAG, "BatchEpgViews readPlatformConfig(): map exit");
        } catch (Exception e) {
            Log.e(TAG, "BatchEpgViews readPlatformConfig(): " + e.toString());
        }
    }

    public void readPlatformConfigForMobile() {
        try {
            // Any missing key is logged and the previous values stay.
            isEpgMarkerEnabled = DynamicConfigProvider.getInstance().getConfigMap().getMap("features").getBoolean("EPG_LIVE_MARKER");
            // The config's colour serves until JavaScript sets one with setEpgMarkerHighlightColor.
            if (epgMarkerHighlightColor.isEmpty()) {
                epgMarkerHighlightColor = DynamicConfigProvider.getInstance().getUiConfig().getMap("colourTheme").getString("epgMarkerHighlightColor");
            }
        } catch (Exception e) {
            Log.e(TAG, "BatchEpgViews readPlatformConfigForMobile(): " + e.toString());
        }
    }

    @ReactMethod
    public void setIsRightToLeftEpg(boolean isRightToLeftEpg){
        this.isRightToLeftEpg = isRightToLeftEpg;
    }

    /**
     * Reads "fS" as a float font size and "pL" as an integer padding from a JSON string; if the
     * padding fails to parse, the font size already set stays.
     */
    @ReactMethod
    public void setupCells(String data) {
        try {
            JSONObject reader = new JSONObject(data);
            String size = reader.getString("fS").toString();
            String padding = reader.getString("pL").toString();
            BatchEpgViews.textFontSize = Float.parseFloat(size);
            BatchEpgViews.gridLabelPaddingLeft = Integer.parseInt(padding);
        } catch (Exception e) {
            /* Do nothing, the current values stay in use */
        }
    }

    /**
     * Focus gain announces the tile, makes it important for accessibility and highlights it; focus
     * loss removes the highlight.
     */
    private void handleFocus(final ReactViewGroup childView, float x) {
        childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ReactViewGroup tile = (ReactViewGroup) v;
                if (hasFocus) {
                    tile.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    tile.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    highlightEventTile(tile);
                } else {
                    removeHighlight(tile);
                }
            }
        });
    }

    /**
     * The delegate reads the shared string each time node info is built, so later calls change
     * what earlier tiles report.
     */
    private void handleAccessibilityFocus(ReactViewGroup viewGroup) {
        ViewCompat.setAccessibilityDelegate(viewGroup, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(accessibleFinalString);
            }
        });
    }

    @Override
    public String getName() {
        return "BatchEpgViews";
    }

}
