package com.solnetia.ledcenter3.protocolAndroid;

/**
 * One entry of the card's file list (cmd 0x28), as protocol.LpbFileInfo.
 */
public class LpbFileInfo extends com.solnetia.ledcenter3.protocol.LpbFileInfo {
}
