/*
 * Runs the in-call screen for calls placed or answered through the UCSCall API. It reads the
 * target number and the call direction from the launching intent. It then either rings for an
 * incoming call or shows a loading animation and broadcasts a dial request, and afterwards reacts
 * to numbered call-progress messages in handleBaseMessage. Buttons drive answer, hang-up, mute,
 * speaker, the DTMF keypad and callback, and callState decides what the right button does. Ending
 * paths set callEnded and store at most one call-log entry, guarded by callRecordSaved. The screen
 * holds a wake lock, disables the keyguard and ends system calls that ring meanwhile; onDestroy
 * undoes all of these.
 */
package com.zalrara.softphone;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.cz.jhtx.R;
import com.gl.functions.ad.AdData;
import com.gl.functions.ad.AdDataView;
import com.gl.functions.ad.AdManager;
import com.zalrara.base.activity.VsBaseActivity;
import com.zalrara.base.application.VsApplication;
import com.zalrara.base.config.GlobalVariables;
import com.zalrara.base.config.UserConfig;
import com.zalrara.base.item.CallRecord;
import com.zalrara.base.service.VsCallNotificationService;
import com.zalrara.base.util.CallDataManager;
import com.zalrara.base.util.Logger;
import com.zalrara.base.util.PhoneLocation;
import com.zalrara.base.util.Utils;
import com.zalrara.netphone.SplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;
import com.yzx.service.ConnectionControllerService;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.event.EventRegistry;
import org.json.JSONObject;

/**
 * Both sensor callbacks have empty bodies, so sensor events change nothing here. Every button
 * click is routed to the single onClick below.
 */
