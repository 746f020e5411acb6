/*
 * Starts WeChat payments through the main activity and passes the device IP to native code; one
 * lazily made shared instance keeps the latest buy's order id for getOid.
 */
package com.valvatix.zhtl.ab.momobiz;

import android.util.Log;

import com.valvatix.zhtl.ab.IpGetUtil;
import com.valvatix.zhtl.ab.JniMomo;
import com.valvatix.zhtl.ab.chinarailway;

public class MyMDKTrade {
	
	private static MyMDKTrade sMTrade = null;
	private long oid = 0;
	
	public static MyMDKTrade shared(){
		if(sMTrade == null){
			sMTrade = new MyMDKTrade();
		}
		return sMTrade;
	}
	
	public void buy(String procductID, long moid, String data){
		// moid is stored before payment is called, so getOid returns it from then on; the product
		// id and data are passed on unchanged under the channel "WeiXin".
		setOid(moid);
		Log.d("chinarailway", "doThirdBuy param="+procductID+ ",oid=" + moid + ",data=" + data);
		chinarailway.getThis().payment("WeiXin",procductID, data,1);
	}
	
	public long getOid() {
		return oid;
	}

	private void setOid(long oid) {
		this.oid = oid;
	}
	
	public void getIP(int coid){
		final String ip = IpGetUtil.getIPAddress(chinarailway.getContext());
		// A null IP posts nothing; otherwise JniMomo.SetPayIP runs with the IP and coid on the
		// thread runOnGLThread uses.
		if(ip != null) {
			chinarailway.getThis().runOnGLThread(new IPRunable(ip,coid));
		}	
	}
	
	private class IPRunable implements Runnable {
        private String m_ip = "";
        private int m_coid = 0;
        public IPRunable(String ip, int coid) {
               m_ip = ip;
               m_coid = coid;
        }
        
        public void run() {
               JniMomo.SetPayIP(m_ip, m_coid);
        }
      
  }

}
