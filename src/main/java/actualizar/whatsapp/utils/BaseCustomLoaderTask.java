package actualizar.whatsapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.wanotifir.R;

import timber.log.Timber;

/**
 * Implementation of an asynchronous task with lifecycle callbacks and error notifying, based on the Android default AsyncTask.
 * @param <Params>: Params to pass into doInBackground()
 * @param <Progress>: ProgressBar type. Can be ignored if the callback onProgressUpdate() is not overridden.
 * @param <Result>: Result returned by doInBackground()
 */
public abstract class BaseCustomLoaderTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    private final String tag = "k.tutorials.lib.utils.CustomLoaderTask";
    protected Context context;
    protected ProgressDialog progressDialog;
    protected OnLoaderErrorListener onLoaderErrorListener;
    protected OnOperationPerformedListener<Result> onOperationPerformedListener;
    private String loadingMessage, errorMessage;
    private boolean showDialog, errorOccurred;

    /**
     * Listener used to notify if an error has occurred in CustomLoaderTask.
     */
    public interface OnLoaderErrorListener
    {
        public void onLoaderError(String errorMessage);
    }

    /**
     * When this task successfully finishes its operation (indicated by the Result of doInBackground()), this listener
     * is invoked with the result afterwards. Besides carrying out the operation in doInBackground() method,
     * other external operations can be carried out here.
     */
    public interface OnOperationPerformedListener<Result>
    {
        public void onOperationPerformed(Result result);
    }

    public void setOnLoaderErrorListener(OnLoaderErrorListener listener)
    {
        this.onLoaderErrorListener = listener;
    }

    public void setOnOperationPerformedListener(OnOperationPerformedListener<Result> listener)
    {
        this.onOperationPerformedListener = listener;
    }

    /**
     * The context must be non-null, because the default loading and error messages are read from
     * it here. The progress dialog is shown by default.
     */
    public BaseCustomLoaderTask(Context context)
    {
        this.context = context;
        this.loadingMessage = this.context.getString(R.string.ktl_async_generic_loading);
        this.errorMessage = this.context.getString(R.string.ktl_error_generic_loading);
        this.showDialog = true;
    }

    /**
     * Any exception from the subclass is caught. The task then returns null and marks an error, so
     * onPostExecute calls the error listener instead of the result listener.
     */
    @Override
    protected Result doInBackground(Params... params)
    {
        Result result = null;
        try
        {
            result = doInBackgroundCustom(params);
        } catch (Exception e)
        {
            notifyErrorOccurred();
            Timber.e(e.toString());
        }
        return result;
    }

    protected abstract Result doInBackgroundCustom(Params... params) throws Exception;

    /**
     * The dialog is skipped for a task cancelled before it starts, and when setShowDialog(false)
     * was called.
     */
    @Override
    protected void onPreExecute()
    {
        if (!isCancelled())
        {
            if (showDialog)
                this.progressDialog = ProgressDialog.show(context, null, loadingMessage, true);
        }
    }

    /**
     * Exactly one listener is called, chosen by the error flag. A missing listener is ignored.
     */
    @Override
    protected void onPostExecute(Result result)
    {
        dismissDialog();
        if (errorOccurred)
        {
            if (onLoaderErrorListener != null) onLoaderErrorListener.onLoaderError(errorMessage);
        }
        else
        {
            if (onOperationPerformedListener != null) onOperationPerformedListener.onOperationPerformed(result);
        }
    }

    /**
     * A cancelled task only closes its dialog. Neither listener is called.
     */
    @Override
    protected void onCancelled()
    {
        dismissDialog();
    }

    /**
     * Exceptions from dismiss are ignored, so the listeners in onPostExecute still run.
     */
    private void dismissDialog()
    {
        if(progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    /**
     * Logs with the caller's tag only when logError is true. It replaces the error message with
     * the given resource.
     */
    protected void notifyErrorOccurred(int titleResId, Exception exception, boolean logError, String tag)
    {
        if(logError) Log.e(tag, exception.toString());
        this.errorOccurred = true;
        this.errorMessage = context.getString(titleResId);
    }

    protected void notifyErrorOccurred(int titleResId)
    {
        this.errorOccurred = true;
        this.errorMessage = context.getString(titleResId);
    }

    /**
     * Keeps the current error message: either the generic default or the one set by setErrorMsg.
     */
    protected void notifyErrorOccurred()
    {
        this.errorOccurred = true;
    }

    //Setters

    public void setDialogMessage(int stringResId)
    {
        this.loadingMessage = context.getString(stringResId);
    }

    public void setErrorMsg(Integer stringResId)
    {
        this.errorMessage = context.getString(stringResId);
    }

    public void setShowDialog(boolean showDialog)
    {
        this.showDialog = showDialog;
    }
}
