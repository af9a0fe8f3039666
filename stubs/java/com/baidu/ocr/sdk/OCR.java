// Stand-in for the Baidu OCR SDK (its server can't be had): Debian's tesseract (chi_sim + eng)
// reads the image in a process off the main thread, and the fields are taken from its text.
// Results come back on the main thread; a missing or unreadable file calls onError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern DATE = Pattern.compile("(\\d{4})[-年./]?(\\d{1,2})[-月./]?(\\d{1,2})");
    private static OCR instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private interface Reader<T> {
        T read(String text) throws JSONException;
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        main.post(() -> listener.onResult(new AccessToken(Integer.toHexString((ak + sk).hashCode()))));
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        recognize(params.getImageFile(), listener, text -> {
            String plain = text.replaceAll("\\s", "");
            Matcher number = ID_NUMBER.matcher(plain);
            return new IDCardResult(after(text, "姓名"), number.find() ? number.group().toUpperCase() : "");
        });
    }

    public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        recognize(params.getImageFile(), listener, text -> {
            Matcher date = DATE.matcher(after(text, "初次领证日期"));
            String words = date.find() ? String.format("%s%02d%02d", date.group(1),
                    Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3))) : "";
            JSONObject result = new JSONObject().put("words_result",
                    new JSONObject().put("date", new JSONObject().put("words", words)));
            return new OcrResponseResult(result.toString());
        });
    }

    /** The rest of the first line holding the label, spaces removed; "" when no line holds it. */
    private static String after(String text, String label) {
        for (String line : text.split("\n")) {
            String plain = line.replaceAll("\\s", "");
            int at = plain.indexOf(label);
            if (at >= 0) return plain.substring(at + label.length()).replaceFirst("^[:：]", "");
        }
        return "";
    }

    private <T> void recognize(File image, OnResultListener<T> listener, Reader<T> reader) {
        new Thread(() -> {
            try {
                if (image == null || !image.isFile()) throw new IOException("图片文件不存在");
                T result = reader.read(tesseract(image));
                main.post(() -> listener.onResult(result));
            } catch (IOException | InterruptedException | JSONException e) {
                main.post(() -> listener.onError(new OCRError(216201, e.getMessage())));
            }
        }).start();
    }

    private static String tesseract(File image) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout", "-l", "chi_sim+eng")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        if (process.waitFor() != 0) throw new IOException("图片无法识别");
        return out.toString(StandardCharsets.UTF_8);
    }
}
