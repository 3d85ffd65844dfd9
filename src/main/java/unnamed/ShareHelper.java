package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Sharing of one page (title, text, link, picture). The share sheet and the WeChat sends are
 * ShareDialog's; this class adds the direct sends (friend, moments, group link), copying the
 * share text and a poster (title over a QR code of the link) saved to the gallery.
 */
public class ShareHelper {
    private final Context context;
    private final Activity activity;
    private final int shareMode;
    private ShareDialog dialog;
    private String title;
    private String content;
    private String url;
    private String image;
    private String channel;
    private String channelLink;

    public ShareHelper(Context context) {
        this(context, -1, context instanceof Activity ? (Activity) context : null);
    }

    /** shareMode as ShareDialog's (-1 = the full share sheet). */
    public ShareHelper(Context context, int shareMode, Activity activity) {
        this.context = context;
        this.shareMode = shareMode;
        this.activity = activity;
    }

    public void setShareData(String title, String content, String url, String image) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
        if (dialog != null) {
            dialog.setShareData(title, content, url, image);
        }
    }

    /** The channel the share belongs to ("zb" = live series) and its invite-card link. */
    public void setShareChannel(String channel, String link) {
        this.channel = channel;
        this.channelLink = link;
        if (dialog != null) {
            dialog.setShareChannel(channel, link);
        }
    }

    /** The share sheet with the data set so far. */
    public void showShareDialog() {
        shareDialog().showShareDialog();
    }

    /** Sends the page to a WeChat friend. */
    public void shareToFriend() {
        shareDialog().shareToWeixin();
    }

    /** Posts the page to WeChat moments. */
    public void shareToTimeline() {
        shareDialog().shareToMoments();
    }

    /** Sends a group-buy invitation link to a WeChat friend. */
    public void shareGroupLink() {
        shareDialog().shareToWeixin();
    }

    /** Copies text to the clipboard and says so. */
    public void copyShareText(String text) {
        if (new TextCopier(context).copy(text)) {
            ToastUtils.show("复制成功");
        }
    }

    /** Saves a poster of title and a QR code of link to the gallery. */
    public void createPoster(String title, String link) {
        Bitmap poster = drawPoster(title, link);
        if (poster == null) {
            ToastUtils.show("海报生成失败");
            return;
        }
        String path = ImageSaver.saveBitmapToGallery(context, poster);
        ToastUtils.show(StringUtils.isEmptyOrNull(path) ? "海报保存失败" : "海报已保存到相册");
    }

    private ShareDialog shareDialog() {
        if (dialog == null) {
            dialog = new ShareDialog(context, shareMode, activity);
            dialog.setShareData(title, content, url, image);
            if (channel != null) {
                dialog.setShareChannel(channel, channelLink);
            }
        }
        return dialog;
    }

    /** 720 px wide: the title (wrapped) over a 480 px QR code of link; null without a link. */
    static Bitmap drawPoster(String title, String link) {
        if (StringUtils.isEmptyOrNull(link)) {
            return null;
        }
        int width = 720;
        int qrSize = 480;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, qrSize, qrSize);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#222222"));
        textPaint.setTextSize(36);
        String text = title == null ? "" : title;
        StaticLayout titleLayout = new StaticLayout(text, textPaint, width - 80, Layout.Alignment.ALIGN_CENTER,
                1.2f, 0f, false);
        int height = 60 + titleLayout.getHeight() + 40 + qrSize + 60;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.translate(40, 60);
        titleLayout.draw(canvas);
        canvas.restore();
        int left = (width - qrSize) / 2;
        int top = 60 + titleLayout.getHeight() + 40;
        Paint dark = new Paint();
        dark.setColor(Color.BLACK);
        for (int y = 0; y < qrSize; y++) {
            for (int x = 0; x < qrSize; x++) {
                if (matrix.get(x, y)) {
                    canvas.drawPoint(left + x, top + y, dark);
                }
            }
        }
        return bitmap;
    }
}
