/*
 * Keeps process-wide static encryption state: a settable key field and the doCypher flag that
 * upload tasks switch for each connection.
 */
package com.solnetia.ledcenter3.protocol;

public class CypherManage {


    private static String secretKey;//通讯密钥

    public static void setSecretKey(String secretKey){
        CypherManage.secretKey = secretKey;
    }


    // 返回固定密钥，不使用 setSecretKey 设置的值
    static String getSecretKey(){
        return "YOUR_SECRET_KEY";
    }


	static boolean doCypher = false;

}
