/*
 * Receives broadcasts and hands each intent to the Tencent opensdk's IWXAPI, which calls back
 * onReq or onResp on this object. Both callbacks only show a toast for two known request or
 * response types and ignore all others. onReceive stores the context first, because the callbacks
 * need it to show their toasts.
 */
package com.landevia.shmuseum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver implements IWXAPIEventHandler{
	Context context;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Toast.makeText(context, "onReceive", Toast.LENGTH_LONG).show();
		this.context = context;
		 // A new API object is created for every broadcast.
		 IWXAPI api = WXAPIFactory.createWXAPI(context, null);
	      
	     // handleIntent calls back into onReq or onResp on this object; its boolean result changes
	     // nothing.
	     if(api.handleIntent(intent, this))
	     {
	    	 
	     }
	}
	
	@Override
	public void onReq(BaseReq req) 
	{
		// Only the get-message and show-message request types get a toast.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Toast.makeText(context, "get message from wx, processed here", Toast.LENGTH_LONG).show();
			break;
		
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Toast.makeText(context, "show message from wx, processed here", Toast.LENGTH_LONG).show();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) 
	{
		// Only auth and send-message responses get a toast.
		switch (resp.getType())
		{
		case ConstantsAPI.COMMAND_SENDAUTH:
			Toast.makeText(context, "get auth resp, processed here", Toast.LENGTH_LONG).show();
			break;

		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			Toast.makeText(context, "send messsage to wx resp, processed here", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}
}
