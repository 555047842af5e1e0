/*
 * Maps MIME content types to an icon resource and a flag telling whether that content can be
 * previewed. UNKNOWN is the result for any type not listed.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.R;

public enum ContentTypeInfo {
    IMAGE(new String[]{"image/jpeg", "image/png"}, R.drawable.ic_list_photo, true),
    PDF(new String[]{"application/pdf"}, R.drawable.pdf, false),
    EXCEL(new String[]{"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"}, R.drawable.excel, false),
    WORD(new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"}, R.drawable.word, false),
    POWER_POINT(new String[]{"application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"}, R.drawable.powerpoint, false),
    /**
     * UNKNOWN has an empty type list, so the lookup loop never matches it; it is reached only
     * through the fallback return.
     */
    UNKNOWN(new String[]{}, R.drawable.ic_clip, false);

    private String[] _contentTypes;
    private int _imageResId;
    private boolean _previewable;

    ContentTypeInfo(String[] contentTypes, int imageResId, boolean previewable) {
        _contentTypes = contentTypes;
        _imageResId = imageResId;
        _previewable = previewable;
    }

    public String[] getContentTypes() {
        return _contentTypes;
    }

    public int getImageResId() {
        return _imageResId;
    }

    public boolean isPreviewable() {
        return _previewable;
    }

    /**
     * Searches every constant's type list in declaration order and returns the first exact,
     * case-sensitive match. For example, "image/png" yields IMAGE, while "IMAGE/PNG", null or any
     * unlisted type falls through to UNKNOWN.
     */
    public static ContentTypeInfo getForContentType(String contentType) {
        for (ContentTypeInfo info : values()) {
            if (info.getContentTypes() != null) {
                for (String current : info.getContentTypes()) {
                    if (current.equals(contentType)) {
                        return info;
                    }
                }
            }
        }
        return ContentTypeInfo.UNKNOWN;
    }

}
