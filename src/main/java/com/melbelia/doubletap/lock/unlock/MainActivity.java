/*
 * Runs the settings screen for the double-tap lock and unlock switches. A switch can only stay on
 * while the device admin (MyAdminReceiver) is active and StatsUtils.IsUsageStatsRequired returns
 * false. Turning a switch on records it in pendingSwitch and calls NaviagtionCheck. That call
 * opens the admin request (111) and/or the usage-access settings screen (222). When they return,
 * onActivityResult runs the check again, and once both conditions hold it saves the switch's flag
 * through SharedPrefsClass and calls sync_Status, which redraws both switches and starts
 * DoubleTapLockService if the lock flag is set. The screen also offers rate, share, feedback and
 * admin-removal rows, a banner and interstitial ad, and a rating prompt counted across back
 * presses.
 */
package com.melbelia.doubletap.lock.unlock;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

public class MainActivity extends Activity implements View.OnClickListener{
	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	/**
	 * Cached results of the two checks. init and NaviagtionCheck refresh them; sync_Status reads
	 * its own fresh copies instead.
	 */
	private boolean isAdmin = false,is_usage_stats=false;
	private RelativeLayout rel_screen_off,rel_screen_on,rel_feedback,rel_rate,rel_share,rel_uninstall;
	private ImageView im_feedback, im_rate,im_share;
	/**
	 * These are static, so they hold the switches of the most recently created MainActivity.
	 */
	public	static Switch screen_off;
	public	 static Switch  screen_on;
	private TextView txt_header;
	private TextView tv_feed,tv_rate,tv_screen_off,tv_screen_on,tv_share,tv_uninstall;
	private Typeface Font_Medium, Font_Regular;
	private static boolean activityOnTop=false;
	RelativeLayout rel_ads;
	AdView adView;
	InterstitialAd miInterstitialAd;
	AdRequest bannerAdRequest,interstitialAdRequest;
	/**
	 * Records which switch started the permission flow: 1 for screen_off, 2 for screen_on, -1 for
	 * none. It survives the trip to a settings screen and is reset in sync_Status.
	 */
	int pendingSwitch = -1;
	/**
	 * Copy of the stored back-press counter, which onBackPressed reloads on every press.
	 */
	int	shareCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		init();
			
	}
	private void init() {
		rel_screen_off = findViewById(R.id.rel1);
		rel_screen_on = findViewById(R.id.rel_off1);
		rel_feedback = findViewById(R.id.rel_feedback);
		rel_rate = findViewById(R.id.rel_rate);
		rel_share=findViewById(R.id.rel_share);
		rel_uninstall=findViewById(R.id.rel_uninstall);
		txt_header = findViewById(R.id.hometitletxt);
		tv_feed=findViewById(R.id.txt_feed);
		tv_rate=findViewById(R.id.rate_txt);
		tv_screen_off=findViewById(R.id.screen_off_txt);
		tv_screen_on=findViewById(R.id.screen_on_txt);
		tv_share=findViewById(R.id.txt_share);
		tv_uninstall=findViewById(R.id.txt_uninstall);
		rel_ads=findViewById(R.id.adsLayout);
		// The banner enters the layout only after an ad has loaded, so the ad area stays empty if
		// loading fails.
		adView= new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Clearing the container first stops a second onAdLoaded from adding adView again
				// while it already has this parent, which Android rejects.
				rel_ads.removeAllViews();
				rel_ads.addView(adView);
			};
		});
		bannerAdRequest=new AdRequest.Builder().build();
		adView.loadAd(bannerAdRequest);
		// The interstitial is requested here. The dialogs later show it only if it has finished
		// loading by then.
		miInterstitialAd = new InterstitialAd(this);
		miInterstitialAd.setAdUnitId(SharedPrefsClass.AD_Intestirial);
		interstitialAdRequest=new AdRequest.Builder().build();
		miInterstitialAd.loadAd(interstitialAdRequest);
		mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Identifies the admin receiver that every isAdminActive check, the admin request and
		// removeActiveAdmin refer to.
		mComponentName = new ComponentName(this, MyAdminReceiver.class);
		Font_Medium = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
		Font_Regular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
		tv_feed.setTypeface(Font_Regular);
		tv_rate.setTypeface(Font_Regular);
		tv_screen_off.setTypeface(Font_Regular);
		tv_screen_on.setTypeface(Font_Regular);
		tv_share.setTypeface(Font_Regular);
		tv_uninstall.setTypeface(Font_Regular);
		txt_header.setTypeface(Font_Regular);
		screen_off=findViewById(R.id.screen_off_switch);
		screen_on=findViewById(R.id.screen_on_switch);
	             isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
			     is_usage_stats = StatsUtils.IsUsageStatsRequired(this);
	   	        // The stored flags count only while both permissions hold. Otherwise they are
	   	        // cleared and the service is stopped, so a revoked permission turns both switches
	   	        // off on the next launch.
	   	        if(isAdmin && !is_usage_stats)
		       	{
		        	
	   	        	if(SharedPrefsClass.getTapServiceLockStatus(this))
	   	        	{
	   	        		screen_off.setChecked(true);
		                startService(new Intent(this, DoubleTapLockService.class));
	   	        	}
	   	        	else
	   	        	{
	   	        		screen_off.setChecked(false);
	   	        	}
	   	        	if(SharedPrefsClass.getTapServiceUnLockStatus(this))
	   	        	{
	   	        		screen_on.setChecked(true);
	   	        	}
	   	        	else
	   	        	{
	   	        		screen_on.setChecked(false);
	   	        	}
		       	}
	   	        else
	   	        {
	  	        	SharedPrefsClass.setTapServiceLockStatus(this, false);
	  	        	SharedPrefsClass.setTapServiceUnLockStatus(this, false);
	  	        	stopService(new Intent(MainActivity.this, DoubleTapLockService.class));
	  	        	screen_off.setChecked(false);
	  	        	screen_on.setChecked(false);
	   	        	
	   	        }
	   	        
		// The switch listeners are attached only after the initial setChecked calls, so restoring
		// the saved state here does not start the permission flow.
		rel_rate.setOnClickListener(this);
		rel_feedback.setOnClickListener(this);
		rel_share.setOnClickListener(this);
		rel_uninstall.setOnClickListener(this);
		// Android also calls this listener when code calls setChecked, so unchecking from code
		// clears the stored unlock flag as well.
		screen_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					 {
					 pendingSwitch=2;
			        NaviagtionCheck();
			        
				 }
                 else
                 {
                	 // Only the flag is cleared here. No service is stopped.
                	 SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, false);
  	                  
                 }
			}
		});
		screen_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
				 {
					pendingSwitch=1;
			        NaviagtionCheck();
				 }
                else
                {
  	                // Only the lock flag is cleared. DoubleTapLockService is not stopped by this
  	                // branch.
  	                SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, false);
                }
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// 111 is the device-admin request and 222 the usage-access screen, both launched from
		// NaviagtionCheck. An OK admin result, or usage access that now holds (its screen never
		// returns OK), re-runs the check, so the other permission is asked for or the flag is saved.
		if (requestCode == 111) {
	            // A granted admin re-runs NaviagtionCheck, which may still open the usage-access
	            // screen before any flag is saved.
	            if (resultCode == Activity.RESULT_OK) {
	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.admin_active), Toast.LENGTH_SHORT).show();
	                enable_Status();
	            } else {
	            	// A refused admin request resets both features. The setChecked(false) calls
	            	// also fire the listeners, which write false again.
	            	SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, false);
    	        	SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, false);
    	            screen_off.setChecked(false);
    	            screen_on.setChecked(false) ;
	            }
	        }
		// The result code is ignored here. Access is judged by asking StatsUtils again.
		if (requestCode == 222) {
	            if (!StatsUtils.IsUsageStatsRequired(this)) {
	                enable_Status();

	            } else {
	            	SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, false);
  	                SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, false);
    	            
    	            screen_off.setChecked(false);
    	            screen_on.setChecked(false) ;
	            }
	        }
	}
	void enable_Status()
	{
		 NaviagtionCheck();
	}
	/**
	 * Refreshes both checks, then asks for whatever is missing. If both are missing, both screens
	 * are started in the same call. Only when admin is active and usage access is not required
	 * does it save the pending switch's flag and sync the UI.
	 */
	private void NaviagtionCheck() {
		  isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
 	     is_usage_stats = StatsUtils.IsUsageStatsRequired(this);
 	     
        if (!isAdmin) {

                 Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                 intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
                 intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.description));
                 startActivityForResult(intent, 111);

        } 
        if(is_usage_stats)
        {
      	   startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 222);
        }
         if(isAdmin && !is_usage_stats)
        {
        	 // Any other pendingSwitch value saves no flag, so a re-check with no pending switch only syncs
        	 // the UI.
        	 if(pendingSwitch==2)
        	 {
        		 SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, true);
        	 }
        	 else if(pendingSwitch==1)
        	 {
        		 SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, true);
        	 }
	         sync_Status();
        }
	}
	/**
	 * Brings both switches and the service in line with the current permissions and stored flags,
	 * then clears pendingSwitch so a later re-check saves nothing.
	 */
	void sync_Status()
	{
		  boolean isAdmin1 = mDevicePolicyManager.isAdminActive(mComponentName);
		    boolean is_usage_stats1 = StatsUtils.IsUsageStatsRequired(MainActivity.this);
	        
	        if(isAdmin1 && !is_usage_stats1)
	       	{
	       	
	        	if(SharedPrefsClass.getTapServiceLockStatus(MainActivity.this))
	        	{
	        		screen_off.setChecked(true);
	                // Only the lock flag starts DoubleTapLockService. The unlock flag only sets
	                // its switch.
	                startService(new Intent(MainActivity.this, DoubleTapLockService.class));
	        	}
	        	else
	        	{
	        		screen_off.setChecked(false);
	        	}
	        	if(SharedPrefsClass.getTapServiceUnLockStatus(MainActivity.this))
	        	{
	        		screen_on.setChecked(true);
	        	}
	        	else
	        	{
	        		screen_on.setChecked(false);
	        	}
	       	}
	        else
	        {
	       	// Without both permissions, both flags are forced off. The setChecked(false) calls
	       	// fire the listeners, which clear the flags once more.
	       	SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, false);
	       	SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, false);
	       	stopService(new Intent(MainActivity.this, DoubleTapLockService.class));
	       	screen_off.setChecked(false);
	       	screen_on.setChecked(false);
	        	 
	        }
	        pendingSwitch=-1;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rel_rate:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.melbelia.doubletap.lock.unlock&hl=en"));
			startActivity(intent);
			// Marking the app rated here also stops onBackPressed from showing the rating prompt.
			SharedPrefsClass.setAppRateStatus(MainActivity.this, true);
			break;
		case R.id.rel_feedback:
			SendEmail();

			break;
		case R.id.rel_share:	
			Intent intentt = new Intent(Intent.ACTION_SEND);
			intentt.setType("text/plain");
			intentt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// The shared text is the app name followed by the store link.
			intentt.putExtra(Intent.EXTRA_TEXT, "Checkout "+getResources().getString(R.string.app_name)+" app:"+"https://play.google.com/store/apps/details?id=com.melbelia.doubletap.lock.unlock&hl=en");
			startActivity(Intent.createChooser(intentt, getResources().getString(R.string.how_share)));
			break;
		case R.id.rel_uninstall:
			show_PopUp_UpgraePackage(MainActivity.this);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens an email chooser whose subject carries the Android release, the matching VERSION_CODES
	 * name with its SDK number, and the app version name.
	 */
	private void SendEmail() {
		Intent send = new Intent(Intent.ACTION_SENDTO);
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionName is read from the PackageInfo fetched just above.
		String Appversion=pInfo.versionName;
		StringBuilder builder = new StringBuilder();

		builder.append("android" + " : " + Build.VERSION.RELEASE);

		// Look up the version code name matching the running SDK level
		Field[] fields = Build.VERSION_CODES.class.getFields();
		// Scans every public constant of Build.VERSION_CODES and appends the name of any whose
		// value equals the running SDK_INT. For example, with SDK_INT 29 the field worth 29 is
		// appended as " , NAME , sdk=29".
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				// These fields are static, so getInt ignores the object passed in. If reading
				// fails, fieldValue stays -1, which never matches SDK_INT.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (fieldValue == Build.VERSION.SDK_INT) {
				builder.append(" , " + fieldName + " , ");
				builder.append("sdk=").append(fieldValue);
			}
		}

		builder.append(" ; "+"App Version : " + Appversion);
		// Encoding the subject keeps spaces, commas and semicolons from breaking the mailto URI.
		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
		String uriText = "mailto:" + Uri.encode("support@example.com") + "?subject=" +

				Uri.encode(builder.toString());
		Uri uri = Uri.parse(uriText);

		send.setData(uri);
		startActivity(Intent.createChooser(send, "Send mail..."));
	}
	// Asks for confirmation, then removes device admin and turns both features off
	private void  show_PopUp_UpgraePackage(Context mcontext){
		try {
			// The visible display frame sizes the dialog. For example, a frame 1080 px wide gives
			// a dialog 972 px wide.
			Rect displayRectangle = new Rect();
			Window window = ((Activity) mcontext).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			final Dialog customDialog = new Dialog(mcontext);
			customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			customDialog.setCancelable(true);
			View view = LayoutInflater.from(mcontext).inflate(R.layout.upgrade_account_popup, null);
			TextView tv_upgrade_account = view.findViewById(R.id.tv_upgrade_account);
			TextView btn_cancel = view.findViewById(R.id.btn_cancel);
			TextView btn_upgrade = view.findViewById(R.id.btn_upgrade);
			LinearLayout buttons_layout = view.findViewById(R.id.buttons_layout);
			buttons_layout.setPadding(20, 0, 20, 25);
			btn_cancel.setTypeface(Font_Medium);
			btn_upgrade.setTypeface(Font_Medium);
			tv_upgrade_account.setTypeface(Font_Regular);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	               customDialog.dismiss();
				}
			});
			btn_upgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show runs only if an interstitial is already loaded. Admin removal goes
					// ahead either way.
					miInterstitialAd.loadAd(interstitialAdRequest);
					if (miInterstitialAd.isLoaded()) {
						miInterstitialAd.show();
					}

					// After removing the admin, both flags are cleared and the service is stopped,
					// so the next sync or launch finds both features off.
					mDevicePolicyManager.removeActiveAdmin(mComponentName);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.disableadmin), Toast.LENGTH_SHORT).show();
					SharedPrefsClass.setTapServiceLockStatus(MainActivity.this, false);
					SharedPrefsClass.setTapServiceUnLockStatus(MainActivity.this, false);
					stopService(new Intent(MainActivity.this, DoubleTapLockService.class));
					
					// Unchecking fires the switch listeners, which store false again.
					screen_off.setChecked(false);
			        screen_on.setChecked(false);
					customDialog.dismiss();

				}
			});
			customDialog.setContentView(view);
			customDialog.getWindow().setLayout((int)(displayRectangle.width() * 0.9), LayoutParams.WRAP_CONTENT);
			customDialog.show();
		} catch (Exception e){}
	}
	// Every sixth back press shows a rating prompt until the app has been rated
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
			 // The counter runs 0 to 5 across presses. Presses at counts 0–4 store the next value
			 // and exit, so the press that finds 5 (the sixth) shows the prompt.
			 boolean isShared=SharedPrefsClass.getAppRateStatus(MainActivity.this);
			 shareCount=SharedPrefsClass.getAppRateCount(MainActivity.this);
			 
			if(shareCount==5)
			{
				// If the app is already rated, a count of 5 just exits without changing the count,
				// so the count stays at 5 from then on.
				if(!isShared) 
	            {
	            Rect displayRectangle = new Rect();
	            Window window = getWindow();
	             window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	            final Dialog customDialog = new Dialog(this);
	        	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        	customDialog.setCancelable(true);
	        	View view = LayoutInflater.from(this).inflate(R.layout.upgrade_account_popup, null);
	         	TextView tv_upgrade_account = view.findViewById(R.id.tv_upgrade_account);
	        	TextView btn_cancel = view.findViewById(R.id.btn_cancel);
	    		TextView btn_upgrade = view.findViewById(R.id.btn_upgrade);
	    		btn_cancel.setText(getResources().getString(R.string.Quit));
	    		btn_upgrade.setText(getResources().getString(R.string.RateUs));
	    		tv_upgrade_account.setText(getResources().getString(R.string.ratetxt1));
	    		LinearLayout buttons_layout = view.findViewById(R.id.buttons_layout);
	    		buttons_layout.setPadding(20, 0, 20, 25);
	    		btn_cancel.setTypeface(Font_Medium);
			    btn_upgrade.setTypeface(Font_Medium);
		    	tv_upgrade_account.setTypeface(Font_Regular);
	    		btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	               customDialog.dismiss();
				     // Quit moves the count from 5 to 6, which wraps to 0, so the cycle starts
				     // over before the activity finishes.
				     shareCount=shareCount+1;
				     if(shareCount>5){
				    	 shareCount=0; 
				     }
				    SharedPrefsClass.setAppRateCount(MainActivity.this,shareCount);
				    miInterstitialAd.loadAd(interstitialAdRequest);
				    if (miInterstitialAd.isLoaded()) {
				    miInterstitialAd.show();
				    }
					finish();
		    		}
			    });
		    		// Rate Us opens the store, marks the app rated and closes the dialog without
		    		// finishing or changing the count. Cancelling the dialog by back or outside
		    		// touch also leaves the count at 5, so the next back press shows it again.
		    		btn_upgrade.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					      Intent intent = new Intent(Intent.ACTION_VIEW);
					      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.melbelia.doubletap.lock.unlock&hl=en"));
					      startActivity(intent);
					      SharedPrefsClass.setAppRateStatus(MainActivity.this, true);
					      customDialog.dismiss();
					
							}
						});
					customDialog.setContentView(view);
					customDialog.getWindow().setLayout((int)(displayRectangle.width() * 0.9), LayoutParams.WRAP_CONTENT);
					customDialog.show();
					}
				else
				{
					finish();
				}
			}
			else
			{
				// Wrapping above 5 keeps the stored count in 0..5. For example, 4 becomes 5 here
				// and is saved, so the next press takes the prompt branch.
				shareCount++;
				if(shareCount>5){
			    	 shareCount=0; 
			     }
			    SharedPrefsClass.setAppRateCount(MainActivity.this,shareCount);
				finish();
			}
		   
	}
	@Override
	public void onPause() {
	    super.onPause();
	    // The banner follows the activity lifecycle through pause, resume and destroy.
	    adView.pause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    adView.resume();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    adView.destroy();
	}
}
