package com.solnetia.ledcenter3.protocolAndroid;

/*
 *图片对象
*/

public class ImageItem extends WindowItem {

    private String imagePath;

    /**
     * 图片缩放模式, ProtocolConstant.SHOWMODE_CENTER/SCALE/STRETCH/TILED
     */
    private int scaleType = ProtocolConstant.SHOWMODE_SCALE;

    /**
     * 创建图片
     *
     * @param imagePath 图片路径; a non-gif picture is sent as a one-frame gif
     */
    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 创建图片
     *
     * @param imagePath 图片路径
     * @param scaleType 图片缩放模式
     */
    public ImageItem(String imagePath, int scaleType) {
        this.imagePath = imagePath;
        this.scaleType = scaleType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getScaleType() {
        return scaleType;
    }
}
