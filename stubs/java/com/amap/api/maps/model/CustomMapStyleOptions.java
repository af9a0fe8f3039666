// Stand-in for AMap's custom style options.
package com.amap.api.maps.model;

public class CustomMapStyleOptions {
    private byte[] styleData;
    private byte[] styleExtraData;

    public CustomMapStyleOptions setStyleData(byte[] data) { styleData = data; return this; }
    public CustomMapStyleOptions setStyleExtraData(byte[] data) { styleExtraData = data; return this; }
}
