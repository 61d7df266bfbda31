/*
 * Mutable bag of share content read by SharePopup: strings default to empty, the bitmap to null,
 * and shareMode to image sharing.
 */
package com.valbevan.vssmobile.j;

import android.graphics.Bitmap;

public class ShareData {

    public String title = "";
    public String text = "";
    public String imagePath = "";

    public String imageUrl = "";
    public Bitmap imageBitmap = null;
    public String titleUrl = "";
    public String site="";

    // 分享模式，1 为图片分享
    public int shareMode = 1;
}
