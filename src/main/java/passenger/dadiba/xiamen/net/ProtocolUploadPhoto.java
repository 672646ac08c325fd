/*
 * Photo-upload request: setImage stores the bytes that imageByte returns as the request body, and
 * getUrl joins Constant.HOST with Constant.picupload. A null reply makes parseProtocol pass ERROR
 * to the delegate's getUpLoadFailed, so setDelegate must be called before such a reply can arrive.
 */
package passenger.dadiba.xiamen.net;

import org.json.JSONObject;

import passenger.dadiba.xiamen.api.Constant;

public class ProtocolUploadPhoto extends ProtocolBase {
	private byte[] image;

	UploadPhotoDelegate delegate;

	public ProtocolUploadPhoto setDelegate(UploadPhotoDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	@Override
	public boolean parseProtocol(String str) {
		if(str == null){
			delegate.getUpLoadFailed(ERROR);
		}
		return false;
	}

	@Override
	public String packageProtocol() {
		return null;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	@Override
	public JSONObject jsonObject() {
		return null;
	}

	@Override
	public String getUrl() {
		return URL+ Constant.picupload;
	}

	public interface UploadPhotoDelegate{

		void getUpLoadSuccess(String url,String fileName,String filePath);

		void getUpLoadFailed(String str);
	}

	@Override
	public byte[] imageByte() {
		// Returns the stored array itself, or null before setImage is called.
		if (image!=null) {
			return image;
		}
		return null;
	}
}
