/*
 * Fulfils the updater contract without doing any work: the three entry points return false whether
 * or not the state is NONE, and reset and the result and progress hooks are empty. None of the
 * listeners or callbacks passed in is kept or called, so a false return is the only outcome a
 * caller ever sees from this class.
 */
package com.rensaRio.callback;

import com.rensaRio.update.AbstractUpdater;
import com.rensaRio.update.UpdateConstants.UpdateState;
import com.rensaRio.update.Updater.PathCallback;
import com.rensaRio.update.Updater.ProgressListener;
import com.rensaRio.update.Updater.StateListener;

// 空实现：所有操作都不执行，一律返回false
public class WindowsUpdater extends AbstractUpdater {

    @Override
    public boolean checkUpdate(String appId, String oldApkPath, int versionCode, ProgressListener listener) {
        if (UpdateState.NONE != state) {
            return false;
        }

        return false;
    }

    @Override
    public boolean downloadPatch(String directory, StateListener listener) {
        if (UpdateState.NONE != state) {
            return false;
        }

        return false;
    }

    @Override
    public boolean applyPatch(PathCallback callback) {
        if (UpdateState.NONE != state) {
            return false;
        }

        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    protected void onCheckResult(boolean isSuccess, String jsonStr) {

    }

    @Override
    protected void onDownloadResult(boolean isSuccess, String message) {

    }

    @Override
    protected void onDownloadProgress(long download) {

    }
}
