// Stand-in for the Baidu OCR SDK's ID-card request.
package com.baidu.ocr.sdk.model;

public class IDCardParams extends OcrRequestParams {
    public static final String ID_CARD_SIDE_FRONT = "front";

    private String idCardSide;
    private boolean detectDirection;
    private int imageQuality;

    public String getIdCardSide() { return idCardSide; }
    public void setIdCardSide(String side) { idCardSide = side; }
    public void setDetectDirection(boolean detect) { detectDirection = detect; }
    public int getImageQuality() { return imageQuality; }
    public void setImageQuality(int quality) { imageQuality = quality; }
}