public class SoftCallActivity extends VsBaseActivity implements
		SensorEventListener, View.OnClickListener {

	private ImageView avatarView;
	private ImageView choiceImage;
	
	
	private ImageButton keypadButton;

	private TextView calledPhoneView;

	private TextView localView;
	private TextView callNameView;
	TextView callTimeView;
	private TextView callStateView;
	private Button leftButton;
	private Button rightButton;
	private LinearLayout buttonLayout;

	private LinearLayout choiceLayout;
	private EditText dialInput;
	private RelativeLayout keypadLayout;
	private ImageButton voiceButton;
	private ImageButton speakerButton;
	/**
	 * Number shown on screen and written to the call log. When the intent has extras, a missing
	 * called_num becomes an empty string, so later length and equals calls do not see null.
	 */
	private String calledNumber;
	/**
	 * Falls back to calledNumber in onCreate when empty, so the log entry and the missed-call
	 * notification still carry text.
	 */
	private String calledName = null;

	/**
	 * Location text for the number. It comes from the local_name extra, or from PhoneLocation when
	 * that extra is empty.
	 */
	private String localName;
	AdDataView adView;
	LinearLayout contactInfoLayout;

	private String costText; 
	private ImageButton contactsButton;
	

	/**
	 * Created in onCreate on the main thread. showStatus posts through it, so status updates run
	 * on that thread in the order they were posted.
	 */
	private Handler uiHandler;



	private AudioManager audioManager;
	private Vibrator vibrator;
	/**
	 * Created lazily by playRingtone; resetAudio stops it, releases it and sets it back to null.
	 */
	private MediaPlayer mediaPlayer;

	private TelephonyManager telephonyManager;
	private CallStateListener phoneStateListener;
	private PowerManager.WakeLock wakeLock;
	private String callbackPath;
	/**
	 * Raw called_num extra, used for the dial broadcast and the show-notification broadcast.
	 * Unlike calledNumber it is not replaced when missing.
	 */
	public String calledNum;
	File callbackFile; 
	ImageView loadingImage1;
	ImageView loadingImage2;
	ImageView loadingImage3;
	ImageView loadingImage4;

	private LinearLayout loadingLayout;

	private final String TAG="SoftCallActivity";
	
	private KeyguardManager keyguardManager = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;
   
	/**
	 * Parsed once at construction from the legacy string field Build.VERSION.SDK.
	 */
	public int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
	
	private final char keyCharE = 'e';
	private final char keyCharN = 'n';
	private final char keyChar3 = '3';
	private final char keyChar2 = '2';
	private final char keyCharUnit= 'ǹ';
	private final char keyCharG = 'g';
	
	/**
	 * The activity itself, captured at field initialization.
	 */
	private Context context = SoftCallActivity.this;
	
	/**
	 * True when the screen offers a call to be answered. It selects ringing in onCreate, direction
	 * "1" in the log, and it turns off the ad layout through isAdReady.
	 */
	public boolean inCall = false;
	/**
	 * 0 plays a ringback tone and dials calledNum; 1 looks up a client id first. Other values
	 * reach neither status branch in onCreate.
	 */
	int callType=0;

	private String callId = null;
	private int retryCount = 0;
	private String[] numbers = null;
	/**
	 * True while the DTMF keypad is visible. The keypad button passes this flag to updateCallView,
	 * so each press toggles the view.
	 */
	private boolean keypadShown = false;
	/**
	 * Passed to saveCallRecord as the duration in seconds; onCreate resets it to 0.
	 */
	long callStartTime = 0L;
	
    private final char keyCharL='l';
	private final char keyCharO='o';
	private final char keyCharP='p';
	private final char keyCharM='m';
	private final char keyCharQ='q';
	private final char keyCharR='r';
	private final char keyCharS='s';
	private final char keyCharT='t';
	private final char keyCharU='u';
	private final char keyCharW='w';

	private final char keyCharCtl1=(char)130;
	private final char keyCharCtl2=(char)131;
	private final char keyCharCtl3=(char)132;
	private final char keyCharCtl4=(char)133;
	private final char keyCharCtl5=(char)134;
	private final char keyCharCtl6=(char)135;
	/**
	 * Set by hangUp and by the terminal handler cases. onStop reads it to skip the
	 * show-notification broadcast once the call is over.
	 */
	private boolean callEnded = false;

	/**
	 * Makes saveCallRecord write once. For example, cases 119 and 135 save and then call hangUp,
	 * whose second save does nothing.
	 */
	private boolean callRecordSaved = false;
	/**
	 * 0 means call controls, 1 means keypad, 2 means the ended prompt from showCallEnded. The
	 * right button's action is chosen from this value.
	 */
	int callState = 0;
	Animation loadingAnim1 = null;
	Animation loadingAnim2 = null;
	Animation loadingAnim3 = null;
	Animation loadingAnim4 = null;
	/**
	 * Controls whether clearing the DTMF input brings the avatar back.
	 */
	private boolean avatarShown = false;
	/**
	 * Last timer text from message 50. In case 111, a null value on an incoming call means no
	 * timer ever arrived, which triggers the missed-call notification.
	 */
	private String timerText = null;
	

	
	/**
	 * Turns a duration in seconds into display text, picks the direction and type, computes a cost
	 * and saves the entry through CallDataManager. Calls to 8801 are not logged. Because
	 * callRecordSaved is set only inside that branch, repeated calls for 8801 keep writing
	 * nothing.
	 */
	private void saveCallRecord(long callCostTime) {
		 if (!callRecordSaved) {  
	     	 Logger.debug(TAG,"增加一条通话记录");
	     	 
	         // Going through String and Integer.parseInt throws NumberFormatException when the
	         // long is outside the int range.
	         int callDurationTime = Integer.parseInt(String.valueOf(callCostTime));
	         
	         if (!calledNumber.equals("8801")) {
	             CallRecord callRecord = new CallRecord();
		         callRecord.callName = calledName;    
		         callRecord.callNumber = calledNumber;	        	
		         callRecord.localName = localName;    		        
		         callRecord.callTime = System.currentTimeMillis();
		         
			     int hour = 0;
			     int minute = 0;
			     int second = 0 ;
			     // From one hour up, the seconds are split into hours, minutes and seconds. For
			     // example, 3725 s gives hour 1, remainder 125, minute 2, second 5.
			     if(callDurationTime >= 3600){
			    	 hour = callDurationTime / 3600;
			    	 int remain = callDurationTime % 3600;
			    	 if(remain != 0){
			    		 if(remain >= 60){
			    			 minute = remain / 60;
			    			 remain = remain % 60;
			    			 if(remain != 0){
			    				 second = remain;
			    			 }
			    		 }else{
			    			 second = remain;
			    		 }
			    	 }
			     }else{
			    	 // Below one hour the split is minutes and seconds. For example, 125 s gives
			    	 // minute 2 and second 5.
			    	 minute = callDurationTime / 60;
			    	 if(callDurationTime % 60 != 0){
			    		 second = callDurationTime % 60;
			    	 }
			     }
			     
			     // Three formats. From 1 to 9 hours the text is zero-padded, as in "01:02:05".
			     // With zero hours the text is minutes and seconds with Chinese unit marks, as in
			     // "02分05秒". From 10 hours the hour is left unpadded, as in "10:00:00".
			     if(hour < 10){
			    	 if(hour > 0){
			    		 callRecord.callDuration = "0"+hour+":"+(minute<10?"0"+minute:minute)+":"+(second<10?"0"+second:second);
			    	 }else{
			    		 callRecord.callDuration = (minute<10?"0"+minute:minute)+"分"+(second<10?"0"+second:second)+"秒";
			    	 }
			     }else{
			    	 callRecord.callDuration = hour+":"+(minute<10?"0"+minute:minute)+":"+(second<10?"0"+second:second);
			     
			     }
		         
		         // Incoming calls are always direction "1" with type 3. Outgoing calls are
		         // direction "2", and callType 0 or 1 maps to record type 0 or 3. Any other
		         // callType leaves the record's default type.
		         if(inCall){
		        	 callRecord.callDirection="1";
		        	 callRecord.callType = 3;
		         }else{
		        	 callRecord.callDirection="2";
		        	 if(callType==0){
		        		 callRecord.callType = 0;
		        	 }else if(callType==1){
		        		 callRecord.callType = 3;
		        	 }
		        	 
		         }
		         
		         // Cost is whole hours plus one, times 0.31, with integer division on the long.
		         // For example, 0 s gives 1×0.31 = "0.31", 3599 s also gives "0.31", and 3700 s
		         // gives 2×0.31 = "0.62".
		         DecimalFormat df = new DecimalFormat("##0.00");
		 	     double costs = (int)(callCostTime/60/60 +1)*0.31;
		 	     costText = df.format(costs);
		 	     callRecord.callCost = costText;
		 	     CallDataManager.getInstance().saveCallLog(activity,callRecord);
	
		         callRecordSaved = true;	
	         }
	     }
	}
	      
	/** 更新UI界面 */
	private void updateCallView(boolean showCallControls) {
		// true restores the call controls, sets callState to 0 and clears the DTMF input. false
		// shows the keypad, sets callState to 1 and hides the name block, avatar and ad.
		if (showCallControls) {
			keypadShown = false;
			callState = 0;
			localView.setVisibility(View.VISIBLE);
			avatarView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			
				buttonLayout.setVisibility(View.VISIBLE);
			dialInput.setVisibility(View.GONE);
			keypadLayout.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);
			calledPhoneView.setVisibility(View.VISIBLE);
			dialInput.setText("");
			// In the ad layout, pushes the contact block down by 0.442 of the screen width less
			// the status bar. This is the same offset as the slide animation in onCreate, so the
			// block stays below the ad.
			if(this.isAdReady()){
				contactInfoLayout.setPadding(0,(int)(GlobalVariables.screenWidth*0.442-Utils.getStatusBarHeight(this)), 0, 0);
			}
		} else {
			keypadShown = true;
			callState = 1;
			buttonLayout.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.vs_callphone_hint_str);
			dialInput.setVisibility(View.VISIBLE);
			keypadLayout.setVisibility(View.VISIBLE);
			adView.setVisibility(View.GONE);
			calledPhoneView.setVisibility(View.GONE);
			avatarView.setVisibility(View.GONE);
			localView.setVisibility(View.GONE);
			contactInfoLayout.setPadding(0,0, 0, 0);
		}
	}

	/**
	 * isInCall plays the offline voice prompt when the call-voice preference is on. notAnswered
	 * picks the call-failed text and hides the state view; otherwise the call-ended text is shown.
	 */
	private void showCallEnded(boolean isInCall, boolean notAnswered) {
		boolean autoCallback = UserConfig.getDataBoolean(activity,
				UserConfig.KEY_CALLBACK_CHOICE, false);
		// With auto-callback off, a choice prompt is shown. The right button becomes a callback
		// button, which hangs up and calls Utils.startCallback when pressed in state 2, and the
		// left button becomes cancel.
		if (!autoCallback) {
			updateCallView(true);
			if (isInCall
					&& UserConfig.getDataBoolean(context,
							UserConfig.KEY_CALL_VOICE, true)) {
				SoundPlayer.getInstance()
						.play(R.raw.vs_nline, false);
			}
			// Set after updateCallView(true), which had just reset callState to 0.
			callState = 2;
			buttonLayout.setVisibility(View.GONE);
			callStateView.setVisibility(View.VISIBLE);
			if(notAnswered){
				showStatus("呼叫失败");
				callStateView.setVisibility(View.GONE);
                
			}else{
				showStatus("通话结束");
                
			}
			
			choiceLayout.setVisibility(View.VISIBLE);

			rightButton.setText(R.string.vs_callphone_sq_call);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setText(R.string.vs_cannel);
			leftButton.setBackgroundResource(R.drawable.vs_call_gray_btn_selecter);

		} else {
			// With auto-callback on, the prompt is skipped: the call hangs up, FirstCallState is
			// cleared, and the callback starts at once.
			hangUp();
			UserConfig.putData(activity, "FirstCallState",
					false);
			Utils.startCallback(calledName, calledNumber,
					localName, activity);
		}
	}

	/** 更新通话状态 */
	final void showStatus(String status) {
		// Posting rather than setting text directly lets handler cases and receivers update the
		// status from uiHandler's thread, in the order they were posted.
		this.uiHandler.post(new StatusUpdateRunnable(this, status));
	}
	
	public static void stopCallRinging(){
		UCSCall.stopCallRinging();
	}
	
	
	/** 铃声播放 */
	private synchronized void playRingtone() {

		// Switches the audio mode to ringtone before the player starts.
		if (this.audioManager != null)
			this.audioManager.setMode(AudioManager.MODE_RINGTONE);
		try {

			// The pattern means no delay, vibrate 1000 ms, pause 1000 ms. Repeat index 1 loops the
			// on/off pair until vibrator.cancel in resetAudio.
			long[] array = { 0, 1000, 1000 };
			if (this.vibrator != null)
				this.vibrator.vibrate(array, 1);
			if (this.mediaPlayer == null) {
				this.mediaPlayer = new MediaPlayer();
			}
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// Uses the ConnectionControllerService instance as the Context for the default
			// ringtone URI. An exception from any step is printed, and vibration that has already
			// started keeps going.
			this.mediaPlayer.setDataSource(ConnectionControllerService.getInstance(), RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			this.mediaPlayer.prepare();
			this.mediaPlayer.setLooping(true);
			this.mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**广告处理 */
	private boolean isAdReady()
	{
		// Ad slot 1003 must be available and the call must not be incoming, so incoming calls
		// never use the ad layout or the ad button icons.
		return  AdManager.getInstance().isAdAvailable(this,1003) && !inCall ;
	
	}

	/**
	 * Removing pending messages 130 to 133 matters. Each of those cases posts the next one, so
	 * without this the dot chain would start again. This needs the four animations loaded in
	 * onCreate.
	 */
	private void stopLoadingAnimation() {
		loadingLayout.setVisibility(View.GONE);
		loadingAnim1.cancel();
		loadingAnim2.cancel();
		loadingAnim3.cancel();
		loadingAnim4.cancel();
		baseHandler.removeMessages(130);
		baseHandler.removeMessages(131);
		baseHandler.removeMessages(132);
		baseHandler.removeMessages(133);
	}

	/**
	 * callEnded is set first, so onStop will not broadcast a show-notification. The record is
	 * saved before the audio is reset. The screen stays up for 1500 ms until CloseCallRunnable
	 * runs.
	 */
	final void hangUp() {
		callEnded = true;
		saveCallRecord(callStartTime);
		resetAudio();
		UCSCall.setSpeakerphone(false);
		UCSCall.hangUp("");
		stopService(new Intent("com.zalrara.callnotification_Service").setPackage(getPackageName()));
		SoundPlayer.getInstance().stop();

        new Handler().postDelayed(new CloseCallRunnable(this), 1500);
	}

	/**
	 * Handles the four CallConstants actions registered in onCreate; onDestroy unregisters it.
	 */
	private BroadcastReceiver callReceiver = new CallBroadcastReceiver(this);
      
	/**
	 * On devices whose brand matches the check, and only while ConnectionControllerService has an
	 * instance, restores the speaker state and the audio mode saved in preferences. It then
	 * releases the player and cancels vibration. It shares its lock with playRingtone, so a
	 * ringtone start and a stop cannot interleave.
	 */
	public final synchronized void resetAudio() {
			// 小米机型需要恢复通话前的音频模式
			if ((Build.BRAND != null)
					&& ((Build.BRAND.contains("Xiaomi")) || (Build.BRAND
							.equals("Xiaomi")))) {
				if (ConnectionControllerService.getInstance() != null) {
					AudioManager restoreAudioManager = this.audioManager;
					if (restoreAudioManager == null)
						restoreAudioManager = (AudioManager) VsApplication.getContext()
								.getSystemService(Context.AUDIO_SERVICE);
					int mediaMode = UserConfig.getDataInt(VsApplication.getContext(),
							"jkey_media_mode");
					UserConfig.getDataInt(VsApplication.getContext(),
							UserConfig.KEY_AUDIO_MODE);
					restoreAudioManager
							.setSpeakerphoneOn(UserConfig.getDataBoolean(
									VsApplication.getContext(),
									UserConfig.KEY_SPEAKER_ON, true));
					restoreAudioManager.setMode(mediaMode);
				}
			}
		try {
			// Nulling the field after release makes the next playRingtone create a fresh player.
			// Exceptions from stop or release are printed.
			if (this.mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.vibrator != null)
			this.vibrator.cancel();
	}

	/**
	 * 重写返回键
	 */
	private long lastBackPressTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second back press within 2000 ms of the first hangs up, and a slower press only shows
        // the hint again. super.onKeyDown is never called.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	long current = System.currentTimeMillis();
			// lastBackPressTime starts at 0, so the first back press always shows the hint.
			if(current - lastBackPressTime > 2000){
				Toast.makeText(this, "再按一下返回键结束通话！", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
        	   hangUp();
			}
        }
		return false;
     }

	@Override
	public void onSensorChanged(SensorEvent event) {
		
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onClick(View v) {
		// Most buttons are guarded by Utils.isFastDoubleClick, so a quick second tap is ignored.
		int id = v.getId();
		switch (id) {
		case R.id.vs_callphone_leftbtn:
			// These globals are cleared before the double-click guard, so even a suppressed second
			// tap clears them.
			GlobalVariables.isCalling = false;
			GlobalVariables.callingNumber = null;
			boolean isquick = Utils.isFastDoubleClick();
			if (!isquick) {
				if (callState == 2) {
					MobclickAgent.onEvent(activity, "Tip_NoonlineCanceled");
				}
				hangUp();
			}
			break;
		case R.id.vs_callphone_rightbtn:
			isquick = Utils.isFastDoubleClick();
			if (!isquick) {
				// In state 0 this answers an incoming call. It registers for events, and
				// resetAudio stops the ringtone and vibration started by playRingtone before
				// UCSCall.answer runs.
				if (callState == 0) {
					Logger.debug("SoftCallActivity", "answerCall(),...");
					GlobalVariables.isCalling = true;
					GlobalVariables.callingNumber = calledNumber;
					EventRegistry.register(this);
					buttonLayout.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.GONE);
					
					resetAudio();
					UCSCall.setSpeakerphone(false);
					UCSCall.answer("");
					Logger.debug("SoftCallActivity", "answerCall(),...over");
				} else if (callState == 1) {
					updateCallView(true);
				} else if (callState == 2) {
					hangUp();
					UserConfig.putData(activity, "FirstCallState",
							false);
					Utils.startCallback(calledName, calledNumber,
							localName, activity);
					          
					MobclickAgent.onEvent(activity, "Tip_NoonlineSavecall");
				}
			}
			break;
		case R.id.vs_callphone_chioce:
			// Flips the auto-callback preference that showCallEnded reads, along with its icon.
			boolean autoCallback = UserConfig.getDataBoolean(
					activity, UserConfig.KEY_CALLBACK_CHOICE,
					false);
			if (autoCallback) {
				choiceImage.setImageResource(R.drawable.vs_small_chioce_false);
				UserConfig.putData(activity, UserConfig.KEY_CALLBACK_CHOICE,
						false);

			} else {

				choiceImage.setImageResource(R.drawable.vs_small_chioce_true);
				UserConfig.putData(activity, UserConfig.KEY_CALLBACK_CHOICE,
						true);

			}
			break;
		case R.id.vs_callphone_voice_btn:
			isquick = Utils.isFastDoubleClick();
			if (!isquick) {
				// The icon is chosen from the state before the toggle: currently muted shows the
				// normal icon, otherwise the pressed icon. The names with a trailing underscore
				// belong to the layout without ads.
				if (UCSCall.isMicMute()) {
					if (isAdReady()) {
						voiceButton
							.setBackgroundResource(R.drawable.vs_callphone_voice);
					} else {
						voiceButton
							.setBackgroundResource(R.drawable.vs_callphone_voice_);
					}
				} else {
					if (isAdReady()) {
						voiceButton
								.setBackgroundResource(R.drawable.vs_callphone_voice_click);
					} else {
						voiceButton
								.setBackgroundResource(R.drawable.vs_callphone_voice_click_);
					}
				}
				boolean isMute = !UCSCall.isMicMute();
				UCSCall.setMicMute(isMute);
				
			}
			break;
		case R.id.vs_callphone_hf_btn:
			isquick = Utils.isFastDoubleClick();
			if (!isquick) {

				// Same pattern as mute: the icon follows the speaker state that the toggle below
				// is about to produce.
				if (UCSCall.isSpeakerphoneOn()) {
					if (isAdReady()) {
						speakerButton
							.setBackgroundResource(R.drawable.vs_callphone_hf);
					} else {
						speakerButton
							.setBackgroundResource(R.drawable.vs_callphone_hf_);
					}

				} else {
					if (isAdReady()) {
						speakerButton
						.setBackgroundResource(R.drawable.vs_callphone_hf_click);
					} else {
						speakerButton
						.setBackgroundResource(R.drawable.vs_callphone_hf_click_);
					}
				}
				boolean isSelect = !UCSCall.isSpeakerphoneOn();
				UCSCall.setSpeakerphone(isSelect);
			}
			break;
		case R.id.vs_callphone_keyboard_btn:
			isquick = Utils.isFastDoubleClick();
			if (!isquick) {
				MobclickAgent.onEvent(activity, "Call_Keypad");
				// Passing keypadShown makes the button a toggle: true goes back to the controls,
				// false opens the keypad.
				updateCallView(keypadShown);
			}
			break;
		case R.id.vs_callphone_contacts_btn:
			isquick = Utils.isFastDoubleClick();
			if (!isquick) {
				MobclickAgent.onEvent(activity, "Call_Contacts");
				
				Utils.openPage("1000", activity, null);
                
				// Opens page "1000" through Utils.openPage and broadcasts jkey_close_user_lead
				// within this package.
				sendBroadcast(new Intent("jkey_close_user_lead").setPackage(this.getPackageName()));
			}
			break;
		case R.id.DTMF_DigitOneButton:
			
			// DTMF code mapping: digits one to nine send 8 to 16, zero sends 7, and the flag and
			// jing buttons send 17 and 18. Each call also gets the input field.
			UCSCall.sendDTMF(this,8, dialInput);
			
			
			break;

		case R.id.DTMF_DigitTwoButton:
	
			UCSCall.sendDTMF(this,9, dialInput);
			
			
			break;

		case R.id.DTMF_DigitThreeButton:
			
			UCSCall.sendDTMF(this,10, dialInput);

			
			break;

		case R.id.DTMF_DigitFourButton:
			UCSCall.sendDTMF(this,11, dialInput);
			
			break;

		case R.id.DTMF_DigitFiveButton:
		
			UCSCall.sendDTMF(this,12, dialInput);
			
			break;

		case R.id.DTMF_DigitSixButton:
			
			UCSCall.sendDTMF(this,13, dialInput);
			
			break;

		case R.id.DTMF_DigitSevenButton:
		
			UCSCall.sendDTMF(this,14, dialInput);
			break;

		case R.id.DTMF_DigitEightButton:
	
			UCSCall.sendDTMF(this,15, dialInput);
			
			break;

		case R.id.DTMF_DigitNineButton:
			
			UCSCall.sendDTMF(this,16,dialInput);
			
			break;
		case R.id.DTMF_DigitFlagButton:
			
			UCSCall.sendDTMF(this,17,dialInput);
			break;
		case R.id.DTMF_DigitZeroButton:
			UCSCall.sendDTMF(this,7, dialInput);
		    break;
		case R.id.DTMF_DigitJingButton:
			UCSCall.sendDTMF(this,18, dialInput);
			break;
		default:
			break;
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("yunzhixun", "oncreate");
		// 新旧版本进入通话界面的判定

		if (getIntent().hasExtra("callType")) {
			// These extras must be read before isAdReady below, because that check depends on
			// inCall.
			callType = getIntent().getIntExtra("callType", 0);
		}
		if (getIntent().hasExtra("inCall")) {
			inCall = getIntent().getBooleanExtra("inCall", false);

		}
		if (getIntent().hasExtra("called_num")) {
			calledNum = getIntent().getStringExtra("called_num");

		}
		
		if(this.isAdReady()){
			setContentView(R.layout.vs_callphone_layout_ad);
		}else{
			setContentView(R.layout.vs_callphone_layout);
		}
		initBaseView();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Resets the shared call flags. isCalling becomes true again on answer, on message 112, or
		// in the NT branch.
		GlobalVariables.isCalling = false;
		GlobalVariables.systemHangUp = false;
		keypadShown = false;
		callRecordSaved = false;
		callStartTime=0;
		uiHandler = new Handler();

		
		adView = (AdDataView)findViewById(R.id.ad_data_view_call_phone);
		// Ad height is 0.422 of the screen width. For example, 1080 px gives (int)455.76 = 455 px.
		adView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,(int)(GlobalVariables.screenWidth*0.422)));
		adView.setVisibility(View.GONE);
		contactInfoLayout = (LinearLayout)findViewById(R.id.contact_info_ll);
		calledPhoneView = (TextView) findViewById(R.id.called_phone);
		loadingLayout = (LinearLayout) findViewById(R.id.vs_callphone_loading_layout);
		loadingImage1 = (ImageView) findViewById(R.id.vs_callphone_loading_01);
		loadingImage2 = (ImageView) findViewById(R.id.vs_callphone_loading_02);
		loadingImage3 = (ImageView) findViewById(R.id.vs_callphone_loading_03);
		loadingImage4 = (ImageView) findViewById(R.id.vs_callphone_loading_04);

		/**控件获取 */
		callNameView = (TextView) findViewById(R.id.vs_callphone_callName);
		
		avatarView = (ImageView) findViewById(R.id.vs_callphone_vs_image);
		localView = (TextView) findViewById(R.id.vs_callphone_local);
		callTimeView = (TextView) findViewById(R.id.vs_callphone_calltime_ad);
		callStateView = (TextView) findViewById(R.id.vs_callphone_callstate);


		voiceButton = (ImageButton) findViewById(R.id.vs_callphone_voice_btn);
		speakerButton = (ImageButton) findViewById(R.id.vs_callphone_hf_btn);
		keypadButton = (ImageButton) findViewById(R.id.vs_callphone_keyboard_btn);
		contactsButton = (ImageButton) findViewById(R.id.vs_callphone_contacts_btn);
		leftButton = (Button) findViewById(R.id.vs_callphone_leftbtn);
		rightButton = (Button) findViewById(R.id.vs_callphone_rightbtn);
		buttonLayout = (LinearLayout) findViewById(R.id.vs_callphone_button_layout);
		choiceLayout = (LinearLayout) findViewById(R.id.vs_callphone_chioce_layout);

		choiceImage = (ImageView) findViewById(R.id.vs_callphone_chioce);

		dialInput = (EditText) findViewById(R.id.vs_callphone_edit);
		keypadLayout = (RelativeLayout) findViewById(R.id.vs_callphone_keyboard_layout);

		voiceButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		keypadButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		choiceImage.setOnClickListener(this);
		

		dialInput.addTextChangedListener(new InputTextWatcher());

		// Four separate instances of the same resource let each dot run and be cancelled on its
		// own.
		loadingAnim1 = AnimationUtils.loadAnimation(this,R.anim.vs_callphone_scale);
		loadingAnim2 = AnimationUtils.loadAnimation(this,R.anim.vs_callphone_scale);
		loadingAnim3 = AnimationUtils.loadAnimation(this,R.anim.vs_callphone_scale);
		loadingAnim4 = AnimationUtils.loadAnimation(this,R.anim.vs_callphone_scale);

		if(isAdReady()){
			// Picks one of five ad entries, index 0 to 4. With data, the contact block slides down
			// over 300 ms by 0.442 of the width less the status bar; for example, 1080 px and a 60
			// px bar give (int)417.36 = 417. AdShowAnimationListener then gets the ad.
			Random random=new Random();
			int num=random.nextInt(5);
			AdData adData =AdManager.getInstance().getAdData(this,1003, num);
			if(adData!=null)
			{
				Animation adShowAnim=new TranslateAnimation(0, 0,0, 
						(int)(GlobalVariables.screenWidth*0.442-Utils.getStatusBarHeight(this)));
				adShowAnim.setDuration(300);
				adShowAnim.setAnimationListener(new AdShowAnimationListener(this, adData));
				contactInfoLayout.startAnimation(adShowAnim);
			}else{
				adView.setVisibility(View.GONE);
			}
		}else{
			adView.setVisibility(View.VISIBLE);	
		}
		
		
		try {
			// Only builds the path and the File object. Nothing is read or written here.
			callbackPath = UserConfig.DATA_PATH+"/callback.txt";
			callbackFile = new File(callbackPath);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registered before the NT branch below rebroadcasts ACTION_CALL_STATE, so that broadcast
		// reaches callReceiver.
		IntentFilter callFilter = new IntentFilter();
		callFilter.addAction(CallConstants.ACTION_CALL_STATE);
		callFilter.addAction(CallConstants.ACTION_CALL_MESSAGE);
		callFilter.addAction(CallConstants.ACTION_CALL_EVENT);
		callFilter.addAction(CallConstants.ACTION_CALL_NOTIFY);

		registerReceiver(callReceiver, callFilter);

		// Watches the system call state for the screen's lifetime. CallStateListener ends system
		// calls that ring while this screen is up.
		if (this.telephonyManager == null) {
			this.telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			this.phoneStateListener = new CallStateListener();
			this.telephonyManager.listen(this.phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			this.calledNumber = extras.getString("called_num");
			this.calledName = extras.getString("called_name");
			this.localName = extras.getString("local_name");
			if (this.calledNumber == null) {
				this.calledNumber = "";
			}
			// For incoming calls or NT re-entry with an 11-digit number, the contact name from
			// Utils.getContactName replaces the called_name extra.
			if ((inCall || (getIntent().getBooleanExtra("NT", false)))
					&& this.calledNumber.length() == 11) {

				this.calledName = Utils.getContactName(this.calledNumber);
			}

			if (Utils.isEmpty(this.calledName)) {
				this.callNameView.setText(this.calledNumber);
				this.calledName = this.calledNumber;
			} else
				this.callNameView.setText(this.calledName);
			
			// An 11-digit number hides the avatar. avatarShown stays false, so InputTextWatcher
			// will not bring it back.
			if (this.calledNumber != null && this.calledNumber.length() == 11) {
				avatarView.setVisibility(View.GONE);
				avatarShown = false;
			}
			
			if(localName!=null&&!"".equals(localName)){
				localView.setText(localName);
			}else{
				localName = PhoneLocation.getLocation(calledNumber);
				
				if(localName!=null&&!"".equals(localName)){
					localView.setText(localName);
				}
			}
		}
		
		
		
	
		findViewById(R.id.DTMF_DigitOneButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitTwoButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitThreeButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitFourButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitFiveButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitSixButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitSevenButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitEightButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitNineButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitJingButton).setOnClickListener(this);
		findViewById(R.id.DTMF_DigitFlagButton).setOnClickListener(this);
		
		findViewById(R.id.DTMF_DigitZeroButton).setOnClickListener(this);
		
		calledPhoneView.setText(calledNumber);
		// Starts the notification service. hangUp and the terminal handler cases stop it through
		// its action string.
		startService(new Intent(activity,VsCallNotificationService.class));
		
		// There are three entry paths: NT false and inCall rings; NT false and outgoing dials; NT
		// true only re-attaches to call events.
		if (!(getIntent().getBooleanExtra("NT", false))) {
			
			if (inCall) {
				buttonLayout.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);

					// Warns on a gprs network type that answering uses the device's data.
					if ("gprs".equals(Utils.getNetworkType())) {
						callStateView.setVisibility(View.VISIBLE);
						callStateView.setText("您正处于2g网络，接听需耗本机流量");
					}
					UCSCall.setSpeakerphone(false);
					playRingtone();
			} else {
				
				    callTimeView.setVisibility(View.VISIBLE);
				
				rightButton.setVisibility(View.GONE);
				
					buttonLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);
				// The first dot starts after 100 ms and begins the 130 to 133 message chain.
				baseHandler.sendEmptyMessageDelayed(130, 100);
				Logger.debug(TAG, "免费电话呼叫中 前");
				try {
					UCSCall.setSpeakerphone(false);
				} catch (Exception e) {
				}

				String dialTarget = "";
				// The stored preference is a JSON object keyed by number, whose value is a JSON
				// string holding client_id, for example {"X":"{\"client_id\":\"Y\"}"} gives Y. Any
				// exception, such as a missing preference, bad JSON or a missing key, falls back
				// to calledNum.
				if (callType == 1) {
					try {
						String user = UserConfig.getDataString(activity,
								"jkey_getkcuserinfo");
						JSONObject users = new JSONObject(user);
						user = users.getString(calledNum);
						JSONObject obj = new JSONObject(user);
						dialTarget = obj.getString("client_id");
						Logger.debug("GDKcliendid", "cliendid=" + dialTarget);
					} catch (Exception e) {
						dialTarget = calledNum;
					}
					
					
					sendBroadcast(new Intent(CallConstants.ACTION_DIAL).putExtra(
							"result", dialTarget).putExtra("type", callType).setPackage(this.getPackageName()));
				} else {
					// The ringback tone loops until a handler case calls SoundPlayer stop.
					SoundPlayer.getInstance()
							.play(
									R.raw.vs_softcall_ringring, true);
					sendBroadcast(new Intent(CallConstants.ACTION_DIAL).putExtra(
							"result", calledNum).putExtra("type", callType).setPackage(this.getPackageName()));
				}
				
			// Outgoing calls register for events here. Incoming calls register when answered, and
			// NT re-entry registers below.
			EventRegistry.register(this);
			if (callType == 1) {
				Logger.debug(TAG, "免费电话呼叫中1");
				showStatus("免费电话呼叫中");

				String callingLog = "calling callerNumber="+calledNumber;
				Utils.writeLog(callingLog);
				String connectLog = "是否连接上云之讯="+UCSService.isConnected();
				Utils.writeLog(connectLog);
				
			} else if (callType == 0) {
				showStatus("直拨电话呼叫中");
			}
		}
			
		} else {
			
			EventRegistry.register(this);
			// A non-zero state extra is rebroadcast as ACTION_CALL_STATE so callReceiver handles
			// it like a live update.
			int state = getIntent().getIntExtra("state", 0);
			if (state != 0) {
				sendBroadcast(new Intent(CallConstants.ACTION_CALL_STATE).putExtra(
						"state", state).setPackage(this.getPackageName()));
			}
			
			buttonLayout.setVisibility(View.VISIBLE);
			sendBroadcast(new Intent("action_close_notification").setPackage(this.getPackageName()));
			GlobalVariables.isCalling = true;
		}


		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock that also turns the screen on. It is acquired only if not already
		// held.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "CALL_ACTIVITY#" + getClass().getName());
		
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if(!wakeLock.isHeld()){
			wakeLock.acquire();
		}
		// The keyguard is disabled for the screen's lifetime; onDestroy re-enables it only while
		// the wake lock is held.
		keyguardLock  = keyguardManager.newKeyguardLock("");
		keyguardLock.disableKeyguard();
		VsApplication.getInstance().addActivity(this);


	}

	/* 通话状态转移 */
	 final class CallStateListener extends PhoneStateListener {

			/**
			 * On a system RINGING state, this reaches ITelephony through the hidden getITelephony
			 * method and calls endCall. If any reflective step fails, the exception is printed and
			 * the system call keeps ringing. Other states are ignored.
			 */
			@Override
			public final void onCallStateChanged(int state,
					String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING: {
					// 通话中有系统来电时，通过反射挂断来电
					try {
						TelephonyManager tManager = (TelephonyManager) SoftCallActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);

						Method getITelephony = tManager.getClass()
								.getDeclaredMethod("getITelephony");
						getITelephony.setAccessible(true);
						ITelephony telephony = (ITelephony) getITelephony
								.invoke(tManager);
						telephony.endCall();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				default:
					break;
				}
			}
		}

	  @Override
	  protected void onDestroy()
	  {
	    Logger.debug("SoftCallActivity", "onDestroy----------");
	    if (this.callReceiver != null) {
	      unregisterReceiver(this.callReceiver);
	    }
	    // Stops the listener so system calls are no longer ended after the screen closes.
	    if ((this.telephonyManager != null) && (this.phoneStateListener != null))
	      this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
	    
	    // Stops SDK ringing, the ringtone player and vibration, prompt sounds, and the dot chain,
	    // whichever path the call took.
	    UCSCall.stopCallRinging();
	    resetAudio();
	    SoundPlayer.getInstance().stop();
	    stopLoadingAnimation();
	    
	    try
	    {
	    	// The keyguard is re-enabled and the wake lock released only while the lock is held.
	    	// Any exception is logged instead of thrown.
	    	if(wakeLock.isHeld()) {
				if (keyguardLock != null) {
					keyguardLock.reenableKeyguard();
					keyguardLock = null;
				}
				wakeLock.release();
			}
	    }catch (Exception exception) {
			Logger.error("AndroidRuntime", exception.toString());
		}
	    System.out.println("CallActivity.this.onDestroy() ... ");
		EventRegistry.unregister(this);
		
	    super.onDestroy();
	  }

	final class InputTextWatcher implements TextWatcher {
		@Override
		public final void afterTextChanged(Editable s) {
			// Any typed DTMF digits hide the name, avatar and location. Clearing the input, which
			// updateCallView(true) does, brings back the name and location, and the avatar only
			// when avatarShown is true.
			if (s.length() > 0) {
				SoftCallActivity.this.callNameView.setVisibility(View.GONE);
				SoftCallActivity.this.avatarView.setVisibility(View.GONE);
				SoftCallActivity.this.localView.setVisibility(View.GONE);
			} else {
				SoftCallActivity.this.callNameView.setVisibility(View.VISIBLE);
				if(avatarShown){
					SoftCallActivity.this.avatarView.setVisibility(View.VISIBLE);
				}
				SoftCallActivity.this.localView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s,
				int start, int before, int count) {
		}
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		// Call progress arrives as message codes on baseHandler. The base class handles the
		// message first, then the codes below update the UI and end the call.
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case 50:
			// The first timer tick stops the dots. timerText is kept, and case 111 reads it.
			stopLoadingAnimation();
			timerText = msg.getData().getString("timer");
			if (callTimeView != null) {
				showStatus(timerText);
			}
			break;

		case 51:
			if (calledNumber.indexOf("0") != 0) {
				calledNumber.equals("8801");
			}
			break;

		case 101:
			finish();
			break;

		case 103:
			// Message 103 asks for phone binding through a yes/no dialog.
			showYesNoDialog("温馨提示", "需要绑定手机才能使用！",
					new BindPhoneOkListener(this),new BindPhoneCancelListener(this));

			break;

		case 108:
			// Insufficient balance: the status and an optional voice prompt are shown, then a
			// recharge dialog with confirm and cancel listeners.
			stopLoadingAnimation();
			SoundPlayer.getInstance()
			.stop();
			showStatus("余额不足");
			
			if (UserConfig.getDataBoolean(context,
					UserConfig.KEY_CALL_VOICE, true)) {
				SoundPlayer.getInstance()
						.play(R.raw.vs_no_money, false);
			}
			Utils.showTwoButtonDialog(
					context,
					this.activity.getResources()
							.getString(R.string.callphone_monery_title),
							this.activity.getResources()
							.getString(R.string.callphone_monery_msg),
							getResources().getString(R.string.vs_gain_money),
					getResources().getString(R.string.vs_cannel),
					new RechargeOkListener(this),
					new RechargeCancelListener(this));
			break;

		case 109:
			stopLoadingAnimation();
			SoundPlayer.getInstance()
			.stop();
			// The failure text comes from the msg field of the message data.
			showStatus(msg.getData().getString("msg"));
			
			if (UserConfig.getDataBoolean(context,
					UserConfig.KEY_CALL_VOICE, true)) {
				SoundPlayer.getInstance()
						.play(R.raw.vs_callfail, false);
			}

			// callType 1 shows the ended prompt as unanswered instead of hanging up. Other types
			// hang up 2500 ms later through message 110.
			if (callType == 1) {
				showCallEnded(false, true);
				break;
			}
			baseHandler.sendEmptyMessageDelayed(110, 2500);
			break;

		case 110:
			hangUp();
			break;

		// The other side hung up. The call is stopped and logged, but hangUp is not called here,
		// so the screen stays open.
		case 111:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			callEnded = true;
			showStatus("对方挂断电话");
			resetAudio();
			stopService(new Intent(
					"com.zalrara.callnotification_Service").setPackage(getPackageName()));
			saveCallRecord(callStartTime);

			// An incoming call with no timer tick gets a missed-call notification that opens
			// SplashActivity. It uses id 0, so a newer one replaces the previous one.
			if (inCall && timerText == null) {
				Logger.debug("kcdebug", "runing-notification---------");
				Intent notificationIntent = new Intent(this, SplashActivity.class);
				PendingIntent missedCallIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				NotificationManager notificationManager  = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

				Notification missedCallNotification = new Notification();
				missedCallNotification.icon = R.drawable.default_icon;
				missedCallNotification.when = System.currentTimeMillis();
				missedCallNotification.flags = Notification.FLAG_AUTO_CANCEL;
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.vs_notification_layout);


				String location = PhoneLocation.getLocation(calledNumber);
				// The name is shown as "name (location)" when a location is found, otherwise just
				// the name; the time is shown as HH:mm.
				if(location!=null && !"".equals(location)){
					contentView.setTextViewText(R.id.noti_callName,calledName+"("+location+")");
				}else{
					contentView.setTextViewText(R.id.noti_callName,calledName);
				}
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				contentView.setTextViewText(R.id.noti_time, format.format(new Date()));
				missedCallNotification.contentView = contentView;
				missedCallNotification.contentIntent = missedCallIntent;
				notificationManager.notify(0, missedCallNotification);
			}	
			break;

		case 112:
			
			// Ringing on the other side marks the global calling state with this number.
			GlobalVariables.isCalling = true;
			GlobalVariables.callingNumber = calledNumber;
			showStatus("对方正在响铃");
			
			break;

		case 113:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			// showStatus("") is posted after the status posted inside showCallEnded, so it runs
			// after that one on uiHandler.
			showCallEnded(true, false);
			showStatus("");
				
			break;

		case 114:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			showStatus("呼叫失败");
			// The stored token is cleared and a new one requested before hanging up; case 505 does
			// the same.
			UserConfig.putData(this.activity,
					"kc_token",null);
			CallDataManager.getInstance().requestToken(this.activity);
			hangUp();
			break;

		case 115:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			// Rejected (115) and busy (116) end the call and log it without calling hangUp. Case
			// 117 also does not save a record.
			callEnded = true;
			showStatus("对方拒绝接听");
			
			stopService(new Intent(
					"com.zalrara.callnotification_Service").setPackage(getPackageName()));
			saveCallRecord(callStartTime);

			break;

		case 116:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			callEnded = true;
			showStatus("对方正忙");
			stopService(new Intent(
					"com.zalrara.callnotification_Service").setPackage(getPackageName()));
			saveCallRecord(callStartTime);

			break;

		case 117:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			callEnded = true;
			showStatus("自己挂断电话");
			stopService(new Intent(
					"com.zalrara.callnotification_Service").setPackage(getPackageName()));
			break;

		case 119:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			callEnded = true;
			showStatus("被叫号码错误");
			stopService(new Intent(
					"com.zalrara.callnotification_Service").setPackage(getPackageName()));
			
			// Saved before hangUp; the save inside hangUp then does nothing because
			// callRecordSaved is set.
			saveCallRecord(callStartTime);
			hangUp();
			break;

		// 呼叫中的四点加载动画依次循环播放
		case 130:
		    // Each dot starts 250 ms after the previous one, and message 133 posts 130 again, so
		    // the four dots cycle once per second until stopLoadingAnimation removes the chain.
		    loadingAnim1.setAnimationListener(new LoadingFirstAnimListener(this));
		    loadingImage1.setBackgroundResource(R.drawable.vs_shape_call_end);
			loadingImage1.startAnimation(loadingAnim1);
			  
		    baseHandler.sendEmptyMessageDelayed(131, 250);
			
			break;
		case 131:
		  loadingAnim2.setAnimationListener(new LoadingSecondAnimListener(this));
		  loadingImage2.setBackgroundResource(R.drawable.vs_shape_call_end);
		  loadingImage2.startAnimation(loadingAnim2);
		    
		    baseHandler.sendEmptyMessageDelayed(132, 250);
			
			break;
		case 132:
		  loadingAnim3.setAnimationListener(new LoadingThirdAnimListener(this));
		  loadingImage3.setBackgroundResource(R.drawable.vs_shape_call_end);
		  loadingImage3.startAnimation(loadingAnim3);
		  baseHandler.sendEmptyMessageDelayed(133, 250);
			
			break;
		case 133:
		  loadingAnim4.setAnimationListener(new LoadingFourthAnimListener(this));
		  loadingImage4.setBackgroundResource(R.drawable.vs_shape_call_end);
		  loadingImage4.startAnimation(loadingAnim4);
		  baseHandler.sendEmptyMessageDelayed(130, 250);
			
			break;

		case 134:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			// The ending text depends on direction: call ended for incoming calls, no answer for
			// outgoing ones.
			if(inCall){
				showStatus("通话结束");
			}else{
				
				showStatus("无人接听");
			}

			hangUp();
			break;

		case 135:	
		    SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			callEnded = true;
			showStatus("鉴权失败");
			stopService(new Intent(
					"com.zalrara.callnotification_Service").setPackage(getPackageName()));
			
			// Same order as 119: save, then hang up.
			saveCallRecord(callStartTime);
			
			hangUp();
			break;

		case 505:
			SoundPlayer.getInstance()
			.stop();
			stopLoadingAnimation();
			showStatus("连接失败");
			UserConfig.putData(this.activity,
					"kc_token",null);
			CallDataManager.getInstance().requestToken(this.activity);
			hangUp();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the analytics session with the activity.
		MobclickAgent.onPause(activity);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	protected void onStop() {
		// While the call is still live, leaving the screen broadcasts action_show_notification
		// with callType, the raw number and the name.
		if (!callEnded) {
			Intent showIntent = new Intent("action_show_notification");
			showIntent.putExtra("callType", callType);
			showIntent.putExtra("phoneNumber", this.calledNum);
			showIntent.putExtra("mCalledName", calledName);
			showIntent.setPackage(activity.getPackageName());
			sendBroadcast(showIntent);
		}
		super.onStop();
	}
	

}
