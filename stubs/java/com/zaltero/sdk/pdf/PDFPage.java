// Stand-in for the OFD SDK's PDFPage: one page of an open document, with its size in PDF units.
package com.zaltero.sdk.pdf;

public class PDFPage {
    private float width;
    private float height;

    public PDFPage(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
