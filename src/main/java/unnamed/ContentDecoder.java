/*
 * Restores a response body from its Content-Encoding value. Gzip and deflate, matched
 * case-insensitively, are inflated through java.util.zip streams and read to the end with Okio;
 * any other value, null included, returns the same array untouched. forEncoding only wraps the
 * header value, so the branch is chosen anew on each decode call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okio.BufferedSource;
import okio.Okio;

/** 按Content-Encoding解压应答内容 */
public class ContentDecoder {

    /** 压缩算法名 */
    private final String encoding;

    private ContentDecoder(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 找到对应的解压器
     * @param contentEncoding 应答头Content-Encoding的值
     * @return 解压器
     */
    public static ContentDecoder forEncoding(String contentEncoding) {
        return new ContentDecoder(contentEncoding);
    }

    /**
     * 解压
     * @param data 压缩的内容
     * @return 解压后的内容，未知算法时原样返回
     */
    public byte[] decode(byte[] data) throws IOException {
        InputStream in;
        if ("gzip".equalsIgnoreCase(encoding)) {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            in = new InflaterInputStream(new ByteArrayInputStream(data));
        } else {
            return data;
        }

        BufferedSource source = Okio.buffer(Okio.source(in));
        try {
            return source.readByteArray();
        } finally {
            // Closing the Okio source also closes the inflater stream beneath it, and this happens
            // even when readByteArray fails on corrupt data with an IOException.
            source.close();
        }
    }

}
