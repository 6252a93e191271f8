/*
 * A variant of BaseTask built on BackgroundTask instead of AsyncTask. onPreExecute checks
 * connectivity and may show a blocking progress dialog. onCompleted dismisses the dialog and
 * toasts the message from getEndRequestMessage, while onFailed only dismisses it. Toasts requested
 * with showToast travel through publishProgress and are shown in onProgressPublished.
 */
package com.zalribex.android.api.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.zalribex.android.R;
import com.zalribex.android.Utils;

public abstract class BaseTask2<TResult> extends BackgroundTask<TResult>
{ 
    private final static String TOAST = "toast";
    
    protected ProgressDialog pd = null;
    protected Context context;
    
    protected boolean isOnline = false;
    protected boolean displayProgressDialog = true;
    protected boolean displayNoConnectionToast = true;
    
    public BaseTask2(Context context)
    {
        this.context = context;        
    }
        
    /**
     * Returning null suppresses the end-of-task toast.
     */
    protected abstract String getEndRequestMessage(TResult result);
    
    @Override
    protected void onPreExecute() 
    {    
        // Both display flags are read here, so displayNoConnectionToast and displayProgressDialog
        // must be set before the task starts.
        isOnline = Utils.isOnline(context, displayNoConnectionToast);
        
        if (isOnline)
        {
            if (displayProgressDialog)
            {
                pd = new ProgressDialog(this.context);
                pd.setCancelable(false);
                pd.setMessage(context.getResources().getString(R.string.subscription_WaitingMessage));
                pd.show();
            }
        }
    }
    
    @Override
    protected void onCompleted(TResult result)
    {
        if (pd != null)
            pd.dismiss();
        
        String msg = getEndRequestMessage(result);
        
        //display en custom message when action is finished
        if (msg != null)
            Utils.showCustomToast(context, msg, Toast.LENGTH_SHORT);  
    }

    @Override
    protected void onFailed(Exception ex)
    {
        // A failure shows no message; only the dialog is dismissed.
        if (pd != null)
            pd.dismiss();        
    }

    protected void showToast(String msg, int duration)
    {
        // Sends zero percent and no progress data. The values carry [TOAST, duration, message] for
        // onProgressPublished.
        publishProgress(0, null, TOAST, String.valueOf(duration), msg);
    }
    
   
    @Override
    protected void onProgressPublished(int percent, TResult progressData, String ...values)
    {        
        // Progress with no values, or with a different first tag, is ignored. values[1] must parse
        // as an int.
        if (values != null 
                && values.length > 0 
                && values[0].equals(TOAST))
        {
            Utils.showCustomToast(this.context, values[2], Integer.parseInt(values[1]));
        }            
    }
    
    
    public BaseTask2<TResult> displayProgressDialog(boolean display)
    {
        this.displayProgressDialog = display;
        return this;
    }
    
    public BaseTask2<TResult> displayNoConnectionToast(boolean display)
    {
        this.displayNoConnectionToast = display;
        return this;
    }    
    
}
