/*
 * Describes a photo upload job: the images with their local paths, the waybill number, the photo
 * type, and an optional latitude and longitude. startUploadPhoto puts the whole object into an
 * Intent as a Serializable extra under the key uploadModle. It then starts PhotoUpLoadService, so
 * this class, every field and each UploadImage must stay Serializable.
 */
package com.melraren.runningfish.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melraren.runningfish.service.PhotoUpLoadService;

import java.io.Serializable;
import java.util.List;

/**
 * 上传时包含参数信息的model
 */
public class UploadModle implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Despite its name, this holds a list of UploadImage entries, each with its own key and local
     * path.
     */
    private List<UploadImage> local_path;

    private String waybillNumber;

    private String photo_type;

    // 临时捆保存 latitude 和 longitude
    private String latitude;

    private String longitude;

    /**
     * The two values meant for photo_type; they are Strings, so compare them with equals.
     */
    public static String PHOTO_TYPE_EMBRACE_PARTS = "embrace_parts";
    public static String PHOTO_TYPE_DELIVER_SUCCESS = "deliver_success";

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public UploadModle() {

    }

    /**
     * Leaves latitude and longitude null; use the five-argument constructor when a location is
     * known.
     */
    public UploadModle(String photo_type, String waybillNumber, List<UploadImage> local_path) {
        this.local_path = local_path;
        this.waybillNumber = waybillNumber;
        this.photo_type = photo_type;
    }

    public UploadModle(String photo_type, String waybillNumber, List<UploadImage> local_path, String latitude, String longitude) {
        this.local_path = local_path;
        this.waybillNumber = waybillNumber;
        this.photo_type = photo_type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPhoto_type() {
        return photo_type;
    }

    public void setPhoto_type(String photo_type) {
        this.photo_type = photo_type;
    }

    public String getWaybillNumber() {
        return waybillNumber;
    }

    public void setWaybillNumber(String waybillNumber) {
        this.waybillNumber = waybillNumber;
    }

    public List<UploadImage> getLocal_path() {
        return local_path;
    }

    public void setLocal_path(List<UploadImage> local_path) {
        this.local_path = local_path;
    }

    /**
     * 开始照片上传服务
     */
    public static void startUploadPhoto(Context context, UploadModle uploadModle) {
        // Whatever reads this intent must use the key uploadModle to get the job back.
        Intent intent = new Intent(context, PhotoUpLoadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("uploadModle", uploadModle);
        intent.putExtras(bundle);
        // startService returns at once and the service runs later on its own, so no photo has been
        // sent when this method returns.
        context.startService(intent);
    }

}
