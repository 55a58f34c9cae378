package com.solnetia.ledcenter3.protocol;

public class CypherManage {


    private static String secretKey;//通讯密钥

    public static void setSecretKey(String secretKey){
        CypherManage.secretKey = secretKey;
    }


    static String getSecretKey(){
        return secretKey;
    }


	static boolean doCypher = false;

}
