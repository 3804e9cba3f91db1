/*
 * Connects the SdkBase channel contract to the GodLike share API. init creates and registers the
 * API client, login records a fixed logged-in state, and share turns a ShareInfo into one GodLike
 * message and sends it. share uses the api field that init sets, so init must run first;
 * hasPlatform returns false until then. Logout, order checking, the manager and user-info upload
 * do nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.GLLogUtil;
import com.netease.godlikeshare.GLMusicMessage;
import com.netease.godlikeshare.GLPictureMessage;
import com.netease.godlikeshare.GLTextMessage;
import com.netease.godlikeshare.GLVideoMessage;
import com.netease.godlikeshare.GLWebpageMessage;
import com.netease.godlikeshare.IGodLikeOpenApi;
import com.netease.godlikeshare.SendMessageToGL;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SdkGl extends SdkBase {
	private static final String TAG = "UniSdk glsdk";
	private static final String SDK_VERSION = "1.0.1";
	private IGodLikeOpenApi api;
	private boolean debugMode = false;

	public SdkGl(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(OnFinishInitListener initListner) {
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		String mAppId = getPropStr("APPID");
		api = GLAPIFactory.createGLAPI(mAppId, myCtx); // 第一个参数是应用申请的App Id，第二个参数是应用的context
		// 将该app注册到GodLike
		api.registerApp(mAppId);
		// debugMode is only read here, so setDebugMode changes the log flag only if it is called
		// before init.
		GLLogUtil.setDebug(debugMode);// 默认关闭log
		// Init reports code 0 right after registration, whatever registerApp returned.
		initListner.finishInit(0);
	}

	@Override
	public void setDebugMode(boolean v) {
		debugMode = v;
	}

	@Override
	public void login() {
		// Login involves no user interaction: fixed UIN and SESSION strings and LOGIN_STAT 1 are
		// stored, and then loginDone(0) is reported at once.
		setPropStr("UIN", "GlsdkUid");
		setPropStr("SESSION", "GlsdkSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	public void logout() {
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {
	}

	@Override
	public void openManager() {
	}

	@Override
	public String getChannel() {
		return "glsdk";
	}

	@Override
	public void upLoadUserInfo() {
	}

	@Override
	public String getLoginSession() {
		// Before login this returns "not_login", while getLoginUid returns an empty string.
		return hasLogin() ? getPropStr("SESSION") : "not_login";
	}

	@Override
	public String getLoginUid() {
		return hasLogin() ? getPropStr("UIN") : "";
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		// For example, this yields "1.0.1(2)".
		return SDK_VERSION + "(2)";
	}

	@Override
	public void share(ShareInfo sInfo) {
		// Each early exit reports shareFinished(false); when the request is sent, this method
		// reports no result itself.
		if (sInfo == null) {
			UniSdkUtils.d(TAG, "shareInfo is null");
			shareFinished(false);
			return;
		}
		UniSdkUtils.d(TAG, "share...shareInfo=" + sInfo.toString());
		if (!api.isGLInstalled()) {
			UniSdkUtils.d(TAG, "godlike app is not installed");
			shareFinished(false);
			return;
		}
		if (!api.isGLSupportApi()) {
			UniSdkUtils.d(TAG, "don't support godlike share");
			shareFinished(false);
			return;
		}

		String content = sInfo.getText();
		String title = sInfo.getTitle();
		String desc = sInfo.getDesc();
		String shareurl = sInfo.getLink();
		String imageurl = sInfo.getImage();
		String musicurl = sInfo.getMusicUrl();
		String videourl = sInfo.getVideoUrl();

		Bitmap thumb = sInfo.getShareThumb();
		byte[] thumbData = null;
		// The thumbnail is encoded once as a PNG. Only the music, video and link messages use it.
		if (thumb != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
			thumbData = baos.toByteArray();
		}

		SendMessageToGL.Req req = new SendMessageToGL.Req();
		// If the type matches none of the five branches, req.message stays unset and the request
		// is still sent.
		if ("TYPE_TEXT_ONLY".equals(sInfo.getType())) {
			GLTextMessage textMsgData = new GLTextMessage();
			textMsgData.text = content;
			req.message = textMsgData;
		} else if ("TYPE_IMAGE".equals(sInfo.getType())) {
			// 分享图片
			GLPictureMessage imgMsgData = new GLPictureMessage();
			Bitmap mShareBitmap = sInfo.getShareBitmap();
			// An in-memory bitmap takes precedence over image paths; it is sent as a single JPEG
			// at quality 85.
			if (mShareBitmap != null) {
				List<byte[]> imagesData = new ArrayList<byte[]>();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				mShareBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				byte[] bytesArr = baos.toByteArray();
				Log.d("UniSdk glsdk", "bytesArr.length=" + bytesArr.length);
				imagesData.add(bytesArr);
				imgMsgData.setImagesData(imagesData);
			} else {
				List<String> imagesPath = new ArrayList<String>();
				if (!TextUtils.isEmpty(imageurl)) {
					// The paths are separated by semicolons, and the loop stops after 9 entries,
					// so a list of 11 paths sends only the first 9. An empty imageurl gives an
					// empty path list.
					String[] imgArr = imageurl.split(";");
					// 设置分享图片路径，可分享多张图片,最多9张
					for (int i = 0; i < imgArr.length && i != 9; i++) {
						imagesPath.add(imgArr[i]);
					}
				}
				imgMsgData.setImagesPath(imagesPath);
			}

			if (!TextUtils.isEmpty(content)) {
				imgMsgData.setText(content);
			}
			req.message = imgMsgData;
		} else if ("TYPE_MUSIC".equals(sInfo.getType())) {
			GLMusicMessage music = new GLMusicMessage();
			music.musicUrl = musicurl;
			music.title = title;
			music.description = desc;
			music.content = content;
			music.thumbData = thumbData;
			req.message = music;
		} else if ("TYPE_VIDEO".equals(sInfo.getType())) {
			GLVideoMessage video = new GLVideoMessage();
			video.videoUrl = videourl;
			video.title = title;
			video.description = desc;
			video.content = content;
			video.thumbData = thumbData;
			req.message = video;
		} else if ("TYPE_LINK".equals(sInfo.getType())) {
			GLWebpageMessage web = new GLWebpageMessage();
			web.webpageUrl = shareurl;
			web.title = title;
			web.description = desc;
			web.content = content;
			web.thumbData = thumbData;
			req.message = web;
		}
		// Channel 124 maps to scene 0 and channel 125 to scene 1; any other channel leaves scene
		// at its default.
		if (sInfo.getShareChannel() == 124) {
			req.scene = 0;
		} else if (sInfo.getShareChannel() == 125) {
			req.scene = 1;
		}
		api.sendRequest(req);
	}

	@Override
	protected String specialShareChannel(ShareInfo sInfo) {
		// The same two channel codes are attributed to this channel's name "glsdk"; every other
		// channel gets an empty string.
		if (sInfo.getShareChannel() == 124
				|| sInfo.getShareChannel() == 125) {
			return getChannel();
		} else {
			return "";
		}
	}

	@Override
	public boolean hasPlatform(String name) {

		// The name is matched ignoring case, so "godlike" also works.
		if ("GodLike".equalsIgnoreCase(name) && api != null) {
			return api.isGLInstalled();
		}
		return false;
	}

}
