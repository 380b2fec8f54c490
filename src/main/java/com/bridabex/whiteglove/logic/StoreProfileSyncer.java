/*
 * Drains a queue of edited store profiles and pushes each to the server. For each store it reads
 * the server's copy, adds any manager, owner or district manager the server lacks but the device
 * has, posts the edited profile, rereads the server copy, broadcasts it in the app and records the
 * final person ids in the photo upload store. A processed store leaves the queue even when steps
 * failed, with failures gathered in errorLog; a lost connection keeps it queued and sets a retry
 * alarm ten minutes ahead. An empty queue ends with the errors saved to preferences and an upload
 * alarm set.
 */
package com.bridabex.whiteglove.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.bl.applevelreceivers.StoreProfileSyncReceiver;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.database.StoreProfileStore;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreProfileSyncer {
    /**
     * Queued profile to push; set only by the rowId and store constructor.
     */
    public Store2 store;
    /**
     * Id of this entry's queue row, passed to deleteById once the store has been processed.
     */
    public long rowId;
    /**
     * Messages gathered during one syncStores run, each as text:detail followed by a | separator;
     * saved to preferences only when the queue drains.
     */
    String errorLog = "";
    WhiteGlovePreferences logger;
    public Context context;
    /**
     * Sets only rowId and store, leaving context and logger null, so syncStores, scheduleSync and
     * cancelSync need an instance built with the Context constructor.
     */
    public StoreProfileSyncer(long rowId, Store2 store){
        this.rowId = rowId;
        this.store = store;
    }
    /**
     * An error code of -1 counts as a lost connection; setError(ex, "client", -1) in the catch
     * blocks passes the same -1, which the owner and district manager steps guard against with
     * their own flags.
     */
    Boolean isNoConnection(ErrorReporter error){
        return error.errorCode == -1;
    }
    public void syncStores(){
        JSONObject jobj = null;
        // One reporter is shared by every step and every store, and is reset between steps.
        ErrorReporter error = new ErrorReporter();
        StoreProfileStore storeProfileStore = new StoreProfileStore(context);
        storeProfileStore.open();
        int count = storeProfileStore.count();
        // count is refreshed only after a row is deleted; every other way out of the loop returns.
        while (count > 0){
            StoreProfileSyncer nextStoreSyncer = storeProfileStore.findFirst();
            // An empty read despite a positive count cancels any pending retry alarm and returns
            // without saving errorLog or scheduling the upload alarm.
            if(nextStoreSyncer == null){
                cancelSync();
                return;
            }
            ApiClient apiClient = new ApiClient(context);
            boolean noConnection = false;
            // Being offline before the store is touched skips straight to the ten-minute retry
            // below.
            if(!apiClient.isOnline())
                noConnection = true;
            if(!noConnection){
                Store2 nextStore = nextStoreSyncer.store;
                // Used for a failed profile edit and for any exception thrown inside the block.
                String profileErrorMessage = "There was a problem saving Profile info for " + nextStore.storeNumber;
                // leaving this block with noConnection set keeps the store queued and reschedules the sync
                syncStore:
                try {
                    // Opened per store to record the ids of people added for it.
                    PhotoUploadStore photoStore =  new PhotoUploadStore(context);
                    photoStore.open();
                    apiClient = new ApiClient(context);
                    Store2 newStore = null;
                    // The server's copy supplies the manager, owner and district manager ids the
                    // server already has, which decide below what is added and what is sent with
                    // the edit.
                    jobj = nextStore.fetchStoreInfo(nextStore.storeId,nextStore.storeNumber,context,error, false);
                    if(error.hasError()){
                        // Only lost-connection errors stop here; other errors fall through to
                        // fromJson with whatever jobj holds.
                        if(isNoConnection(error)){
                            noConnection = true;
                            break syncStore;
                        }
                        if(!apiClient.isOnline()){
                            noConnection = true;
                            break syncStore;
                        }
                    }
                    newStore = nextStore.fromJson(jobj);
                    // The server has no manager, so one is added when any local manager field is
                    // non-blank; an email alone is enough. A null field makes trim throw, ending
                    // this store through the outer catch.
                    if(newStore.managerId <= 0){//manager does not exist
                        if(!nextStore.managerFirstName.trim().equals("") || !nextStore.managerLastName.trim().equals("") ||
                                !nextStore.managerEmail.trim().equals("")  || !nextStore.managerPhoneNumber.trim().equals("")  ){
                            JSONObject manager = new JSONObject();
                            manager.put("firstName", nextStore.managerFirstName);
                            manager.put("lastName", nextStore.managerLastName);
                            manager.put("email", nextStore.managerEmail);
                            manager.put("phoneNumber", nextStore.managerPhoneNumber);
                            manager.put("storeId", Integer.toString(nextStore.storeId));
                            error = apiClient.post("/Manager/Add", manager,null,error);
                            String errorMessage = "There was a problem adding the manager on the server for " + nextStore.storeNumber;
                            if(error.hasError()){
                                if(isNoConnection(error)){
                                    noConnection = true;
                                    break syncStore;
                                }
                                else{
                                    // A server-side failure while still online is only logged, and
                                    // the sync moves on to the owner.
                                    if(apiClient.isOnline()){
                                        this.errorLog += errorMessage + ":" + error.getMessage() + "|";
                                    } else {
                                        noConnection = true;
                                        break syncStore;
                                    }
                                }
                            } else {
                                // parseResponse reads the body carried by error; a status other
                                // than Success, ignoring case, is logged with the server's
                                // errorMessage.
                                JSONObject response = apiClient.parseResponse(error);
                                if(!response.getString("status").equalsIgnoreCase("Success")){
                                    this.errorLog += errorMessage + ":" + response.getString("errorMessage") + "|";
                                }
                                else{
                                    int managerId = response.getInt("ManagerId");
                                    // The id the server assigned is recorded locally against this
                                    // store id.
                                    photoStore.assignManager(nextStore.storeId,managerId);
                                }
                            }
                        }
                    }
                    //start adding store Owner
                    error.reset();
                    // Reused, with new text, for the district manager step below.
                    String errorMessage = "There was a problem adding the owner on the server for " + nextStore.storeNumber;
                    if(newStore.ownerId <= 0){
                        if(!nextStore.ownerFirstName.trim().equals("") || !nextStore.ownerLastName.trim().equals("") ||
                                !nextStore.ownerEmail.trim().equals("")  || !nextStore.ownerPhoneNumber.trim().equals("")  ){
                            Context context = this.context;
                            String firstName = nextStore.ownerFirstName;
                            String lastName = nextStore.ownerLastName;
                            String email = nextStore.ownerEmail;
                            String phone = nextStore.ownerPhoneNumber;
                            int storeId = nextStore.storeId;
                            // Starts as the shared reporter so the catch below can record on it
                            // even if post never returns.
                            ErrorReporter ownerError = error;
                            boolean ownerClientFailed = false;
                            try {
                                JSONObject owner = new JSONObject();
                                owner.put("firstName", firstName);
                                owner.put("lastName", lastName);
                                owner.put("email", email);
                                owner.put("phoneNumber", phone);
                                JSONArray stores = new JSONArray();
                                stores.put(storeId);
                                // The new owner is linked to this store both as one of its stores
                                // and as its primary store.
                                owner.put("storesIdList", stores);
                                JSONArray primarystores = new JSONArray();
                                primarystores.put(storeId);
                                owner.put("primaryStoreIds", primarystores);
                                ApiClient ownerClient = new ApiClient(context);
                                // The owner post uses its own client but still passes the shared
                                // reporter.
                                ownerError = ownerClient.post("/StoreOwner/Add", owner,null,error);
                                if(ownerError.hasError()){
                                }else{
                                    JSONObject response = ownerClient.parseResponse(ownerError);
                                    if(!response.getString("status").equalsIgnoreCase("Success")){
                                        ownerError.setMessage("There was a problem adding the owner on the server.");
                                    }
                                }
                            }catch(Exception ex){
                                ownerError.setError(ex,"client",-1);
                                // Marks a local exception, recorded above with -1, so it is not
                                // taken for a lost connection below and the store is not kept
                                // queued because of it.
                                ownerClientFailed = true;
                            }
                            // The outcome is judged on the shared reporter, by the same rules as
                            // the manager step.
                            if(error.hasError()){
                                if(isNoConnection(error) && !ownerClientFailed){
                                    noConnection = true; //back in queue
                                    break syncStore;
                                }
                                else{
                                    if(apiClient.isOnline()){
                                        this.errorLog += errorMessage + ":" + error.getMessage() + "|";
                                    } else {
                                        noConnection = true; //back in queue
                                        break syncStore;
                                    }
                                }
                            } else {
                                // The response is parsed again through apiClient; on success the
                                // new owner id comes from StoreOwnerId.
                                JSONObject response = apiClient.parseResponse(error);
                                if(!response.getString("status").equalsIgnoreCase("Success")){
                                    this.errorLog += errorMessage + ":" + response.getString("errorMessage") + "|";
                                }
                                else{
                                    int ownerId = response.getInt("StoreOwnerId");;
                                    photoStore.assignOwner(nextStore.storeId,ownerId);
                                }
                            }
                        }
                    }
                    // Clears what the owner step left so the district manager step starts clean.
                    error.reset();
                    errorMessage = "There was a problem adding the district manager on the server for " + nextStore.storeNumber;
                    if(newStore.districtManagerId <= 0){
                        if(!nextStore.districtManagerFirstName.trim().equals("") || !nextStore.districtManagerLastName.trim().equals("") ||
                                !nextStore.districtManagerEmail.trim().equals("")  || !nextStore.districtManagerPhoneNumber.trim().equals("")  ){
                            Context context = this.context;
                            String firstName = nextStore.districtManagerFirstName;
                            String lastName = nextStore.districtManagerLastName;
                            String email = nextStore.districtManagerEmail;
                            String phone = nextStore.districtManagerPhoneNumber;
                            int storeId = nextStore.storeId;
                            ErrorReporter districtManagerError = error;
                            boolean districtManagerClientFailed = false;
                            try {
                                JSONObject manager = new JSONObject();
                                // Unlike the manager and owner payloads, these keys carry a
                                // districtManager prefix.
                                manager.put("districtManagerFirstName", firstName);
                                manager.put("districtManagerLastName", lastName);
                                manager.put("districtManagerEmail", email);
                                manager.put("districtManagerPhoneNumber", phone);
                                manager.put("storeId", Integer.toString(storeId));
                                ApiClient districtManagerClient = new ApiClient(context);
                                districtManagerError = districtManagerClient.post("/DistrictManager/Add", manager,null,error);
                                if(districtManagerError.hasError()){
                                }else{
                                    JSONObject response = districtManagerClient.parseResponse(districtManagerError);
                                    if(!response.getString("status").equalsIgnoreCase("Success")){
                                        districtManagerError.setMessage("There was a problem adding the district manager on the server.");
                                    }
                                }
                            }catch(Exception ex){
                                districtManagerError.setError(ex,"client",-1);
                                districtManagerClientFailed = true;
                            }
                            if(error.hasError()){
                                // districtManagerClientFailed plays the same role here as
                                // ownerClientFailed does for the owner.
                                if(isNoConnection(error) && !districtManagerClientFailed){
                                    noConnection = true; //back in queue
                                    break syncStore;
                                }
                                else{
                                    if(apiClient.isOnline()){
                                        this.errorLog += logger.getStoreProfileSyncError() + errorMessage + ":" + error.getMessage() + "|";
                                    } else {
                                        noConnection = true; //back in queue
                                        break syncStore;
                                    }
                                }
                            }else{
                                JSONObject response = apiClient.parseResponse(error);
                                if(!response.getString("status").equalsIgnoreCase("Success")){
                                    this.errorLog = this.errorLog + errorMessage + ":" + response.getString("errorMessage") + "|";
                                } else{
                                    // The district manager id is read from the ManagerId key, the
                                    // same key the manager step reads.
                                    int managerId = response.getInt("ManagerId");
                                    photoStore.assignDistrictManager(nextStore.storeId,managerId);
                                }
                            }
                        }
                    }
                    error.reset();
                    // Payload for /Store/Edit: address, phone and lease figures always, dates and
                    // people only under the conditions below.
                    JSONObject store = new JSONObject();
                    //full address
                    store.put("id", Integer.toString(nextStore.storeId));
                    store.put("addressline1", nextStore.address);
                    store.put("addressline2", nextStore.address2);
                    store.put("city", nextStore.city);
                    store.put("state", nextStore.state);
                    store.put("zipcode", nextStore.zipcode);
                    store.put("PhoneNumber", nextStore.phoneNumber);
                    store.put("leaseAmount", nextStore.leaseAmount);
                    store.put("camAmount", nextStore.camAmount);
                    // A value of exactly N/A is left out of the payload, and remodelDate is
                    // treated the same way.
                    if (!nextStore.leaseRenewal.equals("N/A"))
                        store.put("leaseRenewal", nextStore.leaseRenewal);
                    if (!nextStore.remodelDate.equals("N/A"))
                        store.put("remodelDate", nextStore.remodelDate);
                    // People fields are sent only when the server already has that person under
                    // the same id as the device; server managerId 12 with local 12 sends them,
                    // while local 0 or 15 sends none.
                    if(newStore.managerId > 0 && newStore.managerId == nextStore.managerId){//manager alr on server
                        store.put("managerFirstName", nextStore.managerFirstName);
                        store.put("managerLastName", nextStore.managerLastName);
                        store.put("managerEmail", nextStore.managerEmail);
                        store.put("managerPhoneNumber", nextStore.managerPhoneNumber);
                        store.put("managerId", Integer.toString(newStore.managerId));
                    }
                    if(newStore.ownerId > 0 && newStore.ownerId == nextStore.ownerId){//owner alr on server
                        store.put("primaryOwnerFirstName", nextStore.ownerFirstName);
                        store.put("primaryOwnerLastName", nextStore.ownerLastName);
                        store.put("primaryOwnerEmail", nextStore.ownerEmail);
                        store.put("primaryOwnerPhoneNumber", nextStore.ownerPhoneNumber);
                        store.put("primaryOwnerId", Integer.toString(newStore.ownerId));
                    }
                    if(newStore.districtManagerId > 0 && newStore.districtManagerId == nextStore.districtManagerId){//dm alr on server
                        store.put("districtManagerFirstName", nextStore.districtManagerFirstName);
                        store.put("districtManagerLastName", nextStore.districtManagerLastName);
                        store.put("districtManagerPhoneNumber", nextStore.districtManagerPhoneNumber);
                        store.put("districtManagerEmail", nextStore.districtManagerEmail);
                        store.put("districtManagerId", Integer.toString(newStore.districtManagerId));
                    }
                    error = apiClient.post("/Store/Edit", store,null,error);
                    if(error.hasError()){
                        if(isNoConnection(error)){
                            noConnection = true; //back in queue
                            break syncStore;
                        }
                        if(apiClient.isOnline()){
                            this.errorLog += profileErrorMessage + ":" + error.getMessage() + "|";
                        } else {
                            noConnection = true; //back in queue
                            break syncStore;
                        }
                    } else {
                        // Unlike the Add calls, the edit's success body is the plain text Success
                        // in error.label, compared ignoring case rather than parsed as JSON.
                        String editProfileResult = error.label;
                        if(!editProfileResult.equalsIgnoreCase("Success")){
                            this.errorLog += profileErrorMessage + ":" + editProfileResult + "|";
                        }
                    }
                    error.reset();
                    // Rereading the server copy picks up ids created by the Add calls above, so
                    // the broadcast and the photo store get current values.
                    jobj = nextStore.fetchStoreInfo(nextStore.storeId,nextStore.storeNumber,context,error, false);
                    if(error.hasError()){
                        if(isNoConnection(error)){
                            noConnection = true;
                            break syncStore;
                        }
                        if(!apiClient.isOnline()){
                            noConnection = true;
                            break syncStore;
                        }
                    }
                    newStore = nextStore.fromJson(jobj);
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process see the refreshed store under the store extra.
                    Intent i = new Intent();
                    i.setAction("com.bridabex.whiteglove.InspectionsActivity.action.UPDATED_STORE_PROFILE");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("store",newStore);
                    i.putExtras(bundle);
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(i);
                    // These overwrite the ids recorded earlier with whatever the server now
                    // reports, including values of 0 or less when it has no such person.
                    photoStore.assignManager(nextStore.storeId,newStore.managerId);
                    photoStore.assignOwner(nextStore.storeId,newStore.ownerId);
                    photoStore.assignDistrictManager(nextStore.storeId,newStore.districtManagerId);
                }catch(Exception ex){
                    // noConnection is still false here, so the row is deleted below and the store
                    // is not retried; only the message survives in errorLog.
                    this.errorLog += profileErrorMessage + ":" + ex.getMessage() + "|";
                }
                // Only a lost connection keeps the row; stores with logged failures are removed
                // just like successful ones.
                if(!noConnection) {
                    storeProfileStore.deleteById(nextStoreSyncer.rowId);
                    count = storeProfileStore.count();
                    continue;
                }
            }
            // 1000*60*10 ms is 600000 ms, ten minutes; returning here leaves errorLog unsaved and
            // the upload alarm unset.
            this.scheduleSync(1000*60*10);
            return;
        }
        // The run's messages are appended to those already saved rather than replacing them.
        if(!this.errorLog.trim().equals(""))
            logger.setStoreProfileSyncError(logger.getStoreProfileSyncError() + this.errorLog);
        UploadScheduler alarmReceiver = new UploadScheduler(this.context);
        // Reached only after the queue is fully drained.
        alarmReceiver.scheduleAlarm(5);
    }
    /**
     * Cancels first, so at most one retry alarm is pending; the target time is now plus ms, so
     * 600000 gives ten minutes ahead.
     */
    public void scheduleSync(int ms){
        this.cancelSync();
        Intent intent = new Intent(context, StoreProfileSyncReceiver.class);
        // Same intent and request code 0 as cancelSync, so both refer to the same PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, ms);
        // RTC_WAKEUP wakes the device at that wall-clock time; on newer Android versions set may
        // deliver late, as the system batches inexact alarms.
        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }
    /**
     * Builds the working syncer; logger comes from the application context and is needed when
     * errors are saved and when the district manager step logs a failure.
     */
    public StoreProfileSyncer(Context context){
        this.context = context;
        logger = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
    }
    /**
     * Removes a pending retry alarm, if there is one, by matching the PendingIntent built the same
     * way as in scheduleSync.
     */
    public void cancelSync(){
        Intent intent = new Intent(context, StoreProfileSyncReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarmIntent);
    }
}
