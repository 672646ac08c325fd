/*
 * Contract that each request fills in for HttpsNetWork: getUrl gives the address, packageProtocol
 * the POST text and imageByte the upload bytes, while parseProtocol receives the reply text or
 * null.
 */
package passenger.dadiba.xiamen.net;

import org.json.JSONObject;

import passenger.dadiba.xiamen.api.Constant;

public abstract class ProtocolBase{

	static final String URL = Constant.HOST;

	static final String PACKETS_TYPE = "1";

	static final String ERROR="请求通讯连接失败！";

	static final String TYPE = "1";

	public abstract boolean parseProtocol(String str);

	public abstract String packageProtocol();

	public abstract JSONObject jsonObject();

	public abstract String getUrl();

	public abstract byte[] imageByte();

}
