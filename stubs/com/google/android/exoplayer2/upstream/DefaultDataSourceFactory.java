// Stand-in for ExoPlayer 2.x (the default data source factory), which is not served at the API this app calls: see README.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
    }

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
