package com.alladex.ipp;

import java.io.Serializable;

/**
 * 서류 한 장: 원본 이미지 경로, 잘라낸 이미지 경로, 원본에서의 네 꼭짓점(LT, RT, RB, LB 의 x,y).
 */
public class IPPImage implements Serializable {
    private final String path;
    private final String crop;
    private final int[] corners;

    public IPPImage(String path, String crop, int[] corners) {
        this.path = path;
        this.crop = crop;
        this.corners = corners;
    }

    public String getPath() {
        return path;
    }

    public String getCrop() {
        return crop;
    }

    public int[] getCorners() {
        return corners;
    }
}
