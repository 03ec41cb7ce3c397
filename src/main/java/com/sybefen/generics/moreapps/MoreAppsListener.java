/*
 * Callback that is handed an AppInfoModel through onAppClicked.
 */
package com.sybefen.generics.moreapps;

import com.sybefen.generics.model.AppInfoModel;

public interface MoreAppsListener {
    void onAppClicked(AppInfoModel appInfoModel);
}
