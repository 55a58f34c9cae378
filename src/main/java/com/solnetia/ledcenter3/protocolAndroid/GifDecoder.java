package com.solnetia.ledcenter3.protocolAndroid;

/**
 * GIF decoder for java.awt images (read returns 0 when the stream is a valid GIF; frame count and
 * size), from com.madgag:animated-gif-lib.
 */
public class GifDecoder extends com.madgag.gif.fmsware.GifDecoder {
}
