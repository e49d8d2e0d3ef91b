/*
 * Closes a stream and swallows any IOException, so finally blocks can close streams without a try
 * of their own.
 */
package com.talbetra.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流的关闭
 */
public class IOUtil {

    /**
     * 关闭流，传入 null 时什么也不做
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
