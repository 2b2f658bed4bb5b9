/*
 * Serves three SQLite tables (video, AlarmLog, Settings) through URIs matched by a static
 * UriMatcher, and answers search-suggestion queries with rows built at query time in
 * MatrixCursors. Suggestion queries take one of two paths: a switch-channel path, where numeric
 * text becomes a one-row channel cursor directly and other text is looked up by a Solr request
 * whose first record supplies the channel number, or a content path that calls either a facade
 * service through the Repository (RxJava) or a Solr suggestion builder. Network callbacks fill a
 * shared cursor field and count down a shared CountDownLatch, while the querying thread blocks in
 * lock() until that happens, so each asynchronous request ends as a synchronous cursor. onCreate
 * sets the context, resolver, database helper and disposable container that every other path
 * relies on.
 */
package com.dorsafen.uk.jado.googleassist.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.data.Repository;
import com.dorsafen.uk.jado.data.RepositoryManager;
import com.dorsafen.uk.jado.data.api.retrofit.ApiProvider;
import com.dorsafen.uk.jado.googleassist.model.SuggestionCallback;
import com.dorsafen.uk.jado.googleassist.model.SuggestionElement;
import com.dorsafen.uk.jado.googleassist.model.facade.FacadeSearchItem;
import com.dorsafen.uk.jado.googleassist.model.facade.FacadeSearchResponse;
import com.dorsafen.uk.jado.googleassist.solr.data.SolrRequest;
import com.dorsafen.uk.jado.googleassist.solr.data.response.SolrDataRecords;
import com.dorsafen.uk.jado.googleassist.solr.data.response.SolrResponse;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;
import com.dorsafen.uk.jado.googleassist.util.GoogleAssistUtil;
import com.dorsafen.uk.jado.googleassist.util.NetworkUtil;
import com.dorsafen.uk.jado.googleassist.util.SolrSuggestionBuilder;
import com.dorsafen.uk.jado.googleassist.util.UrlBuilder;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;
import com.dorsafen.uk.jado.util.IonVolleyRequestQueue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**@file     IonGoogleAssistProvider.java
 * \brief     Content provider class for google assist feature which handles the communication between google assistant and JADO.
 * \package   com.dorsafen.uk.jado.googleassist.database
 *
 */
public class IonGoogleAssistProvider extends ContentProvider
{
    private static final String TAG = "GoogleAssist";
    /**
     * Content type written into every facade and Solr suggestion row whatever the item is; the
     * item's own type goes into the intent extra data column instead.
     */
    private static final String MIME_TYPE = "video/mp4";

    // Codes returned by the UriMatcher
    private static final int VIDEOS = 1;
    /**
     * Each code selects one branch in query, getType, insert, delete and update; SEARCH_SUGGEST is
     * handled only by query and getType, so insert, delete and update throw for it, and bulkInsert
     * hands it to the superclass, which inserts one value at a time.
     */
    private static final int SEARCH_SUGGEST = 2;
    private static final int ALARM = 3;
    private static final int SETTINGS = 4;

