/*
 * Keeps the TV home screen's preview channels in step with a map of rails. Each rail becomes one
 * preview channel, matched to an existing channel by its internal provider id, and each item in
 * its data becomes a clip program on that channel. A single instance, made through getInstance,
 * holds the latest rails map. insertIonRecommendations records where the call came from and runs
 * buildChannelAndPrograms, which either clears channels on sign-out or updates or publishes each
 * rail's channel and hands its items to insertProgramsIntoIonChannel. The two methods share the
 * previewProgramBuilder field, which is reset for each rail with that rail's channel id.
 */
package com.dorsafen.uk.jado.repository.model;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.dorsafen.uk.jado.MainActivity;
import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.repository.api.model.CurrentEvent;
import com.dorsafen.uk.jado.repository.api.model.Rails;
import com.dorsafen.uk.jado.repository.api.model.RailsContent;
import com.dorsafen.uk.jado.repository.api.model.RailsData;
import com.dorsafen.uk.jado.repository.service.RecommendationsJobExecuter;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import java.util.List;
import java.util.Map;

public class RecommendationsHandlerAndroidTv {
    /**
     * Id of the channel updated or published for the rail being processed; it is set before that
     * rail's programs are built.
     */
    private long channelId;
    /**
     * Row id returned for the program published most recently.
     */
    private long programId;
    /**
     * When true, a pass builds programs but neither publishes them nor deletes a channel's old
     * ones.
     */
    private boolean fromJobScheduler = false;
    /**
     * Set only by a sign-out call and cleared at the end of the sign-out pass, so it affects
     * exactly one pass.
     */
    private boolean fromSignOut = false;
    private PreviewChannel.Builder channelBuilder;
    private static MainActivity mainActivity;
    private PreviewProgram.Builder previewProgramBuilder;
    private PreviewProgram previewProgram;
    private Map<Rails, List<RailsData>> railsListMap;
    /**
     * These rails fields hold the key of the rail the loop is handling now; each entry overwrites
     * them.
     */
    private String rails_id;
    private String rails_name;
    private String rails_title;
    private String rails_layout;
    /**
     * This initializer reads the static activity reference when the instance is built, so
     * setMainActivityRef must run before the first getInstance call.
     */
    private Context context = mainActivity.getApplicationContext();
    private RecommendationsJobExecuter recommendationsJobExecuter;
    private static RecommendationsHandlerAndroidTv instance;

    private RecommendationsHandlerAndroidTv(Map<Rails, List<RailsData>> railsListMap) {
        this.railsListMap = railsListMap;
        // The executer schedules the background job from its constructor, so building the single
        // instance also schedules the job once.
        this.recommendationsJobExecuter = new RecommendationsJobExecuter(context);
    }

    /**
     * Only the first call builds the instance. A later call with a rails map hands it the newer
     * rails; a null map (sign-out) keeps the ones it has.
     */
    public static RecommendationsHandlerAndroidTv getInstance(Map<Rails, List<RailsData>> railsListMap) {
        if (instance == null) {
            instance = new RecommendationsHandlerAndroidTv(railsListMap);
        } else if (railsListMap != null) {
            instance.railsListMap = railsListMap;
        }
        return instance;
    }


