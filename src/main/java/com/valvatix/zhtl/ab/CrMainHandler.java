/*
 * Runs requests queued by JniMomo on this Handler's thread, choosing the action by msg.what. The
 * non-positive codes show a non-cancelable AlertDialog whose text is msg.obj cast to String. The
 * other codes read their arguments from a JniCallParamBean in msg.obj and call into the
 * chinarailway activity, MyMDKTrade or TrainLocalPushOpter. Values for native code go back through
 * runOnGLThread, so JniMomo's native methods run on the Cocos GL thread. The OpenUrl and
 * Cocos2dXTerminateProcess cases share a saved URL, which is opened just before the process is
 * killed.
 */
package com.valvatix.zhtl.ab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.valvatix.zhtl.ab.momobiz.JniCallParamBean;
import com.valvatix.zhtl.ab.momobiz.MyMDKTrade;

public class CrMainHandler extends Handler
{
	
	/**
	 * The dialog codes match the type argument of JniMomo.OpenMsgBox, which is used directly as
	 * msg.what.
	 */
	public static final int MH_MSG_WHAT_DLG0 = 0;
	public static final int MH_MSG_WHAT_DLG_1 = -1;
	public static final int MH_MSG_WHAT_DLG_2 = -2;
	public static final int MH_MSG_WHAT_DLG_3 = -3;
	public static final int MH_MSG_WHAT_SetHaveLogin = 100;
	public static final int MH_MSG_WHAT_OpenMomo = 101;
	public static final int MH_MSG_WHAT_OpenMomoCenter = 102;
	public static final int MH_MSG_WHAT_AskForLogout = 103;
	public static final int MH_MSG_WHAT_CreatRole = 104;
	public static final int MH_MSG_WHAT_EnterServer = 105;
	public static final int MH_MSG_WHAT_LevelUp = 106;
	public static final int MH_MSG_WHAT_AgreeZCXY = 107;
	public static final int MH_MSG_WHAT_GetLocalShiMingStatus = 108;
	public static final int MH_MSG_WHAT_SaveShiMingStatus = 109;
	public static final int MH_MSG_WHAT_GetUserInfo = 110;
	public static final int MH_MSG_WHAT_Buy = 120;
	public static final int MH_MSG_WHAT_GetVersionInfo = 130;
	public static final int MH_MSG_WHAT_GetIP = 140;
	public static final int MH_MSG_WHAT_OpenUrl = 150;
	public static final int MH_MSG_WHAT_Cocos2dXTerminateProcess = 200;
	public static final int MH_MSG_WHAT_OptLocalPush = 210;
	
	
	public void handleMessage(Message msg)
	{
		JniCallParamBean jcpb = null;
		// jcpb stays null for the dialog codes, whose obj is a String; every case that reads jcpb
		// needs a bean here.
		if(msg.obj!=null && msg.obj instanceof JniCallParamBean)
		{
			jcpb = (JniCallParamBean)(msg.obj);
		}
		Dialog alertDialog;
		
		switch (msg.what)
		{
		// Plain notice with one button that only closes it.
		case MH_MSG_WHAT_DLG0:
			alertDialog = new AlertDialog.Builder(chinarailway.getContext())
			.setMessage((String)msg.obj)
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).create();
			alertDialog.show();
			// Making the dialog non-cancelable stops the back key from closing it, so only its
			// buttons end it.
			alertDialog.setCancelable(false);
			break;
		// Exit or retry; retry runs the native ReTry on the GL thread and then closes the dialog.
		case MH_MSG_WHAT_DLG_1:
			alertDialog = new AlertDialog.Builder(chinarailway.getContext())
			.setMessage((String)msg.obj)
			.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					chinarailway.getThis().doExit();
				}
			})
			.setPositiveButton("重试", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					chinarailway.getThis().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							JniMomo.ReTry();
						}
					});
					dialog.dismiss();
				}
			}).create();
			alertDialog.show();
			alertDialog.setCancelable(false);
			break;
		// The exit button quits only when isMbHaveLogin is true; otherwise it just closes the
		// dialog.
		case MH_MSG_WHAT_DLG_2:
			alertDialog = new AlertDialog.Builder(chinarailway.getContext())
			.setMessage((String)msg.obj)
			.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					if(chinarailway.getThis().isMbHaveLogin()){
						chinarailway.getThis().doExit();
					}
				}
			}).create();
			alertDialog.show();
			alertDialog.setCancelable(false);
			break;
		// The update button runs the native OpenUpdateUrl on the GL thread and does not dismiss,
		// so the dialog stays on screen.
		case MH_MSG_WHAT_DLG_3:
			alertDialog = new AlertDialog.Builder(chinarailway.getContext())
			.setMessage((String)msg.obj)
			.setNegativeButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					chinarailway.getThis().runOnGLThread(new Runnable() {
						public void run() {
					  JniMomo.OpenUpdateUrl();
						}
					});
				}
			}).create();
			alertDialog.show();
			alertDialog.setCancelable(false);
			break;
		case MH_MSG_WHAT_SetHaveLogin:
			chinarailway.getThis().setMbHaveLogin(jcpb.isBoolArg());
			break;
		case MH_MSG_WHAT_OpenMomo:
			chinarailway.getThis().doLogin();
			break;
		case MH_MSG_WHAT_AskForLogout:
			chinarailway.getThis().doLogout();
			break;
			
		case MH_MSG_WHAT_AgreeZCXY:
			chinarailway.getThis().AgreeZCXY();
			break;
		case MH_MSG_WHAT_GetLocalShiMingStatus:
		{
			// The status is looked up by the id string in strArg and handed to native
			// SetLocalShiMingState on the GL thread through an ObjectRunable.
			Boolean bLocalShiMing = chinarailway.getThis().getLocalShiMing(jcpb.getStrArg());
			chinarailway.getThis().runOnGLThread(new ObjectRunable(bLocalShiMing){
				@Override
				public void run()
				{
					JniMomo.SetLocalShiMingState((Boolean)mobj);
				}
			});
		}
			break;
		case MH_MSG_WHAT_SaveShiMingStatus:
			chinarailway.getThis().SaveLocalShiMing(jcpb.getStrArg());
			break;
		case MH_MSG_WHAT_GetUserInfo:
			// Only a null or empty id gets a reply here: default user info with zeros, empty
			// strings, avatar "0" and status true. A non-empty id gets nothing from this case.
			if(jcpb.getStrArg()==null || jcpb.getStrArg().isEmpty()){
				chinarailway.getThis().runOnGLThread(new Runnable() {
					public void run() {
						JniMomo.PutMomoUserInfo(0, "", "", 0, 0, 0, "0",true);
					}
				});
			}
			break;
		case MH_MSG_WHAT_Buy:
			// strArg is the product id, longArg carries moid and strArg2 the extra data from
			// native Buy.
			MyMDKTrade.shared().buy(jcpb.getStrArg(),jcpb.getLongArg(),jcpb.getStrArg2());
			break;
		case MH_MSG_WHAT_GetVersionInfo:
		{
			PackageManager packageManager = chinarailway.getThis().getPackageManager();
			try
			{
				// versionCode is sent as text, so 12 becomes "12". If the package lookup fails,
				// the error is only printed and native code gets no version info.
				PackageInfo packInfo = packageManager.getPackageInfo(chinarailway.getThis().getPackageName(), 0);
				boolean bAgree = chinarailway.getThis().getAgreeZCXY();
				chinarailway.getThis().runOnGLThread(new VersionInfoRunable(packInfo.versionName, ""+packInfo.versionCode, bAgree));
			} catch (PackageManager.NameNotFoundException e1)
			{
				e1.printStackTrace();
			}
		}
			break;
			
		case MH_MSG_WHAT_GetIP:
			MyMDKTrade.shared().getIP(jcpb.getIntArg());
			break;
			
		case MH_MSG_WHAT_OpenUrl:
		{
			// intArg -1 saves the URL and starts exit instead of opening it now; the
			// Cocos2dXTerminateProcess case opens it later.
			if(jcpb.getIntArg() == -1) {//需要关闭游戏
				chinarailway.getThis().setmFinishedOpenUrl(jcpb.getStrArg());
				chinarailway.getThis().onExit();
				break;
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW);  
			i.setData(Uri.parse(jcpb.getStrArg()));
			// Targets the stock browser by class name; without it, any browser opens the url.
			i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			// If the stock browser cannot be resolved, clearing the component lets Android choose
			// any app for the URL; a failure to start is ignored.
			if (chinarailway.getContext().getPackageManager().resolveActivity(i, 0) == null) i.setComponent(null);
			try
			{
				chinarailway.getContext().startActivity(i);
			}
			catch (Exception e)
			{
			}
		}
			break;
			
		case MH_MSG_WHAT_Cocos2dXTerminateProcess:
		{
			// Opens the URL saved by the OpenUrl case, if there is one, before the process is
			// killed.
			if(chinarailway.getThis().getmFinishedOpenUrl() != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);  
				i.setData(Uri.parse(chinarailway.getThis().getmFinishedOpenUrl()));
				i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if (chinarailway.getContext().getPackageManager().resolveActivity(i, 0) == null) i.setComponent(null);
				try
				{
					chinarailway.getContext().startActivity(i);
				}
				catch (Exception e)
				{
				}
			}
			// Kills this process immediately, so nothing left in the message queue runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
			break;
			
		case MH_MSG_WHAT_OptLocalPush:
			TrainLocalPushOpter.shared().operate(jcpb.getIntArg(), jcpb.getLongArg(), jcpb.getStrArg());
			break;
		}
	}
	
	/**
	 * Carries one value into a Runnable. run does nothing unless a subclass overrides it, as the
	 * GetLocalShiMingStatus case does to cast the value back.
	 */
	private class ObjectRunable implements Runnable
	{
		protected Object mobj = null;
		public ObjectRunable(Object aObj)
		{
			mobj = aObj;
		}
		
		public void run()
		{
		}
	}
	
	/**
	 * Captures the version name, build text and AgreeZCXY flag on the handler's thread and passes
	 * them to native SetVersionInfo when it runs on the GL thread.
	 */
	private class VersionInfoRunable implements Runnable
	{
		protected String m_sVersion = "";
		protected String m_sBuild = "";
		protected boolean m_bAgreeZCXY = false;

		public VersionInfoRunable(String _sVersion, String _sBuild, boolean bAgree)
		{
			m_sVersion = _sVersion;
			m_sBuild = _sBuild;
			m_bAgreeZCXY  =bAgree;
		}
		public void run()
		{
			JniMomo.SetVersionInfo(m_sVersion, m_sBuild, m_bAgreeZCXY);
		}
	}
}
