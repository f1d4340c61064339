/*
 * Callback that delivers a list of GroupFile entries, on success only.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.ptx.entiy.GroupFile;

import java.util.ArrayList;

public interface GetDocListListener {
	void onSuccess(ArrayList<GroupFile> docList);
}
