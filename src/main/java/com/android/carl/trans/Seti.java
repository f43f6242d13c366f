/*
 * A horizontal pager that lays each child out one screen wide and slides between the first and
 * second page with a Scroller. Clicks from its child buttons come back through ViewClickListener
 * into handleAction, which scrolls pages, opens offers, spends points and toggles the file server.
 * The server is started by PrimaryServerThread, restarted by SecondaryServerThread after resume,
 * and stopped through the server field. serverRunning records the toggle state that these paths
 * share.
 */
package com.android.carl.trans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.carl.offer.MainView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

/**
 * 主view控制类
 */
public class Seti extends ViewGroup{
	
	FileServer server;
	/**
	 * Set true before the start thread runs. restartServer relies on it so that a server stopped
	 * in onStop comes back on resume.
	 */
	boolean serverRunning = false;
	Context context;
	
	static int sessionCount = 0;
	
	private Scroller scroller;
	/**
	 * 1 while the second page is shown and 0 on the first; handleBack reads it to decide whether
	 * Back scrolls home.
	 */
	int scrollState;

	/**
	 * Copied from the activity's statics at construction, so the page size is whatever
	 * measureScreen stored before this view was created.
	 */
	int itemWidth = 0; // Width of each screen item
	int itemHeight = 0;
	
	public Seti(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(getContext());
		itemWidth = TransferActivity.screenWidth;
		itemHeight = TransferActivity.screenHeight;
	}
	
    /**
     * 处理内部view区域的点击事件
     */
    final void handleAction(int viewId) {    	
    	switch(viewId){
    	case R.id.pop:
    		YoumiOffersManager.showOffers(getContext(), 0);
    		break;
    	case R.id.kankan:
    		Intent intent = new Intent();
    		intent.setClass(getContext(), MainView.class);
    		intent.putExtra("cpps", R.raw.cpps);
    		getContext().startActivity(intent);
    		break;
    	case R.id.announce:
    		// Scrolls from x 0 to itemWidth over 1000 ms; computeScroll then drives each frame.
    		scroller.startScroll(0, 0, itemWidth, 0, 1000);
    		invalidate();
    		scrollState = 1;
    		break;
    	case R.id.seti_back:
    		// Starts at itemWidth and moves by -itemWidth, returning scrollX to 0.
    		scroller.startScroll(itemWidth, 0, -itemWidth, 0, 1000);
    		invalidate();
    		scrollState = 0;
    		break;
    	case R.id.bt:
    		ImageView iconView = (ImageView)findViewById(viewId);
    		TextView ipView = (TextView)findViewById(R.id.ip);
    		if(!serverRunning){
    			// Only when offerState is 0 does each start cost 10 points. With fewer points a
    			// dialog is shown, and the break leaves the switch without starting the server.
    			if(TransferActivity.offerState == 0){
    				if(YoumiPointsManager.queryPoints(getContext()) >= 10){
    					System.out.println("xiaasidasdiyasiduasiudiasudiasudius");
    					YoumiPointsManager.spendPoints(getContext(), 10);
    					// Re-reads the balance after spending so that the baseline onResume
    					// compares against stays in step.
    					TransferActivity.savedPoints = YoumiPointsManager.queryPoints(getContext());
    				}else{
    					TransferActivity.savedPoints = YoumiPointsManager.queryPoints(getContext());
    					Resources r = getContext().getResources();
    			    	String text = r.getString(R.string.coins_less);
    			    	String anno = r.getString(R.string.anno);
    			    	String down = r.getString(R.string.go_dowm_load);
    			    	
    					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    			        builder.setTitle(anno);
    			        builder.setMessage(text);
    			        builder.setPositiveButton(down, new PopDialogListener(Seti.this));
    			        builder.create().show();
    			        break;
    				}
    			}
    			
    			String local_ip = getLocalIp();
    			// An empty result means no usable address; the failure text is shown and
    			// serverRunning stays false, so the next click tries again.
    			if(local_ip.equals("")){
    				ipView.setText(getContext().getResources().getString(R.string.failure));
    			}else{
    				ipView.setText("http://" + local_ip + ":8089");
    				iconView.setImageResource(R.drawable.end);
    				serverRunning = true;    				
    				new PrimaryServerThread(this).start();
    				findViewById(R.id.info).setVisibility(View.VISIBLE);
    			}
    			ipView.setVisibility(View.VISIBLE);
    		}else{
    			// Stopping resets the icon and hides the info and address views; the server is
    			// stopped only if one has been set.
    			iconView.setImageResource(R.drawable.start);
    			serverRunning = false;
    			findViewById(R.id.info).setVisibility(View.GONE);
    			ipView.setVisibility(View.GONE);
    			if(server != null){
					try {
						server.stop();
					} catch (IOException e) {
					
						e.printStackTrace();
					}
				}
    		}			    		
    		break;
    	case R.id.ac_app:
    		// ac_app needs 40 points. Below that, a show_text message carrying coins_less goes to
    		// the activity handler; otherwise the view id itself is posted and 40 points are
    		// spent.
    		if(YoumiPointsManager.queryPoints(getContext())<40){
    			Message message = Message.obtain();
    			message.what = R.string.show_text;
    			message.arg1 = R.string.coins_less;
    			TransferActivity.handler.sendMessage(message);
    		}else{
    			TransferActivity.handler.sendEmptyMessage(viewId);
    			YoumiPointsManager.spendPoints(getContext(), 40);
    		}
    		break;

    	}
    }
    /**
     * Returns the first non-loopback address made only of digits and dots, which keeps IPv4 text
     * and skips forms containing ':' or '%'. Any exception or no match yields "".
     */
    private static String getLocalIp() {
		try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        // 只接受由数字和点组成的地址
                        boolean numeric = true;
                        for(int i=0; i< ipaddress.length(); i++) {
                               char s1 = ipaddress.charAt(i);
                               if((s1 < '0' || s1 >'9') && s1!='.'){
                                      numeric = false;
                                      break;
                               }
                               
                        }
                        if(numeric)
                               return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {
            
        } catch (Exception e) {
        }
        return "";
    }
    
