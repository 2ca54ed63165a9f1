/*
 * These tests drive SoftCallActivity under Robolectric the way the VoIP layer and the user would.
 * start opens a screen with call extras, send and state deliver fake ACTION_CALL_STATE broadcasts,
 * and click taps a view. idle and idleFor move the main looper forward in 16 ms steps. Results are
 * read from views, UCSCall's static state, SoundPlayer, system service shadows, the queue of
 * started activities and the call_log table. start destroys the previous screen, so one test can
 * try several calls in turn.
 */
package com.zalrara.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cz.jhtx.R;
import com.gl.functions.ad.AdData;
import com.gl.functions.ad.AdManager;
import com.sun.net.httpserver.HttpServer;
import com.yzx.api.UCSCall;
import com.yzx.service.ConnectionControllerService;
import com.zalrara.base.config.GlobalVariables;
import com.zalrara.base.config.UserConfig;
import com.zalrara.base.service.VsCallNotificationService;
import com.zalrara.base.util.CallDataManager;
import com.zalrara.netphone.SplashActivity;
import com.zalrara.signin.TokenServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoftCallActivityTest {

	/**
	 * The tests expect PhoneLocation to place this number in 北京市.
	 */
	private static final String NUMBER = "13800138000";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The controller is kept so the next start can destroy this screen and tests can drive its
	 * lifecycle.
	 */
	private ActivityController<SoftCallActivity> controller;

	@Before
	public void setUp() {
		// Every media source lasts 100 000 ms and is ready at once, so the ringback can play and
		// loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100_000, 0));
		// Frames come only as the test's clock moves, so the endless loading dots can't hold idle().
		ShadowChoreographer.setPaused(true);
		// A device's clock, not the host's, which starts near 0.
		SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
		// Mute lives in UCSCall's static state, which outlasts a test, so it is cleared before
		// each one.
		UCSCall.setMicMute(false);
	}

	@After
	public void tearDown() {
		// outgoingCallShowsTheAd fills slot 1003 on the shared AdManager, so the slot is reset
		// here with no AdData.
		AdManager.getInstance().setAdData(1003);
	}

	private Intent call(String number, int callType, boolean inCall) {
		// callType 0 is a direct call and 1 a free call, as the status texts checked below show.
		// inCall true opens the screen for an incoming call.
		return new Intent(app, SoftCallActivity.class).putExtra("called_num", number)
				.putExtra("called_name", "张三").putExtra("callType", callType).putExtra("inCall", inCall);
	}

	/** Starts the call screen as Android would, after closing the one before. */
	private SoftCallActivity start(Intent intent) {
		if (controller != null) {
			// The old screen is destroyed first, so only one screen is alive at a time.
			controller.destroy();
		}
		controller = Robolectric.buildActivity(SoftCallActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	/** The VoIP layer reports a call state. */
	private void send(int state, Bundle extras) {
		// setPackage makes the broadcast explicit to this app. "state" is written after the
		// extras, so it always wins over a "state" key among them.
		app.sendBroadcast(new Intent(CallConstants.ACTION_CALL_STATE).putExtras(extras)
				.putExtra("state", state).setPackage(app.getPackageName()));
	}

	private void state(int state, Bundle extras) {
		send(state, extras);
		idle();
	}

	private void state(int state) {
		state(state, new Bundle());
	}

	/** The VoIP layer's once-a-second timer of a connected call. */
	private void connected(int seconds) {
		// One state-50 broadcast is sent per second of call, with timer texts 00:1, 00:2 and so
		// on, all before a single idle. For seconds = 125, the last text is 00:125 and
		// callStartTime reaches 125.
		for (int i = 1; i <= seconds; i++) {
			Bundle timer = new Bundle();
			timer.putString("timer", "00:" + i);
			send(50, timer);
		}
		idle();
	}

	/** Runs what is due and the next few frames, which the screen's layout passes wait for. */
	private static void idle() {
		// 80 ms is five 16 ms steps.
		idleFor(80);
	}

	/** Lets time pass frame by frame, as the screen's handler messages wait for each layout pass. */
	private static void idleFor(long millis) {
		// The time is rounded up to whole 16 ms steps. idleFor(80) makes 5 steps. idleFor(900)
		// makes 57 steps, which is 912 ms, and idleFor(1500) makes 94 steps, which is 1504 ms.
		for (long time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** A user's click, slower than a double click. */
	private static void click(SoftCallActivity screen, int id) {
		// 600 ms is past the 500 ms window of Utils.isFastDoubleClick, so every click made by this
		// helper is let through.
		idleFor(600);
		screen.findViewById(id).performClick();
		idle();
	}

	private static boolean loadingDotsQueued(SoftCallActivity screen) {
		// what 130 to 133 are the steps of the loading dots. If none is queued, the dots have
		// stopped.
		return screen.baseHandler.hasMessages(130) || screen.baseHandler.hasMessages(131)
				|| screen.baseHandler.hasMessages(132) || screen.baseHandler.hasMessages(133);
	}

	private static String text(SoftCallActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int drawableOf(View view) {
		// This gives the resource id the background was created from, so swapped images can be
		// compared by id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private Intent nextStarted() {
		// This takes the oldest activity start recorded by the shadow, or null when none is left.
		// Each call consumes one start.
		return shadowOf(app).getNextStartedActivity();
	}

	private List<String> callLog() {
		List<String> rows = new ArrayList<>();
		// The file is checked first, so a test that saved no call gets an empty list and no
		// database is created.
		if (!app.getDatabasePath(CallDataManager.DATABASE_NAME).exists()) {
			return rows;
		}
		SQLiteDatabase db = app.openOrCreateDatabase(CallDataManager.DATABASE_NAME, 0, null);
		Cursor cursor = db.rawQuery("SELECT call_name, call_number, local_name, call_duration,"
				+ " call_direction, call_type, call_cost FROM call_log", null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Columns are joined with | in SELECT order, and a null column appears as "null".
				// call_time is not selected.
				row.append(i > 0 ? "|" : "").append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void directCallShowsTheCalleeRingsBackAndDials() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		assertEquals("张三", text(screen, R.id.vs_callphone_callName));
		assertEquals(NUMBER, text(screen, R.id.called_phone));
		assertEquals("北京市", text(screen, R.id.vs_callphone_local));
		assertEquals("直拨电话呼叫中", screen.callTimeView.getText().toString());
		// The ringback loops and plays while the call is being placed.
		assertTrue(SoundPlayer.getInstance().player.isLooping());
		assertTrue(SoundPlayer.getInstance().player.isPlaying());
		assertEquals(NUMBER, UCSCall.callNumber);
		assertEquals(0, UCSCall.callType);
		// After 912 ms the fourth loading dot has a background and a running pulse.
		idleFor(900);
		assertNotNull(screen.loadingImage4.getBackground());
		assertNotNull(screen.loadingImage4.getAnimation());
	}

	@Test
	public void freeCallDialsTheClientIdAndWritesTheLog() throws Exception {
		// The stored user info maps the number to client id c42. A free call then dials c42
		// instead of the number.
		UserConfig.putData(app, "jkey_getkcuserinfo", "{\"" + NUMBER + "\":{\"client_id\":\"c42\"}}");
		SoftCallActivity screen = start(call(NUMBER, 1, false));
		assertEquals("c42", UCSCall.callNumber);
		assertEquals(1, UCSCall.callType);
		assertEquals("免费电话呼叫中", screen.callTimeView.getText().toString());
		// The log is read from UserConfig.DATA_PATH, where Utils.writeLog appends.
		String log = new String(Files.readAllBytes(new File(UserConfig.DATA_PATH, "log.txt").toPath()), "UTF-8");
		assertTrue(log.contains("calling callerNumber=" + NUMBER));
		assertTrue(log.contains("是否连接上云之讯=false"));
	}

	@Test
	public void freeCallFallsBackToTheNumberWithoutAClientId() {
		// An entry without client_id leaves the number itself as the dial target.
		UserConfig.putData(app, "jkey_getkcuserinfo", "{\"" + NUMBER + "\":{\"name\":\"x\"}}");
		start(call(NUMBER, 1, false));
		assertEquals(NUMBER, UCSCall.callNumber);
	}

	@Test
	public void incomingCallRingsVibratesAndIsAnswered() {
		Robolectric.buildService(ConnectionControllerService.class).create();
		SoftCallActivity screen = start(call(NUMBER, 0, true));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// An incoming call puts audio into ringtone mode and vibrates until the call is answered.
		assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals("您正处于2g网络，接听需耗本机流量", text(screen, R.id.vs_callphone_callstate));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vs_callphone_rightbtn).getVisibility());

		// The right button answers. UCSCall.answered is set, vibration stops and the in-call
		// buttons show.
		click(screen, R.id.vs_callphone_rightbtn);
		assertTrue(UCSCall.answered);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vs_callphone_button_layout).getVisibility());
	}

	@Test
	public void callProgressShowsRingingAndTheTimer() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// State 112 shows the ringing text and sets GlobalVariables.isCalling.
		state(112);
		assertEquals("对方正在响铃", screen.callTimeView.getText().toString());
		assertTrue(GlobalVariables.isCalling);
		// After three timer ticks the status shows the last timer text, the loading layout is gone
		// and no loading-dot step is left queued.
		connected(3);
		assertEquals("00:3", screen.callTimeView.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.vs_callphone_loading_layout).getVisibility());
		assertFalse(loadingDotsQueued(screen));
	}

	@Test
	public void endStatesShowTheirStatusAndActAsCoded() {
		// Each row holds a state, its expected status text, and whether the screen finishes within
		// 4100 ms. Every state is sent with msg 线路繁忙, which is why 109 shows it. 110 and 101 keep
		// the dialing text but still close.
		Object[][] cases = { { 111, "对方挂断电话", false }, { 113, "", false }, { 114, "呼叫失败", true },
				{ 115, "对方拒绝接听", false }, { 116, "对方正忙", false }, { 117, "自己挂断电话", false },
				{ 119, "被叫号码错误", true }, { 134, "无人接听", true }, { 135, "鉴权失败", true },
				{ 505, "连接失败", true }, { 109, "线路繁忙", true }, { 110, "直拨电话呼叫中", true },
				{ 101, "直拨电话呼叫中", true } };
		for (Object[] c : cases) {
			SoftCallActivity screen = start(call(NUMBER, 0, false));
			Bundle extras = new Bundle();
			extras.putString("msg", "线路繁忙");
			state((Integer) c[0], extras);
			assertEquals("state " + c[0], c[1], screen.callTimeView.getText().toString());
			// 4100 ms is long enough for any delayed close. The rows with false stay open that
			// long.
			idleFor(4100);
			assertEquals("state " + c[0], c[2], screen.isFinishing());
		}
		SoftCallActivity incoming = start(call(NUMBER, 0, true));
		// For an incoming call, 134 shows the general end text, 通话结束, instead of 无人接听.
		state(134);
		assertEquals("通话结束", incoming.callTimeView.getText().toString());
	}

	@Test
	public void userHangsUpWithTheLeftButton() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// Hanging up clears UCSCall.callNumber at once. The screen stays briefly and has finished
		// after 1504 ms.
		click(screen, R.id.vs_callphone_leftbtn);
		assertNull(UCSCall.callNumber);
		assertFalse(screen.isFinishing());
		idleFor(1500);
		assertTrue(screen.isFinishing());
		controller.destroy();
		// After destroy, no loading-dot step may stay queued on the handler.
		assertFalse(loadingDotsQueued(screen));
	}

	@Test
	public void backPressedTwiceWithinTwoSecondsHangsUp() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// The first back press only shows a toast asking for a second press.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一下返回键结束通话！", ShadowToast.getTextOfLatestToast());
		// After 2512 ms the window has passed, so the second press counts as a new first press.
		// The third press comes 2000 ms after the second and hangs up.
		idleFor(2500);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(2000);
		assertEquals(NUMBER, UCSCall.callNumber);
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(UCSCall.callNumber);
		idleFor(1500);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callLogHoldsOneRecordOfTheCall() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// The call gets 125 timer ticks, then state 111 arrives, then the user taps hang-up.
		connected(125);
		state(111);
		click(screen, R.id.vs_callphone_leftbtn);
		// The expected row is duration 02分05秒, direction 2, type 0, cost 0.31. The later tap adds
		// no second row.
		assertEquals(List.of("张三|" + NUMBER + "|北京市|02分05秒|2|0|0.31"), callLog());
	}

	@Test
	public void callRecordRules() {
		start(call(NUMBER, 0, false));
		// 3660 seconds is an hour or more, so the duration is written as 01:01:00 rather than the
		// 分/秒 form.
		connected(3660);
		state(111);
		start(call(NUMBER, 0, true));
		state(111);
		start(call(NUMBER, 1, false));
		state(111);
		// A call to 8801 ends like the others, but it leaves no row.
		start(call("8801", 0, false));
		state(111);
		// Four calls give three rows. The first is the direct call. The second is the incoming
		// call, named by its number, with direction 1 and type 3. The third is the free call, with
		// direction 2 and type 3.
		assertEquals(List.of("张三|" + NUMBER + "|北京市|01:01:00|2|0|0.62",
				NUMBER + "|" + NUMBER + "|北京市|00分00秒|1|3|0.31",
				"张三|" + NUMBER + "|北京市|00分00秒|2|3|0.31"), callLog());
	}

	@Test
	public void muteAndSpeakerToggleWithTheirImages() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		View voice = screen.findViewById(R.id.vs_callphone_voice_btn);
		View speaker = screen.findViewById(R.id.vs_callphone_hf_btn);
		// Each tap flips the UCSCall flag and swaps the button background to its _click_ image. A
		// second tap restores both.
		click(screen, R.id.vs_callphone_voice_btn);
		click(screen, R.id.vs_callphone_hf_btn);
		assertTrue(UCSCall.isMicMute());
		assertTrue(UCSCall.isSpeakerphoneOn());
		assertEquals(R.drawable.vs_callphone_voice_click_, drawableOf(voice));
		assertEquals(R.drawable.vs_callphone_hf_click_, drawableOf(speaker));
		click(screen, R.id.vs_callphone_voice_btn);
		click(screen, R.id.vs_callphone_hf_btn);
		assertFalse(UCSCall.isMicMute());
		assertFalse(UCSCall.isSpeakerphoneOn());
		assertEquals(R.drawable.vs_callphone_voice_, drawableOf(voice));
		assertEquals(R.drawable.vs_callphone_hf_, drawableOf(speaker));
	}

	@Test
	public void fastDoubleClickIsIgnored() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		click(screen, R.id.vs_callphone_voice_btn);
		// The second click comes at once, inside the 500 ms window, so it is dropped and mute
		// stays on.
		screen.findViewById(R.id.vs_callphone_voice_btn).performClick();
		assertTrue(UCSCall.isMicMute());
	}

	@Test
	public void keypadSendsEachDigit() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// Keypad mode changes the right button's label and hides the callee name. Each key appends
		// its symbol to the edit field.
		click(screen, R.id.vs_callphone_keyboard_btn);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vs_callphone_keyboard_layout).getVisibility());
		assertEquals("返回通话", text(screen, R.id.vs_callphone_rightbtn));
		int[] keys = { R.id.DTMF_DigitOneButton, R.id.DTMF_DigitTwoButton, R.id.DTMF_DigitThreeButton,
				R.id.DTMF_DigitFourButton, R.id.DTMF_DigitFiveButton, R.id.DTMF_DigitSixButton,
				R.id.DTMF_DigitSevenButton, R.id.DTMF_DigitEightButton, R.id.DTMF_DigitNineButton,
				R.id.DTMF_DigitZeroButton, R.id.DTMF_DigitFlagButton, R.id.DTMF_DigitJingButton };
		for (int key : keys) {
			click(screen, key);
		}
		assertEquals("1234567890*#", text(screen, R.id.vs_callphone_edit));
		assertEquals(View.GONE, screen.findViewById(R.id.vs_callphone_callName).getVisibility());
		// The right button then takes the screen back to the call buttons.
		click(screen, R.id.vs_callphone_rightbtn);
		assertEquals(View.GONE, screen.findViewById(R.id.vs_callphone_keyboard_layout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vs_callphone_button_layout).getVisibility());
	}

	@Test
	public void contactsOpenOnTopOfTheCall() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// The intent matches what Utils.openPage builds for page 1000, and the call screen keeps
		// running.
		click(screen, R.id.vs_callphone_contacts_btn);
		Intent contacts = nextStarted();
		assertEquals(Intent.ACTION_VIEW, contacts.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void failedFreeCallOffersTheCallback() {
		SoftCallActivity screen = start(call(NUMBER, 1, false));
		Bundle extras = new Bundle();
		extras.putString("msg", "线路繁忙");
		// A free call that fails with 109 shows the failure text instead of msg, along with the
		// callback choice and a 回拨 button.
		state(109, extras);
		assertEquals("呼叫失败", screen.callTimeView.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vs_callphone_chioce_layout).getVisibility());
		assertEquals("回拨", text(screen, R.id.vs_callphone_rightbtn));
		// Ticking the choice stores KEY_CALLBACK_CHOICE as true and shows the ticked image.
		click(screen, R.id.vs_callphone_chioce);
		assertTrue(UserConfig.getDataBoolean(app, UserConfig.KEY_CALLBACK_CHOICE, false));
		assertEquals(R.drawable.vs_small_chioce_true,
				shadowOf(((android.widget.ImageView) screen.findViewById(R.id.vs_callphone_chioce)).getDrawable()).getCreatedFromResId());
		// Callback starts a new call screen as a direct call (callType 0) and passes the location
		// on, as Utils.startCallback builds it.
		click(screen, R.id.vs_callphone_rightbtn);
		Intent callback = nextStarted();
		assertEquals(SoftCallActivity.class.getName(), callback.getComponent().getClassName());
		assertEquals(NUMBER, callback.getStringExtra("called_num"));
		assertEquals("北京市", callback.getStringExtra("local_name"));
		assertEquals(0, callback.getIntExtra("callType", -1));

		// With the choice saved, the next free call that fails starts the callback at once, with
		// no tap.
		start(call(NUMBER, 1, false));
		state(109, extras);
		assertEquals(NUMBER, nextStarted().getStringExtra("called_num"));
	}

	@Test
	public void lowBalanceAsksToRecharge() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		// State 108 shows the low-balance text, and the ringback no longer loops.
		state(108);
		assertEquals("余额不足", screen.callTimeView.getText().toString());
		assertFalse(SoundPlayer.getInstance().player.isLooping());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("充值", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The positive button hangs up and starts SplashActivity, as RechargeOkListener does.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(UCSCall.callNumber);
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unboundPhoneAsksYesOrNo() {
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		state(103);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("需要绑定手机才能使用！", shadowOf(dialog).getMessage().toString());
		// "No" hangs up and starts nothing. The screen has finished by 1504 ms.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(1500);
		assertNull(UCSCall.callNumber);
		assertNull(nextStarted());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void connectionFailureRefreshesTheToken() throws Exception {
		// The server's actual port is read back and stored, so requestToken reaches this server
		// and not the default address.
		HttpServer server = TokenServer.start(0);
		try {
			UserConfig.putData(app, UserConfig.KEY_TOKEN_URL,
					"http://localhost:" + server.getAddress().getPort() + "/token");
			UserConfig.putData(app, "kc_token", "old");
			start(call(NUMBER, 0, false));
			// State 114 starts a token request on another thread, so the stored value is polled
			// every 50 ms, up to 100 times, until it changes.
			state(114);
			String token = "";
			for (int i = 0; i < 100 && (token.isEmpty() || token.equals("old")); i++) {
				Thread.sleep(50);
				token = UserConfig.getDataString(app, "kc_token");
			}
			assertNotEquals("old", token);
			assertEquals(36, token.length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void missedIncomingCallIsNotified() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		start(call(NUMBER, 0, true));
		// An incoming call that ticked once and then ended posts no notification 0.
		connected(1);
		state(111);
		assertNull(shadowOf(notifications).getNotification(0));
		start(call(NUMBER, 0, true));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// An incoming call that ends unanswered stops vibrating and posts notification 0, with the
		// custom layout, which opens SplashActivity.
		state(111);
		assertFalse(shadowOf(vibrator).isVibrating());
		Notification missed = shadowOf(notifications).getNotification(0);
		assertEquals(R.layout.vs_notification_layout, missed.contentView.getLayoutId());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(missed.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void leavingTheCallShowsTheOngoingNotification() {
		Robolectric.buildService(VsCallNotificationService.class).create();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		start(call(NUMBER, 0, false));
		// Pausing and stopping the screen during a call posts notification 1. Its intent carries
		// NT as true and the called number.
		controller.pause().stop();
		idle();
		Notification ongoing = shadowOf(notifications).getNotification(1);
		Intent reattach = shadowOf(ongoing.contentIntent).getSavedIntent();
		assertTrue(reattach.getBooleanExtra("NT", false));
		assertEquals(NUMBER, reattach.getStringExtra("called_num"));

		// Starting the screen from that intent clears notification 1 and leaves
		// GlobalVariables.isCalling set.
		start(reattach);
		assertNull(shadowOf(notifications).getNotification(1));
		assertTrue(GlobalVariables.isCalling);
	}

	@Test
	public void outgoingCallShowsTheAd() {
		AdData ad = new AdData("广告");
		// Slot 1003 is filled with five entries. With ads present, the voice button uses
		// vs_callphone_voice instead of vs_callphone_voice_.
		AdManager.getInstance().setAdData(1003, ad, ad, ad, ad, ad);
		SoftCallActivity screen = start(call(NUMBER, 0, false));
		assertEquals(R.drawable.vs_callphone_voice, drawableOf(screen.findViewById(R.id.vs_callphone_voice_btn)));
		// After 1008 ms the ad view is visible and shows the ad's text.
		idleFor(1000);
		assertEquals(View.VISIBLE, screen.adView.getVisibility());
		assertEquals("广告", screen.adView.getText().toString());
	}
}
