/*
 * Holds app-wide state as a lazily created singleton: login flag, location, push and FCM values,
 * the last server JSON, and a static list of tracked case barcodes. That list is kept in step with
 * device storage through LocalData under the key "saveBarcodes". getInstance(Activity) reloads it
 * on every call. addBarcode and removeBarcode change only memory, so writeBarcodes must follow
 * them to persist a change.
 */
package ezek.bean;

import android.app.Activity;
import android.util.Log;

import ezek.io.LocalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PublicVars {
	
	private Activity mContext=null;
	private String regId="";
	private String pushMsg="";
	private String nowLat="";
	private String nowLng="";
	private boolean isLogin;
	private JSONObject jsonObject=null;
	public  static String barcode="";
	public  static List<String> saveBarcodes=new ArrayList();
	public  static boolean reloadData=false;
	public  String newBarcode="";
	public  static Map baseInfo;
	public  boolean showVote=false;
	public  String scanBarcode="";
	/**
	 * Created by the first getInstance(Activity) call; later calls keep the Activity from that
	 * first call as mContext.
	 */
	private static PublicVars instance;
	private String fcmToken;
	
	
	private PublicVars(Activity context){
		//建構子 以單例模式設計
		mContext=context;
		initParam();
		 
	}
	
	public static PublicVars getInstance(Activity context){
		//回傳實體
		if (instance==null)
			instance=new PublicVars(context);
		//從手機記憶讀出案件編號
		readBarcodes(context);
			
		return instance;
		
	}
	/**
	 * Returns null until getInstance(Activity) has created the instance, because this overload
	 * never creates one.
	 */
	public static PublicVars getInstance(){
		//回傳實體
		if (instance==null)
			return null;
		
		return instance;
	}
	
	

	private void initParam(){
		//初始化參數
		mContext.getResources();
	}
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}
	public String getNowLat() {
		return nowLat;
	}

	public void setNowLat(String nowLat) {
		this.nowLat = nowLat;
	}

	public String getNowLng() {
		return nowLng;
	}

	public void setNowLng(String nowLng) {
		this.nowLng = nowLng;
	}

	/**
	 * A linear scan keeps the list free of duplicates: adding "A" to ["A","B"] leaves it
	 * unchanged, while adding "C" appends it at the end.
	 */
	public void addBarcode(String barcode)
	{
		//加入案件編號到記憶體
		boolean add=true;
		for (String  str:saveBarcodes){
			if (str.equals(barcode))
				add=false;
		}
		if (add)
			saveBarcodes.add(barcode);
		
	}
	
	/**
	 * Removes at most one entry, the last index that matches; with no match the list is left
	 * untouched.
	 */
	public void removeBarcode(String barcode)
	{
		//移除案件編號從記憶體
		int remove_index=-1;
		for (int i=0;i<saveBarcodes.size();i++){
			String  str=saveBarcodes.get(i);
			if (str.equals(barcode))
				remove_index=i;
		}
		if (remove_index>-1)
			saveBarcodes.remove(remove_index);
		
	}

	public String getNewBarcode() {
		return newBarcode;
	}

	public void setNewBarcode(String newBarcode) {
		this.newBarcode = newBarcode;
	}
	
	/**
	 * Replaces the static list with whatever LocalData stored under "saveBarcodes"; on any
	 * exception the error is only logged and the current list stays as it was.
	 */
	public static void readBarcodes(Activity act)
	{
		//將案件編號從手機裡記憶體取出
		try {
			saveBarcodes=(ArrayList)LocalData.readData(act, "saveBarcodes");
		}catch (Exception e){
			Log.e("PublicVars==>saveBarcodes",e.toString());
		}
	}
	
	/**
	 * Persists the whole static list under the key readBarcodes reads; failures are only logged,
	 * so memory and storage can differ afterwards.
	 */
	public static void writeBarcodes(Activity act)
	{
		//將案件編號寫入手機裡記憶體
		try {
			LocalData.writeData(act, "saveBarcodes",saveBarcodes);
		}catch (Exception e){
			Log.e("PublicVars==>saveBarcodes",e.toString());
		}
	}

	public String getFcmToken() {
		return fcmToken;
	}

	public void setFcmToken(String fcmToken) {
		this.fcmToken = fcmToken;
	}
}
