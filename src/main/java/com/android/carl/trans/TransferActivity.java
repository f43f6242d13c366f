/*
 * The main activity, which stores screen size and trial state in statics that Seti reads and
 * creates a static handler on the main looper for other classes to post to. It tracks a points
 * balance: savedPoints is a baseline, and when onResume finds 40 or more points gained since then,
 * it activates the app and spends the gain. The file server follows visibility, restarted from
 * onResume and stopped in onStop.
 */
package com.android.carl.trans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class TransferActivity extends Activity{
	/**
	 * Null until onCreate assigns it.
	 */
	public static Handler handler; 
	public static int screenWidth = 320;
	public static int screenHeight = 480;
	public static int barHeight = 25;
	public static int savedPoints = -1;
	/**
	 * Set from TrialGate in onCreate and reset to -1 on activation; Seti reads it for charging and
	 * button visibility.
	 */
	public static int offerState = -1;
	
	public TransferActivity(){
		
	}
	
	static void measureScreen(TransferActivity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		LinearLayout frame = (LinearLayout)activity.findViewById(R.id.main_frm);
		// Subtracts the main frame's top so the page height leaves out the area above it.
		if(frame != null)
			screenHeight -= frame.getTop();
	}
	
	//显示传输进度，done 为 -2 时表示传输结束
	static void showTransferProgress(TransferActivity activity, int done, int total, String name, int direction){
		TextView info = (TextView)activity.findViewById(R.id.down_info);
		ProgressBar bar = (ProgressBar)activity.findViewById(R.id.down_prg);
		// -2 signals the end. Otherwise done and total are megabytes, total must be nonzero, and
		// the bar shows done*100/total, so 3 of 12 gives 25.
		if(done != -2){
			if(info.getVisibility() != View.VISIBLE)
				info.setVisibility(View.VISIBLE);
			if(bar.getVisibility() != View.VISIBLE)
				bar.setVisibility(View.VISIBLE);
			// Direction 0 selects the download text, and any other value the upload text.
			if(direction == 0){
				info.setText(activity.getResources().getString(R.string.now_down_ing)+"\n"+name+"\n"+done+"M/"+total+"M");
			}else{
				info.setText(activity.getResources().getString(R.string.now_up_ing)+"\n"+name+"\n"+done+"M/"+total+"M");
			}
			bar.setProgress(done*100/total);
		}else{
			info.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			ToastUtil.showToast(activity, activity.getResources().getString(R.string.transfer_finish));
		}
	}
	
	private void savePreference(String key, int value){
		// This is the same preferences file that onCreate reads the first-use flag from.
		SharedPreferences settings = getSharedPreferences("com.android.carl.trans_spn", MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}
	
	static void inflateContent(TransferActivity activity){
		((ViewStub)activity.findViewById(R.id.viewstub_content)).inflate();
	}
	
	static void showCoinsLessDialog(TransferActivity activity){
		Resources r = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(r.getString(R.string.anno));
		builder.setMessage(r.getString(R.string.coins_less));
		builder.setPositiveButton(r.getString(R.string.go_dowm_load), new OffersDialogListener(activity));
		builder.create().show();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Bound to the main looper so that messages sent from any thread are handled on the UI
        // thread.
        handler = new TransferHandler(this, Looper.getMainLooper()); 
        

        
        //初始化应用
        YoumiOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        
        net.youmi.android.a.a(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        
        setContentView(R.layout.main);
        
        //获取首次使用标记
        SharedPreferences se = getSharedPreferences("com.android.carl.trans_spn", MODE_PRIVATE);
        
        int INIFlag = se.getInt(PrefKeys.INI_KEY, -1);
        offerState = TrialGate.remainingTrials(this);
        // A missing flag means first launch, so 1 is written.
        if(INIFlag == -1)
        	savePreference(PrefKeys.INI_KEY, 1);
        
       //获取当前积分值
        savedPoints = YoumiPointsManager.queryPoints(this);
        
        // The content stub's id is posted to the handler after 200 ms rather than handled inline.
        handler.sendEmptyMessageDelayed(R.id.viewstub_content, 200);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Seti seti = (Seti)findViewById(R.id.seti);
			// Back is consumed only when Seti scrolls back a page; otherwise default handling
			// runs.
			if(seti != null && seti.handleBack())
				return true;
			else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onResume() {
		//获取激活信息
		int tmp  = savedPoints;
		int currentPoints = YoumiPointsManager.queryPoints(this);
		
		// With savedPoints 10 and current 55, the gain of 45 is at least 40, so the app activates
		// and spends 45, leaving 10, which then becomes the new baseline.
		if(currentPoints - tmp >= 40){
			activate();
			//扣除新增积分
			YoumiPointsManager.spendPoints(this, currentPoints - tmp);
		}
		savedPoints = YoumiPointsManager.queryPoints(this);
		
		Seti seti = (Seti)findViewById(R.id.seti);
		if(seti != null)
			seti.restartServer();		
		super.onResume();
	}
	
	//激活应用
	void activate(){
		savePreference(PrefKeys.MODE_KEY, -1);
		//删除trial标记
		File f = new File(TrialGate.FLAG_FILE_PATH);
		if(f.exists()) f.delete();
		//提示用户激活成功
		if(offerState>=0 && offerState <5){
			ToastUtil.showToast(this, getResources().getString(R.string.activated));
		}
		offerState = -1;
	}
	
	@Override
	public void onStop() {
		Seti seti = (Seti)findViewById(R.id.seti);
		if(seti != null)
			seti.stopServer();
		super.onStop();
	}
	
	
}