    private Uri resourceUri(Resources res, int id) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(id))
                .appendPath(res.getResourceTypeName(id))
                .appendPath(res.getResourceEntryName(id))
                .build();
    }

    /**
     * Each call that is not a sign-out stores its fromJobScheduler flag; a sign-out call sets
     * fromSignOut, which the pass clears. Both true keeps the earlier values.
     */
    public void insertIonRecommendations(boolean fromJobScheduler, boolean fromSignOut) {
        if (!fromSignOut) {
            this.fromJobScheduler = fromJobScheduler;
        } else if (!fromJobScheduler && fromSignOut) {
            this.fromSignOut = fromSignOut;
        }
        Log.d("RecommendationsHandler", "Debug insertIonRecommendations: fromJobScheduler " + this.fromJobScheduler);
        this.buildChannelAndPrograms(true);
    }

    private void buildChannelAndPrograms(boolean isDeleteChannel) {

        Log.d("RecommendationsHandler", "Debug buildAndInsertIonChannel enter() ");
        try {

            PreviewChannelHelper channelHelper = new PreviewChannelHelper(context);
            List<PreviewChannel> previewChannelList;
            PreviewChannel previewChannel = null;
            // The channel list is read once per pass; the per-rail lookup below searches this
            // snapshot.
            previewChannelList = channelHelper.getAllChannels();

            Log.d("RecommendationsHandler", "buildChannelAndPrograms: Logout " + fromSignOut + " " + CollectionUtil.isEmpty(railsListMap));
            if (fromSignOut) {
                // Keep the first channel but clear its programs; delete all other channels
                int count = 0;
                // Which channel is kept depends on the order the helper returns them in; with no
                // channels, nothing happens.
                for (PreviewChannel channel : previewChannelList) {
                    count += 1;
                    if (count > 1) {
                        channelHelper.deletePreviewChannel(channel.getId());
                    } else {
                        Uri uri =
                                TvContractCompat.buildPreviewProgramsUriForChannel(channel.getId());
                        context.getContentResolver().delete(uri, null, null);
                    }
                }
                // Clearing the flag makes the next call build channels again; returning here keeps
                // the stored rails from being republished after sign-out.
                fromSignOut = false;
                return;
            }

            // With an empty map the pass changes nothing.
            if (!CollectionUtil.isEmpty(this.railsListMap)) {
                for (Map.Entry<Rails, List<RailsData>> entry : this.railsListMap.entrySet()) {
                    rails_id = entry.getKey().getId();
                    rails_name = entry.getKey().getName();
                    rails_title = entry.getKey().getTitle();
                    rails_layout = entry.getKey().getLayout();
                    Log.d("RecommendationsHandler", "Debug RAILS = ID: " + rails_id + " NAME: " + rails_name + " TITLE: " + rails_title + " LAYOUT: " + rails_layout);

                    previewChannel = null;
                    // The loop has no break, so if several channels carry the same rail id, the
                    // last one wins. Ids are compared without regard to case.
                    for (PreviewChannel channel : previewChannelList) {
                        if (rails_id.equalsIgnoreCase(channel.getInternalProviderId())) {
                            Log.d("RecommendationsHandler", "Debug PreviewChannelID 1 : " + channel.getInternalProviderId());
                            previewChannel = channel;
                        }
                    }

                    if (previewChannel != null) {
                        // Seeding the builder from the existing channel keeps any channel fields
                        // that are not set below.
                        channelBuilder = new PreviewChannel.Builder(previewChannel);
                    } else {
                        channelBuilder = new PreviewChannel.Builder();
                    }


                    // The logo bitmap is decoded again for every rail.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_launcher);

                    if (channelBuilder != null) {
                        channelBuilder
                                .setInternalProviderId(rails_id)
                                .setLogo(bmp)
                                .setAppLinkIntentUri(Uri.parse("https://www.vendor.example/"))
                                .setDescription(rails_title)
                                .setDisplayName(rails_name);
                        PreviewChannel railChannel = channelBuilder.build();
                        // Removes the channel's old programs before new ones are published, so
                        // repeated runs do not stack duplicates. insertIonRecommendations always
                        // passes true. A job-scheduler pass publishes none, so it keeps them.
                        if (previewChannel != null && isDeleteChannel && !fromJobScheduler) {
                            Uri uri =
                                    TvContractCompat.buildPreviewProgramsUriForChannel(previewChannel.getId());
                            context.getContentResolver().delete(uri, null, null);
                        }
                        if (previewChannel != null) {
                            Log.d("RecommendationsHandler", "Debug existing channel present: " + previewChannel.getId() + " " + previewChannel.getInternalProviderId());
                            // Updating in place keeps the channel's id, so the programs published
                            // below attach to the same channel row.
                            channelHelper.updatePreviewChannel(previewChannel.getId(), railChannel);
                            channelId = previewChannel.getId();
                        } else {
                            Log.d("RecommendationsHandler", "Debug buildChannelAndPrograms: AllChannelSize " + channelHelper.getAllChannels().size());
                            // The count is read live, so a channel published earlier in this pass
                            // counts. With no channels and two rails, the first becomes the
                            // default channel and is made browsable, and the second is published
                            // normally.
                            if (channelHelper.getAllChannels().size() > 0) {
                                channelId = channelHelper.publishChannel(railChannel);
                            } else {
                                channelId = channelHelper.publishDefaultChannel(railChannel);
                                TvContractCompat.requestChannelBrowsable(context, channelId);
                            }
                        }

                        Log.d("RecommendationsHandler", "Debug channelId :" + channelId);
                        // A fresh builder for each rail carries only that rail's channel id and
                        // the clip type into insertProgramsIntoIonChannel.
                        previewProgramBuilder = new PreviewProgram.Builder();
                        previewProgramBuilder.setChannelId(channelId);
                        previewProgramBuilder.setType(TvContract.PreviewPrograms.TYPE_CLIP);
                        insertProgramsIntoIonChannel(channelHelper, entry.getValue(), fromJobScheduler);
                    }
                }

            }

        } catch (Exception ex) {
            // The catch wraps the whole rail loop, so an exception in one rail ends the pass for
            // all later rails.
            Log.e("RecommendationsHandler", "Debug buildAndInsertIonChannel: exception: ", ex);
        }
        Log.d("RecommendationsHandler", "Debug buildAndInsertIonChannel exit() ");
    }

    @SuppressLint("RestrictedApi")
    public void insertProgramsIntoIonChannel(PreviewChannelHelper channelHelper, List<RailsData> archivesList, boolean isFromJobScheduler) {
        Log.d("RecommendationsHandler", "Debug insertProgramsIntoIonChannel enter()");
        // Items without an image URL fall back to this bundled default poster.
        Uri defaultPosterUri = resourceUri(context.getResources(), R.drawable.home_content_default);
        if (!CollectionUtil.isEmpty(archivesList)) {
            for (RailsData railsData : archivesList) {
                for (RailsContent railsContent : railsData.getRailsContentList()) {
                    CurrentEvent currentEvent = railsContent.getCurrentEvent();
                    String url = "";
                    if (null != currentEvent) {
                        Log.i("RecommendationsHandler", "Debug INSIDE_FOR: ID " + currentEvent.getId() + "imageUrl " + currentEvent.getImageUrl() + "Title " + currentEvent.getTitle());
                        // Items with a current event always deep-link to live content by the
                        // event's id, whatever the rail type.
                        url = "com.dorsafen.jado.deeplinking://content/live/" + currentEvent.getEventId();
                        previewProgramBuilder.setTitle(currentEvent.getTitle());
                        previewProgramBuilder.setDurationMillis(currentEvent.getPeriod().getDuration());
                        previewProgramBuilder.setPosterArtUri(null != currentEvent.getImageUrl() ?
                                Uri.parse(currentEvent.getImageUrl()) : defaultPosterUri);
                        previewProgramBuilder.setDescription(currentEvent.getSynopsis());
                        previewProgramBuilder.setIntentUri(Uri.parse(url));
                        previewProgram = previewProgramBuilder.build();

                        if (!isFromJobScheduler) {
                            // The returned row id is written back onto the model object, so it
                            // stays with the data after this pass.
                            programId = channelHelper.publishPreviewProgram(previewProgram);
                            currentEvent.setProgramID(programId);
                            Log.d("RecommendationsHandler", "Debug programId currentEvent: IF " + programId + " " + currentEvent.getId());
                        } else {
                            // A job-scheduler pass publishes nothing; it only logs any program id
                            // an earlier pass stored.
                            if (currentEvent.getProgramID() != 0) {
                                Log.d("RecommendationsHandler", "Debug programId currentEvent: ELSE " + currentEvent.getProgramID());
                            }
                        }

                    } else {
                        // The rail type chooses a live or on-demand link; any other type leaves
                        // the URL empty.
                        if (railsData.getType().equalsIgnoreCase("EventItem")) {
                            url = "com.dorsafen.jado.deeplinking://content/live/" + railsContent.getId();
                        } else if (railsData.getType().equalsIgnoreCase("ContentItem")) {
                            url = "com.dorsafen.jado.deeplinking://content/vod/" + railsContent.getId();
                        }
                        previewProgramBuilder.setTitle(railsContent.getTitle());
                        // A missing period or a zero duration both give a duration of 0 ms.
                        previewProgramBuilder.setDurationMillis((railsContent.getPeriod() == null) || (railsContent.getPeriod().getDuration() == 0) ? 0 : railsContent.getPeriod().getDuration());
                        previewProgramBuilder.setPosterArtUri(null != railsContent.getImageUrl() ?
                                Uri.parse(railsContent.getImageUrl()) : defaultPosterUri);
                        previewProgramBuilder.setDescription(railsContent.getSynopsis());
                        previewProgramBuilder.setIntentUri(Uri.parse(url));
                        previewProgram = previewProgramBuilder.build();

                        if (!isFromJobScheduler) {
                            programId = channelHelper.publishPreviewProgram(previewProgram);
                            railsContent.setProgramID(programId);
                            Log.d("RecommendationsHandler", "Debug programId railsContent: IF " + programId + " " + railsContent.getId());
                        } else {
                            if (railsContent.getProgramID() != 0) {
                                Log.d("RecommendationsHandler", "Debug programId railsContent: ELSE " + railsContent.getProgramID());
                            }
                        }

                    }
                }
            }
        }
        Log.d("RecommendationsHandler", "Debug insertProgramsIntoIonChannel exit()");
    }

    /**
     * Must be called before the first getInstance, whose field initializer reads this reference.
     */
    public static void setMainActivityRef(MainActivity activityReference) {
        mainActivity = activityReference;
    }


}