    //Search conditions for SQl
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Projection map for the query builder: most keys map to themselves, while the intent-data-id
     * and shortcut-id columns are aliases of _id, so asking for either yields the row id.
     */
    private static final HashMap<String, String> sColumnMap = buildColumnMap();
    private static final SQLiteQueryBuilder sVideosContainingQueryBuilder = new SQLiteQueryBuilder();
    /**
     * Set in onCreate only when a context exists; otherwise it stays null.
     */
    private IonGoogleAssistDbHelper mOpenHelper;
    private ContentResolver mContentResolver;
    /**
     * Column order of the channel cursor; createChannel adds its 13 values by position, so that
     * list must keep this order and length.
     */
    private static final String[] SEARCHABLE_COLUMNS = {
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_IS_LIVE,
            SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
            SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            "progress_bar_percentage"
    };
    /**
     * Replaced at the start of each getSuggestions call; the network callbacks add rows to
     * whichever cursor this field holds when they run.
     */
    private MatrixCursor suggestionCursor;
    /**
     * Holds the facade subscriptions; created in onCreate whether or not a context was available.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Rebuilt for each non-empty suggestion query from the server URL current at that time.
     */
    private Repository repository;
    /**
     * Columns of the suggestion cursor; rows are built with RowBuilder.add(column, value), so any
     * column a row never sets stays null in that row.
     */
    public static final String[] sVideosContainingQueryColumns = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };
    /**
     * Same object as getContext() at creation; null if onCreate saw no context.
     */
    public Context context;
    /**
     * A count of 1 means one notifyLockObject call releases a waiter; volatile so the waiting
     * thread and the callback threads read the latch most recently assigned.
     */
    private volatile CountDownLatch mLock = new CountDownLatch(1);
    /**
     * Read once in onCreate from local storage under a fixed key.
     */
    private String languageCode;
    /**
     * Result of the channel-name lookup; reset to null at each callSolr call and left null when
     * the lookup yields no record.
     */
    private Cursor solrCursor;

    static {
        // Static initialisers run in textual order, so sColumnMap is already built when it is set
        // as the projection map here.
        sVideosContainingQueryBuilder.setTables("video");
        sVideosContainingQueryBuilder.setProjectionMap(sColumnMap);
    }

    /**
     * Method for initiating JADO content values
     * Called on the main thread before any other methods are involved in communication between google assistant and JADO are called
     * @return true if provider loaded correctly
     */
    @Override
    public boolean onCreate()
    {
        // The framework may hand back null here; every setup step below depends on it.
        Context context = getContext();
        // Without a context, storage, configuration, resolver and database helper are all left
        // unset, yet onCreate still reports success.
        if (context != null)
        {
            this.context = context;
            // LocalStorageHandler must be initialised before getInstance() is used on the next
            // line.
            LocalStorageHandler.init(context);
            languageCode = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:language_code");
            // Reads the configuration at provider creation, ahead of any query that consults
            // GoogleAssistUtil's URLs and flags.
            GoogleAssistUtil.getInstance().readConfiguration();

            mContentResolver = context.getContentResolver();
            mOpenHelper = new IonGoogleAssistDbHelper(context);
        }

        compositeDisposable = new CompositeDisposable();

        return true;
    }

    /**
     * Create the UriMatcher used by this content provider.
     * @return UriMatcher object for google assistant
     */
    static UriMatcher buildUriMatcher()
    {
        // With NO_MATCH as the root code, an unknown URI makes match() return -1, which lands in
        // the default branches that throw.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.dorsafen.uk.jado";
        matcher.addURI(authority, "video", VIDEOS);
        matcher.addURI(authority, "AlarmLog", ALARM);
        matcher.addURI(authority, "Settings", SETTINGS);
        // Both the bare suggestion path and the path with one extra segment (matched by "*") map
        // to SEARCH_SUGGEST; query takes the text from selectionArgs[0], not from that segment.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return matcher;
    }

    /**
     * Retrieve the suggestions for a given query (based on search text form google assistant)
     * @param query The search text that will be passed by assistant API
     * @return Cursor The Cursor is standard for how data is returned from a query
     */
    private synchronized Cursor getSuggestions(String query)
    {
        Log.i(TAG, " ::getSuggestion()  enter  " + query);
        // A fresh cursor is created for every call. Queries from other binder threads wait for this
        // one, so its callbacks fill this cursor.
        suggestionCursor = new MatrixCursor(sVideosContainingQueryColumns);
        // An empty server URL or a missing network gives an empty cursor with its columns but no
        // rows, never null.
        String url = GoogleAssistUtil.getInstance().getServerUrl();
        if (CollectionUtil.isEmpty(url)) {
            return suggestionCursor;
        }
        if (!NetworkUtil.isNetworkConnected(context)) {
            return suggestionCursor;
        }
        // The text is lowercased before it is sent to either search backend.
        query = query.toLowerCase();
        // An empty query makes no request and returns the empty cursor.
        if (!CollectionUtil.isEmpty(query)) {
            // Releases the latch of an earlier request, which has had its answer, before this
            // request starts its own wait.
            notifyLockObject();
            mLock = new CountDownLatch(1);
            repository = RepositoryManager.getInstance(ApiProvider.getApiManager(url));
            // The Solr branch gets the time in whole seconds, e.g. 1,234,567 ms becomes 1,234 s;
            // the facade branch does not use it.
            long currentTimeMillis = System.currentTimeMillis();
            long currentTimeSeconds = currentTimeMillis / 1000;
            // A static flag picks the backend; both methods block in lock() until their callback
            // releases the latch, so the cursor returned below already holds the callback's rows.
            if (GoogleAssistUtil.isIsSearchFacadeEnabled()) {
                getFacadeSearchData(query);
            } else {
                getSolrSearchData(url, query, currentTimeSeconds);
            }
        }
       return suggestionCursor;
    }

    /**
     * Issues the Solr suggestion request and waits until its callback has turned each titled
     * element into a cursor row.
     */
    private void getSolrSearchData(String url, String query, long currentTimeSeconds) {
        Log.i(TAG, "getSolrSearchData()  enter");
        // Passes the "BTV" tag to the shared Volley queue wrapper's cancelRequestQueue before the
        // new request is built.
        IonVolleyRequestQueue.getInstance(context).cancelRequestQueue("BTV");
        SolrSuggestionBuilder.build(context, url, GoogleAssistUtil.getInstance().isIsMDSTokenEnabled(), GoogleAssistUtil.getInstance().getLocale(), query, currentTimeSeconds, new SuggestionCallback() {
            @Override
            public void onSuccess(List<SuggestionElement> suggestionElements) {
                // Each element yields at most one row, in the order the builder delivered them.
                for (final SuggestionElement suggestionElement : suggestionElements) {
                    String posterURL;
                    // The IMDS flag decides which image service and base URL the poster URL is
                    // built from.
                    if (GoogleAssistUtil.isIMDSEnabled()) {
                        posterURL = UrlBuilder.getIMDSImageUrl(GoogleAssistUtil.getImageServiceBaseUrl(), suggestionElement);
                    } else {
                        posterURL = UrlBuilder.getIHSImageUrl(GoogleAssistUtil.getIhsBaseUrl(), suggestionElement);
                    }
                    String contentType = UrlBuilder.getContentType(suggestionElement);
                    Log.d(TAG, "Poster URL BTV: " + posterURL);
                    // Elements without a title get no row and are only logged.
                    if (!CollectionUtil.isEmpty(suggestionElement.getTitle())) {
                        MatrixCursor.RowBuilder builder = suggestionCursor.newRow();
                        Log.d(TAG, "ID: " + suggestionElement.getId() + " Title: " + suggestionElement.getTitle() + " Year: " + suggestionElement.getYear());
                        Log.d(TAG, "SYN: " + suggestionElement.getSynopsis());
                        builder.add(SearchManager.SUGGEST_COLUMN_TEXT_1, suggestionElement.getTitle());
                        // _ID and intent data id are set only when the element has an id; the
                        // intent data id joins id and content type, e.g. id "123" with type
                        // "movie" gives "123?movie".
                        if (!CollectionUtil.isEmpty(suggestionElement.getId())) {
                            builder.add(BaseColumns._ID, suggestionElement.getId());
                            if (!CollectionUtil.isEmpty(contentType)) {
                                builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, suggestionElement.getId() + "?" + contentType);
                            }
                        }

                        if (!CollectionUtil.isEmpty(suggestionElement.getSynopsis())) {
                            builder.add(SearchManager.SUGGEST_COLUMN_TEXT_2, suggestionElement.getSynopsis());
                        }
                        builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, R.drawable.bg_vod_tv);
                        if (!CollectionUtil.isEmpty(posterURL)) {
                            builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, posterURL);
                        }
                        builder.add(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, MIME_TYPE);
                        if (!CollectionUtil.isEmpty(suggestionElement.getYear())) {
                            builder.add(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, suggestionElement.getYear());
                        }

                        // The intent action comes from the global_search string resource; the
                        // facade branch uses the same value.
                        builder.add(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, context.getString(R.string.global_search));
                        if (!CollectionUtil.isEmpty(contentType)) {
                            builder.add(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA, contentType);
                        }
                    } else {
                        Log.e(TAG, "title is empty");
                    }
                }
                // Released only after the loop, so the waiting thread never returns a half-filled
                // cursor; onFailure releases it with no rows added.
                notifyLockObject();
            }

            @Override
            public void onFailure(String reason) {
                Log.e(TAG, " onFailure");
                notifyLockObject();
            }
        });
        // The caller waits here while still holding the provider monitor, so other suggestion and
        // channel queries queue behind it.
        lock();
        Log.i(TAG, "--<DEBUG>-- ::getSuggestion() :: SOLR end :: " + suggestionCursor.getCount());
        Log.i(TAG, "getSolrSearchData()  exit");
    }

    /**
     * Get the search facade results
     * @param query The query to search facade using google assistant API
     */
    public void getFacadeSearchData(String query) {
        // The Single runs on an io thread and delivers on the main thread, where rows are added
        // while the calling thread waits in lock() below.
        Log.d(TAG, "getFacadeSearchData: enter()");
        // The subscription is kept in compositeDisposable, which is created in onCreate.
        compositeDisposable.add(
                repository.getSearchFacadeResults(query, GoogleAssistUtil.getInstance().isIsMDSTokenEnabled(), GoogleAssistUtil.getInstance().getLocale())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<FacadeSearchResponse>() {
                            @Override
                            public void onSuccess(FacadeSearchResponse facadeSearchResponse) {
                                // A null response adds no rows, but the latch is still released
                                // after this block.
                                if (facadeSearchResponse != null) {
                                    List<FacadeSearchItem> searchResultsList = new ArrayList<>();
                                    List<FacadeSearchItem> concatinatedFacadeResultsList = facadeSearchResponse.getConcatinatedFacadeResultsList();
                                    // The concatenated list is used when it has items; only when
                                    // it is empty are the two per-source lists merged, the first
                                    // one's items before the second's.
                                    if (!CollectionUtil.isEmpty(concatinatedFacadeResultsList)) {
                                        searchResultsList.addAll(concatinatedFacadeResultsList);
                                    } else {
                                        List<FacadeSearchItem> dorsafenFacadeSearchItemList = facadeSearchResponse.getDorsafenFacadeSearchItemList();
                                        if (!CollectionUtil.isEmpty(dorsafenFacadeSearchItemList)) {
                                            searchResultsList.addAll(dorsafenFacadeSearchItemList);
                                        }
                                        List<FacadeSearchItem> claroFacadeSearchItemList = facadeSearchResponse.getClaroFacadeSearchItemList();
                                        if (!CollectionUtil.isEmpty(claroFacadeSearchItemList)) {
                                            searchResultsList.addAll(claroFacadeSearchItemList);
                                        }
                                    }
                                    if (!CollectionUtil.isEmpty(searchResultsList)) {
                                        for (FacadeSearchItem searchItem : searchResultsList) {
                                            Log.d(TAG, "title: " + searchItem.getTitle());
                                            // Items without a title get no row and are only
                                            // logged.
                                            if (!CollectionUtil.isEmpty(searchItem.getTitle())) {
                                                MatrixCursor.RowBuilder builder = suggestionCursor.newRow();
                                                // The content type feeds both the IMDS poster URL
                                                // and the intent extra data column.
                                                String contentType = UrlBuilder.getContentType(searchItem);
                                                String poster;
                                                if (GoogleAssistUtil.isIMDSEnabled()) {
                                                    poster = UrlBuilder.getIMDSImageUrl(GoogleAssistUtil.getImageServiceBaseUrl(), searchItem.getId(), searchItem.getType(), contentType);
                                                } else {
                                                    poster = UrlBuilder.getIHSImageUrl(GoogleAssistUtil.getIhsBaseUrl(), searchItem.getId(), searchItem.getType());
                                                }
                                                // Unlike the Solr branch, which joins id and type
                                                // itself, the intent data id here comes from
                                                // UrlBuilder.getIntentData.
                                                String intentData = UrlBuilder.getIntentData(searchItem);
                                                Log.d(TAG, "Image:" + poster);
                                                Log.d(TAG, "contentType:" + contentType + " intentData: " + intentData);
                                                Log.d(TAG, "ID: " + searchItem.getId() + "source: " + searchItem.getSource() + " Year: " + searchItem.getYear());
                                                Log.d(TAG, "Type:" + searchItem.getType() + "DESC:" + searchItem.getDescription());

                                                builder.add(SearchManager.SUGGEST_COLUMN_TEXT_1, searchItem.getTitle());
                                                builder.add(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, MIME_TYPE);
                                                builder.add(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, context.getString(R.string.global_search));
                                                if (!CollectionUtil.isEmpty(searchItem.getId())) {
                                                    builder.add(BaseColumns._ID, searchItem.getId());
                                                }
                                                // The placeholder drawable is kept only when no
                                                // poster URL exists, as in the Solr branch.
                                                builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, R.drawable.bg_vod_tv);
                                                if (!CollectionUtil.isEmpty(poster)) {
                                                    builder.add(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, poster);
                                                }
                                                if (!CollectionUtil.isEmpty(intentData)) {
                                                    builder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, intentData);
                                                }
                                                if (!CollectionUtil.isEmpty(searchItem.getDescription())) {
                                                    builder.add(SearchManager.SUGGEST_COLUMN_TEXT_2, searchItem.getDescription());
                                                }
                                                if (!CollectionUtil.isEmpty(searchItem.getYear())) {
                                                    builder.add(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, searchItem.getYear());
                                                }
                                                if (!CollectionUtil.isEmpty(contentType)) {
                                                    builder.add(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA, contentType);
                                                }
                                            } else {
                                                Log.e(TAG, "title is empty");
                                            }
                                        }
                                    }
                                    Log.d(TAG, "searchResultsList size: " + searchResultsList.size());
                                }
                                // Called on success whether or not the response was null or empty,
                                // so the waiting thread always wakes.
                                notifyLockObject();
                                Log.i(TAG, "getFacadeSearchData success:: " + "" + suggestionCursor.getCount());
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error adds no rows; releasing the latch lets the caller
                                // return the empty cursor.
                                Log.e(TAG, "server response error: " + e.getLocalizedMessage());
                                notifyLockObject();
                            }
                        })
        );
        // Blocks until onSuccess or onError has counted the latch down.
        lock();
        Log.d(TAG, "getFacadeSearchData: exit()");
    }

    /**
     * Blocks the calling thread until notifyLockObject runs for the current request, or returns at
     * once when it already has. There is no timeout, so every request that is followed by lock()
     * needs a callback that calls notifyLockObject on every path, success and failure alike.
     */
    private void lock() {
        try {
            // Returns at once if the latch already reached zero, for example when the callback
            // finished before this line ran.
            mLock.await();
        } catch (InterruptedException e) {
            Log.d(TAG, "--<DEBUG>-- InterruptedException ", e);
            // Restores the interrupt flag; the caller then returns the cursor with whatever rows
            // it had at that moment.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Counts down the latch currently in mLock; calling it on a latch already at zero changes
     * nothing, which is what lets the query methods call it before replacing the latch.
     */
    private void notifyLockObject() {
        mLock.countDown();
    }

    /**
     * Builds the projection map; two entries rename _id through an "AS" clause, e.g. "_id AS
     * suggest_intent_data_id", so one stored id can fill several suggestion columns.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(BaseColumns._ID, BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put("video_url", "video_url");
        map.put(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE);
        map.put("video_type", "video_type");
        map.put(SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, SearchManager.SUGGEST_COLUMN_CONTENT_TYPE);
        map.put(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, BaseColumns._ID + " AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, BaseColumns._ID + " AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);

        return map;
    }

    /**
     * Returns a Cursor over all words that match the given query
     * @param uri The URI to query. This will be the full URI sent by the client; if the client is requesting a suggestion, the URI will end in search_suggest_query.
     * @param projection The list of columns to put into the cursor. If null all columns are included.
     * @param selection A selection criteria to apply when filtering rows. If null then all rows are included.
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection.
     * @param sortOrder How the rows in the cursor should be sorted. If null then the provider is free to define the sort order.
     * @return cursor The Cursor is standard for how data is returned from a query
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Stays null when a suggestion query has no selection arguments.
        Cursor cursor = null;

        // Null when the URI has no "action" parameter; isActionTypeSwitchChannel then returns
        // false because parsing null throws NumberFormatException.
        String actionType = uri.getQueryParameter("action");

        // With the feature disabled, every URI returns null, including the table URIs and unknown
        // ones, which would otherwise throw.
        if(!GoogleAssistUtil.getInstance().isIsGoogleAssistEnabled()){
            return null;
        } else {
            switch (sUriMatcher.match(uri)) {
                case VIDEOS:
                    // Projection, selection and sort order go straight to SQLiteDatabase.query;
                    // the projection map is not applied on this path.
                    cursor = mOpenHelper.getReadableDatabase().query("video", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SEARCH_SUGGEST:
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        // action=2 selects the channel path: "7" becomes a channel cursor
                        // directly, while "news" is looked up through Solr.
                        if(isActionTypeSwitchChannel(actionType)) {
                            final String channelName = selectionArgs[0];
                            if (isChannelNumber(channelName)) {
                                cursor = createChannel(channelName);
                            } else {
                                cursor = callSolr(channelName);
                            }
                        } else {
                            cursor =  getSuggestions(selectionArgs[0]);
                        }
                    }
                    break;
                case ALARM:
                    cursor = mOpenHelper.getReadableDatabase().query("AlarmLog", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                case SETTINGS:
                    cursor = mOpenHelper.getReadableDatabase().query("Settings", projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Registering the notification URI lets notifyChange calls from insert, update and delete
        // on the same URI reach observers of this cursor.
        if (cursor != null) {
            cursor.setNotificationUri(mContentResolver, uri);
        }
        return cursor;
    }

    /**
     * Verifying the input is channel number or not
     * @param channelNo the text to check
     * @return boolean if it is a integer returns true else false
     */
    private boolean isChannelNumber(String channelNo) {
        // "12" and "-5" pass; "12a", "", " 12" (no trimming), null and "99999999999" (outside int
        // range) all fail.
        try {
            Integer.parseInt(channelNo);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Verifying the action type is 2 (switch channel) or not
     * @param actionType the action query parameter of the uri
     * @return true if type is switch channel else false
     */
    private boolean isActionTypeSwitchChannel(String actionType) {
        // "2" and "02" count as switch channel; null, "x" or any other number do not.
        try {
            if(Integer.parseInt(actionType) == 2) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Table URIs report a directory MIME type per table and suggestion URIs the standard
     * suggestion type; anything else throws.
     */
    @Override
    public String getType(Uri uri) {
        // Use the Uri Matcher to determine what kind of URI this is.
        switch(sUriMatcher.match(uri)) {
            case VIDEOS:
                return "vnd.android.cursor.dir/com.dorsafen.uk.jado.video";
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case ALARM:
                return "vnd.android.cursor.dir/com.dorsafen.uk.jado.AlarmLog";
            case SETTINGS:
                return "vnd.android.cursor.dir/com.dorsafen.uk.jado.Settings";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The writable database is opened before the match, so an unknown URI opens it and then
        // throws.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri returnUri;

        switch (sUriMatcher.match(uri)) {
            case VIDEOS: {
                long _id = db.insert("video", null, values);
                // SQLiteDatabase.insert returns -1 on failure; the > 0 test also rejects a row id
                // of 0.
                if ( _id > 0 ) {
                    // Video rows get their URI from the contract; the other tables append the id
                    // to the request URI, e.g. ".../AlarmLog" with id 5 gives ".../AlarmLog/5".
                    returnUri = IonGoogleAssistContract.VideoEntry.buildVideoUri(_id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case ALARM: {
                long _id = db.insert("AlarmLog", null, values);
                if ( _id > 0 ) {
                    returnUri = ContentUris.withAppendedId(uri, _id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case SETTINGS: {
                long _id = db.insert("Settings", null, values);
                if ( _id > 0 ) {
                    returnUri = ContentUris.withAppendedId(uri, _id);
                } else {
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default:{
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }
        // Reached only after a successful insert, since every failure above throws.
        mContentResolver.notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsDeleted;

        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
                // Following SQLiteDatabase.delete, a null selection removes every row of the
                // table.
                rowsDeleted = db.delete("video", selection, selectionArgs);
                break;
            case ALARM:
                rowsDeleted = db.delete("AlarmLog", selection, selectionArgs);
                break;
            case SETTINGS:
                rowsDeleted = db.delete("Settings", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified only when at least one row was removed.
        if (rowsDeleted != 0) {
            mContentResolver.notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsUpdated;

        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
                // A null selection updates every row of the table.
                rowsUpdated = db.update("video", values, selection, selectionArgs);
                break;
            case ALARM:
                rowsUpdated = db.update("AlarmLog", values, selection, selectionArgs);
                break;
            case SETTINGS:
                rowsUpdated = db.update("Settings", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified only when at least one row changed.
        if (rowsUpdated != 0) {
            mContentResolver.notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Only the video table gets a single transaction; any other URI goes to the superclass, which
     * calls insert once per value.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case VIDEOS:
                final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                int rowsInserted = 0;
                db.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        // CONFLICT_REPLACE makes a row whose key already exists replace the old
                        // row, and that still counts as inserted.
                        long _id = db.insertWithOnConflict("video", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        // A -1 result means the value was not stored and is left out of the count.
                        if (_id != -1) {
                            rowsInserted++;
                        }
                    }
                    // Marked successful only after the whole loop, so an exception leaves it unset
                    // and endTransaction rolls back every insert of this call.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Observers are notified even when no row was inserted.
                mContentResolver.notifyChange(uri, null);
                return rowsInserted;
            default:
                return super.bulkInsert(uri, values);
        }
    }

    /**
     * Builds a one-row cursor that presents the channel number as a live item with a VIEW intent.
     */
    private Cursor createChannel(final String channelNumber) {
        MatrixCursor channelCursor = new MatrixCursor(SEARCHABLE_COLUMNS, 1);
        List<Object> list = new ArrayList<Object>(SEARCHABLE_COLUMNS.length);

        list.add(channelNumber); // SUGGEST_COLUMN_TEXT_1
        list.add(channelNumber); // SUGGEST_COLUMN_TEXT_2
        list.add(""); // SUGGEST_COLUMN_RESULT_CARD_IMAGE
        list.add("android.intent.action.VIEW"); // SUGGEST_COLUMN_INTENT_ACTION
        // The channel number is passed as the input id argument, so the intent data is the
        // TvContract channels URI built for that value.
        list.add(TvContract.buildChannelsUriForInput(channelNumber).toString()); // SUGGEST_COLUMN_INTENT_DATA
        list.add("extra"); // SUGGEST_COLUMN_INTENT_EXTRA_DATA
        list.add("vnd.android.cursor.dir/channel"); // SUGGEST_COLUMN_CONTENT_TYPE
        list.add("1"); // SUGGEST_COLUMN_IS_LIVE
        list.add("0"); // SUGGEST_COLUMN_VIDEO_WIDTH
        list.add("0"); // SUGGEST_COLUMN_VIDEO_HEIGHT
        list.add("0"); // SUGGEST_COLUMN_DURATION
        list.add("0"); // SUGGEST_COLUMN_PRODUCTION_YEAR
        list.add("0"); // progress bar percentage

        // addRow needs exactly as many values as SEARCHABLE_COLUMNS has columns, which is why the
        // list above follows that order entry for entry.
        channelCursor.addRow(list);
        return channelCursor;
    }

    /**
     * Synchronized on the same monitor as getSuggestions, so channel lookups and suggestion
     * searches never overlap their use of mLock.
     */
    private synchronized Cursor callSolr(final String channelname) {
        // Cleared first so a failed or empty lookup returns null rather than the previous
        // request's cursor.
        solrCursor = null;
        // Releases the latch of an earlier request, which has had its answer, before this lookup
        // starts its own wait.
        notifyLockObject();
        mLock = new CountDownLatch(1);
        // Retrofit runs the call asynchronously; every callback path below counts the latch down,
        // which the lock() call further on relies on.
        SolrRequest.getInstance().getSolrApi(channelname).enqueue(new Callback<SolrResponse>() {
            @Override
            public void onResponse(Call<SolrResponse> call, Response<SolrResponse> response) {
                // A non-successful HTTP response leaves solrCursor null and releases the waiting
                // thread.
                if (!response.isSuccessful()) {
                    Log.e("IonGoogleAssistProvider", "Response failed ");
                    notifyLockObject();
                    return;
                }
                SolrResponse solrResponse = response.body();
                Log.e("IonGoogleAssistProvider", "Response received");
                // Only a non-null body with a positive total builds a cursor, always from the
                // first result, e.g. with 3 records only results.get(0) is used.
                if (solrResponse != null && solrResponse.getTotalRecords() > 0) {
                    final SolrDataRecords record = solrResponse.getResults().get(0);
                    solrCursor = createChannel(record.getChannelNumber());
                    Log.e(TAG, " SOLR Response If ");
                }
                notifyLockObject();
            }

            @Override
            public void onFailure(Call<SolrResponse> call, Throwable t) {
                Log.e("IonGoogleAssistProvider", "OnResponse error " + t.getMessage());
                notifyLockObject();
            }
        });
        // Blocks until onResponse or onFailure has run.
        lock();
        Log.e(TAG, "--<DEBUG>-- ::getSuggestion() :: SOLR end :: " + (solrCursor != null ? solrCursor.getCount() : 0));
        Log.e(TAG, "getSolrSearchData()  exit");
        // May be null, and query then returns null to the caller.
        return solrCursor;
    }

}
