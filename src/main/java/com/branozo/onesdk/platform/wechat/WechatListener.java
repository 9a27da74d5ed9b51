package com.branozo.onesdk.platform.wechat;

/**
 * What a share call reports to; the platforms that share through WeChat call it.
 */
public interface WechatListener {
}
