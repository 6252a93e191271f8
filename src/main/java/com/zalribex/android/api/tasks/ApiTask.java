/*
 * Runs one account-related API call off the UI thread, picked by an action code, and reports the
 * outcome on the UI thread. onPreExecute checks connectivity and shows a blocking progress dialog.
 * doInBackground builds an ApiSession, dispatches on the action and treats a non-null ApiResult as
 * success. onPostExecute dismisses the dialog, shows either a fixed message or the API's own
 * message, and then hands both the success flag and the ApiResult to the listener. The isOnline,
 * api and result fields carry state between these steps, so each instance serves a single
 * execution.
 */
package com.zalribex.android.api.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;

public class ApiTask extends AsyncTask<String, String, Boolean>
{
    /**
     * These are the action codes accepted by the constructor. ACTION_ACCOUNT_INFO and
     * ACTION_LOGIN_TROUBLE have no success message of their own and fall back to the API message.
     */
    public static final int ACTION_ACCOUNT_INFO 		= 0;
    public static final int ACTION_ACCOUNT_UPDATE 		= 1;
    public static final int ACTION_LOGIN_TROUBLE 		= 2;   
    public static final int ACTION_SUBSCRIBE 			= 3;
    public static final int ACTION_AUTHENTICATE 		= 4;
    public static final int ACTION_USER_FEEDBACK 		= 5;
    public static final int ACTION_AUTHENTICATE_FACEBOOK = 6; 
       
    private ProgressDialog pd = null;
    
    private Context context;
    private int action;
    private Account account;
    private BaseTask.ApiTaskListener listener;
   
    private ApiSession api;
    
    private ApiResult result;
    private boolean isOnline = false;
    
    public ApiTask(Context context, int action, Account account, BaseTask.ApiTaskListener listener)
    {
        this.context = context;
        this.action = action;
        this.account = account;
        this.listener = listener;
    }
    
    @Override
    protected void onPreExecute() 
    {    
		// This is computed here on the UI thread and read in doInBackground, which returns false
		// without building a session when it is false.
		isOnline = Utils.isOnline(context, true);
    	
		if (isOnline)
		{
			pd = new ProgressDialog(this.context);
			pd.setCancelable(false);
			pd.setMessage(context.getResources().getString(R.string.subscription_WaitingMessage));
			pd.show();
		}   
    }
    
    @Override
    protected Boolean doInBackground(String... data) 
    {
    	if (isOnline)
    	{
    		result = null;
    		// The session is created only when online. If api stays null, onPostExecute shows no
    		// API message on failure.
    		api = new ApiSession(this.context);
    		
    		switch (action)
    		{
    			case ACTION_ACCOUNT_INFO:
    			    
    			    if (api.init(account, false))
    				result = api.getAccountInfo();
    			    
    				break;
    				
    			case ACTION_ACCOUNT_UPDATE:
    			    
               if (api.init(account, false))
                   result = api.updateAccount(account, null);
               
               
    				break;
    				
    			case ACTION_LOGIN_TROUBLE:    				
    			    
    				// This needs a non-null account even though only its email is sent.
    				result = api.loginTroubleForEmail(account.getEmail());    				
    				break;
    				
    			case ACTION_SUBSCRIBE:

    				result = api.suscribeWithAccount(account, null);
    				break;			
    				
    			case ACTION_AUTHENTICATE:
    				
    			    account.setAuth(ApiSession.AUTH_ZALRIBEX);
    				
    				// Authentication calls return only a boolean, so an empty ApiResult is created
    				// purely to pass the null check below as success.
    				if (api.init(account, true))
    					result = new ApiResult();
    				break;
    				
    			case ACTION_AUTHENTICATE_FACEBOOK:
                    
                    account.setAuth(ApiSession.AUTH_FACEBOOK);
                    
                    if (api.authenticateWithFacebookUserId(ApiSession.getFBSession(context), true))
                        result = new ApiResult();
                    
                    break;
    				
    			case ACTION_USER_FEEDBACK:
    				
    				// The caller must pass at least three strings to execute; with fewer, this
    				// throws ArrayIndexOutOfBoundsException.
    				result = api.sendFeedBack(data[0], data[1], data[2]);
    				break;				
    		}	
    		return (result != null) ? true : false;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    //simple avec des valeurs en dur sans viser de custom traitement
    protected void showToast(String msg, int duration)
    {	
    	// The duration travels as a string through the String progress channel as ["toast",
    	// duration, message], and onProgressUpdate parses it back with Integer.parseInt.
    	publishProgress("toast", String.valueOf(duration), msg);
    }
    
    @Override
    protected void onPostExecute(Boolean result) 
    {
    	if (pd != null)    	
    		pd.dismiss();
		
    	if (result == true)
    	{
    	    // -1 marks an action with no fixed success text. For example, ACTION_ACCOUNT_INFO
    	    // keeps -1 and then shows api.getApiMessage() if it is non-null.
    	    int resId = -1;
    	    
    	    switch (action)
            {
            	case ACTION_SUBSCRIBE:
            	    
            	    resId = R.string.subscription_successConfirmation_Message;
            		
            		break;	
            		
            	case ACTION_AUTHENTICATE:
            	case ACTION_AUTHENTICATE_FACEBOOK:
            	    
            	    resId = R.string.login_SuccessMessage;
            	    
            	    break;
            		
                case ACTION_ACCOUNT_UPDATE:
                    
                    resId = R.string.subscription_successConfirmation_EditMessage;
                    
                    break;
                    
                case ACTION_USER_FEEDBACK:
                    
                    resId = R.string.feedback_MessageSent;
                    
                    break;              		
            }
            
    	    //display custom message in associated action
            if (resId != -1)
            {
                showToast(context.getResources().getString(resId), Toast.LENGTH_SHORT);
                
            }
            //or use message returned from API
            else
            {
                if (api.getApiMessage() != null)
                    showToast(api.getApiMessage(), Toast.LENGTH_SHORT);
            }            
    	}
    	else
    	{
    		//display message returned from API
    	    if (api != null)
    	        showToast(api.getApiMessage(), Toast.LENGTH_SHORT);
    	}
    	
    	if (listener != null)
    	{	
    		// The Boolean parameter shadows the field, so this.result is needed to pass the
    		// ApiResult. On failure that ApiResult is null.
    		listener.onCompleteApiTask(result, this.result);   		
    	}
    } 
    
        
    @Override
    protected void onProgressUpdate(String... parameters)
    {	    	
        // Only the "toast" tag is handled: parameters[2] is the message and parameters[1] is the
        // duration.
        if (parameters[0].equals("toast"))
    		Utils.showCustomToast(this.context, parameters[2], Integer.parseInt(parameters[1]));
    } 
}
