package com.solnetia.ledcenter3.protocolAndroid;

/**
 * GIF encoder for java.awt images (start, setDelay, addFrame, finish), from
 * com.madgag:animated-gif-lib.
 */
public class AnimatedGifEncoder extends com.madgag.gif.fmsware.AnimatedGifEncoder {
}
