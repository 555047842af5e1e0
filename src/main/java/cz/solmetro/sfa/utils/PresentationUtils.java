/*
 * Chooses how a presentation item is shown: a thumbnail or fixed icon in an ImageView by item
 * type, and a view Intent for document steps. Each Intent points at the content URI of a
 * BlobArticle built from the blob's name and carries read and write URI grants. Its MIME type is
 * either a fixed value or, for spreadsheets and word documents, derived from the file name's
 * extension through getMimeType.
 */
package cz.solmetro.sfa.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Size;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PresentationItemType;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

public class PresentationUtils {
    public static void setThumbnailImageByType(ImageView imageView, PresentationItemType type, String blobName) {
        switch (type) {
            case IMAGE:
                // Only image items decode the file itself, sampled for a 128 by 128 target; a null
                // or empty name shows the photo icon instead.
                if (blobName != null && blobName.length() > 0) {
                    imageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFile(blobName, 128, 128));
                } else {
                    imageView.setImageResource(R.drawable.ic_list_photo);
                }
                break;
            case VIDEO:
                try {
                    // The thumbnail is requested at 96 by 96 from the article's content URI rather
                    // than by decoding the video file here.
                    BlobArticle article = new BlobArticle(Application::getInstance, blobName);
                    // ContentResolver.loadThumbnail exists only from API 29 on. Any failure is
                    // logged and the generic video icon is shown instead.
                    Bitmap thumbnail = SfaApp.getInstance().getContentResolver().loadThumbnail(
                            article.uri(), new Size(96, 96), null);

                    if (thumbnail != null) {
                        imageView.setImageBitmap(thumbnail);
                    } else {
                        imageView.setImageResource(R.drawable.video);
                    }
                } catch (Exception e) {
                    LogMessage.logException(e);
                    imageView.setImageResource(R.drawable.video);
                }
                break;
            case PDF:
                imageView.setImageResource(R.drawable.pdf);
                break;
            case PPT:
                imageView.setImageResource(R.drawable.powerpoint);
                break;
            case EXCEL:
                imageView.setImageResource(R.drawable.excel);
                break;
            case WORD:
                imageView.setImageResource(R.drawable.word);
                break;
            // Any other type shows the video icon.
            default:
                imageView.setImageResource(R.drawable.video);
                break;
        }
    }

    public static Intent getIntentByType(PresentationActivity.PresentationStep presentationStep, Blob attachedFile) {
        // A missing attachment becomes a null name, which is passed on to the String overload.
        return getIntentByType(presentationStep, attachedFile != null ? attachedFile.getUniqueName() : null);
    }

    public static Intent getIntentByType(PresentationActivity.PresentationStep presentationStep, String blobName) {
        try {
            BlobArticle article = new BlobArticle(Application::getInstance, blobName);

            // The step flags are tested in the order pdf, ppt, excel, word, and the first one set
            // wins; if none is set, the method returns null.
            if (presentationStep.isPdf) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(article.uri(), "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return intent;
            } else if (presentationStep.isPpt) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(article.uri(), "application/vnd.ms-powerpoint");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return intent;
            } else if (presentationStep.isExcel) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The extension-based type is preferred, so a file whose extension MimeTypeMap
                // knows gets that type; the fixed spreadsheet type is used only when there is no
                // mapping.
                String mimeType = getMimeType(article);
                if (mimeType == null) {
                    mimeType = "application/vnd.ms-excel";
                }
                intent.setDataAndType(article.uri(), mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return intent;
            } else if (presentationStep.isWord) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String mimeType = getMimeType(article);
                if (mimeType == null) {
                    mimeType = "application/msword";
                }
                intent.setDataAndType(article.uri(), mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                return intent;
            }
        } catch (Exception e) {
            // Any failure, whether in building the article or in reading its URI or name, reaches
            // the caller as an unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Example: the name report.doc gives the extension doc, which is then looked up in the
     * platform's MIME table; an extension the table doesn't know, or a name with none, gives null.
     */
    public static String getMimeType(Article data) throws Exception {
        String fileName = data.name();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);

        // Now we know extension of file, getting mimetype
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
