// Stand-in for ExoPlayer 2.x (the raw resource data source), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads the raw resource whose id is the last path segment of the uri (rawresource:///id). */
public class RawResourceDataSource implements DataSource {
    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(Exception cause) {
            super(cause);
        }
    }

    private final Context context;
    private InputStream stream;
    private Uri uri;

    public RawResourceDataSource(Context context) {
        this.context = context;
    }

    @Override
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        try {
            uri = dataSpec.uri;
            stream = context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
            return stream.available();
        } catch (IOException | NumberFormatException | Resources.NotFoundException e) {
            throw new RawResourceDataSourceException(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return stream.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) stream.close();
        stream = null;
    }
}
