/*
 * Shows the building-permit cases the user tracks and lets them add, remove and open cases, and
 * update the app. One worker routine, run, serves three jobs chosen by flags set before each
 * ThreadWork execution: updateApp downloads and checks a new APK, netDetail fetches one case's
 * history, and otherwise all saved barcodes are sent to fetch their current states. afterRun then
 * reads the same fields to install the update, open a detail screen, ask about an update or
 * refresh the list. The barcodes live in PublicVars, and each add or delete writes them back with
 * writeBarcodes before the next fetch.
 */
package ezek.eccqs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ezek.base.EzekHeaderView;
import ezek.base.NavigationBar;
import ezek.base.ZoomScale;
import ezek.bean.PublicVars;
import ezek.eccqs.apply.ApplyDetailActivity;
import ezek.eccqs.apply.PreviewDetailActivity;
import ezek.fcm.EzekFirebaseMessagingService;
import ezek.io.JsonTool;
import ezek.net.TransportFactory;
import ezek.qrcode.QrcodeActivity;
import ezek.tool.ShareTool;
import ezek.tool.ThreadAdapter;
import ezek.tool.ThreadWork;
import ezek.ui.SettingsManager;
import ezek.ui.SwipeListView;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends EzekHeaderView implements ThreadAdapter,DialogInterface.OnClickListener {

	private String Tag="MainActivity";
	private View inputView;
	private AlertDialog dialog;
	private View layout;
	private LayoutInflater inflater;
	private NavigationBar nb;
	private String url="";
	private JSONObject jsonObject=null;
	private SwipeListView mListView;
	private List mList;
	private CustomApplyAdapter msgAdapter;
	/**
	 * netDetail and isPreview choose the request run builds and the screen afterRun opens, and
	 * detailBarCode names the case for that request; they are set right before a detail fetch and
	 * reset in onResume.
	 */
	private boolean netDetail=false;
	private boolean isPreview=false;
	private String detailBarCode="";
	/**
	 * updateApp takes priority over every other flag in both run and afterRun; downloadPath comes
	 * from the server's plistURL, and downloadSuccess carries the download-and-signature result
	 * from run to afterRun.
	 */
	private boolean updateApp=false;
	private String downloadPath="";
	private boolean downloadSuccess=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initLayout();
		reload();

		
	}	
	
	private void reload() {
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;

        SettingsManager settings = SettingsManager.getInstance();
        mListView.setSwipeMode(settings.getSwipeMode());
        mListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        mListView.setSwipeActionRight(settings.getSwipeActionRight());
        // The left offset is four fifths of the screen width, e.g. 1080 px gives 864 px.
        mListView.setOffsetLeft(deviceWidth * 4 / 5); // left side offset
        mListView.setAnimationTime(settings.getSwipeAnimationTime());
        mListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }
	
	


	@Override
	protected void onResume() {
		super.onResume();
		// Resetting both flags makes the fetch below a list fetch, even when returning from a
		// detail screen that was opened with netDetail set.
		netDetail=false;
		isPreview=false;
		// With no saved barcodes nothing is fetched, and the list keeps its previous adapter or
		// shows the empty view.
		if (PublicVars.saveBarcodes.size()>0)
		{
			progressDialog = ProgressDialog.show(this, "資料讀取中", "請稍候...");
			new ThreadWork(this).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
	
	
	

	private void initLayout() {
		//套出Layout及事件
		nb = new NavigationBar(this);
		nb.setBarTitle("建造執照申請案清單");
		LayoutInflater inflater = LayoutInflater.from(this);
		inputView = inflater.inflate(R.layout.input_case_no, null);
		
		View rightView = inflater.inflate(R.layout.valve_rightview,
				null);
		nb.setRightView(rightView);
		ImageButton recordButton = (ImageButton) rightView
				.findViewById(R.id.equipment_recordbutton);
		recordButton.setImageResource(R.drawable.buttonnew);
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//開啟掃描條碼畫面
			
				if (!ShareTool.hasPermission(MainActivity.this,"12"))return;
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, QrcodeActivity.class);
				 startActivity(intent);

			}
		});
		nb.setNavigationBarListener(this);
		contentView.addView(nb);
		layout = LayoutInflater.from(this).inflate(
				R.layout.activity_partol_listview, null);
		mListView=(SwipeListView) layout.findViewById(R.id.partol_distView);
		TextView emptyList=(TextView) layout.findViewById(R.id.emptyList);
		mListView.setEmptyView(emptyList);

		contentView.addView(layout);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key so the base class never sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Disable the menu button
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


	



	@Override
	public void run() {
		//執行緒 連線server讀取建管得來速資料
		if (updateApp){
			// The APK is saved as Download/eccQS.apk on external storage; afterRun builds the same
			// path to install it, so both places must change together.
			downloadSuccess=TransportFactory.downLoadFile(downloadPath, "eccQS.apk", Environment.getExternalStorageDirectory()+"/Download/");
			if (downloadSuccess)
				downloadSuccess=hasSameSigner(new File(Environment.getExternalStorageDirectory()+"/Download/", "eccQS.apk"));
			return;
		}
		String ip=getString(R.string.ip);
		if (netDetail)
		{			
			if (isPreview){
				//條碼結尾為Q的案件
				url=ip+"/ecc/ec_getHistoryStates2.jsp?BARCODE="+detailBarCode;
			}else{
				url=ip+"/ecc/ec_getHistoryStates.jsp?BARCODE="+detailBarCode;
			}
			// In the normal layout type the request adds txtType=S.
			if (ZoomScale.getInstance().getLayoutType()==ZoomScale.normal)
				url+="&txtType=S";	
				
		}else
		{
			// Called before the URL is built so PublicVars can hold the FCM token passed as
			// device_token.
			EzekFirebaseMessagingService.getFCMToken();
			String BARCODES="";
			// Builds a comma-separated list of quoted codes: ["A","B"] becomes 'A','B', which is
			// then URL-encoded.
			for (String code:PublicVars.saveBarcodes){
				if (BARCODES.length()>0)
					BARCODES+=",";
				BARCODES+="'"+code+"'";
			}
			url=ip+"/ecc/ec_getNowStates.jsp" +
					"?BARCODES="+URLEncoder.encode(BARCODES)+
					"&device_os=android"+
					"&device_token="+PublicVars.getInstance().getFcmToken()+
					"&app_id="+getString(R.string.app_id)+
					"&app_version="+getString(R.string.appVersion);
		}

		try {

			jsonObject=JsonTool.toJsonObject(TransportFactory.getInstance().transport(url));
			
		} catch (Exception e) {
			// A failed request or parse leaves jsonObject null, which afterRun reports as a
			// network error.
			jsonObject = null;
			Log.e(Tag, e.toString());
		}

	}

	@Override
	public void afterRun() {
		//執行緒結束後執行，顯示案件清單
		try{
			// The flag is cleared first so the next execution goes back to a data fetch, whether
			// or not the download worked.
			if (updateApp) {
				updateApp=false;
				if (downloadSuccess) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri outputFileUri;

					File tmpFile=new File(Environment.getExternalStorageDirectory()+"/Download/", "eccQS.apk");

					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						outputFileUri=FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", tmpFile);

					}else{
						outputFileUri = Uri.fromFile(tmpFile);
					}
					intent.setDataAndType( outputFileUri, "application/vnd.android.package-archive");
					startActivity(intent);
				} else
					ShareTool.alertMessage(MainActivity.this, "下載失敗", getString(R.string.error_network));
				return;
			}
			// The server signals success with result "1"; any other value, or a null object, shows
			// the network error.
			if (jsonObject!=null&&jsonObject.getString("result").equals("1")) {
				if (netDetail) {
					//進入明細
					Intent intent = new Intent();
					// The detail screen reads the response from the PublicVars singleton, so it
					// must be stored before startActivity.
					PublicVars.getInstance().setJsonObject(jsonObject);

					Class detailAct;
					if (isPreview)
						detailAct = PreviewDetailActivity.class;
					else
						detailAct = ApplyDetailActivity.class;

					intent.setClass(this, detailAct);
					startActivity(intent);
				}else
				{
					// isNewVer 0 means the app is out of date: the list is not refreshed and the
					// user is asked to update instead.
					if (jsonObject.getInt("isNewVer")==0) {
						downloadPath=jsonObject.getString("plistURL");
						checkUpdateVersion();
					}else {
						//刷新案件清單
						mList = JsonTool
								.convertJSONArrayToList(jsonObject.getJSONArray("stateList"), null);
						refreshList();
					}
				}
			}else{
				//無資料_顯示錯誤訊息
				ShareTool.alertMessage(this, getString(R.string.error_parser_title),
						getString(R.string.error_network));
			}
		}catch (Exception e){
			Log.e("Exception","downloadSuccess = "+e.toString());
			ShareTool.alertMessage(this, getString(R.string.error_parser_title), getString(R.string.error_network));
		}
		finally
		{
			// Runs after every path, including the early return from the update branch, so the
			// dialog shown before each execution is always dismissed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
  
	}

	/**
	 * Returns true only when the archive's package name equals this app's and both signature sets
	 * match exactly; any exception or missing data yields false.
	 */
	private boolean hasSameSigner(File apk) {
		//確認下載的安裝檔與本程式為同一套件且簽章相同
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName))
				return false;
			// Comparing as sets ignores order, so a signer added or missing on either side fails
			// the check.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e(Tag, e.toString());
			return false;
		}
	}

	/**
	 * The dialog cannot be cancelled: the user either starts the download, which runs run again
	 * with updateApp set, or leaves.
	 */
	private void checkUpdateVersion() {
		//有新版本 詢問是否下載更新
		new AlertDialog.Builder(this).setTitle("有新的版本可更新")
				.setMessage("你目前使用的版本不是最新的, 是否要下載更新？")
				.setCancelable(false)
				.setPositiveButton(
						"更新",new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateApp=true;
								progressDialog= ProgressDialog.show(MainActivity.this,"APP更新中","請稍候...");
								new ThreadWork(MainActivity.this).execute();
							}
						}
				).setNegativeButton(
						"離開", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 // Exiting ends the process outright, so an outdated version
								 // cannot go on to the case list.
								 System.exit(0);

							}
						}
				).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}


	/**
	 * A new adapter is built on each call; the from/to arrays bind BARCODE and CODE_DESC, and
	 * getView overwrites these and fills the other fields itself.
	 */
	public void refreshList() {
		//建置Listview相關資料
		 msgAdapter = new  CustomApplyAdapter(this, mList,
					R.layout.activity_partol_listitem, new String[] { "BARCODE",
						"CODE_DESC" }, new int[] {
						R.id.partol_item_text1,R.id.partol_item_text2 });
		 mListView.setAdapter(msgAdapter);
		
	}

	

	

	/**
	 * Inner class so its click handlers can reach the activity's list, flags and ThreadWork.
	 */
	class CustomApplyAdapter extends SimpleAdapter{

		private Map caseMap;
		private String url="";
		private JSONObject jsonObject;
		private Context customContext;
		public CustomApplyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);		
			customContext=context;
		}

		@Override
		public int getViewTypeCount() {
	 
			return 1;
		}
		public View getView(final int position, View convertView,ViewGroup parent) {
			// The position is captured at bind time and used by both click handlers below.
			// Get the Item from ListView
			
			View view = super.getView(position, convertView, parent);
			
			// Reads mList directly rather than the adapter's copy, so both must stay the same list
			// for positions to line up.
			Map info = (Map) mList.get(position);
			final String BARCODE = (String) info.get("BARCODE");
			TextView txtView1 = (TextView) view.findViewById(R.id.partol_item_text1);
			txtView1.setText(BARCODE);
			TextView txtView1_1 = (TextView) view.findViewById(R.id.partol_item_text1_1);
			String ACC_RLT=(String) info.get("ACC_RLT");
			
			// ACC_RLT picks the colour of the status text: any of the five listed codes gives red,
			// 459 gives green, and all others blue.
			if (ACC_RLT.equals("018")||ACC_RLT.equals("128")||ACC_RLT.equals("238")||ACC_RLT.equals("338")||ACC_RLT.equals("450"))
				txtView1_1.setText(Html.fromHtml("<font color=\"#ff1744\">"+info.get("CODE_DESC")+"</font>"));
			else if (ACC_RLT.equals("459"))
				txtView1_1.setText(Html.fromHtml("<font color=\"#007F00\">"+info.get("CODE_DESC")+"</font>"));
			else
				txtView1_1.setText(Html.fromHtml("<font color=\"#1958c1\">"+info.get("CODE_DESC")+"</font>"));
			String ADDR=(String) info.get("ADDR_DES");
	
			String LAND_DES=(String) info.get("LAND_DES");

			TextView txtView2 = (TextView) view.findViewById(R.id.partol_item_text2);
			txtView2.setText((String) info.get("P01_NAME"));
			TextView txtView3 = (TextView) view.findViewById(R.id.partol_item_text3);
			txtView3.setText(ADDR);
			TextView txtView4 = (TextView) view.findViewById(R.id.partol_item_text4);
			txtView4.setText(LAND_DES);
			TextView txtView5 = (TextView) view.findViewById(R.id.partol_item_text5);
			txtView5.setText((String) info.get("TMDNUM"));
		
			View deleteBt = view.findViewById(R.id.btn_delete);

			
			deleteBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.closeOpenedItems();
					// The row is removed from the visible list, from the saved barcodes and from
					// its vote_ preference, then the list is persisted and rebuilt.
					mList.remove(position);
					PublicVars.getInstance().removeBarcode(BARCODE);
					SharedPreferences settings = getSharedPreferences(
							"Preference", Context.MODE_PRIVATE);	
					settings.edit().putString("vote_"+BARCODE, "").commit();
					PublicVars.writeBarcodes(MainActivity.this);
					refreshList();
				}
			});	
			View relativeLayout=view.findViewById(R.id.relative_frame);
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.closeOpenedItems();	
					
					// The row's map is also stored in PublicVars.baseInfo so the detail screen can
					// use it alongside the fetched history.
					Map info = (Map) mList.get(position);
					PublicVars.baseInfo=info;
					detailBarCode=(String) info.get("BARCODE");
					netDetail=true;
					// A barcode ending in Q makes run call the ec_getHistoryStates2 endpoint and
					// afterRun open PreviewDetailActivity.
					isPreview=detailBarCode.endsWith("Q");
					
					progressDialog = ProgressDialog.show(MainActivity.this, "資料讀取中", "請稍候...");
					new ThreadWork(MainActivity.this).execute();
				}
			});
		return view;		
		}
	}
	
	private void showInputView() {
		//輸入案件編號視窗
		if (dialog==null){
			dialog = new AlertDialog.Builder(this).setTitle("加入您要追蹤的案件").
					setMessage("輸入建管得來速App號碼, 例:108073000003").setView(inputView).setNeutralButton("好",this)
			.setNegativeButton("取消",this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		dialog.show();
		
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//輸入案件編號好 事件
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL: // 「好」按鈕被按下
			String barcode=((EditText) inputView.findViewById(R.id.input_case_no)).getText().toString();
			// Anything other than exactly 13 characters is rejected, and after the error is
			// acknowledged the input dialog opens again.
			if (barcode.equals("")||barcode.length()!=13)
			{
				new AlertDialog.Builder (this).setTitle("建管得來速App號碼錯誤")
				.setMessage("對不起, 你輸入的建管得來速App號碼錯誤").setCancelable(false).setPositiveButton
				("知道了", 
						new DialogInterface.OnClickListener() { 
							public void onClick(DialogInterface dialog, int which) {
								showInputView();
							} 
						}
						
				) 
				.show();
				
			}else
			{
				((EditText) inputView.findViewById(R.id.input_case_no)).setText("");
				// The code is saved and persisted before the fetch, so it stays tracked even if
				// the request fails.
				PublicVars.getInstance().addBarcode(barcode);
				PublicVars.writeBarcodes(this);
				PublicVars.getInstance().setNewBarcode(barcode);
				netDetail=false;
				progressDialog = ProgressDialog.show(this, "資料讀取中", "請稍候...");
				new ThreadWork(this).execute();
			}

			break;
		}
	}
	/**
	 * Offers two ways to add a case: typing the number in the input dialog or opening the QR
	 * scanner titled 掃描條碼.
	 */
	private void QRDialog(String title,String content) {

		new AlertDialog.Builder (this).setTitle(title)
		.setMessage(content).setCancelable(false).setPositiveButton
		("輸入號碼", 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						showInputView();
					} 
				}
				
		).setNeutralButton
		("掃描條碼", 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "掃描條碼");
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, QrcodeActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} 
				}
				
		).setCancelable(false).setNegativeButton
		("取消", 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {

					} 
				}
				) 
        .show();
	}
	
 }
