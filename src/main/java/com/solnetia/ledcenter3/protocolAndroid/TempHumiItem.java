package com.solnetia.ledcenter3.protocolAndroid;

/*
 *温湿度对象
*/

public class TempHumiItem extends WindowItem {

    /**
     * ProtocolConstant.FORMAT_Celsius, FORMAT_Fahrenheit or FORMAT_Humidity
     */
    private int format = ProtocolConstant.FORMAT_Celsius;

    /**
     * 创建温湿度
     *
     * @param format 显示格式: 摄氏度, 华氏度 或 湿度
     */
    public TempHumiItem(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }
}
