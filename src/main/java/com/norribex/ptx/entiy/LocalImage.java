/*
 * Describes one picture in local storage by path, name and time, plus whether it has been uploaded
 * and the URL that came back. equals and hashCode both use only the path. Two instances with the
 * same path therefore count as one key in hash sets and maps, even when their other fields differ.
 */
package com.norribex.ptx.entiy;

import android.text.TextUtils;

import java.io.Serializable;

public class LocalImage implements Serializable {
    public String path;
    public String name;
    public long time;
    public boolean isLocalImage;//是否显示camera

    private boolean isHasUpLoad;//是否已上传到服务器
    private String upLoadUrl;//上传后返回的URL地址

    public LocalImage() {
    }

    public LocalImage(String path, boolean isLocalImage) {
        this.path = path;
        this.isLocalImage = isLocalImage;
    }

    public LocalImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        try {
            LocalImage other = (LocalImage) o;
            return TextUtils.equals(path, other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when o is not a LocalImage; Object.equals then compares identity and
        // returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public String getUpLoadUrl() {
        return upLoadUrl;
    }

    public void setUpLoadUrl(String upLoadUrl) {
        this.upLoadUrl = upLoadUrl;
    }

    public boolean isHasUpLoad() {
        return isHasUpLoad;
    }

    public void setHasUpLoad(boolean hasUpLoad) {
        isHasUpLoad = hasUpLoad;
    }
}
