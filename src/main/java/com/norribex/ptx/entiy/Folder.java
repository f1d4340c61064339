/*
 * Groups local images under a directory path. Two Folders are equal when their paths match, and
 * hashCode hashes that same path, so the two methods agree.
 */
package com.norribex.ptx.entiy;

import android.text.TextUtils;

import java.util.List;

public class Folder {
    public String path;
    public String name;
    public LocalImage cover;
    public List<LocalImage> images;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        try {
            Folder other = (Folder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when o is not a Folder; Object.equals then compares identity, which gives
        // false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
