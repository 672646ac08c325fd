/*
 * Shows and edits the signed-in passenger's profile and uploads a new avatar. initViews wires the
 * views and starts getUserInfo, whose XML reply fills the fields and sets the sex code. The
 * title-bar save button runs updateUserInfo, which sends that state back. An avatar click opens
 * PictureCutActivity; onActivityResult frames the returned bitmap with buildUploadData and hands
 * it to HttpsNetWork. The sex popup writes to the same sex field that getUserInfo sets and
 * updateUserInfo reads.
 */
package passenger.dadiba.xiamen.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpRequest;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.activity.BaseActivity;
import passenger.dadiba.xiamen.activity.PictureCutActivity;
import passenger.dadiba.xiamen.activity.VerifyLoginActiity;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.model.UserInfoModel;
import passenger.dadiba.xiamen.net.HttpsNetWork;
import passenger.dadiba.xiamen.net.ProtocolUploadPhoto;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.ImageManager;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.widgets.SelectPicPopupWindow;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, ProtocolUploadPhoto.UploadPhotoDelegate {

	/**
	 * 用户昵称
	 */
	private EditText				userNickName;
	/**
	 * 用户性别
	 */
	private TextView				userSex;
	/**
	 * 用户年龄
	 */
	private EditText				userAge;
	/**
	 * 用户电话号码
	 */
	private TextView				userPhoneNum;
	/**
	 * 用户签名
	 */
	private EditText				userSign;
	/**
	 * 用户等级
	 */
	private TextView				userGrade;

	/**
	 * Shows whether the account is certified, set from certifyFlag in getUserInfo.
	 */
	private TextView				userApplayAuth;

	private ImageView				userAvatar;
	/**
	 * Created on the first tap of the sex field and reused afterwards; its three buttons send
	 * their clicks back to onClick.
	 */
	private SelectPicPopupWindow	myPopupWindow;

	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		userNickName = (EditText) findViewById(R.id.userNickName);
		userSex = (TextView) findViewById(R.id.userSex);
		userAge = (EditText) findViewById(R.id.userAge);
		userPhoneNum = (TextView) findViewById(R.id.userPhoneNum);
		userSign = (EditText) findViewById(R.id.userSign);
		userGrade = (TextView) findViewById(R.id.userGrade);
		userApplayAuth = (TextView) findViewById(R.id.userApplayAuth);
		userAvatar = (ImageView) findViewById(R.id.userAvatar);
		userAvatar.setOnClickListener(this);
		tb_tv.setText(getResources().getString(R.string.personinformation));
		tb_btn_right.setVisibility(View.VISIBLE);
		tb_btn_right.setOnClickListener(this);
		userSex.setOnClickListener(this);
		tb_btn_right.setText(getResources().getString(R.string.save));
		// The profile request starts from initViews, so the fields stay empty until the
		// asynchronous reply arrives.
		getUserInfo(UserInfo.getInstance(this).getToken(), UserInfo.getInstance(this).getUserNo());
		String phone = UserInfo.getInstance(this).getPhone();
		// The phone comes from the local UserInfo store, not from the profile reply, and is shown
		// masked.
		userPhoneNum.setText(getVagueMobile(phone));
		userPhoneNum.setTextColor(getResources().getColor(R.color.theme_blue));

	}

	/**
	 * 获取用户个人信息
	 */
	private void getUserInfo(String token, String userNo) {
		// The loading dialog is dismissed in both the success and the error listener, so each
		// request closes it exactly once.
		showLoadDialog();
		// The TreeMap passes the query parameters to Api.getTipInfo in key order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", token);
		map.put("userNo", userNo);
		String url = Api.getTipInfo(Constant.paxsearch, map);
		ViseLog.e("获取乘客个人信息url：" + Constant.HOST + url);
		VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Logger.d("获取乘客个人信息返回：");
				ViseLog.xml(arg0);
				dismissLoadDialog();
				// PullParse returns null when the XML cannot be mapped, which is handled like a
				// non-zero result with the same failure toast.
				UserInfoModel userinfo = (UserInfoModel) PullParse.getXmlObject(arg0, UserInfoModel.class);
				if (userinfo != null) {
					if (userinfo.result == 0) {
						if (!TextUtils.isEmpty(userinfo.nickname)) {
							userNickName.setText(userinfo.nickname);
						}
						if (!TextUtils.isEmpty(userinfo.headImgPath)) {
							ImageManager.getInstance().show(userAvatar, userinfo.headImgPath);
						}
						// Only codes 1 and 2 change the sex field; any other value leaves it at
						// "3", so saving is refused until the user picks a sex.
						if (1 == userinfo.sex) {
							sex = "1";
							userSex.setText(getResources().getString(R.string.nan));
						} else if (2 == userinfo.sex) {
							sex = "2";
							userSex.setText(getResources().getString(R.string.nv));
						} else {
							userSex.setText(getResources().getString(R.string.nosex));
						}
						if (!TextUtils.isEmpty(userinfo.age)) {
							userAge.setText(userinfo.age);
						}
						userSign.setText(userinfo.signature);
						userGrade.setText(userinfo.memberLev);
						if (1 == userinfo.certifyFlag) {
							userApplayAuth.setText(getResources().getString(R.string.yirenzheng));
						} else {
							userApplayAuth.setText(getResources().getString(R.string.weirenzheng));
						}
					} else {
						showToast(getResources().getString(R.string.personfaild));
					}
				} else {
					showToast(getResources().getString(R.string.personfaild));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				showToast(getResources().getString(R.string.badnetwork));
				dismissLoadDialog();
			}
		}, null);
	}

	/**
	 * Holds the nickname sent with the last save, so the success callback can store that value
	 * rather than reading the edit box again.
	 */
	private String	nickname1;

	/**
	 * 修改用户个人信息
	 */
	private void updateUserInfo() {
		// Without a token the user is sent to login and nothing is sent.
		if (!TextUtils.isEmpty(UserInfo.getInstance(this).getToken())) {
			Map<String, String> map = new TreeMap<String, String>();
			map.put("token", UserInfo.getInstance(PersonalInfoActivity.this).getToken());
			map.put("userNo", UserInfo.getInstance(PersonalInfoActivity.this).getUserNo());
			String nickname = userNickName.getText().toString().trim();
			try {
				// Nickname and signature are URL-encoded as UTF-8 because they may hold non-ASCII
				// text; age is sent as typed and left out when blank.
				map.put("nickName", URLEncoder.encode(nickname, "UTF-8"));
				nickname1 = nickname;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Checked after the map is partly built, so returning here just drops the map and no
			// request is made.
			if ("3".equals(sex)) {
				showToast(getResources().getString(R.string.selectsex));
				return;
			}
			map.put("sex", sex);
			String age = userAge.getText().toString().trim();
			if (!TextUtils.isEmpty(age)) {
				map.put("age", age);
			}
			String signature = userSign.getText().toString().trim();
			try {
				map.put("signature", URLEncoder.encode(signature, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = Api.getTipInfo(Constant.paxmodify, map);
			showLoadDialog();
			ViseLog.e("修改个人信息url：" + Constant.HOST + url);
			VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					Logger.d("修改个人信息返回：");
					ViseLog.xml(arg0);
					dismissLoadDialog();
					DefaultModel object = (DefaultModel) PullParse.getXmlObject(arg0, DefaultModel.class);
					if (object != null) {
						// The server message is shown whatever the result; only result 0 updates
						// the cached name.
						showToast(object.message);
						if (object.result == 0) {
							UserInfo.getInstance(PersonalInfoActivity.this).setName(nickname1);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					showToast(getResources().getString(R.string.badnetwork));
					dismissLoadDialog();
				}
			}, null);
		} else {
			startActivity(new Intent(PersonalInfoActivity.this, VerifyLoginActiity.class));
		}
	}

	/**
	 * Shared by getUserInfo, the popup buttons and updateUserInfo; it starts at "3" so an unset
	 * sex blocks saving.
	 */
	private String	sex	= "3";										// 1表示男,2表示女,3表示未选择

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_boy:
				sex = "1";
				userSex.setText(getResources().getString(R.string.nan));
				// Both sex buttons close the popup after updating the field; pop_view closes it
				// without a choice.
				myPopupWindow.dismiss();
				break;
			case R.id.btn_gril:
				sex = "2";
				userSex.setText(getResources().getString(R.string.nv));
				myPopupWindow.dismiss();
				break;
			case R.id.pop_view:
				myPopupWindow.dismiss();
				break;
			case R.id.tb_btn_right:
				updateUserInfo();
				break;
			case R.id.userAvatar:// 选择头像，结果回到 onActivityResult(1)
				startActivityForResult(new Intent(this, PictureCutActivity.class), 1);
				break;
			case R.id.userSex:
				// The popup is inflated only once, and this activity is the listener for its
				// buttons.
				if (myPopupWindow == null) {
					View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_sex, null);
					view.findViewById(R.id.pop_view).setOnClickListener(this);
					view.findViewById(R.id.btn_gril).setOnClickListener(this);
					view.findViewById(R.id.btn_boy).setOnClickListener(this);
					myPopupWindow = new SelectPicPopupWindow(this, view);
					myPopupWindow.setTouchable(true);
					ColorDrawable dw = new ColorDrawable(0x55000000);
					myPopupWindow.setBackgroundDrawable(dw);
				}
				myPopupWindow.showAtLocation(tb_img_right, Gravity.BOTTOM, 0, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Masks the four characters at indexes 3 to 6; for example "12345678901" becomes
	 * "123****8901". Strings shorter than 7 are returned unchanged, and a null input throws.
	 */
	public String getVagueMobile(String mobile) {
		String temp = mobile;
		if (mobile.length() >= 7) {
			StringBuilder sBuilder = new StringBuilder(mobile);
			sBuilder.replace(3, 7, "****");
			temp = sBuilder.toString();
		}
		return temp;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_myinfo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 is the one the avatar click passes to startActivityForResult.
		switch (requestCode) {
			case 1: // 设置头像后 返回结果
				if (null != intent) {
					Bitmap head = intent.getParcelableExtra("bitmap");
					if (null != head) {
						// The new avatar is shown right away, before the upload runs.
						userAvatar.setImageBitmap(head);// 显示头像
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect on the bytes.
						head.compress(Bitmap.CompressFormat.PNG, 100, baos);
						byte[] data = baos.toByteArray();
						// A missing userNo sends the user to login and skips the upload.
						if (TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo())) {
							startActivity(new Intent(this, VerifyLoginActiity.class));
						} else {
							ProtocolUploadPhoto protocolUploadPhoto = new ProtocolUploadPhoto();
							// The upload reports back through getUpLoadSuccess and getUpLoadFailed
							// on this activity.
							protocolUploadPhoto.setDelegate(this);
							try {

								protocolUploadPhoto.setImage(buildUploadData(data));
							} catch (Exception e) {
								e.printStackTrace();
							}
							HttpsNetWork.getInstance().send(protocolUploadPhoto, HttpsNetWork.POST_UPLOADIMAGE);
						}
					}

				}

				break;

			default:
				break;
		}
	}

	/**
	 * 组装图片上传的数据：总长度 + 请求头 + 图片字节流
	 */
	private byte[] buildUploadData(byte[] picData) throws Exception {
		// Frame layout: an 8-digit total length, then "1" plus userNo padded with spaces to 33
		// characters, then format "2", an 8-digit metadata length, the JSON metadata and an
		// 8-digit image length, then the raw PNG bytes. For example, with an ASCII userNo of up to
		// 32 characters the text part is 33+1+8+21+8 = 71 bytes; a 1000-byte image gives a total
		// of "00001071", a 1079-byte array, and image bytes starting at offset 79.
		String reqSrc = "1";
		String userNo = UserInfo.getInstance(this).getUserNo();
		String temp = reqSrc + userNo;

		// Pads only; a userNo longer than 32 characters is kept whole and shifts every later
		// field.
		while (temp.length() < 6 + 21 + 6) {
			temp += " ";
		}
		String imageFormat = "2";
		String metaData = "{" + "\"image_type\":" + "\"1001\"" + "}";
		int metaLength = metaData.getBytes("utf-8").length;

		temp = temp + imageFormat + String.format("%08d", metaLength) + metaData + String.format("%08d", picData.length);
		byte[] x = temp.getBytes("utf-8");

		// 总长度
		int totalLength = x.length + picData.length;
		// The total counts everything after the 8-digit length field itself, which is why the
		// array adds 8.
		String tempHead = String.format("%08d", totalLength);

		// 转换成request字节流
		byte[] request = new byte[8 + totalLength];

		temp = tempHead + temp;
		byte firstPart[] = temp.getBytes("utf-8");

		System.out.println("数据总大小" + tempHead + ",图片字节大小[" + picData.length + "],图片流之前的数据[" + temp + "]");
		System.arraycopy(firstPart, 0, request, 0, firstPart.length);
		System.arraycopy(picData, 0, request, firstPart.length, picData.length);
		System.out.println("发送数据：" + new String(request, "utf-8"));

		return request;
	}

	/**
	 * Builds the same kind of frame as buildUploadData, but with request source "2" and the token
	 * padded to 32 characters; the result is only logged.
	 */
	private void picupload(String Token, byte[] picData) throws UnsupportedEncodingException {
		while (Token.length() < 32) {
			Token += " ";
		}
		String imageFormat = "2";
		String metaData = "{" + "\"image_type\":" + "\"1001\"" + "}";
		String temp = "2" + Token + imageFormat + String.format("%08d", metaData.getBytes("utf-8").length) + metaData + String.format("%08d", picData.length);
		byte[] x = temp.getBytes("utf-8");
		// 总长度
		String result = String.format("%08d", x.length + picData.length);
		byte[] request = new byte[8 + x.length + picData.length];

		result = result + temp;
		byte pic0[] = result.getBytes("utf-8");

		System.arraycopy(pic0, 0, request, 0, pic0.length);
		System.arraycopy(picData, 0, request, pic0.length, picData.length);
		Log.e("http", new String(request));
	}

	/**
	 * Wraps connect in a Runnable so its blocking calls can be given to a thread.
	 */
	class AccessNetwork implements Runnable {
		byte[]	params;

		public AccessNetwork(byte[] param) {
			params = param;
		}

		@Override
		public void run() {
			try {
				connect("203.0.113.24", 8003, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends data as the body of one HTTP POST over a Netty client and blocks twice: until the
	 * connection is up, then until the server closes it. The event loop group is shut down in
	 * finally, so each call creates and releases its own threads.
	 */
	private void connect(String host, int port, final byte[] data) {
		EventLoopGroup group = new NioEventLoopGroup();
		try {
			Bootstrap b = new Bootstrap();
			b.group(group);
			b.channel(NioSocketChannel.class);
			b.option(ChannelOption.SO_KEEPALIVE, true);
			b.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				public void initChannel(SocketChannel ch) throws Exception {
					// The decoder reads replies coming in and the encoder writes the outgoing
					// request; the handler last in the pipeline receives the decoded objects.
					ch.pipeline().addLast(new HttpResponseDecoder());
					// 客户端发送的是httprequest，所以要使用HttpRequestEncoder进行编码
					ch.pipeline().addLast(new HttpRequestEncoder());
					ch.pipeline().addLast(new HttpClientInboundHandler());
				}
			});

			// Start the client.
			ChannelFuture f = b.connect(host, port).sync();

			URI uri = new URI("http://203.0.113.24:8003/taxi/passenger/picupload.xml");
			// The body wraps the given bytes, and Content-Length is read from that buffer below.
			DefaultFullHttpRequest request = new DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, uri.toASCIIString(), Unpooled.wrappedBuffer(data));
			// Basic authorization is built from Constant.KEY encoded as Base64 without line
			// breaks.
			String base64 = Base64.encodeToString(Constant.KEY.getBytes(), Base64.NO_WRAP);
			request.headers().set("Host", host);

			request.headers().set("Connection", "keep-alive");
			request.headers().set("Content-Length", request.content().readableBytes());
			request.headers().set("Authorization", "Basic " + base64);
			request.headers().set("Accept-Language", "zh-cn");
			request.headers().set("Accept-Charset", "UTF-8");

			// 发送http请求
			f.channel().write(request);
			// write only queues the request; flush sends it.
			f.channel().flush();
			// 等待连接关闭
			f.channel().closeFuture().sync();
		} catch (InterruptedException e) {
			Log.e("http", "InterruptedException");
			e.printStackTrace();
		} catch (URISyntaxException e) {
			Log.e("http", "URISyntaxException");
			e.printStackTrace();
		} finally {
			group.shutdownGracefully();
		}
	}

	/** 客户端的handler */
	class HttpClientInboundHandler extends ChannelInboundHandlerAdapter {

		// 接受server端的消息，并打印出来
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

			// Two separate checks, not else-if, because one decoded message can be both a response
			// head and content.
			if (msg instanceof HttpResponse) {
				HttpResponse response = (HttpResponse) msg;
				Log.e("http", "CONTENT_TYPE:" + response.headers().get("Content-Type"));
			}
			if (msg instanceof HttpContent) {
				HttpContent content = (HttpContent) msg;
				ByteBuf buf = content.content();

				Log.e("http", "CONTENT_TYPE2:" + buf.toString(CharsetUtil.UTF_8));
				// Released here because the message is not passed on down the pipeline.
				buf.release();
			}
		}
	}

	/**
	 * Both upload callbacks have empty bodies, so the upload result changes nothing on screen.
	 */
	@Override
	public void getUpLoadSuccess(String type, String param, String result) {
	}

	@Override
	public void getUpLoadFailed(String result) {
	}

}
