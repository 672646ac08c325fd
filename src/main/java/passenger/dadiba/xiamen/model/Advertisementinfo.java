/*
 * Advert holder with an image address and a click-through address; being Serializable lets it
 * travel in an Intent extra.
 */
package passenger.dadiba.xiamen.model;

import java.io.Serializable;

/**
 * 广告信息（adImageInfoObj）
 */
public class Advertisementinfo implements Serializable {

    public String imgPath;      // 广告图片地址
    public String skipUrl;      // 点击跳转地址

    public String getImgPath() {
        return imgPath;
    }

    public String getSkipUrl() {
        return skipUrl;
    }
}
