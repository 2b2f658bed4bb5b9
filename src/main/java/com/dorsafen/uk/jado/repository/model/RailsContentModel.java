/*
 * Fetches a home template's rails, requests a poster for each item in them, and hands the rails to
 * the Android TV recommendations handler. getRailsDataFromServer collects each rail that has
 * sections into a map. For each item it picks a poster path and id, then calls fetchIHSPosters.
 * That method retries 202 answers, copies a 303 Location onto the item, and inserts the whole map
 * again after each image response. The ihsBaseUrl and isJobScheduler fields and the retry counts
 * are shared by all of these requests.
 */
package com.dorsafen.uk.jado.repository.model;

import android.os.Build;
import android.util.Log;

import com.dorsafen.uk.jado.repository.api.model.CurrentEvent;
import com.dorsafen.uk.jado.repository.api.model.CurrentEventEditorial;
import com.dorsafen.uk.jado.repository.api.model.HomeRecommendationsResponse;
import com.dorsafen.uk.jado.repository.api.model.Rails;
import com.dorsafen.uk.jado.repository.api.model.RailsContent;
import com.dorsafen.uk.jado.repository.api.model.RailsData;
import com.dorsafen.uk.jado.repository.api.repository.Repository;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

import retrofit2.Response;

public class RailsContentModel{

    private Repository repository;
    /**
     * Overwritten for each rail while onSuccess iterates. Afterwards it holds the sections of
     * whichever rail the map yielded last.
     */
    private List<RailsData> railsDataList;
    private List<RailsContent> railsContentList;
    /**
     * Holds each subscription this model starts: the template request, every image request and
     * every retry timer.
     */
    private final CompositeDisposable compositeDisposable;
    /**
     * The width and height parameters of fetchIHSPosters hide these fields, and every call in this
     * class passes 288 by 162.
     */
    private int width = 720;
    private int height = 480;
    private String isTextRequired = "text=no";
    /**
     * The first image response after a fetch passes this flag to the recommendations handler and
     * then clears it, so later insertions from the same fetch pass false.
     */
    private boolean isJobScheduler = false;
    /**
     * Prefix for every poster path. Each retry reads it again, so a newer fetch changes the host
     * of any retry still pending.
     */
    private String ihsBaseUrl;
    /**
     * Re-requests made so far for each poster ("contentType/eventId") that answered 202.
     */
    private final Map<String, Integer> posterRetries = new HashMap<>();

    public RailsContentModel(Repository repository) {
        this.repository=repository;
        compositeDisposable =new CompositeDisposable();
    }


