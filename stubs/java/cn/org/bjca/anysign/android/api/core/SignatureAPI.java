// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handwritten signing without the signing service: showSignatureDialog shows a dialog with a
 * SignaturePad; what the user draws there is the signature handed to the listener, and
 * genSignRequest packs the signatures with the document's hash and the signing rules as JSON.
 * Methods returning int answer 0 on success, -1 for a missing argument, -2 when the document or
 * the signature object at that index has not been set.
 */
public class SignatureAPI {
    private final Context context;
    private final Map<Integer, BatchSignatureObj> signatureObjs = new TreeMap<>();
    private final Map<Integer, Bitmap> signatures = new TreeMap<>();
    private String channel;
    private OriginalContent content;
    private OnSignatureResultListener listener;

    public SignatureAPI(Context context) {
        this.context = context;
    }

    public int setChannel(String channel) {
        if (channel == null || channel.isEmpty()) {
            return -1;
        }
        this.channel = channel;
        return 0;
    }

    public int setOrigialContent(OriginalContent content) {
        if (content == null || content.content == null) {
            return -1;
        }
        this.content = content;
        return 0;
    }

    public int addBatchSignatureObj(BatchSignatureObj obj) {
        if (obj == null) {
            return -1;
        }
        signatureObjs.put(obj.index, obj);
        return 0;
    }

    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        this.listener = listener;
    }

    public int showSignatureDialog(int index) {
        BatchSignatureObj obj = signatureObjs.get(index);
        if (obj == null || content == null) {
            return -2;
        }
        String title = obj.title == null ? "" : obj.title;
        SpannableString spannedTitle = new SpannableString(title);
        int to = obj.titleSpanToOffset < 0 ? title.length() : Math.min(obj.titleSpanToOffset, title.length());
        if (obj.titleSpanFromOffset >= 0 && obj.titleSpanFromOffset < to) {
            spannedTitle.setSpan(new ForegroundColorSpan(Color.RED), obj.titleSpanFromOffset, to,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SignaturePad.inDialog(context, spannedTitle, obj.penColor, pad -> {
                    SignResult result = new SignResult();
                    result.signature = pad.toBitmap();
                    if (result.signature != null) {
                        signatures.put(index, result.signature);
                    }
                    if (listener != null) {
                        listener.onSignResult(result);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel(index, SignatureType.SIGN_TYPE_SIGN);
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onDismiss(index, SignatureType.SIGN_TYPE_SIGN);
                    }
                })
                .show();
        return 0;
    }

    /** The signatures made so far, as a JSON request for the signing server. */
    public String genSignRequest() {
        try {
            JSONArray signed = new JSONArray();
            for (Map.Entry<Integer, Bitmap> entry : signatures.entrySet()) {
                BatchSignatureObj obj = signatureObjs.get(entry.getKey());
                JSONArray rules = new JSONArray();
                if (obj.rules != null) {
                    for (SignRule rule : obj.rules) {
                        rules.put(rule.toJson());
                    }
                }
                signed.put(new JSONObject()
                        .put("index", entry.getKey())
                        .put("signerName", obj.signer == null ? null : obj.signer.name)
                        .put("signerId", obj.signer == null ? null : obj.signer.id)
                        .put("width", obj.single_width)
                        .put("height", obj.single_height)
                        .put("rules", rules)
                        .put("image", png64(entry.getValue())));
            }
            return new JSONObject()
                    .put("channel", channel)
                    .put("encAlg", AnySignBuild.Default_Cert_EncAlg)
                    .put("contentType", content == null ? null : content.type)
                    .put("businessId", content == null ? null : content.businessId)
                    .put("contentSha256", content == null ? null : sha256(content.content))
                    .put("signatures", signed)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bitmap as PNG, Base64 without line breaks. */
    public static String png64(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** The SHA-256 of the bytes, in hex. */
    public static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the user draws the signature with a finger. */
    public static class SignaturePad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean drawn;
        private float maxX;
        private float maxY;

        public interface OnSigned {
            void signed(SignaturePad pad);
        }

        /** A dialog titled {@code title} around a new pad 200 dp high; its OK button hands the pad to {@code onSigned}. */
        public static AlertDialog.Builder inDialog(Context context, CharSequence title, int penColor, OnSigned onSigned) {
            SignaturePad pad = new SignaturePad(context, penColor);
            pad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (200 * context.getResources().getDisplayMetrics().density)));
            return new AlertDialog.Builder(context).setTitle(title).setView(pad)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onSigned.signed(pad));
        }

        public SignaturePad(Context context, int penColor) {
            super(context);
            paint.setColor(penColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            maxX = Math.max(maxX, event.getX());
            maxY = Math.max(maxY, event.getY());
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
                drawn = true;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        /** The drawing on a transparent bitmap of the pad's size (of the strokes' extent before layout); null when nothing was drawn. */
        public Bitmap toBitmap() {
            if (!drawn) {
                return null;
            }
            int margin = (int) paint.getStrokeWidth() + 1;
            Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : (int) maxX + margin,
                    getHeight() > 0 ? getHeight() : (int) maxY + margin, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            return bitmap;
        }
    }
}