    /**
	 * 处理后退事件
	 */
	public final boolean handleBack() {
    	// Back is consumed only on the second page, where it triggers the same scroll as the
    	// seti_back button.
    	if(scrollState == 1){
    		handleAction(R.id.seti_back);
    		return true;
    	}
		return false;
	}

	public final void restartServer(){
    	// Runs only if the toggle was on.
    	if(serverRunning) new SecondaryServerThread(this).start();
    }
    
    public final void stopServer(){
    	if(server != null){
    		try {
				server.stop();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
    	}
    }
    
	@Override
	public void computeScroll() {
		// Keeps scrolling and requesting redraws until the scroller reports the animation
		// finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
    }
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		// Never intercepts, so clicks reach the child buttons.
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Consumes every touch that reaches this view.
		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for(int i=0; i<count; i++){
			final View child = getChildAt(i);
			// Children sit in one row one page apart; with width 320, child 1 spans x 320 to 640,
			// the page that the announce scroll reveals.
			child.layout(childLeft, 0, childLeft+itemWidth, itemHeight);
			childLeft += itemWidth;
			switch(i){
			case 2:
				child.setBackgroundColor(Color.LTGRAY);
			}
		}
		// Runs on every layout pass and attaches a fresh listener each time; all six ids must
		// exist among the children or findViewById returns null.
		ViewClickListener listener = new ViewClickListener(this);
		findViewById(R.id.pop).setOnClickListener(listener);
		findViewById(R.id.kankan).setOnClickListener(listener);
		findViewById(R.id.seti_back).setOnClickListener(listener);
		findViewById(R.id.bt).setOnClickListener(listener);
		findViewById(R.id.announce).setOnClickListener(listener);
		findViewById(R.id.ac_app).setOnClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		final int childwidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
		final int childheightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		final int count = getChildCount();
		for(int i=0; i<count; i++){
			getChildAt(i).measure(childwidthSpec, childheightSpec);
		}
		// The width is itemWidth times the child count, or one item width when there are no
		// children; the height is one page.
		setMeasuredDimension(itemWidth*(count==0? 1:count), itemHeight);
		// An offerState of 5 hides both the offers and ac_app buttons; any negative state hides
		// only ac_app.
		if(TransferActivity.offerState == 5){
			findViewById(R.id.pop).setVisibility(View.GONE);
			findViewById(R.id.ac_app).setVisibility(View.GONE);
		}else if(TransferActivity.offerState < 0){
			findViewById(R.id.ac_app).setVisibility(View.GONE);
		}
	}
    
	
	
}