    /**
     * Starts the template request and returns at once. The flag and the base URL are stored in
     * fields because the image callbacks read them later.
     */
    public void getRailsDataFromServer(String id, String language, String ihsBaseUrl, boolean isJobSchedule) {
        this.isJobScheduler = isJobSchedule;
        this.ihsBaseUrl = ihsBaseUrl;
        Log.d("RailsContentModel","Debug getRailsDataFromServer: isJobScheduler "+isJobScheduler);
        Log.i("RailsContentModel","Debug getRailsDataFromServer: template id " +id);
        // The network call runs on the io scheduler, and onSuccess and onError run on the main
        // thread.
        DisposableSingleObserver<HomeRecommendationsResponse> request = repository.requestRailsFromTemplate(id,language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<HomeRecommendationsResponse>() {
                    @Override
                    public void onSuccess(HomeRecommendationsResponse response) {

                        Log.i("RailsContentModel","Debug onSuccess: " );
                        Log.i("RailsContentModel","Debug onSuccessResponse: "+ response);
                        // Keyed by the Rails objects themselves, so each rail is its own key and
                        // the iteration order is not defined.
                        Map<Rails,List<RailsData>> railsListMap = new HashMap<>();
                        List<Rails> railsList = response.getRailsList();

                        // Rails whose section list CollectionUtil reports as empty are left out,
                        // so they are neither walked nor handed to the handler.
                        if(!CollectionUtil.isEmpty(railsList)){
                            for(Rails rail:railsList){
                                List<RailsData> railsData = rail.getRailsDataList();
                                if(!CollectionUtil.isEmpty(railsData)){
                                    railsListMap.put(rail,railsData);
                                }
                            }
                        }
                        // Every item walked below passes this same map to fetchIHSPosters, so each
                        // image response inserts all the rails, including those whose posters are
                        // still pending.
                        for (Map.Entry<Rails,List<RailsData>> entry:railsListMap.entrySet()) {
                            Log.i("RailsContentModel","Debug onSuccess: key "+entry.getKey().getTitle());
                            railsDataList = entry.getValue();
                            Log.d("RailsContentModel","DebugonSuccess: railsDataListSize : "+railsDataList.size());
                            for(RailsData data :railsDataList){
                                railsContentList = data.getRailsContentList();
                                String type = data.getType();
                                Log.d("RailsContentModel","Debug onSuccess: channel type "+type + " railscontentsize : "+railsContentList.size());
                                // The match ignores case, and sections of any other type request
                                // no poster.
                                if(type.equalsIgnoreCase("ChannelItem")) { //type [channelItem, eventItem, contentItem]
                                    for(RailsContent railContent:railsContentList){
                                        railContent.getChannel();
                                        CurrentEvent currentEvent = railContent.getCurrentEvent();
                                        // Items without a current event are skipped, so a channel
                                        // with nothing on air gets no poster request.
                                        if(currentEvent!=null) {
                                            CurrentEventEditorial currentEventEditorial = currentEvent.getCurrentEventEditorial();
                                            String eventId;
                                            String contentType;
                                            // Example: editorial seriesRef "s1" requests
                                            // series/s1. With no editorial block, or an empty
                                            // series id, event id "e9" requests programs/e9.
                                            if (currentEventEditorial!=null && !CollectionUtil.isEmpty(currentEventEditorial.getSeriesId())) {
                                                eventId = currentEventEditorial.getSeriesId();
                                                contentType = "series";
                                            } else {
                                                eventId = currentEvent.getId();
                                                contentType = "programs";
                                            }

                                            // The current event is passed as the target, so a 303
                                            // sets the poster URL on it rather than on the rail
                                            // item.
                                            fetchIHSPosters(contentType, currentEvent, 288, 162, railsListMap, eventId,null);
                                        }
                                    }
                                }else if(type.equalsIgnoreCase("EventItem")){
                                    for (RailsContent railContent :railsContentList) {
                                        CurrentEventEditorial currentEventEditorial = railContent.getCurrentEventEditorial();
                                        String eventId;
                                        String contentType;
                                        // Same choice as for channel items, but it reads the
                                        // item's own editorial block and id, and the item itself
                                        // receives the URL.
                                        if (currentEventEditorial!=null && !CollectionUtil.isEmpty(currentEventEditorial.getSeriesId())) {
                                            eventId = currentEventEditorial.getSeriesId();
                                            contentType = "series";
                                        } else {
                                            eventId = railContent.getId();
                                            contentType = "programs";
                                        }

                                        fetchIHSPosters(contentType, null, 288, 162, railsListMap, eventId,railContent);
                                    }
                                }else if(type.equalsIgnoreCase("ContentItem")){
                                    for (RailsContent railContent :railsContentList) {
                                        // Content items read the top-level seriesRef, not the one
                                        // in the editorial block.
                                        String eventId = railContent.getSeriesId();
                                        String contentType;
                                        // A null or empty series id falls back to the item id.
                                        if(!CollectionUtil.isEmpty(eventId)){
                                            contentType = "series";
                                        }else{
                                            eventId = railContent.getId();
                                            // Content items fall back to the "contents" path,
                                            // where event items use "programs".
                                            contentType = "contents";
                                        }

                                        fetchIHSPosters(contentType, null, 288, 162, railsListMap,eventId, railContent);
                                    }
                                }
                            }
                        }
                    }

                    // A failed template request is only logged: no posters are fetched and the
                    // handler is not called.
                    @Override
                    public void onError(Throwable e) {
                        Log.i("RailsContentModel","onError: "+ e.getMessage());
                        Map<Rails,List<RailsData>> railsListMap = new HashMap<>();
                    }
                });

        compositeDisposable.add(request);
    }



