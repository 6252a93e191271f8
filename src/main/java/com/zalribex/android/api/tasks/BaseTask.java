/*
 * A template for API tasks built on AsyncTask. onPreExecute decides the online state and may show
 * a progress dialog. doInBackground runs doApiStuffInBackground when online, where a non-null
 * ApiResult means success, and doOfflineStuffInBackground otherwise. onPostExecute dismisses the
 * dialog, toasts the subclass's end message and notifies the listener. The String progress channel
 * carries two message kinds: toasts, and "custom" updates that are delivered to doUIThreadStuff.
 * Both display flags are read in onPreExecute, so they must be set before fire.
 */
package com.zalribex.android.api.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.zalribex.android.R;
import com.zalribex.android.TaskManager;
import com.zalribex.android.Utils;
import com.zalribex.android.api.entities.ApiResult;

public abstract class BaseTask extends AsyncTask<String, String, Boolean>
{ 
    protected ProgressDialog pd = null;
    protected Context context;
    protected ApiResult result;
    protected ApiTaskListener listener;
    
    protected boolean isOnline = false;
    protected boolean displayProgressDialog = true;
    protected boolean displayNoConnectionToast = true;
    
    protected TaskManager tm;
    
    //permet d'attacher une action suivant le résultat de la tâche
    public interface ApiTaskListener
    {
        //each returns his value in the object
        public void onCompleteApiTask(boolean isOk, ApiResult result);
    }
    
    public BaseTask(Context context)
    {
        this.tm = TaskManager.getInstance();
        this.context = context;        
    }
    
    public BaseTask(Context context, ApiTaskListener listener)
    {
        this.tm = TaskManager.getInstance();
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * This receives the Boolean from doInBackground. Returning null shows no toast.
     */
    protected abstract String getEndRequestMessage(boolean success);
    
    @Override
    protected void onPreExecute() 
    {	    	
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
    protected Boolean doInBackground(String... data) 
    {
        Boolean b;
        
    	if (isOnline)
    	{
    		result  = doApiStuffInBackground();
    		b       = (result != null) ? true : false;    		
    		
    	}
    	else
    	{
    	    // The offline outcome reaches the user only through getEndRequestMessage, because the
    	    // listener is skipped when offline.
    	    b = doOfflineStuffInBackground();
    	}
    	return b;
    }
    
    protected abstract ApiResult doApiStuffInBackground();
    protected abstract boolean doOfflineStuffInBackground();

    
    @Override
    protected void onPostExecute(Boolean result) 
    {
    	if (pd != null)    	
    		pd.dismiss();
    	
		// The Boolean from doInBackground is auto-unboxed into the boolean parameter here.
		String msg = getEndRequestMessage(result);
		
        //display en custom message when action is finished
	    if (msg != null)
            Utils.showCustomToast(context, msg, Toast.LENGTH_SHORT);		             
    	
    	// This is skipped when offline, so an offline run gives the caller no callback at all.
    	if (listener != null && isOnline)
    	{	
    		listener.onCompleteApiTask(result, this.result);
    	}
    } 
    
    protected void showToast(String msg, int duration)
    {       
        publishProgress("toast", String.valueOf(duration), msg);
    }
    
    protected abstract void doUIThreadStuff(int what, String ...parameters);    
    
    protected void fireUIThread(int what, String ...values)
    {
        // Prepends the tag and the what code to the values. For example, fireUIThread(3, "a", "b")
        // publishes ["custom", "3", "a", "b"], and a null values array yields just ["custom",
        // "3"].
        String[] p = new String[(values == null ? 0 : values.length) + 2];
        p[0]       = "custom";
        p[1]       = String.valueOf(what);
        
        if (values != null)
        {
            for(int i = 0; i < values.length; i++)
                p[i+2] = values[i];
        } 
        publishProgress(p);
    }
        
    @Override
    protected void onProgressUpdate(String... parameters)
    {	    	
        if (parameters[0].equals("toast"))
        {
            Utils.showCustomToast(this.context, parameters[2], Integer.parseInt(parameters[1]));
        }
            
        else if (parameters[0].equals("custom"))
        {
            // Strips the two header entries, so the example above reaches doUIThreadStuff(3, ["a",
            // "b"]) on the UI thread.
            String[] ps = new String[parameters.length - 2];
            
            for(int i = 0; i < ps.length; i++)            
                ps[i] = parameters[i+2];
                
            int what = Integer.valueOf(parameters[1]);
            
            doUIThreadStuff(what, ps);
        }
    }
    
    @SuppressLint("NewApi")
    public void fire()
    {
        // From Honeycomb on, execute runs tasks one at a time, so the thread pool executor is used
        // to let tasks run in parallel. The single empty-string parameter is ignored by
        // doInBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(THREAD_POOL_EXECUTOR, "");
        else
            execute();
    }
    
    /**
     * Returns this so that calls can be chained before fire.
     */
    public BaseTask displayProgressDialog(boolean display)
    {
        this.displayProgressDialog = display;
        return this;
    }
    
    public BaseTask displayNoConnectionToast(boolean display)
    {
        this.displayNoConnectionToast = display;
        return this;
    }    
}
