// Part of the stand-in for the Qiniu short-video SDK (no encoder here): writes an output video file
// as the bytes of its input files one after the other, on the main looper, telling the save listener
// the progress (0..1, one step per input) and the outcome.
package com.qiniu.pili.droid.shortvideo;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class OutputWriter {

    /** An input is missing or no output path was given. */
    static final int ERROR_INVALID_ARG = 10;
    /** Reading or writing failed. */
    static final int ERROR_IO = 11;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private OutputWriter() {
    }

    static void write(List<String> inputs, String output, PLVideoSaveListener listener) {
        List<String> copy = new ArrayList<>(inputs);
        MAIN.post(() -> writeNow(copy, output, listener));
    }

    static void fail(int errorCode, PLVideoSaveListener listener) {
        MAIN.post(() -> listener.onSaveVideoFailed(errorCode));
    }

    private static void writeNow(List<String> inputs, String output, PLVideoSaveListener listener) {
        if (output == null) {
            listener.onSaveVideoFailed(ERROR_INVALID_ARG);
            return;
        }
        for (String input : inputs) {
            if (input == null || !new File(input).isFile()) {
                listener.onSaveVideoFailed(ERROR_INVALID_ARG);
                return;
            }
        }
        File outputFile = new File(output);
        File parent = outputFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(outputFile)) {
            for (int i = 0; i < inputs.size(); i++) {
                try (InputStream in = new FileInputStream(inputs.get(i))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                listener.onProgressUpdate((i + 1f) / inputs.size());
            }
        } catch (IOException e) {
            listener.onSaveVideoFailed(ERROR_IO);
            return;
        }
        listener.onSaveVideoSuccess(output);
    }
}