    /**
     * Requests one poster and acts on its status. contentType is the path segment and eventId the
     * id. Each call in this class passes either currentEvent or railsContent, and that object
     * receives the URL.
     */
    public void fetchIHSPosters(String contentType, CurrentEvent currentEvent, int width, int height, Map<Rails, List<RailsData>> railsListMap, String eventId, RailsContent railsContent){

        Log.d("RailsContentModel","fetchIHSPosters: "+contentType);

        // The base B and the segment "series" give "B/series". The service appends eventId and the
        // width and height queries, and leaves this segment unencoded so its slashes remain.
        Observable<Response<?>> request = repository.requestIHSImage(ihsBaseUrl + "/" + contentType,eventId,width,height);

        // Callbacks run on the main thread, where posterRetries and isJobScheduler are read and
        // written.
        compositeDisposable.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<?>>() {
                    @Override
                    public void onNext(Response<?> response) {
                        Log.d("RailsContentModel","onNext: status code "+response);
                        Headers headers = response.headers();

                        // OkHttp header lookup ignores case, so "location" matches a Location
                        // header.
                        Log.d("RailsContentModel","onNext: status code headers "+headers.get("location"));

                        // 202: image not ready yet, ask again after 2 s, at most 5 times per poster
                        if (response.code() == 202 && posterRetries.merge(contentType + "/" + eventId, 1, Integer::sum) <= 5){
                            // merge adds one for each 202 under the "segment/id" key, so the sixth
                            // 202 for series/s1 counts 6 and schedules nothing. The counts are
                            // never cleared, so a later fetch of the same poster shares them. The
                            // timer emits on RxJava's computation scheduler, and the repeated
                            // request still delivers its results on the main thread.
                            compositeDisposable.add(Observable.timer(2, TimeUnit.SECONDS)
                                    .subscribe(tick -> fetchIHSPosters(contentType, currentEvent, width, height, railsListMap, eventId,railsContent)));
                        }
                        // A 303 gives the poster's address in Location, which is copied onto
                        // whichever target was passed.
                        if (response.code() == 303) {
                            Log.d("RailsContentModel","onNext: hsResponseResponse.code() 303");
                            String imageUrl = headers.get("location");
                            if(currentEvent!=null) {
                                Log.d("RailsContentModel","onNext: imageUrl currentEvent " + imageUrl +" eventId "+currentEvent.getEventId() + " Title "+currentEvent.getTitle());
                                currentEvent.setImageUrl(imageUrl);
                            }
                            if(railsContent!=null){
                                Log.d("RailsContentModel","onNext: imageUrl railsContent " + imageUrl +" eventId "+railsContent.getId()+ " Title "+railsContent.getTitle());
                                railsContent.setImageUrl(imageUrl);
                            }
                        }

                        // This runs after every response, whether 202, 303 or any other status, so
                        // the handler gets the whole map many times per fetch, each time with the
                        // URLs set so far. Below Android O nothing is inserted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.d("Recommendations", "android version> O ");
                            RecommendationsHandlerAndroidTv.getInstance(railsListMap).insertIonRecommendations(isJobScheduler,false);
                            isJobScheduler = false;
                        } else {
                            Log.d("Recommendations", "android version < O ");
                        }
                    }

                    // Unlike a 202, a failure is not retried. The flag is cleared here too, so it
                    // is spent by whichever response arrives first.
                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("RailsContentModel","onError: image request failed "+ throwable.getMessage());
                        // The item keeps the default poster, and the rails are still inserted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            RecommendationsHandlerAndroidTv.getInstance(railsListMap).insertIonRecommendations(isJobScheduler,false);
                            isJobScheduler = false;
                        }
                    }

                    // Retrofit emits one Response and then completes, so nothing is left to do
                    // here.
                    @Override
                    public void onComplete() {

                    }

                }));
    }

}
