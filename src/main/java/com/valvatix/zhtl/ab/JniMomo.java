/*
 * Bridges the native game code and the Android side. Most Java methods take arguments from native
 * code, decode byte arrays, pack them into a JniCallParamBean and post a Message to the activity's
 * main-thread handler, where CrMainHandler acts on the what code. These methods return as soon as
 * the message is queued, before the work is done. The native declarations go the other way and let
 * that handler send results such as user info, version info and the ShiMing state back to native
 * code. CheckForbidden alone answers synchronously.
 */
package com.valvatix.zhtl.ab;

import android.os.Message;
import android.util.Log;

import com.valvatix.zhtl.ab.momobiz.JniCallParamBean;

import java.io.UnsupportedEncodingException;

public class JniMomo
{
	
	/**
	 * Packs roleId as intArg under the CreatRole code and returns once the message is queued.
	 */
	public static void onLjCreateRole(int roleId){
		JniCallParamBean jcpb = new JniCallParamBean();
		jcpb.setIntArg(roleId);
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_CreatRole, jcpb);
		msg.sendToTarget();
	}
	
	/**
	 * roleId, lv and gem go into intArg, intArg1 and intArg2 in that order.
	 */
	public static void onLjEnterServer(int roleId ,int lv,int gem){
		JniCallParamBean jcpb = new JniCallParamBean();
		jcpb.setIntArg(roleId);
		jcpb.setIntArg1(lv);
		jcpb.setIntArg2(gem);
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_EnterServer, jcpb);
		msg.sendToTarget();
	}
	
	public static void onLjLevelUp(int roleId ,int lv,int gem){
		JniCallParamBean jcpb = new JniCallParamBean();
		jcpb.setIntArg(roleId);
		jcpb.setIntArg1(lv);
		jcpb.setIntArg2(gem);
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_LevelUp, jcpb);
		msg.sendToTarget();
	}

    /**
     * These are implemented in native code; the calls in CrMainHandler reach them through
     * runOnGLThread.
     */
    public native static void PutMomoUserInfo( int userType ,String momoId,String nickname, int gender, int age, int level, String avatar, boolean mShiMingStatus);
    public native static void OpenUpdateUrl();
    public native static void ReTry();
    public native static void Exit();
    public native static void LoginSuccess(String AuthCode,String AccessToken,String RefreshToken, String thirdId);
    public native static void LoginFail();
    public native static void SetLocalShiMingState(boolean bLocalShiMing);
    public native static void SetPayIP(String IP,int CO_ID);
    public native static void SetVersionInfo(String serverVersion, String serverBuild, boolean bNeedAgreeZCXY);
    public native static void BuyProductResult(long orderID, boolean result);
    
    
    /**
     * type is used directly as msg.what, so 0, -1, -2 or -3 picks the dialog kind in
     * CrMainHandler. Any other value triggers whichever case has that code.
     */
    public static void OpenMsgBox(String sMsg, int type)
    {
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), type, sMsg);
		msg.sendToTarget();
    }
    
    private static void SetHaveLogin(boolean b)
    {
		JniCallParamBean jcpb = new JniCallParamBean();
		jcpb.setBoolArg(b);
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_SetHaveLogin, jcpb);
		msg.sendToTarget();
    }    
    private static void OpenMomo(int iSvIndex)
    {
		JniCallParamBean jcpb = new JniCallParamBean();
		jcpb.setIntArg(iSvIndex);
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_OpenMomo, jcpb);
		msg.sendToTarget();
    }    
    private static void OpenMomoCenter()
    {
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_OpenMomoCenter);
		msg.sendToTarget();
    }
    
    private static void Logout()
    {
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_AskForLogout);
		msg.sendToTarget();
    }
    
    
    private static void AgreeZCXY()
    {
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_AgreeZCXY);
		msg.sendToTarget();
    }
    
    /**
     * The id bytes are decoded as UTF-8. On a decoding error, only a log entry is written and no
     * reply reaches native code.
     */
    private static void GetLocalShiMingStatus(byte[] cszThirdId)
    {
        try
		{
    		JniCallParamBean jcpb = new JniCallParamBean();
    		jcpb.setStrArg(new String(cszThirdId, "Utf-8"));
    		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_GetLocalShiMingStatus, jcpb);
    		msg.sendToTarget();
		}catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "GetUserInfo", e);
		}
    }
    
    private static void SaveShiMingStatus(byte[] cszThirdId)
    {
        try
		{
    		JniCallParamBean jcpb = new JniCallParamBean();
    		jcpb.setStrArg(new String(cszThirdId, "Utf-8"));
    		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_SaveShiMingStatus, jcpb);
    		msg.sendToTarget();
		}catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "GetUserInfo", e);
		}
    }
    
    // 提供在dll中调用的函数
    private static void OpenMsgBox(byte[] szMsg, int type)
    {
        try
		{
			// Decodes the message bytes as UTF-8 and hands them to the String overload, which
			// posts the dialog request.
			String sMsg = new String(szMsg, "Utf-8");
			OpenMsgBox(sMsg, type);
		}catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "OpenMsgBox", e);
		}
    }
    
    /**
     * iSvIndex is packed as intArg, but CrMainHandler's GetUserInfo case reads only strArg.
     */
    private static void GetUserInfo(byte[] cszMomoid, int iSvIndex)
    {
        try
		{
    		JniCallParamBean jcpb = new JniCallParamBean();
    		jcpb.setStrArg(new String(cszMomoid, "Utf-8"));
    		jcpb.setIntArg(iSvIndex);
    		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_GetUserInfo, jcpb);
    		msg.sendToTarget();
		}catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "GetUserInfo", e);
		}
    }
    
    private static void Buy(byte[] procductID, long moid, byte[] data)
    {
        try
		{
			JniCallParamBean jcpb = new JniCallParamBean();
			jcpb.setStrArg(new String(procductID, "Utf-8"));
			jcpb.setLongArg(moid);
			// data is decoded with the platform default charset, while the product id above is
			// decoded as UTF-8.
			jcpb.setStrArg2(new String(data));
			Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_Buy, jcpb);
			msg.sendToTarget();
		} catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "Buy", e);
		}
    }
    
    private static void GetVersionInfo()
    {
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_GetVersionInfo);
		msg.sendToTarget();
    }
    
    /**
     * opTag -1 tells CrMainHandler to save the URL and exit instead of opening it now.
     */
    private static void OpenUrl(byte[] cszUrl, int opTag)
    {
        try
		{
			JniCallParamBean jcpb = new JniCallParamBean();
			jcpb.setStrArg(new String(cszUrl, "Utf-8"));
			jcpb.setIntArg(opTag);
			Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_OpenUrl, jcpb);
			msg.sendToTarget();
		} catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "OpenUrl", e);
		}
    }
    
    /**
     * flag, tm and the decoded message end up as the arguments to TrainLocalPushOpter.operate.
     */
    private static void OptLocalPush(int flag, long tm, byte[] cszMsg)
    {
        try
		{
			JniCallParamBean jcpb = new JniCallParamBean();
			jcpb.setStrArg(new String(cszMsg, "Utf-8"));
			jcpb.setIntArg(flag);
			jcpb.setLongArg(tm);
			Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_OptLocalPush, jcpb);
			msg.sendToTarget();
		} catch (UnsupportedEncodingException e)
		{
			Log.e("JniMomo", "OptLocalPush", e);
		}
    }
    
    /**
     * Runs on the calling thread and returns at once; a decoding failure returns false, the same
     * answer as for an allowed string.
     */
    private static boolean CheckForbidden(byte[] szStr)
    {
    	boolean b=false;
    	try
    	{
    		String str = new String( szStr, "Utf-8");
    		b = CheckForbidden.isForbidden(str);
    		
    	} catch (UnsupportedEncodingException e)
    	{
    		Log.e("JniMomo", "CheckForbidden", e);
    	}
    	return b;
    }
    
    /**
     * coid travels as intArg to MyMDKTrade.getIP.
     */
    private static void GetMyIP(int coid)
    {
		JniCallParamBean jcpb = new JniCallParamBean();
		jcpb.setIntArg(coid);
		Message msg = Message.obtain(chinarailway.getThis().getMainThreadHandler(), CrMainHandler.MH_MSG_WHAT_GetIP, jcpb);
		msg.sendToTarget();
    }
    
}
