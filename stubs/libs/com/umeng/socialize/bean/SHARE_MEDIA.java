// Stand-in for the Umeng share SDK (outside code that can't be had here): only the members this app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
